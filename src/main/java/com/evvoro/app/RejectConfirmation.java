/*
 * Confirms and sends the rejection of a received gift. onCreate reads gift and people details from
 * the launching Intent, closes to the gift list at once if a required id or name is blank, and
 * otherwise fills in the heading, cost, explanation and image. giftrejected, a click handler
 * taking a View, posts the stored device token and uid to the server through the shared Volley
 * queue; handleRejectResponse and handleRejectError take the outcome, and each shows a toast and
 * returns to AllGift. The repeatr counter blocks a second send and the back action once a send has
 * begun, while the destroyed flag and the request tag keep late replies away from a closed screen.
 */
package com.evvoro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class RejectConfirmation extends AppCompatActivity {
    /**
     * Tag set on the rejection request so onDestroy can cancel it by tag in one call.
     */
    private static final String VOLLEY_TAG = "RejectConfirmation";
    public String gcost,gname,gcode,senderid,gimage,receiverid,sendername,giftdate;
    public String keysender,keyreceiver;
    public String uid1;
    /**
     * Counts started send attempts. It is raised only in giftrejected and never lowered here, so
     * after the first tap both further taps and back presses only show a wait toast.
     */
    public int repeatr = 0;

    public Toolbar toolbarreject;
    public AppCompatTextView giftcostrejected;
    public AppCompatImageView giftrejectedimage;
    ProgressBar pbrejection;
    private AppCompatButton rejectGiftAction;
    /**
     * Set in onDestroy and read by isUiAlive together with isFinishing and isDestroyed, so
     * handlers that run after teardown do nothing.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));

        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.GiftChooserTheme);
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_reject_confirmation);
        applySystemBars();

        View main = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(main, new GenericCallbackForwarder(15));

        giftcostrejected = findViewById(R.id.rejectedgiftcost);
        Intent intent = getIntent();
        giftrejectedimage=findViewById(R.id.rejectedgift);
        pbrejection = findViewById(R.id.progressBarrejection);
        toolbarreject=findViewById(R.id.toolbarreject);
        rejectGiftAction = findViewById(R.id.reject_gift_action);

        toolbarreject.setNavigationOnClickListener(new ItemClickListener(this, 17));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });

        gcost = intent.getStringExtra("gcost");
        gname = intent.getStringExtra("gname");
        gcode = intent.getStringExtra("gcode");
        gimage = intent.getStringExtra("gimage");
        sendername = intent.getStringExtra("sendername");
        giftdate = intent.getStringExtra("giftdate");
        receiverid = intent.getStringExtra("receiverid");
        senderid=intent.getStringExtra("senderid");
        uid1=intent.getStringExtra("uid");

        // All five of these values must be present (not null, not blank and not the text "null")
        // before anything is shown. Otherwise a toast appears and the screen closes to the gift
        // list, and the return keeps configureConfirmation from running on missing data. Cost,
        // image, sender name and date may be absent.
        if (!hasRequiredLaunchData()) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_unable_to_open_gift_please_try_again, 0).show();
            openAllGiftAndFinish();
            return;
        }

        configureConfirmation();
    }

    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    private void configureConfirmation() {
        String displayGiftName = GiftDisplayName.resolve(gname, gcode);
        String displayDate = GiftDateDisplay.shortDate(giftdate);
        // A missing sender becomes a generic fallback string; a present one is trimmed and
        // transliterated for display.
        String visibleSender = isNullOrEmpty(sendername)
                ? getString(R.string.karma_reject_gift_sender_fallback)
                : KarmaNameTransliterator.forDisplay(this, sendername.trim());

        TextView heading = findViewById(R.id.reject_gift_heading);
        TextView giftNameView = findViewById(R.id.reject_gift_name);
        TextView explanation = findViewById(R.id.reject_gift_explanation);
        // The heading takes the fullest form the data allows: sender and date, sender only, or the
        // plain heading. A date without a sender still gives the plain heading.
        if (!isNullOrEmpty(sendername) && !isNullOrEmpty(displayDate)) {
            heading.setText(getString(R.string.karma_reject_gift_sender_date_heading,
                    visibleSender,
                    displayDate));
        } else if (!isNullOrEmpty(sendername)) {
            heading.setText(getString(R.string.karma_reject_gift_sender_heading,
                    visibleSender));
        } else {
            heading.setText(R.string.karma_reject_gift_heading);
        }
        giftNameView.setText(displayGiftName);
        giftrejectedimage.setContentDescription(getString(R.string.karma_gift_image_description, displayGiftName));
        // With no cost, the cost label is hidden and the explanation leaves out points. With a
        // cost such as " 50 ", it is trimmed to "50" and used in both the label and the
        // explanation.
        if (isNullOrEmpty(gcost)) {
            giftcostrejected.setVisibility(View.GONE);
            explanation.setText(getString(R.string.karma_reject_gift_explanation,
                    visibleSender));
        } else {
            String displayCost = gcost.trim();
            giftcostrejected.setText(getString(R.string.karma_gift_points, displayCost));
            explanation.setText(getString(R.string.karma_reject_gift_explanation_points,
                    visibleSender,
                    displayCost));
        }

        // The gift drawable is shown while the image loads and again if loading fails.
        Glide.with(this)
                .load(ALL_URL.giftImageUrl(gimage, gname, gcode))
                .fitCenter()
                .placeholder(R.drawable.gift)
                .error(R.drawable.gift)
                .into(giftrejectedimage);
    }

    private boolean hasRequiredLaunchData() {
        return !isNullOrEmpty(senderid)
                && !isNullOrEmpty(receiverid)
                && !isNullOrEmpty(uid1)
                && !isNullOrEmpty(gname)
                && !isNullOrEmpty(gcode);
    }

    public void giftrejected(View view)
    {
        if (!isUiAlive()) return;
        if(repeatr>0)
        {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_please_wait_ee9e888b, 1).show();
        }
        else
        {
            // The counter is raised and the button disabled before the request is queued, so a
            // quick second tap sees repeatr at 1 and gets the wait toast instead of sending a
            // second request.
            repeatr++;
            rejectGiftAction.setEnabled(false);
            sendrejectiontoserver();
        }
    }

    public void sendrejectiontoserver()
    {
        if (!isUiAlive()) return;
        // The spinner stays visible until one of the result handlers hides it.
        pbrejection.setVisibility(View.VISIBLE);
        //hit server
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        // Sends the device token stored under TOKEN_1, defaulting to an empty string when none is
        // stored, together with the uid from the Intent.
        String deviceTokenValue =sharedPref.getString("TOKEN_1","");

        Map<String, String> params = new HashMap<>();
        params.put("token",deviceTokenValue);
        params.put("uid", uid1);

        JSONObject postparam = new JSONObject(params);

        RejectConfirmationCallback callback = new RejectConfirmationCallback(this);
        // One callback object is passed as both the success listener and the error listener.
        JsonObjectRequest noti=new JsonObjectRequest(Request.Method.POST, "https://api.service.example/profile/rejectgift/", postparam,
                callback,
                callback);

        noti.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(noti);
    }

    void onBackClick(View view) {
        navigateBack();
    }

    void handleRejectResponse(JSONObject response) {
        if (!isUiAlive()) return;
        try {
            // getString throws when "status" is missing, which leads into the catch block. Any
            // status other than SUCCESS is shown as an error, but every path hides the spinner and
            // leaves for the gift list.
            String no= response.getString("status");
            if("SUCCESS".equals(no))
            {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_gift_rejected_successfully, 1).show();
            }
            else
            {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_error, 1).show();
            }
            pbrejection.setVisibility(View.GONE);
            openAllGiftAndFinish();
        } catch (Exception e) {
            pbrejection.setVisibility(View.GONE);
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_error, 1).show();
            openAllGiftAndFinish();
        }
    }

    /**
     * Any network or server failure ends the screen the same way as a non-success reply; there is
     * no retry here.
     */
    void handleRejectError(VolleyError error) {
        if (!isUiAlive()) return;
        pbrejection.setVisibility(View.GONE);
        SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_error, 1).show();
        openAllGiftAndFinish();
    }

    private void openAllGiftAndFinish() {
        // Skipped once the screen is finishing or destroyed, so a second handler reaching this
        // point does not finish it again.
        if (!isUiAlive()) return;
        BackNavigation.finishOrFallback(this, AllGift.class);
    }

    private void navigateBack() {
        // While a send has begun, back is refused with a toast. Because repeatr never drops, only
        // the result handlers can close the screen after a send.
        if(repeatr>0)
        {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
        }
        else
        {
            BackNavigation.finishOrFallback(this, AllGift.class);
        }
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Treats null, whitespace-only text and the word "null" in any letter case as missing; for
     * example, " NULL " counts as empty.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    @Override
    public void onDestroy() {
        // The flag is set before cancelling, so any callback that still arrives is turned away by
        // isUiAlive.
        destroyed.set(true);
        try {
            // Cancels the pending request by tag. Anything thrown by the singleton or the queue is
            // swallowed so that super.onDestroy still runs.
            MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }
}
