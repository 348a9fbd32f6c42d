/*
 * One stateless class fills several callback roles, so a single instance can be handed to Volley,
 * a bottom navigation bar, ChatClient or a window insets listener. Each interface method reads
 * mode on its own, so the same number selects different handlers in different methods, and
 * reselection and chat completion ignore it entirely. Any mode that a method's switch does not
 * list falls through to that method's default handler, never to nothing.
 */
package com.evvoro.app;

import android.view.MenuItem;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationBarView;

import org.json.JSONObject;

/** Shared callback whose {@code mode} selects the handler it forwards to. */
public final class GenericCallback
        implements Response.Listener,
        NavigationBarView.OnItemReselectedListener,
        ChatClient.Completion,
        OnApplyWindowInsetsListener,
        Response.ErrorListener {

    public final int mode;

    public GenericCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public void onNavigationItemReselected(MenuItem menuItem) {
        KarmaBottomNavigation.onNavItemReselected(menuItem);
    }

    @Override
    public void onComplete(boolean hasContent, String displayText) {
        // Arguments are passed in swapped order: the static handler takes the text first and the
        // flag second.
        MyFirebaseMessagingService.onChatEvent(displayText, hasContent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only modes 11, 13 and 14 have their own error handler; every other mode, 0 included,
        // reaches DndHelper.
        switch (mode) {
            case 11:
                Buddy_Profiles.ignoreRatingError(error);
                break;
            case 13:
                CrashReporter.ignoreError(error);
                break;
            case 14:
                CreatorFeedActivity.ignoreError(error);
                break;
            default:
                DndHelper.describeSyncError(error);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Mode 0 goes to the heartbeat handler and every other mode, 11 included, to
        // Buddy_Profiles' rating-response handler; a reply that is not a JSONObject throws
        // ClassCastException.
        switch (mode) {
            case 0:
                ActivityHeartbeat.handleSuccess((JSONObject) response);
                break;
            default:
                Buddy_Profiles.ignoreRatingResponse((JSONObject) response);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Each listed mode applies one screen's inset handling; modes 0 to 2, 10, 11, 13, 14 and
        // 17, and any value below 0 or above 28, all reach ImeiLogin's handler.
        switch (mode) {
            case 3:
                return AboutUs.applyInsetsPadding(view, insets);
            case 4:
                return Acceptance.applyInsetPadding(view, insets);
            case 5:
                return Agent.applyInsetPadding(view, insets);
            case 6:
                return AllGift.applyInsetPadding(view, insets);
            case 7:
                return All_call.applyWindowInsets(view, insets);
            case 8:
                return All_chat_New.applyWindowInsets(view, insets);
            case 9:
                return BlockedUsers.applyWindowInsets(view, insets);
            case 12:
                return CallDirectoryActivity.applyWindowInsets(view, insets);
            case 15:
                return CreatorMediaUploadActivity.applyInsets(view, insets);
            case 16:
                return DeleteGift.applyInsetPadding(view, insets);
            case 18:
                return Dp_Upload.applySystemBarPadding(view, insets);
            case 19:
                return Edit_Profile.applyWindowInsets(view, insets);
            case 20:
                return Favourite.applyWindowInsets(view, insets);
            case 21:
                return Feedback.applyWindowInsets(view, insets);
            case 22:
                return Fullscreen.applyPaddingInsets(view, insets);
            case 23:
                return GPBilling.bridgeApplyInsets(view, insets);
            case 24:
                return GiftActivity.applyPaddingInsets(view, insets);
            case 25:
                return GiftSendActivity.applySystemBarPadding(view, insets);
            case 26:
                return GirlAnalysis.applyWindowInsets(view, insets);
            case 27:
                return HelpCenter.applyInsets(view, insets);
            case 28:
                return HowToRecharge.applyInsets(view, insets);
            default:
                return ImeiLogin.applyWindowInsetPadding(view, insets);
        }
    }
}
