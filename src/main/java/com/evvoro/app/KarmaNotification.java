/*
 * Shows a karma notification screen whose message text comes from the launching intent's
 * "karma_notification" extra, falling back to a string resource when it is absent or blank. Setup
 * in onCreate runs in a fixed order: theme, edge-to-edge drawing, layout, then plum system bars
 * with dark-content appearance turned off. Window insets are turned into padding on the root view
 * so content stays clear of the bars. Toolbar navigation and system back both end in navigateBack,
 * which hands off to BackNavigation.finishOrHome.
 */
package com.evvoro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class KarmaNotification extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.HelpCenterTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_karma_notification);
        applySystemBars();

        View main = findViewById(R.id.main);
        // Because edge-to-edge draws behind the bars, this listener pads the root view by the bar
        // insets, and requestApplyInsets asks for a pass right away.
        ViewCompat.setOnApplyWindowInsetsListener(main, KarmaNotification::applyWindowInsets);
        ViewCompat.requestApplyInsets(main);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        t.setNavigationOnClickListener(new ItemClickListener(this, 13));

        Intent intent = getIntent();
        // A null intent or missing extra yields null, and whitespace-only text also falls back;
        // for example "  Well done  " is shown as "Well done".
        String message = (intent == null) ? null : intent.getStringExtra("karma_notification");
        TextView text = (TextView) findViewById(R.id.karmanotification);
        if (message != null && !message.trim().isEmpty()) {
            text.setText(message.trim());
        } else {
            text.setText(R.string.karma_notification_fallback);
        }

        // Back presses take the same route as toolbar navigation.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        Window window = getWindow();
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        // The insets are returned unconsumed, so child views still receive them.
        return insets;
    }

    void onToolbarNavigationClick(View view) {
        navigateBack();
    }

    private void navigateBack() {
        BackNavigation.finishOrHome(this);
    }
}
