package app.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.ixvivo.memeinstants.loggers.LifecycleLogger
import di.AppComponent

/**
 * Fills the activity's services before it is created, and gives its view models their services.
 */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        AppComponent.from(this).inject(this)
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(LifecycleLogger())
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = AppComponent.from(this).viewModelFactory
}
