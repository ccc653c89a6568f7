/*
 * Used as a function: passes the items whose tab equals the given tab to onResult, or all items
 * when tab is null.
 */
package app.services

import com.ixvivo.memeinstants.models.ContentIndex

class TabFilter(private val tab: String?, private val onResult: (List<ContentIndex>) -> Unit): (List<ContentIndex>) -> Unit {
    override fun invoke(data: List<ContentIndex>) {
        if (tab != null) {
            onResult(data.filter { it.tab == tab })
        } else {
            // if no tab specified, return all items
            onResult(data);
        }
    }
}
