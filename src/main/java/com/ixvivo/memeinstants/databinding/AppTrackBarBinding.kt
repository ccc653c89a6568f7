/*
 * Inflates app_track_bar against the given parent and attaches it only on request. It holds the
 * track bar's favourite, share, download and stop buttons and its last-played text.
 */
package com.ixvivo.memeinstants.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.ixvivo.memeinstants.R

/**
 * The view binding of layout app_track_bar, as the build would generate it.
 */
class AppTrackBarBinding private constructor(val root: View) {
    val favoriteButton: ImageButton = root.findViewById(R.id.favorite_button)
    val shareButton: View = root.findViewById(R.id.share_button)
    val downloadButton: View = root.findViewById(R.id.download_button)
    val stopButton: View = root.findViewById(R.id.stop_button)
    val lastPlayedText: TextView = root.findViewById(R.id.last_played_text)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): AppTrackBarBinding {
            // Passing the parent lets its LayoutParams apply to the root even when the root is not
            // attached. With attachToParent true and a null parent, nothing is added.
            val root = inflater.inflate(R.layout.app_track_bar, parent, false)
            if (attachToParent) parent?.addView(root)
            return AppTrackBarBinding(root)
        }
    }
}
