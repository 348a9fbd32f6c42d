/*
 * Shows the refund help screen with plum, edge-to-edge system bars and wires the toolbar
 * navigation, a purchase-help row and the system back gesture to listeners. onCreate must set the
 * theme before super.onCreate and inflate the layout before any findViewById call.
 * applyInsetPadding is a static window-insets handler. startHelpCenter opens HelpCenter, and
 * navigateBack hands off to BackNavigation with AboutUs as the fallback screen.
 */
package com.evvoro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class Refund extends AppCompatActivity {
    /**
     * Paints both system bars plum and turns off the light-bar appearance flags, so the bar icons
     * are drawn light-coloured on that background.
     */
    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated below pick up its
        // attributes.
        setTheme(R.style.HelpCenterTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_refund);
        applySystemBars();

        View main = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(main, new GenericCallbackForwarder(14));
        // Asks for a fresh insets pass so the listener just attached runs even if the window has
        // already dispatched its insets.
        ViewCompat.requestApplyInsets(main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new RefundClickListener(this, RefundClickListener.KIND_BACK));

        findViewById(R.id.refund_purchase_help).setOnClickListener(new RefundClickListener(this, 1));
        // Registered with this activity as lifecycle owner, so it is removed on destroy; being
        // enabled from the start, it replaces the default finish on back.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    /**
     * Pads the view by the system-bar insets on each side and returns the insets unconsumed so
     * children still see them; for example, a 24px status bar and a 48px navigation bar give top
     * padding 24 and bottom padding 48.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    void startHelpCenter() {
        startActivity(new Intent(this, HelpCenter.class));
    }

    void navigateBack() {
        BackNavigation.finishOrFallback(this, AboutUs.class);
    }
}
