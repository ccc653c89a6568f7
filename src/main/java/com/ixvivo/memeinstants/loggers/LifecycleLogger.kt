/*
 * Writes a debug log line naming each lifecycle callback as it fires on whatever owner this
 * observer is added to; the owner is not logged, so lines from several owners cannot be told
 * apart.
 */
package com.ixvivo.memeinstants.loggers

import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleLogger : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        Log.d(null, "onCreate")
    }

    override fun onStart(owner: LifecycleOwner) {
        Log.d(null, "onStart")
    }

    override fun onResume(owner: LifecycleOwner) {
        Log.d(null, "onResume")
    }

    override fun onPause(owner: LifecycleOwner) {
        Log.d(null, "onPause")
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.d(null, "onStop")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        Log.d(null, "onDestroy")
    }
}
