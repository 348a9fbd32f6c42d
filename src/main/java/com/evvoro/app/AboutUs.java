package com.evvoro.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import q0.d2_2;
import q0.e2_2;
import q0.f2_2;
import q0.h0_2;
import q0.z_2;

public class AboutUs extends g.m_2 {

    /**
     * Both system bars get the same plum colour. The controller is built three ways (API 30+, 26
     * to 29, older), and each then gets the same two false calls.
     */
    private void applyAboutSystemBarAppearance() {
        int plum = f0.b_2.a(this, R.color.karma_plum);
        getWindow().setStatusBarColor(plum);
        getWindow().setNavigationBarColor(plum);
        Window window = getWindow();
        z_2 keyboardController = new z_2(window.getDecorView());
        int sdk = Build.VERSION.SDK_INT;
        e2_2 insetsController;
        if (sdk >= 30) {
            insetsController = new e2_2(window.getInsetsController(), keyboardController);
            insetsController.b = window;
        } else if (sdk >= 26) {
            insetsController = new f2_2(window, keyboardController);
        } else {
            insetsController = new e2_2(window, keyboardController);
        }
        insetsController.c(false);
        insetsController.a(false);
    }

    /**
     * Toolbar back and system back both go through finishOrHome so they behave the same.
     */
    public static void onBackClick(AboutUs activity, View view) {
        BackNavigation.finishOrHome(activity);
    }

    /**
     * The view's own padding is replaced, not added to. The same insets object is returned as
     * received.
     */
    public static d2_2 applyInsetsPadding(View v, d2_2 windowInsets) {
        // 7: system bar insets
        h0.c_2 insets = windowInsets.a.f(7);
        v.setPadding(insets.a, insets.b, insets.c, insets.d);
        return windowInsets;
    }

    public static void onEmailClick(AboutUs activity, View view) {
        activity.openSupportEmail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies when views are inflated.
        setTheme(R.style.AboutUsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        applyAboutSystemBarAppearance();
        q0.j0_2.u(findViewById(R.id.main), AboutUs::applyInsetsPadding);
        h0_2.c(findViewById(R.id.main));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackClick(AboutUs.this, v));
        findViewById(R.id.about_email_action).setOnClickListener(v -> onEmailClick(AboutUs.this, v));
        // The refund row is hidden when billing is off. refund() checks again, so a click does
        // nothing in that case.
        findViewById(R.id.refund_ll).setVisibility(KarmaEnvironment.isGooglePlayBillingEnabled() ? View.VISIBLE : View.GONE);
        getOnBackPressedDispatcher().a(this, new androidx.activity.d0_2(true) {
            @Override
            public void handleOnBackPressed() {
                BackNavigation.finishOrHome(AboutUs.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void privacy(View view) {
        Intent i = new Intent(getApplicationContext(), Privacy.class);
        i.putExtra("key", "1");
        startActivity(i);
    }

    public void tam(View view) {
        Intent i = new Intent(getApplicationContext(), Terms_Condition.class);
        i.putExtra("key", "1");
        startActivity(i);
    }

    public void refund(View view) {
        if (!KarmaEnvironment.isGooglePlayBillingEnabled()) {
            return;
        }
        startActivity(new Intent(getApplicationContext(), Refund.class));
    }

    private void openSupportEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.karma_about_email), null));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException error) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_about_email_app_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

}
