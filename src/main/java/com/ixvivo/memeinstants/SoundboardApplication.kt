/*
 * Initialises Firebase and then builds the app-wide AppComponent that generatedComponent returns.
 * It schedules the analytics worker to run hourly while a network is connected. Because the policy
 * is KEEP, an analytics job that is already scheduled stays in place on later app starts instead
 * of being replaced.
 */
package com.ixvivo.memeinstants

import android.app.Application
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.FirebaseApp
import com.ixvivo.memeinstants.workers.AnalyticsWorker
import dagger.hilt.internal.GeneratedComponentManager
import di.AppComponent
import java.util.concurrent.TimeUnit

class SoundboardApplication : Application(), GeneratedComponentManager<AppComponent>, Configuration.Provider {
    lateinit var component: AppComponent

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        // The component is lateinit, so generatedComponent throws until this line has run.
        component = AppComponent(this)
        // WorkManager initialises itself on demand from this Configuration.Provider.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "analytics",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<AnalyticsWorker>(1, TimeUnit.HOURS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build(),
        )
    }

    override fun generatedComponent(): AppComponent = component

    /**
     * Only the default settings, with no custom worker factory or executor.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
