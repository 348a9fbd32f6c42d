package com.evvoro.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import q0.e2_2;
import q0.h0_2;

public class KarmaNotification extends g.m_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the views inflated below pick it up.
        setTheme(R.style.HelpCenterTheme);
        super.onCreate(savedInstanceState);
        androidx.activity.t_2.a(this);
        setContentView(R.layout.activity_karma_notification);
        applySystemBars();

        View main = findViewById(R.id.main);
        q0.j0_2.u(main, KarmaNotification::applyWindowInsets);
        h0_2.c(main);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        t.setNavigationOnClickListener(this::onToolbarNavigationClick);

        Intent intent = getIntent();
        // A null intent or a missing extra is treated like an empty message.
        String message = (intent == null) ? null : intent.getStringExtra("karma_notification");
        TextView text = (TextView) findViewById(R.id.karmanotification);
        // A blank or whitespace-only message shows the fallback string instead; otherwise the text
        // is shown trimmed.
        if (message != null && !message.trim().isEmpty()) {
            text.setText(message.trim());
        } else {
            text.setText(R.string.karma_notification_fallback);
        }

        // The callback starts enabled, so system back and the toolbar button both end in
        // navigateBack.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    private void applySystemBars() {
        getWindow().setStatusBarColor(f0.b_2.a(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(f0.b_2.a(this, R.color.karma_plum));
        Window window = getWindow();
        q0.z_2 keyboardController = new q0.z_2(getWindow().getDecorView());
        e2_2 controller;
        // The controller type depends on the API level: 30 and up, 26 to 29, and below 26.
        if (Build.VERSION.SDK_INT >= 30) {
            controller = new e2_2(window.getInsetsController(), keyboardController);
            controller.b = window;
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new q0.f2_2(window, keyboardController);
        } else {
            controller = new e2_2(window, keyboardController);
        }
        controller.c(false);
        controller.a(false);
    }

    private static q0.d2_2 applyWindowInsets(View view, q0.d2_2 insets) {
        h0.c_2 bars = insets.a.f(7);
        // These padding values replace any padding set on the view in the layout.
        view.setPadding(bars.a, bars.b, bars.c, bars.d);
        return insets;
    }

    private void onToolbarNavigationClick(View view) {
        navigateBack();
    }

    private void navigateBack() {
        BackNavigation.finishOrHome(this);
    }
}
