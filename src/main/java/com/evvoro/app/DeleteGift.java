/*
 * Shows a confirmation screen for one gift and, when the user confirms, either cancels the gift on
 * the server (when the "spl" extra is "1") or hides it through GiftClient. onCreate reads the gift
 * and user ids from the launching intent. If the sender, receiver or uid is missing, it returns to
 * the gift list; otherwise it fills in the heading, image and texts. Pressing the action raises
 * repeatr and disables the button, which also blocks back navigation until a result arrives.
 * Results come back through the handle…OnUi methods, and each of them does nothing once the
 * activity is finishing or destroyed.
 */
package com.evvoro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DeleteGift extends AppCompatActivity {

    public Toolbar toolbargiftdelete;
    public ProgressBar pb;
    private static final String VOLLEY_TAG = "DeleteGift";
    /**
     * spl starts as "0", but getStringExtra returns null when the extra is absent, so a missing
     * extra leaves spl null. Both cases fall into remove mode, because only the exact string "1"
     * selects cancelling.
     */
    public String senderid, receiverid, spl = "0", uid1, myid, keysender, keyreceiver;
    private String giftName, giftCode, giftImage, giftCost, giftDate, senderName, receiverName;
    /**
     * Guard for a pending action. deletegift ignores taps while it is 1, and navigateBack refuses
     * to leave while it is above 0. Only a failed hide resets it to 0.
     */
    public int repeatr = 0;
    private AppCompatButton deleteGiftAction;
    /**
     * Set first thing in onDestroy and read by isUiAlive, so results that arrive after teardown
     * touch no views.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        // Light system bar icons on the dark bar colour.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(R.style.GiftChooserTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_delete_gift);
        applySystemBars();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), DeleteGift::applyInsetPadding);
        pb = findViewById(R.id.progressBardeletegift);

        Intent intent = getIntent();
        senderid = intent.getStringExtra("senderid");
        receiverid = intent.getStringExtra("receiverid");
        uid1 = intent.getStringExtra("uid");
        myid = intent.getStringExtra("myid");
        giftName = intent.getStringExtra("gname");
        giftCode = intent.getStringExtra("gcode");
        giftImage = intent.getStringExtra("gimage");
        giftCost = intent.getStringExtra("gcost");
        giftDate = intent.getStringExtra("giftdate");
        senderName = intent.getStringExtra("sendername");
        receiverName = intent.getStringExtra("receivername");
        try {
            spl = intent.getStringExtra("spl");
        } catch (Exception ignored) {
        }

        // Sender id, receiver id and uid must all be present; an empty, blank or literal "null"
        // value counts as missing. Returning here skips the view wiring below, so nothing touches
        // the toolbar or button of a screen that is leaving.
        if (!hasRequiredLaunchData()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_unable_to_open_gift_please_try_again, Toast.LENGTH_SHORT).show();
            openAllGiftAndFinish();
            return;
        }

        toolbargiftdelete = findViewById(R.id.toolbargiftdelete);
        deleteGiftAction = findViewById(R.id.delete_gift_action);
        // Must run after toolbargiftdelete and deleteGiftAction are looked up, because it sets the
        // toolbar title and the button text.
        configureConfirmation();
        toolbargiftdelete.setNavigationOnClickListener(new ItemClickListener(this, 8));
        // System back goes through navigateBack, so a back press during a pending request shows a
        // wait message instead of leaving.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });

    }

    private void configureConfirmation() {
        boolean cancelling = "1".equals(spl);
        String safeGiftName = GiftDisplayName.resolve(giftName, giftCode);
        TextView heading = findViewById(R.id.delete_gift_heading);
        TextView name = findViewById(R.id.delete_gift_name);
        TextView explanation = findViewById(R.id.delete_gift_explanation);
        TextView note = findViewById(R.id.delete_gift_note);
        ImageView image = findViewById(R.id.delete_gift_image);

        name.setText(safeGiftName);
        image.setContentDescription(getString(R.string.karma_gift_image_description, safeGiftName));
        // The image falls back to the bundled gift drawable both while loading and when the URL
        // fails.
        Glide.with(this)
                .load(ALL_URL.giftImageUrl(giftImage, giftName, giftCode))
                .fitCenter()
                .placeholder(R.drawable.gift)
                .error(R.drawable.gift)
                .into(image);

        if (cancelling) {
            toolbargiftdelete.setTitle(R.string.karma_cancel_gift_title);
            heading.setText(buildConfirmationHeading(true));
            // When a cost is known it is trimmed and shown in the explanation; for example, a cost
            // of " 50 " yields the points variant showing "50".
            if (isNullOrEmpty(giftCost)) {
                explanation.setText(R.string.karma_cancel_gift_explanation);
            } else {
                explanation.setText(getString(R.string.karma_cancel_gift_explanation_points,
                        giftCost.trim()));
            }
            note.setText(R.string.karma_cancel_gift_note);
            deleteGiftAction.setText(R.string.karma_cancel_gift_action);
        } else {
            toolbargiftdelete.setTitle(R.string.karma_remove_gift_title);
            heading.setText(buildConfirmationHeading(false));
            explanation.setText(R.string.karma_remove_gift_explanation);
            note.setText(R.string.karma_remove_gift_note);
            deleteGiftAction.setText(R.string.karma_remove_gift_action);
        }
    }

    /**
     * Picks the most specific heading it can fill. In cancel mode that is the receiver's name and
     * date. In remove mode it is the sender's name and date when this user is the receiver, else
     * the receiver's name and date. Otherwise it uses a generic heading, which is also the result
     * whenever the short date is null or empty. Example: myid "7" equals receiverid "7" and
     * senderName is "Ann" with a date, which gives the received heading naming Ann.
     */
    private String buildConfirmationHeading(boolean cancelling) {
        String shortDate = GiftDateDisplay.shortDate(giftDate);
        boolean hasDate = !isNullOrEmpty(shortDate);
        if (cancelling) {
            if (!isNullOrEmpty(receiverName) && hasDate) {
                return getString(R.string.karma_cancel_gift_sent_heading,
                        KarmaNameTransliterator.forDisplay(this, receiverName.trim()), shortDate);
            }
            return getString(R.string.karma_cancel_gift_heading);
        }
        if (myid != null && myid.equals(receiverid) && !isNullOrEmpty(senderName) && hasDate) {
            return getString(R.string.karma_remove_gift_received_heading,
                    KarmaNameTransliterator.forDisplay(this, senderName.trim()), shortDate);
        }
        if (!isNullOrEmpty(receiverName) && hasDate) {
            return getString(R.string.karma_remove_gift_sent_heading,
                    KarmaNameTransliterator.forDisplay(this, receiverName.trim()), shortDate);
        }
        return getString(R.string.karma_remove_gift_heading);
    }

    @Override
    public void onDestroy() {
        destroyed.set(true);
        // Cancels queued requests tagged VOLLEY_TAG; any error from the queue lookup is swallowed
        // so super.onDestroy still runs.
        try {
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    private boolean hasRequiredLaunchData() {
        return !isNullOrEmpty(senderid)
                && !isNullOrEmpty(receiverid)
                && !isNullOrEmpty(uid1);
    }

    /**
     * Treats null, whitespace-only text and the word "null" in any case, after trimming, as empty;
     * for example, " NULL " returns true.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null
                || value.trim().isEmpty()
                || "null".equalsIgnoreCase(value.trim());
    }

    /**
     * Checks the activity's own destroyed flag as well as the framework's finishing and destroyed
     * states.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Pads the root view by the system bar insets, because edge-to-edge drawing otherwise puts
     * content under the bars. The insets are returned unconsumed so child views can still read
     * them.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    /**
     * Refuses to leave while a request is pending; otherwise it uses BackNavigation with the gift
     * list as the fallback target.
     */
    void navigateBack() {
        if (repeatr > 0) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        BackNavigation.finishOrFallback(this, AllGift.class);
    }

    /**
     * Takes a View so it can serve as a click handler. Both branches raise repeatr and disable the
     * button before starting work, so a second tap returns early at the repeatr check.
     */
    public void deletegift(View view) {
        if (!isUiAlive()) {
            return;
        }
        if (repeatr == 1) {
            return;
        }
        // Cancel mode shows the progress bar inside sendcancellationtoserver; remove mode shows it
        // here before calling GiftClient.hide with the gift's uid.
        if ("1".equals(spl)) {
            repeatr++;
            deleteGiftAction.setEnabled(false);
            sendcancellationtoserver();
            return;
        }
        repeatr++;
        deleteGiftAction.setEnabled(false);
        pb.setVisibility(View.VISIBLE);
        GiftClient.hide(getApplicationContext(), uid1, new DeleteGiftCallbacks(this));
    }

    public void sendcancellationtoserver() {
        if (!isUiAlive()) {
            return;
        }
        pb.setVisibility(View.VISIBLE);

        // The stored TOKEN_1 value, or an empty string when none is saved, goes into the JSON body
        // as "token" alongside the gift uid.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String tokenpref = prefs.getString("TOKEN_1", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("token", tokenpref);
        params.put("uid", uid1);

        JSONObject parameters = new JSONObject(params);

        // Two separate DeleteGiftCallbacks objects serve as the success and error listeners.
        JsonObjectRequest volleyRequest = new JsonObjectRequest(Method.POST,
                "https://api.app.example/profile/cancelgift/", parameters,
                new DeleteGiftCallbacks(this),
                new DeleteGiftCallbacks(this));
        // The tag lets onDestroy cancel this request if the screen goes away first.
        volleyRequest.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(volleyRequest);
    }

    /**
     * On success the screen closes. On failure repeatr is reset and the button re-enabled, so the
     * user can try again or go back.
     */
    void handleDeleteResultOnUi(boolean success) {
        if (!isUiAlive()) {
            return;
        }
        pb.setVisibility(View.GONE);
        if (success) {
            openAllGiftAndFinish();
        } else {
            repeatr = 0;
            deleteGiftAction.setEnabled(true);
            SafeToast.makeText(getApplicationContext(),
                    R.string.karma_legacy_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The screen closes whatever the reply. A "SUCCESS" status adds a toast, and any other status
     * closes silently. A missing status or a null response lands in the catch, which shows the
     * exception text and still closes.
     */
    void handleCancelResponseOnUi(JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        try {
            String status = response.getString("status");
            if (status.equals("SUCCESS")) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_legacy_gift_cancelled, Toast.LENGTH_LONG).show();
            }
            pb.setVisibility(View.GONE);
            openAllGiftAndFinish();
        } catch (Exception e) {
            pb.setVisibility(View.GONE);
            SafeToast.makeText(getApplicationContext(),
                    getString(R.string.karma_legacy_error_detail, e), Toast.LENGTH_LONG).show();
            openAllGiftAndFinish();
        }
    }

    /**
     * A network or server error is shown with its detail, and the screen then closes rather than
     * offering a retry.
     */
    void handleCancelErrorOnUi(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        pb.setVisibility(View.GONE);
        SafeToast.makeText(getApplicationContext(), getString(R.string.karma_legacy_error_detail, error), Toast.LENGTH_LONG).show();
        openAllGiftAndFinish();
    }

    /**
     * Checks isUiAlive first, so a result that arrives after the screen has closed does nothing.
     */
    private void openAllGiftAndFinish() {
        if (!isUiAlive()) {
            return;
        }
        BackNavigation.finishOrFallback(this, AllGift.class);
    }
}
