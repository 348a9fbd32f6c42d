/*
 * Shows the about screen, with links to privacy, terms, refund and support email. onCreate sets
 * the theme before super.onCreate, inflates the layout, colours the system bars and pads the root
 * view by the system bar insets. The toolbar navigation and the email row are wired through
 * AboutUsClickListener. Both the toolbar and the system back press go to
 * BackNavigation.finishOrHome. The privacy, tam and refund methods take a View, which is the shape
 * Android needs for layout onClick handlers.
 */
package com.evvoro.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AboutUs extends AppCompatActivity {

    /**
     * Both system bars get the same plum colour, and light bar appearance is turned off on both.
     */
    private void applyAboutSystemBarAppearance() {
        // Turning off light appearance makes the system draw light bar icons, which suit the dark
        // plum background.
        int plum = ContextCompat.getColor(this, R.color.karma_plum);
        getWindow().setStatusBarColor(plum);
        getWindow().setNavigationBarColor(plum);
        Window window = getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
    }

    /**
     * A static entry point that receives the activity explicitly; the clicked view is ignored.
     */
    public static void onBackClick(AboutUs activity, View view) {
        BackNavigation.finishOrHome(activity);
    }

    /**
     * Replaces any padding from the layout with the four system bar insets. For example, a 24px
     * status bar and a 48px navigation bar give padding (0, 24, 0, 48). The insets are returned
     * unconsumed, so child views still receive them.
     */
    public static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat windowInsets) {
        // 7: system bar insets
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return windowInsets;
    }

    public static void onEmailClick(AboutUs activity, View view) {
        activity.openSupportEmail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before inflation, or the views would be
        // styled with the manifest theme.
        setTheme(R.style.AboutUsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        applyAboutSystemBarAppearance();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), AboutUs::applyInsetsPadding);
        // Requests a fresh insets pass so the listener runs even if insets were already dispatched
        // before it was attached.
        ViewCompat.requestApplyInsets(findViewById(R.id.main));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new AboutUsClickListener(this, 0));
        findViewById(R.id.about_email_action).setOnClickListener(new AboutUsClickListener(this, 1));
        // The refund row is hidden when billing is off; refund() checks the same flag again, so
        // calling it directly still does nothing.
        findViewById(R.id.refund_ll).setVisibility(KarmaEnvironment.isGooglePlayBillingEnabled() ? View.VISIBLE : View.GONE);
        // The callback is tied to this activity's lifecycle and enabled from the start, so it
        // replaces the default finish on back.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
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
        // Privacy and Terms_Condition both receive the same "key" extra; the receiving screens
        // decide how to read it.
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
        // ACTION_SENDTO with a mailto URI limits the choice to email apps; the address comes from
        // a string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.karma_about_email), null));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException error) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_about_email_app_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

}
