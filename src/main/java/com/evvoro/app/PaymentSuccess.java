/*
 * Shows a payment confirmation screen that animates a halo, an icon card and a block of text, then
 * sends the user on to KarmaAccount when back is pressed. onCreate sets the theme before
 * inflating, turns on edge-to-edge drawing and colors the system bars. On first creation it puts
 * the three views at their start values and posts a task to the root view 320 ms later. After
 * recreation it jumps straight to the end values instead. openAccount brings the account screen to
 * the front and finishes this one.
 */
package com.evvoro.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class PaymentSuccess extends AppCompatActivity {

    private void applySystemBars() {
        // Both bars get the same plum color, and turning the light appearance off below makes the
        // system draw light icons on that dark color.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    void openAccount() {
        Intent intent = new Intent(this, KarmaAccount.class);
        // With CLEAR_TOP and SINGLE_TOP together, an account screen already in the task is reused
        // and gets the intent through onNewIntent, and every activity above it is removed;
        // finish() also closes this screen in case it was not above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Starts three overlapping ViewPropertyAnimator runs whose end values equal
     * showFinalAnimationState. The halo fades while growing to 1.46x over 1150 ms. The card scales
     * to full size with a slight overshoot between 140 and 860 ms. The copy fades in and slides up
     * between 520 and 1000 ms.
     */
    void playSuccessAnimation(View halo, View card, View copy) {
        halo.animate()
                .alpha(0f)
                .scaleX(1.46f)
                .scaleY(1.46f)
                .setDuration(1150L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        card.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(140L)
                .setDuration(720L)
                .setInterpolator(new OvershootInterpolator(1.05f))
                .start();
        copy.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(520L)
                .setDuration(480L)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Start values for playSuccessAnimation; the copy offset is 14 dp converted to pixels, for
     * example 14 × 3.0 = 42 px on a density-3.0 screen.
     */
    private void prepareSuccessAnimation(View halo, View card, View copy) {
        halo.setAlpha(0.82f);
        halo.setScaleX(0.68f);
        halo.setScaleY(0.68f);
        card.setAlpha(0f);
        card.setScaleX(0.58f);
        card.setScaleY(0.58f);
        copy.setAlpha(0f);
        copy.setTranslationY(14f * getResources().getDisplayMetrics().density);
    }

    /**
     * Used when the activity is recreated, so rotating or restoring the screen shows the finished
     * state without replaying the animation.
     */
    private void showFinalAnimationState(View halo, View card, View copy) {
        halo.setAlpha(0f);
        halo.setScaleX(1.46f);
        halo.setScaleY(1.46f);
        card.setAlpha(1f);
        card.setScaleX(1f);
        card.setScaleY(1f);
        copy.setAlpha(1f);
        copy.setTranslationY(0f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated layout
        // resolves its attributes against it.
        setTheme(R.style.AddPointsTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_payment_success);
        applySystemBars();
        View mainView = findViewById(R.id.main);
        // Pad the root layout by the system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, new GenericCallbackForwarder(8));
        // Asks for a fresh inset dispatch, so the listener runs even if insets were delivered
        // before it was attached.
        ViewCompat.requestApplyInsets(mainView);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ItemClickListener(this, 14));

        View halo = findViewById(R.id.payment_success_halo);
        View card = findViewById(R.id.payment_success_icon_container);
        View copy = findViewById(R.id.payment_success_copy);

        // A null bundle means this is the first creation rather than a restore.
        if (savedInstanceState == null) {
            prepareSuccessAnimation(halo, card, copy);
            // The 320 ms is counted from posting to the root view's queue; until then the views
            // stay at their start values.
            mainView.postDelayed(new DispatchTask(this, halo, card, copy, 6), 320L);
        } else {
            showFinalAnimationState(halo, card, copy);
        }
        // Tying the callback to this activity's lifecycle removes it on destroy; while it is
        // enabled, back never pops this screen the default way but always goes through
        // openAccount.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                openAccount();
            }
        });
    }

    /**
     * Replaces any layout padding with the system bar sizes and returns the insets unconsumed, so
     * child views still receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }
}
