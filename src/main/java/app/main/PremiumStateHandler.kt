/*
 * Reacts to premium state: hides the premium menu entry while premium is on, shows it otherwise,
 * and passes the flag to updateAppBar for the top bar.
 */
package app.main

import com.ixvivo.memeinstants.R
import com.ixvivo.memeinstants.activities.MainActivity

class PremiumStateHandler(val activity: MainActivity) : Function1<Any?, Unit> {
    override fun invoke(value: Any?): Unit {
        val isPremiumEnabled = value as Boolean

        val mainActivity = activity
        val navigationView = mainActivity.mainBinding.navigationView
        val premiumMenuItem = navigationView.menu.findItem(R.id.section_premium)
        premiumMenuItem.isVisible = !isPremiumEnabled

        mainActivity.updateAppBar(mainActivity.appTopBar, isPremiumEnabled)

        return Unit
    }
}
