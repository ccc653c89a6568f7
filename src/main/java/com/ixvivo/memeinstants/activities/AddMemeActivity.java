/*
 * Screen that shows the add-meme layout and hands clicks on its three-point menu button to a
 * ClickHandler built with this activity and the value 5; nothing else happens on creation.
 */
package com.ixvivo.memeinstants.activities;

import app.ui.ClickHandler;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ixvivo.memeinstants.R;

import dagger.hilt.android.AndroidEntryPoint;

import app.main.BaseActivity;

@AndroidEntryPoint
public final class AddMemeActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meme);
        View findViewById = findViewById(R.id.three_point_menu_button);
        ImageButton imageButton = (ImageButton) findViewById;
        // The handler is given this activity and the value 5, and what runs on a click is decided
        // inside ClickHandler.
        imageButton.setOnClickListener(new ClickHandler(this, 5));
    }
}
