/*
 * Hosts a soundboard screen. It draws under a transparent status bar, uses the toolbar as the
 * action bar with a title taken from the intent, and on first creation puts a MainFragment in the
 * container with the board's id and title as arguments. Menu clicks act as back on the home arrow;
 * otherwise they go to that MainFragment before the default handling.
 */
package com.ixvivo.memeinstants.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.ixvivo.memeinstants.R;

import dagger.hilt.android.AndroidEntryPoint;

import app.main.BaseActivity;
import app.ui.main.MainFragment;

@AndroidEntryPoint
public final class SoundboardActivity extends BaseActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundboard);

        final Window window = getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        // Setting FLAG_LAYOUT_NO_LIMITS with the transparent status bar lets the content extend
        // behind the system bars.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        View findViewById = findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) ((AppBarLayout) findViewById).findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            final String titleExtra = getIntent().getStringExtra("soundboardTitle");
            // When the intent has no soundboardTitle extra, the title falls back to the
            // str_soundboard string.
            supportActionBar.setTitle(titleExtra != null ? titleExtra : getString(R.string.str_soundboard));
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs only on a fresh start. After recreation the fragment manager restores the fragment
        // itself, and replacing it here would throw away its restored state.
        if (savedInstanceState == null) {
            final androidx.fragment.app.Fragment fragmentInstance = new MainFragment();

            final Bundle args = new Bundle();
            // The extras are copied as they are, so a missing soundboardId reaches the fragment as
            // a null "id".
            args.putString("id", getIntent().getStringExtra("soundboardId"));
            args.putString("soundboardTitle", getIntent().getStringExtra("soundboardTitle"));
            fragmentInstance.setArguments(args);

            final FragmentTransaction tTransaction = getSupportFragmentManager().beginTransaction();
            tTransaction.replace(R.id.fragment_container, fragmentInstance);
            tTransaction.commit();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The up arrow is routed through the back dispatcher, so any registered back callbacks
            // still run.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }

        final androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Only a MainFragment in the container is asked. If it returns false, the item falls
        // through to the default handling.
        if (fragment instanceof MainFragment && fragment.onOptionsItemSelected(menuItem)) {
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
