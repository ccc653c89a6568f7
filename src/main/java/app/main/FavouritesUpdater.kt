/*
 * Pushes a new favourites list into the adapter, skipping the full rebind when it equals the
 * current list element by element.
 */
package app.main

import app.config.MemeButtonData
import com.ixvivo.memeinstants.activities.MainActivity

class FavouritesUpdater(val activity: MainActivity) : Function1<Any?, Unit> {
    override fun invoke(value: Any?): Unit {
        val favorites = value as List<MemeButtonData>

        val adapter = activity.favouritesAdapter
        if (adapter.items != favorites) {
            adapter.items = favorites
            adapter.notifyDataSetChanged()
        }

        return Unit
    }
}
