/*
 * Shows a three-column grid of sound buttons for one tab, and shows or hides a lock overlay
 * depending on premium state. `onViewCreated` reads the "premium" and "id" arguments and connects
 * the `RecyclerView` to a `ContentAdapter`. It then observes the billing premium flag and the user
 * preferences, and each change reruns `updateOverlay`. Content from `ContentService` goes through
 * a `TabFilter` built with the tab id, is mapped to `MemeButtonData`, and gets three invisible
 * entries in front before it reaches the adapter.
 */
package app.ui.main

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.MemeButtonData
import app.config.UserPreferences
import app.services.ContentService
import app.services.PreferencesStore
import app.services.SoundService
import app.main.FunctionObserver
import app.main.UnitFactory
import app.services.PremiumBillingService
import app.services.TabFilter
import app.ui.adapters.ContentAdapter
import com.ixvivo.memeinstants.R
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainFragment : BaseFragment() {
    @Inject
    lateinit var repository: SoundService

    @Inject
    lateinit var contentService: ContentService

    @Inject
    lateinit var userPreferenceService: PreferencesStore

    @Inject
    lateinit var iapService: PremiumBillingService

    private lateinit var adapter: ContentAdapter

    /**
     * Latest user preferences, from which `updateOverlay` reads `unlockedItems`; while this is
     * null, nothing counts as unlocked.
     */
    var contentState: UserPreferences? = null

    private var isPremium: Boolean = false

    /**
     * Passed unchanged into every `MemeButtonData` built from content items.
     */
    private val placeholder: String = ""
    private var contentId: String = ""

    /**
     * `onViewCreated` overwrites this before either observer is registered, and a missing
     * "premium" argument becomes false.
     */
    private var isPremiumArgument: Boolean = true

    private var overlay: FrameLayout? = null

    /**
     * Runs on the main dispatcher, so `LiveData.observe` in the launched block is called on the UI
     * thread. This scope lasts until `onDestroy`.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewScope = viewLifecycleOwner.lifecycleScope

        // Initialize the adapter
        adapter =
            ContentAdapter(
                viewScope,
            )

        // Initialize the RecyclerView
        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)

        // Three columns, so the three entries added by `reservePlaceholders` fill exactly the
        // first row.
        recyclerView.layoutManager =
            GridLayoutManager(recyclerView.context, 3)
        recyclerView.adapter = adapter

        val arguments = arguments
        isPremiumArgument = arguments?.getBoolean("premium") ?: false
        // A missing "id" argument falls back to an empty id, which `updateOverlay` then looks up
        // in `unlockedItems`.
        contentId = arguments?.getString("id") ?: ""

        overlay = view.findViewById(R.id.overlay)

        // Seeds the flag from the current `LiveData` value so that `updateOverlay` has a value
        // before the first delivery; a null value counts as not premium.
        isPremium = iapService.premium.value ?: false

        // Each premium change re-evaluates the overlay. Observers bound to `viewLifecycleOwner`
        // are removed when the view is destroyed.
        iapService.premium.observe(
            viewLifecycleOwner,
            Observer {
                isPremium = it
                updateOverlay(this)
            },
        )
        userPreferenceService.userPreferences.observe(
            viewLifecycleOwner,
            Observer {
                contentState = it
                updateOverlay(this)
            },
        )

        // Read from the same "id" argument as `contentId` and given to the `TabFilter` together
        // with the mapping lambda below.
        val tabId = arguments?.getString("id") ?: ""
        val owner = viewLifecycleOwner
        scope.launch {
                Log.d(contentService.logTag, "Subscribing to content")
                // Bound to the view's lifecycle like the two observers above, so it is removed
                // when the view is destroyed.
                contentService.content
                    .observe(
                        owner,
                        FunctionObserver(
                            TabFilter(
                                tabId,
                            ) {
                                // Each item keeps its id, name, sound, image and tab, and gets an
                                // empty click action and `showTabButton = false`. The mapped list
                                // is then prefixed by `reservePlaceholders`, so n items give n + 3
                                // adapter entries.
                                adapter.updateItems(
                                    it.map {
                                        MemeButtonData(
                                            it.id,
                                            it.name,
                                            false,
                                            it.sound,
                                            it.image,
                                            it.tab,
                                            placeholder,
                                            {
                                            },
                                            showTabButton = false,
                                        )
                                    }
                                        .reservePlaceholders(),
                                )
                            } as Function1<Any?, Unit>,
                        ),
                    )
        }
    }

    companion object {
        /**
         * Returns a new list with three "Invisible Button" entries in front of the receiver,
         * without changing the receiver. An empty receiver gives just the three entries, which
         * fill the first row of the 3-column grid.
         */
        private fun List<MemeButtonData>.reservePlaceholders(): List<MemeButtonData> {
            val fixedPrefix: List<MemeButtonData> =
                List(3) {
                    MemeButtonData(
                        "",
                        "Invisible Button",
                        false,
                        "",
                        "",
                        "",
                        "",
                        UnitFactory,
                        false,
                        false,
                    )
                }
            return fixedPrefix + this
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_main, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the fragment-wide scope only when the fragment itself is destroyed, not when its
        // view is.
        scope.cancel()
    }

    /**
     *  The overlay should be visible only when the user is not premium
     *  and the content tile is premium
     */
    private fun updateOverlay(fragment: MainFragment) {
        // Visible only when the user is not premium, the "premium" argument was true, and
        // `contentId` is not in `unlockedItems`; every other case gives `GONE`. For example,
        // `isPremium` = false, `isPremiumArgument` = true and `unlockedItems` without the id gives
        // `VISIBLE`, while `isPremium` = true always gives `GONE`.
        if (!fragment.isPremium) {
            if (fragment.isPremiumArgument) {
                if (!
                    (
                        fragment.contentState?.unlockedItems
                            ?.contains(fragment.contentId) == true
                    )
                ) {
                    fragment.overlay?.visibility = View.VISIBLE
                } else {
                    fragment.overlay?.visibility = View.GONE
                }
            } else {
                fragment.overlay?.visibility = View.GONE
            }
        } else {
            fragment.overlay?.visibility = View.GONE
        }
    }
}
