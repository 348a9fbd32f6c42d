/*
 * A single integer picks the target for several unrelated callbacks, so one instance can be
 * registered as an insets listener, a Volley success or error listener, or a Play services failure
 * listener. Each callback forwards its argument unchanged to a static method of some screen class,
 * and for insets returns that method's result to the caller. The mode given at construction
 * decides which class handles an insets or error callback.
 */
package com.evvoro.app;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;

import org.json.JSONObject;

/**
 * One type implements several callback interfaces. Only onErrorResponse and onApplyWindowInsets
 * read mode; onFailure and onResponse behave the same for every mode.
 */
public final class GenericCallbackForwarder implements OnApplyWindowInsetsListener, Response.ErrorListener, Response.Listener, OnFailureListener {
    /**
     * One value feeds both switches, so the same number can mean different targets in each.
     */
    public final int mode;

    public GenericCallbackForwarder(int index) {
        this.mode = index;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only 5 reaches the wallet error handler; every other value, including all the insets
        // mode numbers, ends in the server profile error handler.
        switch (mode) {
            case 5:
                My_Profile.ignoreWalletError(error);
                return;
            default:
                My_Profile.ignoreServerProfileError(error);
                return;
        }
    }

    @Override
    public void onFailure(Exception exception) {
        Splash.logLocationSettingsFailure(exception);
    }

    @Override
    public void onResponse(Object obj) {
        // The response must be a JSONObject, or the cast throws ClassCastException.
        RatingDeep.logRatingResponse((JSONObject) obj);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Values 5, 6, 12, 19, negatives and anything above 21 have no case and fall to
        // Withdraw_points; for example mode 5 sends errors to the wallet handler but insets to
        // Withdraw_points.
        switch (mode) {
            case 0:
                return KarmaAccount.applyWindowInsets(view, insets);
            case 1:
                return KarmaActivity.applyWindowInsets(view, insets);
            case 2:
                return KarmaNotification.applyWindowInsets(view, insets);
            case 3:
                return LanguageSelectionActivity.applyWindowInsets(view, insets);
            case 4:
                return MyChat.applyInsetsPadding(view, insets);
            case 7:
                return My_Profile.applyWindowInsetPadding(view, insets);
            case 8:
                return PaymentSuccess.applyWindowInsets(view, insets);
            case 9:
                return Privacy.applyInsetPadding(view, insets);
            case 10:
                return RateUs.applyWindowInsets(view, insets);
            case 11:
                return RatingDeep.applyWindowInsets(view, insets);
            case 13:
                return ReceiptShareActivity.padForSystemInsets(view, insets);
            case 14:
                return Refund.applyInsetPadding(view, insets);
            case 15:
                return RejectConfirmation.applyInsetPadding(view, insets);
            case 16:
                return Report_abuse.applyInsetPadding(view, insets);
            case 17:
                return SettingsActivity.applySystemBarInsets(view, insets);
            case 18:
                return Shortcut.applyInsetPadding(view, insets);
            case 20:
                return SplashScreenActivity.applyWindowInsets(view, insets);
            case 21:
                return Terms_Condition.applyInsetsPadding(view, insets);
            default:
                return Withdraw_points.handleWindowInsets(view, insets);
        }
    }
}
