/*
 * Shows one gift chosen for a receiver and sends it to the server for the logged-in sender. The
 * receiver and gift fields come from the launch intent, and the screen closes at once if any
 * required field is missing. Each gift gets a client id, kept in saved instance state and in
 * private preferences under a sender/receiver/gift key. That id is reused on every attempt until
 * the server gives a definite answer. sendgift posts one JSON request through the shared Volley
 * queue and locks the UI with repeat and setSendingState. The response's uid then picks a retry
 * state or a navigation away, and failures go through dispatchSendError to showSendFailure.
 */
package com.evvoro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GiftSendActivity extends AppCompatActivity {

    /**
     * Tag set on each send request, so onDestroy can cancel any send from this screen still in the
     * shared queue.
     */
    private static final String VOLLEY_TAG = "GiftSendActivity";

    // ---- Views ----
    public CircleImageView girl_img_view;
    public AppCompatImageView giftimageview;
    public AppCompatTextView gnameview, gcostview, girlnameview;
    public Toolbar toolbargiftsend;
    public ProgressBar pb;
    private Button sendGiftButton;
    private TextView sendErrorView;

    // ---- Gift fields ----
    public String gcost, gvirtual, gname, gcode, gimage, senderid, sendername, receiverid, receivername, uid;
    /**
     * Private preferences file that maps a pending-gift key to the client gift id the server has
     * not yet answered for.
     */
    private static final String PENDING_GIFT_PREFERENCES = "karma_pending_gifts_v1";
    private static final String STATE_CLIENT_GIFT_ID = "client_gift_id";
    /**
     * Timeout for the single send attempt; with zero retries in the policy, a slow server yields
     * one failure after 15 s rather than a second POST.
     */
    private static final int GIFT_SEND_TIMEOUT_MS = 15_000;
    /**
     * Set to 1 while a send is in flight, which makes sendgift ignore further calls and blocks
     * navigating back. It goes back to 0 on any failure or on a "-1"/"0" answer.
     */
    int repeat = 0; // Frezeing click listner for multiple click
    /**
     * Set in onDestroy and read by isUiAlive, so Volley callbacks that arrive late leave the views
     * alone.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Sent as client_gift_id and kept unchanged across retries of the same gift; replaced with a
     * fresh UUID only after the server answers.
     */
    private String clientGiftId;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate so it applies to the layout inflated below.
        setTheme(R.style.GiftChooserTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_send);
        WindowInsetsControllerCompat wic = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        wic.setAppearanceLightStatusBars(false);
        wic.setAppearanceLightNavigationBars(false);
        // Pads the root view by the system bar insets so content is not drawn under the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), GiftSendActivity::applySystemBarPadding);

        // Setup custom toolbar
        toolbargiftsend = findViewById(R.id.toolbargiftsend);

        // getting intent
        Intent intent = getIntent();
        // Any of these extras may be null; hasRequiredGiftLaunchData treats null like empty.
        receiverid = intent.getStringExtra("buddy_id");
        receivername = intent.getStringExtra("buddy_name");

        gcost = intent.getStringExtra("gcost");
        gname = intent.getStringExtra("gname");
        gvirtual = intent.getStringExtra("gvirtual");
        gcode = intent.getStringExtra("gcode");
        gimage = intent.getStringExtra("gimage");

        // Views
        gcostview = findViewById(R.id.giftcost);
        gnameview = findViewById(R.id.sendthisgiftto);
        giftimageview = findViewById(R.id.giftimage);
        girlnameview = findViewById(R.id.giftreceivername);
        girl_img_view = findViewById(R.id.gift_receiver_img);
        pb = findViewById(R.id.progressBargiftsend);
        sendGiftButton = findViewById(R.id.sendgiftbutton);
        sendErrorView = findViewById(R.id.gift_send_error);

        // The request cannot be built without the receiver id and the four gift fields, so the
        // screen closes before any view is filled. gimage and the receiver name are optional.
        if (!hasRequiredGiftLaunchData()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_unable_to_send_this_gift_please_try_again, Toast.LENGTH_SHORT).show();
            BackNavigation.finishOrHome(this);
            return;
        }

        String giftDisplayName = GiftDisplayName.resolve(gname, gcode);
        // A blank or "null" name gives a generic recipient string for the photo description, while
        // the visible label below is set from the raw name.
        String receiverDisplayName = isNullOrEmpty(receivername)
                ? getString(R.string.karma_gift_recipient_fallback)
                : KarmaNameTransliterator.accessibleName(this, receivername.trim());
        gcostview.setText(getString(R.string.karma_gift_points, gcost));
        gnameview.setText(giftDisplayName);
        giftimageview.setContentDescription(getString(R.string.karma_gift_image_description, giftDisplayName));
        girl_img_view.setContentDescription(getString(R.string.karma_gift_recipient_photo, receiverDisplayName));

        // toolbar back button
        toolbargiftsend.setNavigationOnClickListener(new GiftSendClickListener(this, GiftSendClickListener.KIND_NAVIGATE_BACK));

        sendGiftButton.setText(getString(R.string.karma_gift_send_button, gcost));
        sendGiftButton.setOnClickListener(new GiftSendClickListener(this, 1));

        Glide.with(this)
                .asBitmap()
                .load(ALL_URL.giftImageUrl(gimage, gname, gcode))
                .placeholder(R.drawable.gift)
                .error(R.drawable.gift)
                .into(giftimageview);

        // Setting Receiver Name :-
        girlnameview.setText(KarmaNameTransliterator.forDisplay(this, receivername));

        // Setting profile picture :-
        dpimage();

        // Getting user id and name of sender who had logged in using data stored in shared preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults of "0" apply when no login data is stored. pendingGiftKey includes senderid, so
        // the id lookup below must come after these reads.
        senderid = prefs.getString("USER_ID", "0");
        sendername = prefs.getString("PROFILE_NAME", "0");

        // Takes the id from the saved state first (recreation), then the one persisted for this
        // sender, receiver and gift code, else a new UUID. For example, if the process dies after
        // tapping send, relaunching the same gift reuses the stored id.
        String savedClientGiftId = savedInstanceState == null
                ? ""
                : savedInstanceState.getString(STATE_CLIENT_GIFT_ID, "");
        String persistedClientGiftId = getSharedPreferences(PENDING_GIFT_PREFERENCES, MODE_PRIVATE)
                .getString(pendingGiftKey(), "");
        clientGiftId = isValidUuid(savedClientGiftId) ? savedClientGiftId
                : isValidUuid(persistedClientGiftId) ? persistedClientGiftId
                : UUID.randomUUID().toString();

        // System back goes to navigateBackToGiftChooser, which refuses to leave while a send is in
        // flight.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBackToGiftChooser();
            }
        });

    }

    private boolean hasRequiredGiftLaunchData() {
        return !isNullOrEmpty(receiverid)
                && !isNullOrEmpty(gcost)
                && !isNullOrEmpty(gname)
                && !isNullOrEmpty(gvirtual)
                && !isNullOrEmpty(gcode);
    }

    /**
     * The literal "null", in any case and with surrounding blanks, counts as empty; for example "
     * NULL " returns true.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * Each Volley callback checks this before touching views.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Accepts only strings that match UUID's canonical form apart from case and surrounding
     * blanks. "1-2-3-4-5" parses but prints as "00000001-0002-0003-0004-000000000005", so it is
     * rejected. Strings that do not parse at all return false through the catch.
     */
    private static boolean isValidUuid(String value) {
        try {
            return value != null && UUID.fromString(value).toString().equalsIgnoreCase(value.trim());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        // Any failure while cancelling is swallowed so super.onDestroy still runs.
        try {
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the pending id across recreation so a retried send reuses it.
        outState.putString(STATE_CLIENT_GIFT_ID, clientGiftId);
        super.onSaveInstanceState(outState);
    }

    /**
     * One key per sender, receiver and gift code; for example sender 7, receiver 9 and code R1
     * give "gift:7:9:R1", so a different gift or receiver gets its own id.
     */
    private String pendingGiftKey() {
        return "gift:" + senderid + ":" + receiverid + ":" + gcode;
    }

    /**
     * Called before the request is queued, so if the process dies before the answer, the next
     * launch for the same gift finds this id.
     */
    private void rememberPendingGift() {
        getSharedPreferences(PENDING_GIFT_PREFERENCES, MODE_PRIVATE)
                .edit()
                .putString(pendingGiftKey(), clientGiftId)
                .apply();
    }

    /**
     * After a definite answer the stored id is dropped and a new one is made, so sending the same
     * gift again counts as a new gift.
     */
    private void clearPendingGift() {
        getSharedPreferences(PENDING_GIFT_PREFERENCES, MODE_PRIVATE)
                .edit()
                .remove(pendingGiftKey())
                .apply();
        clientGiftId = UUID.randomUUID().toString();
    }

    void navigateBackToGiftChooser() {
        if (repeat == 1) {
            SafeToast.makeText(getApplicationContext(), getString(R.string.karma_gift_sending_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        // The chooser gets the receiver under the keys buddyid and buddyname. If building or
        // leaving throws, the screen falls back to finishOrHome.
        try {
            Intent intent = new Intent(GiftSendActivity.this, GiftActivity.class);
            intent.putExtra("buddyid", receiverid);
            intent.putExtra("buddyname", receivername);
            BackNavigation.finishOrFallback(GiftSendActivity.this, intent);
        } catch (Exception ex) {
            BackNavigation.finishOrHome(this);
        }
    }

    // Sending Gift to other End
    public void sendgift() {
        // Returns quietly once the screen is finishing or destroyed, such as for a tap delivered
        // after finish.
        if (!isUiAlive()) {
            return;
        }
        if (!hasRequiredGiftLaunchData()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_unable_to_send_this_gift_please_try_again, Toast.LENGTH_SHORT).show();
            BackNavigation.finishOrHome(this);
            return;
        }
        // Preventing Multiple Click
        if (repeat != 1) {
            repeat = 1;
            setSendingState(true);

            // Falls back to an empty token when none is stored.
            String token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString("TOKEN_1", "");

            // Volley async call
            HashMap<String, String> params = new HashMap<>();
            params.put("token", token);
            params.put("giftreceiver", receiverid);
            params.put("giftname", gname);
            params.put("giftcost", gcost);
            params.put("giftvirtual", gvirtual);
            params.put("giftcode", gcode);
            // The same identifier is kept for this gift until the server answers.
            params.put("client_gift_id", clientGiftId);
            rememberPendingGift();

            // The map becomes a flat JSON object whose values are all strings.
            JSONObject jsonObject = new JSONObject(params);
            Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.gifts.example/profile/sendgift/",
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (!isUiAlive()) {
                        return;
                    }
                    try {
                        // getString throws if "uid" is absent, and the catch turns that into the
                        // failure state without clearing the pending id.
                        uid = response.getString("uid");
                        // "-1" (insufficient balance) and "0" (retry) both clear the pending id
                        // and unlock the button, so the next tap sends under a new id.
                        if ("-1".equals(uid)) {
                            clearPendingGift();
                            repeat = 0;
                            setSendingState(false);
                            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_insufficient_balance, Toast.LENGTH_LONG).show();
                        } else if ("0".equals(uid)) {
                            clearPendingGift();
                            repeat = 0;
                            setSendingState(false);
                            SafeToast.makeText(getApplicationContext(), R.string.karma_gift_retry, Toast.LENGTH_LONG).show();
                        } else {
                            // Any other uid means sent. repeat stays 1 because the activity
                            // finishes right after, so no second send can start from this screen.
                            clearPendingGift();
                            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_gift_sent, Toast.LENGTH_LONG).show();
                            // With a running call the user goes back to the call screen; otherwise
                            // to the gift list.
                            if (MyApplication.hasValidRunningCall()) {
                                Intent intent = new Intent(getApplicationContext(), CallActivityDeep.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), AllGift.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        showSendFailure();
                    }
                }
            }, new CallbackDispatcher(this, 1));
            jsonObjectRequest.setTag(VOLLEY_TAG);
            // Zero retries and a backoff multiplier of 1, so each tap produces at most one POST.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(GIFT_SEND_TIMEOUT_MS, 0, 1.0f));
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        }
    }

    /**
     * Failure entry point, ignored once the screen is closing. The pending id is kept, so the next
     * tap resends under the same client_gift_id.
     */
    static void dispatchSendError(GiftSendActivity activity, VolleyError error) {
        if (!activity.isUiAlive()) {
            return;
        }
        activity.showSendFailure();
    }

    /**
     * The single place that toggles the progress bar, the button's enabled state, dimming (0.58
     * alpha) and label. Starting a send hides the error text; only showSendFailure shows it.
     */
    private void setSendingState(boolean sending) {
        pb.setVisibility(sending ? View.VISIBLE : View.GONE);
        sendGiftButton.setEnabled(!sending);
        sendGiftButton.setAlpha(sending ? 0.58f : 1f);
        sendGiftButton.setText(sending ? getString(R.string.karma_gift_sending) : getString(R.string.karma_gift_send_button, gcost));
        if (sending) {
            sendErrorView.setVisibility(View.GONE);
        }
    }

    private void showSendFailure() {
        // Clears repeat before unlocking, so another tap can send. The error text stays visible
        // until the next send starts.
        repeat = 0;
        setSendingState(false);
        sendErrorView.setVisibility(View.VISIBLE);
    }

    // Gift Receiver Picture
    public void dpimage() {
        String url = ProfileImages.publicAvatarUrl(receiverid);
        Glide.with(this)
                .asBitmap()
                .load(url)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(@NonNull Bitmap resource, @NonNull Object model, Target<Bitmap> target, @NonNull DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the bitmap into the view as usual.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, @NonNull Target<Bitmap> target, boolean isFirstResource) {
                        // A letter avatar drawn from the receiver name replaces the photo;
                        // returning true marks the failure as handled, so Glide's own failure
                        // handling on the target is skipped.
                        Setpicture.setAlphabet(receivername, girl_img_view);
                        return true;
                    }
                })
                .into(girl_img_view);
    }

    static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        // Returns the insets unconsumed so child views still receive them.
        return insets;
    }

}
