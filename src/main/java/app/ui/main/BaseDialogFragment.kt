/*
 * Injects the dialog fragment's fields from the app component on attach, before super.onAttach
 * runs.
 */
package app.ui.main

import android.content.Context
import androidx.fragment.app.DialogFragment
import di.AppComponent

open class BaseDialogFragment : DialogFragment() {
    override fun onAttach(context: Context) {
        AppComponent.from(context).inject(this)
        super.onAttach(context)
    }
}
