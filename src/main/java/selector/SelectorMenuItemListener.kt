package selector

import android.view.MenuItem
import android.widget.PopupMenu
import com.ixvivo.memeinstants.views.SelectorView

/**
 * Shows the chosen text in the label and hands its key, found by the item id, to the listener.
 */
class SelectorMenuItemListener(val selector: SelectorView) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        val key = (selector.items as Map<*, *>).keys.firstOrNull { it.hashCode() == item.itemId } as String?
            ?: return false
        selector.label.text = item.title
        selector.listener?.invoke(key)
        return true
    }
}
