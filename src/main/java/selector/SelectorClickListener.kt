package selector

import android.view.View
import com.ixvivo.memeinstants.views.SelectorView

/**
 * kind 0 is the label, kind 1 the button; both open the menu under the clicked view.
 */
class SelectorClickListener(val selector: SelectorView, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        selector.showMenu(view)
    }
}
