/*
 * Injects the fragment's fields from the app component on attach, ahead of super.onAttach.
 */
package app.ui.main

import android.content.Context
import androidx.fragment.app.Fragment
import di.AppComponent

open class BaseFragment : Fragment() {
    override fun onAttach(context: Context) {
        AppComponent.from(context).inject(this)
        super.onAttach(context)
    }
}
