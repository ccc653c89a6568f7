/*
 * One click listener whose action is picked by kind: 0 toggles password masking on a
 * TextInputLayout, 1 dismisses a PremiumAdDialog, 5 opens an AddMemeActivity's options menu, and
 * any other value stops all sounds of an AppTrackBar. target must have the type its kind expects,
 * or the cast throws.
 */
package app.ui

import android.text.method.PasswordTransformationMethod
import android.view.View
import com.ixvivo.memeinstants.views.AppTrackBar
import app.ui.main.PremiumAdDialog
import com.google.android.material.textfield.TextInputLayout
import com.ixvivo.memeinstants.activities.AddMemeActivity

class ClickHandler(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val field = target as TextInputLayout
                val editText = field.editText
                if (editText != null) {
                    // The caret position is saved before the transformation is swapped and
                    // restored after; a selectionEnd of -1 means no selection, so nothing is
                    // restored.
                    val selectionEnd = editText.selectionEnd
                    val isMasked = editText.transformationMethod is PasswordTransformationMethod
                    editText.transformationMethod =
                        if (isMasked) null else PasswordTransformationMethod.getInstance()
                    if (selectionEnd >= 0) {
                        editText.setSelection(selectionEnd)
                    }
                    // Refreshes the end icon so it matches the new masked state.
                    field.refreshEndIconDrawableState()
                }
            }

            1 -> {
                val dialog = target as PremiumAdDialog
                dialog.dismiss()
            }

            5 -> (target as AddMemeActivity).openOptionsMenu()

            else -> {
                val bar = target as AppTrackBar
                bar.soundService.stopAll()
            }
        }
    }
}
