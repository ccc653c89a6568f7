/*
 * Builds the app's services from one Application and hands them out in three ways: as properties
 * read directly, through a view-model factory, and through inject(), which sets fields on screens
 * and views by their runtime type. Each lazy property is created on first read and then reused, so
 * every target that reads or is injected with a service gets the same instance. A property that
 * depends on another creates it when it is built: scoreTracker builds preferencesStore, and
 * soundService builds soundEventBus. Once the event bus exists, it writes every published action
 * into the Room database on the IO dispatcher. from() reaches this instance through the
 * application context's generated component.
 */
package di

import android.app.Application
import android.content.Context
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.room.Room
import app.listeners.AppMemeButton
import app.main.ServicesActivity
import app.services.ContentService
import app.services.NetworkService
import app.services.PreferencesStore
import app.services.PremiumBillingService
import app.services.ScoreTracker
import app.services.SoundEventBus
import app.services.SoundService
import app.ui.main.MainFragment
import app.ui.main.PremiumAdDialog
import com.ixvivo.memeinstants.persistence.AppDatabase
import com.ixvivo.memeinstants.viewmodels.AppTrackBarViewModel
import com.ixvivo.memeinstants.viewmodels.TopBarViewModel
import com.ixvivo.memeinstants.views.AppTrackBar
import dagger.hilt.internal.GeneratedComponentManager
import helpers.NotificationHelper
import javax.inject.Provider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import notifications.NotificationReceiverInjector

/**
 * Creates each service of the app once, on first use, and hands them to the screens and views.
 */
class AppComponent(private val application: Application) : NotificationReceiverInjector {
    /**
     * Only the bus observer's IO coroutine and outside readers touch this. The first stored action
     * can therefore be what opens the database, off the main thread.
     */
    val database by lazy {
        Room.databaseBuilder(application, AppDatabase::class.java, "app_analytics_events").build()
    }
    val contentService by lazy { ContentService(application) }
    val preferencesStore by lazy {
        PreferencesStore(application.getSharedPreferences("preferences", Context.MODE_PRIVATE))
    }
    val scoreTracker by lazy { ScoreTracker(preferencesStore) }
    /**
     * The observer is attached inside apply, so it is registered exactly once, when the bus is
     * first built. observeForever has no lifecycle owner, and nothing here removes the observer.
     */
    val soundEventBus by lazy {
        SoundEventBus().apply {
            // Every published action is stored for AnalyticsWorker, off the main thread.
            allEvents.observeForever { action ->
                GlobalScope.launch(Dispatchers.IO) { database.userActionDao().insert(action.id, action.type) }
            }
        }
    }
    /**
     * Reading soundService first creates the event bus, and with it the database observer.
     */
    val soundService by lazy { SoundService(application, soundEventBus) }
    val premiumBillingService by lazy { PremiumBillingService(application) }
    val networkService by lazy { NetworkService(application) }

    @JvmField
    val notificationHelperProvider = Provider { NotificationHelper(application) }

    /**
     * Each initializer is keyed by its view-model class. The services are read only when that view
     * model is created, so building the factory creates none of them.
     */
    val viewModelFactory = viewModelFactory {
        initializer { AppTrackBarViewModel(soundEventBus, preferencesStore) }
        initializer { TopBarViewModel(scoreTracker) }
    }

    /**
     * Each branch assigns the same shared instances under the target's own field names, for
     * example preferencesStore as userService. A type not listed falls through the when and is
     * left untouched. The first inject of a type can create the services it reads.
     */
    fun inject(target: Any) {
        when (target) {
            is ServicesActivity -> {
                target.userService = preferencesStore
                target.networkService = networkService
                target.economyService = scoreTracker
                target.contentService = contentService
                target.iapService = premiumBillingService
                target.soundService = soundService
            }
            is MainFragment -> {
                target.repository = soundService
                target.contentService = contentService
                target.userPreferenceService = preferencesStore
                target.iapService = premiumBillingService
            }
            is PremiumAdDialog -> target.iapService = premiumBillingService
            is AppMemeButton -> {
                target.soundService = soundService
                target.economyService = scoreTracker
            }
            is AppTrackBar -> {
                target.soundService = soundService
                target.userPreferenceService = preferencesStore
            }
        }
    }

    companion object {
        /**
         * Throws ClassCastException if the application context is not a GeneratedComponentManager
         * or if its component is not an AppComponent.
         */
        fun from(context: Context): AppComponent =
            (context.applicationContext as GeneratedComponentManager<*>).generatedComponent() as AppComponent
    }
}
