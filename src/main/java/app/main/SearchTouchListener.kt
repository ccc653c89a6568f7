/*
 * Hides the keyboard on any touch of the view it is attached to.
 */
package app.main

import android.view.MotionEvent
import android.view.View
import com.ixvivo.memeinstants.activities.SearchActivity

class SearchTouchListener(val activity: SearchActivity) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        activity.hideKeyboard()

        // Returning false leaves the event unconsumed, so the view still scrolls or clicks.
        return false
    }
}
