/*
 * Shows a screen that asks the Play in-app review API for a review flow as soon as it is created,
 * and launches that flow when the request succeeds. If the request fails, it sends the user to a
 * store listing instead. Once the launched flow completes, a delayed follow-up is posted on
 * mainHandler. dispatchFallbackDialog builds the dialog that offers the store listing. Every
 * callback-driven method first checks isUiAlive, and onDestroy clears any pending handler work.
 */
package com.evvoro.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class RateUs extends AppCompatActivity {

    /**
     * Package id appended to both the market URI and the web listing URI in openPlayStoreFallback.
     */
    private static final String PKG = "com.evvoro.app";
    /**
     * Minimum delay, counted from the start of the review launch, before the follow-up posted in
     * dispatchReviewFlowFinished runs.
     */
    private static final long REVIEW_FALLBACK_TIMEOUT_MS = 2500L;

    /**
     * Lets rateUs request a review only once per activity instance, because compareAndSet succeeds
     * only on the first call.
     */
    private final AtomicBoolean reviewLaunchedThisSession = new AtomicBoolean(false);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * False once the activity is finishing or destroyed, so late asynchronous results neither open
     * dialogs nor start activities from a dead screen.
     */
    private boolean isUiAlive() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw under the system bars, so the root view needs the inset listener set
        // below to keep content clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_rate_us);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat insetsController =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        View root = findViewById(R.id.main);
        if (root != null) {
            ViewCompat.setOnApplyWindowInsetsListener(root, new GenericCallbackForwarder(10));
        }

        Toolbar toolbar = findViewById(R.id.toolbarRU);
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new ItemClickListener(this, 15));
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });

        rateUs();
    }

    /**
     * Pads v by the system bar insets so content is not hidden under bars drawn edge-to-edge. It
     * returns the insets unconsumed so they still reach child views.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    @Override
    public void onDestroy() {
        // Removes the delayed post from dispatchReviewFlowFinished so it cannot fire after
        // destruction.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void rateUs() {
        if (!reviewLaunchedThisSession.compareAndSet(false, true)) {
            return;
        }

        ReviewManager manager = ReviewManagerFactory.create(getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new MultiTargetListener(0, this, manager));
    }

    /**
     * Takes the completed requestReviewFlow task. On success it launches the review flow with the
     * returned ReviewInfo and records the start time for the later delay. On failure it goes
     * straight to the store fallback.
     */
    void dispatchReviewInfoReady(ReviewManager manager, Task<ReviewInfo> task) {
        if (!isUiAlive()) {
            return;
        }
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            final long launchStartedAt = System.currentTimeMillis();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(new ChatSyncCallback(this, 0, launchStartedAt));
        } else {
            openPlayStoreFallback();
        }
    }

    void dispatchReviewFlowFinished(long launchStartedAt, Task<Void> done) {
        if (!isUiAlive()) {
            return;
        }
        // Example: if the flow finished 1000 ms after launch, remaining is 1500. If it finished
        // after 3000 ms, max clamps remaining to 0 and the post runs at once.
        long elapsed = System.currentTimeMillis() - launchStartedAt;
        long remaining = Math.max(0L, REVIEW_FALLBACK_TIMEOUT_MS - elapsed);
        // Offer the Play Store in case the review card did not show up
        mainHandler.postDelayed(new DispatchRunnable(this, 21), remaining);
    }

    void dispatchFallbackDialog() {
        if (!isUiAlive()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.karma_legacy_rate_karma);
        builder.setMessage(R.string.karma_legacy_if_the_review_card_didnt_appear_you_can_rate_us);
        AlertDialog.Builder configured = builder
                .setPositiveButton(R.string.karma_legacy_open_play_store,
                        new RateUsDialogClickListener(this, 0))
                .setNegativeButton(R.string.karma_feedback_rate_later,
                        new RateUsDialogClickListener(this, 1));
        configured.setOnCancelListener(new CancelForwarder(this, 1));
        AlertDialog dialog = configured.create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 4));
        dialog.show();
    }

    /**
     * Runs from the show listener because the dialog's buttons exist only once it is shown. Both
     * buttons get the same tint.
     */
    void dispatchRateDialogShown(AlertDialog dialog, DialogInterface d) {
        int color = ContextCompat.getColor(this, R.color.karma_sage_action);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }

    void navigateBack() {
        if (!isUiAlive()) {
            return;
        }
        BackNavigation.finishOrHome(this);
    }

    /**
     * Tries the Play Store app first, then a second store package, both with the market URI. If
     * neither opens, it tries the web listing in any handler. Each success finishes this activity,
     * and if nothing can open the listing it navigates back.
     */
    void openPlayStoreFallback() {
        if (!isUiAlive()) {
            return;
        }
        Uri marketUri = Uri.parse("market://details?id=" + PKG);
        Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + PKG);

        if (tryLaunchStore("com.android.vending", marketUri)) return;
        if (tryLaunchStore("com.xiaomi.market", marketUri)) return;

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, webUri));
            finish();
        } catch (ActivityNotFoundException | SecurityException ignored) {
            navigateBack();
        }
    }

    private boolean tryLaunchStore(String packageName, Uri marketUri) {
        if (!isUiAlive()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, marketUri).setPackage(packageName);
            // On API 30 and above, this flag makes startActivity throw rather than fall back to a
            // browser, so the market URI opens only in a real store app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
            }
            startActivity(intent);
            finish();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
