package com.ixvivo.memeinstants.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.ixvivo.memeinstants.R;

import dagger.hilt.android.AndroidEntryPoint;

import base.BaseSoundboardActivity;

import fragments.SoundboardFragment;

@AndroidEntryPoint
public final class SoundboardActivity extends BaseSoundboardActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundboard);

        final Window window = getWindow();
        // A transparent status bar together with the no-limits layout flag lets the content draw
        // underneath the status bar.
        window.setStatusBarColor(Color.TRANSPARENT);
        // 512 is FLAG_LAYOUT_NO_LIMITS
        window.setFlags(
                512,
                512);

        View findViewById = findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) ((AppBarLayout) findViewById).findViewById(R.id.toolbar);
        A().y(toolbar);

        final ActionBar supportActionBar = B();
        if (supportActionBar != null) {
            // A missing title extra falls back to the default soundboard string.
            final String titleExtra = getIntent().getStringExtra("soundboardTitle");
            supportActionBar.u(titleExtra != null ? titleExtra : getString(R.string.str_soundboard));
            supportActionBar.r(true);
        }

        // After recreation the fragment manager restores the existing fragment. Adding one again
        // here would stack a duplicate on top.
        if (savedInstanceState == null) {
            final androidx.fragment.app.Fragment fragmentInstance = new SoundboardFragment();

            final Bundle args = new Bundle();
            // Both extras are passed on as they are, even when they are null.
            args.putString("soundboardId", getIntent().getStringExtra("soundboardId"));
            args.putString("soundboardTitle", getIntent().getStringExtra("soundboardTitle"));
            fragmentInstance.Z(args);

            final FragmentTransaction tTransaction = y().d();
            tTransaction.g(R.id.fragment_container, fragmentInstance, null, 2);
            tTransaction.c();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item is consumed here, so the fragment never sees it.
        if (menuItem.getItemId() == android.R.id.home) {
            b().c();
            return true;
        }

        // Any other item goes to the fragment first and reaches the superclass only if the
        // fragment does not handle it.
        final androidx.fragment.app.Fragment fragment = y().E(R.id.fragment_container);
        if (fragment instanceof SoundboardFragment && ((SoundboardFragment) fragment).M(menuItem)) {
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
