/*
 * Shows the terms screen. It sets up edge-to-edge drawing with dark system bars and builds one
 * title/body view for each pair of string-array entries. Both the toolbar arrow and the system
 * back action go through navigateBack. navigateBack ends the activity directly when the intent
 * marks an onboarding launch; otherwise it hands off to BackNavigation with AboutUs as the
 * fallback target.
 */
package com.evvoro.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class Terms_Condition extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(R.style.PrivacyTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_terms_condition);
        applySystemBars();

        // Handle insets for edge-to-edge
        final View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new GenericCallbackForwarder(21));
        // Requests an insets dispatch now, so the listener runs for the first layout and not only
        // after a later change.
        ViewCompat.requestApplyInsets(root);

        // Toolbar back
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ItemClickListener(this, 19));
        getOnBackPressedDispatcher().addCallback(
                this,
                new androidx.activity.OnBackPressedCallback(true) {
                    @Override public void handleOnBackPressed() { navigateBack(); }
                }
        );
        populateTermsSections();
    }

    static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {
        Insets sys = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Pads the view by the system bar insets so content is not drawn under the bars; the
        // insets are returned unconsumed.
        v.setPadding(sys.left, sys.top, sys.right, sys.bottom);
        return insets;
    }

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));

        var decorView = getWindow().getDecorView();
        var controller = new WindowInsetsControllerCompat(getWindow(), decorView);
        // false asks for light icons, which suit the dark bar colour set above.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    void navigateBack() {
        if (PolicyNavigation.isFromOnboarding(getIntent())) {
            finish();
        } else {
            BackNavigation.finishOrFallback(this, AboutUs.class);
        }
    }

    private void populateTermsSections() {
        String[] titles = getResources().getStringArray(R.array.karma_terms_section_titles);
        String[] bodies = getResources().getStringArray(R.array.karma_terms_section_bodies);
        LinearLayout container = findViewById(R.id.terms_sections);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Titles and bodies are paired by index; entries beyond the shorter array are skipped, and
        // empty arrays add nothing.
        int pairs = Math.min(titles.length, bodies.length);

        for (int i = 0; i < pairs; i++) {
            // attachToRoot false still applies the container's layout params, while addView below
            // does the attaching once.
            View item = inflater.inflate(R.layout.item_privacy_section, container, false);
            TextView title = item.findViewById(R.id.privacy_section_title);
            TextView body = item.findViewById(R.id.privacy_section_body);

            title.setText(titles[i]);
            // Bodies are parsed as HTML, so markup in the resource shows as styled text.
            body.setText(HtmlCompat.fromHtml(bodies[i], HtmlCompat.FROM_HTML_MODE_LEGACY));
            container.addView(item);
        }
    }

}
