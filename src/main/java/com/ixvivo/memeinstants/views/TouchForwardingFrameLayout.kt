/*
 * Takes every touch on the layout and its children, turning presses into downCallback and releases
 * or cancellations into upCallback, each gated by its enabled flag.
 */
package com.ixvivo.memeinstants.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Takes every touch for itself and reports presses and releases through the callbacks.
 */
open class TouchForwardingFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    var downCallback: (() -> Unit)? = null
    var upCallback: (() -> Unit)? = null

    var downEnabled: Boolean = true
    var upEnabled: Boolean = true

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when(ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (this.downEnabled) {
                        downCallback?.invoke()
                    }

                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if (this.upEnabled) {
                        upCallback?.invoke()
                    }
                    return true
                }
                // A cancelled gesture counts as a release, so a press still gets its up callback.
                MotionEvent.ACTION_CANCEL -> {
                    if (this.upEnabled) {
                        upCallback?.invoke()
                    }
                    return true
                }
                else -> { }
            }
        }

        // Moves and other actions are consumed too, so the whole gesture stays with this view.
        return true
    }

    /**
     * Returning true intercepts every gesture, so child views never receive touches.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return true
    }
}
