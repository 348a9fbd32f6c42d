/*
 * One listener class standing in for eight callback interfaces across billing, Volley, Play
 * services, settings, comments and image compression. Each instance holds a loosely typed target
 * and argument chosen by its creator. Every method casts them back to the types it needs and
 * forwards them with the callback's own parameters. Only onConsumeResponse and onResponse read
 * kind, so an instance works only with the callbacks whose casts its fields match.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import androidx.preference.Preference;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MultiTargetListener implements ChatClient.Completion, ConsumeResponseListener, Response.ErrorListener, Response.Listener, VideoCommentsSheet.CountListener, Dp_Upload.CompressionAttempt, OnCompleteListener, Preference.OnPreferenceClickListener {
    // Selects which handler a shared callback method forwards to.
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * target and argument are not checked here, so a wrong pair surfaces as ClassCastException
     * when a callback fires.
     */
    public MultiTargetListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // ConsumeResponseListener
    public final void onConsumeResponse(BillingResult billingResult, String str) {
        // Kind 5 goes to the recovery session with a String argument. Any other kind needs a
        // GPBilling target and a Runnable argument, which go to bridgeConsumeResult with the
        // billing result and purchase token.
        switch (this.kind) {
            case 5: {
                GooglePlayBillingRecovery.Session session = (GooglePlayBillingRecovery.Session) this.target;
                String text = (String) this.argument;
                GooglePlayBillingRecovery.Session.consumeFinished(session, text, billingResult, str);
                return;
            }
            default: {
                GPBilling billing = (GPBilling) this.target;
                Runnable runnable = (Runnable) this.argument;
                GPBilling.bridgeConsumeResult(billing, runnable, billingResult, str);
                return;
            }
        }
    }

    @Override // Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        // The value returned by onDestinationClicked becomes the preference click result, which
        // tells the framework whether the click was handled.
        SettingsActivity.SettingsFragment settingsFragment = (SettingsActivity.SettingsFragment) this.target;
        Class<?> cls = (Class) this.argument;
        return SettingsActivity.SettingsFragment.onDestinationClicked(settingsFragment, cls, preference);
    }

    @Override // com.evvoro.app.Dp_Upload.CompressionAttempt
    public final long compress(int i) throws IOException {
        // Here target is the output File and argument the Bitmap. The int parameter is passed
        // through as the third argument, and the long result and any IOException come straight
        // from compressBitmapToFile.
        File file = (File) this.target;
        Bitmap bitmap = (Bitmap) this.argument;
        return Dp_Upload.compressBitmapToFile(file, bitmap, i);
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        // There is no kind check here: the Task is handed with the ReviewManager to
        // dispatchReviewInfoReady.
        RateUs rateUs = (RateUs) this.target;
        ReviewManager reviewManager = (ReviewManager) this.argument;
        rateUs.dispatchReviewInfoReady(reviewManager, task);
    }

    @Override // com.evvoro.app.VideoCommentsSheet.CountListener
    public final void onCountChanged(int i) {
        // Forwards the new comment count, with the video item and its pager holder, to
        // CreatorFeedActivity.
        CreatorVideoItem creatorVideoItem = (CreatorVideoItem) this.target;
        CreatorVideoPagerAdapter.Holder holder = (CreatorVideoPagerAdapter.Holder) this.argument;
        CreatorFeedActivity.updateCommentCount(creatorVideoItem, holder, i);
    }

    @Override // Response.ErrorListener
    public final void onErrorResponse(VolleyError error) {
        // Ignores kind and passes the AtomicBoolean target and the Activity argument to
        // handleWalletError along with the error.
        CreatorCallCoordinator.handleWalletError((AtomicBoolean) this.target, (Activity) this.argument, error);
    }

    @Override // Response.Listener
    public final void onResponse(Object obj) {
        // Kinds 2 and 6 to 10 each name their own receiver. Any other kind, 0, 1, 3, 4 and 5
        // included, is treated as the login response and needs an ImeiLogin target with a
        // SharedPreferences.Editor argument. Each branch casts the body to JSONObject.
        switch (this.kind) {
            case 2:
                CreatorFeedActivity creatorFeedActivity = (CreatorFeedActivity) this.target;
                CreatorVideoItem creatorVideoItem = (CreatorVideoItem) this.argument;
                creatorFeedActivity.markVideoViewedSucceeded(creatorVideoItem, (JSONObject) obj);
                return;
            case 6:
                VideoCommentsSheet videoCommentsSheet = (VideoCommentsSheet) this.target;
                VideoCommentItem videoCommentItem = (VideoCommentItem) this.argument;
                videoCommentsSheet.onModerateResponse(videoCommentItem, (JSONObject) obj);
                return;
            case 7:
                Withdraw_points withdraw_points = (Withdraw_points) this.target;
                Withdraw_points.WithdrawalRequest withdrawalRequest = (Withdraw_points.WithdrawalRequest) this.argument;
                Withdraw_points.onWithdrawResponse(withdraw_points, withdrawalRequest, (JSONObject) obj);
                return;
            case 8:
                Agent agent = (Agent) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) this.argument;
                agent.loadAgentData(sharedPreferences, (JSONObject) obj);
                return;
            case 9:
                BlockedUsers blockedUsers = (BlockedUsers) this.target;
                View view = (View) this.argument;
                blockedUsers.onBlockListLoaded(view, (JSONObject) obj);
                return;
            case 10:
                Feedback feedback = (Feedback) this.target;
                String str = (String) this.argument;
                // Feedback takes the response first and the String second, the reverse of the
                // other branches.
                feedback.handleFeedbackResponse((JSONObject) obj, str);
                return;
            default:
                ImeiLogin imeiLogin = (ImeiLogin) this.target;
                SharedPreferences.Editor editor = (SharedPreferences.Editor) this.argument;
                ImeiLogin.onLoginResponse(imeiLogin, editor, (JSONObject) obj);
                return;
        }
    }

    @Override // com.evvoro.app.ChatClient.Completion
    public final void onComplete(boolean success, String str) {
        // The success flag and message go to onDeleteResult along with the adapter and the thread
        // summary.
        All_chat_new_Adapter all_chat_new_Adapter = (All_chat_new_Adapter) this.target;
        ChatThreadSummary chatThreadSummary = (ChatThreadSummary) this.argument;
        All_chat_new_Adapter.onDeleteResult(all_chat_new_Adapter, chatThreadSummary, success, str);
    }
}
