/*
 * A LinearLayout that injects its fields in init, before any subclass initializer runs.
 */
package app.listeners

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import di.AppComponent

open class BaseTrackBar(context: Context, attrs: AttributeSet?, defStyle: Int) : LinearLayout(context, attrs, defStyle) {
    init {
        AppComponent.from(context).inject(this)
    }
}
