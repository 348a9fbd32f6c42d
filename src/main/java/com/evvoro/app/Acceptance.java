/*
 * Shows a received gift, built from the launching Intent's extras, and lets the user accept it by
 * posting the stored token and the "uid" extra to the server. onCreate checks the required extras
 * and leaves through the AllGift fallback if any is missing; otherwise it fills the views and
 * starts the sender avatar and gift image loads with Glide. An accept tap shows the progress bar
 * and queues one request tagged with VOLLEY_TAG, and onDestroy cancels that tag.
 * handleAcceptanceResponse and handleAcceptanceError take a JSON reply or a VolleyError; each
 * hides the progress bar, shows a toast and closes the screen. The destroyed flag, together with
 * isFinishing and isDestroyed, keeps these handlers from touching views after teardown.
 */
package com.evvoro.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.JsonObjectRequest;
import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;


public class Acceptance extends AppCompatActivity {
    /**
     * Shared by sendacceptancetoserver, which tags the request with it, and onDestroy, which
     * cancels everything carrying it.
     */
    private static final String VOLLEY_TAG = "Acceptance";

    public Button acceptbutton;
    public TextView sendernametext;
    public TextView giftcosttext;
    public ImageView toacceptgiftimage;
    public ProgressBar pbacceptance;
    public CircleImageView sendercircularimage;
    public Toolbar toolbaracceptance;
    public String giftname, giftcode, giftcost, giftimage , giftvirtual;
    public String sendername, senderid, receiverid, uid1, keysender,keyreceiver;
    /**
     * Counts accept taps that sent a request. Nothing here sets it back, so after the first send
     * every later accept tap and back press only shows a "please wait" toast until the screen
     * closes.
     */
    public int repeatr = 0;

    /**
     * Set at the start of onDestroy so that network callbacks arriving during or after teardown
     * return early from isUiAlive.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Paints both system bars the same colour and turns off their light appearance, so the bars
     * use light icons on that colour.
     */
    private void applySystemBars() {
        getWindow().setStatusBarColor(
                ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(
                ContextCompat.getColor(this, R.color.karma_plum));
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private boolean hasRequiredLaunchData() {
        return !isNullOrEmpty(senderid)
            && !isNullOrEmpty(receiverid)
            && !isNullOrEmpty(uid1)
            && !isNullOrEmpty(giftname)
            && !isNullOrEmpty(giftcode)
            && !isNullOrEmpty(giftvirtual);
    }

    /**
     * Treats blank text and the literal word "null" in any case as missing. For example "  " and "
     * NULL " give true, while " x " gives false.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim());
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Pads the view by the system-bar insets, for example 24 top and 48 bottom, and hands the
     * insets back unconsumed.
     */
    static WindowInsetsCompat applyInsetPadding(View view,
                                                WindowInsetsCompat windowInsets) {
        Insets sb = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(sb.left, sb.top, sb.right, sb.bottom);
        return windowInsets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the inflated views
        // pick it up.
        setTheme(R.style.GiftChooserTheme);
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_acceptance);
        applySystemBars();
        View main = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(main, new GenericCallback(4));
        ViewCompat.requestApplyInsets(main);

        toolbaracceptance = (Toolbar) findViewById(R.id.toolbaracceptance);
        toolbaracceptance.setNavigationOnClickListener(new ItemClickListener(this, 3));

        Intent intent = getIntent();
        senderid = intent.getStringExtra("senderid");
        sendername = intent.getStringExtra("sendername");
        receiverid = intent.getStringExtra("receiverid");
        giftname = intent.getStringExtra("gname");
        giftcost = intent.getStringExtra("gcost");
        giftcode = intent.getStringExtra("gcode");
        giftimage = intent.getStringExtra("gimage");
        giftvirtual = intent.getStringExtra("virtual");
        uid1 = intent.getStringExtra("uid");
        // Returns before any view lookups, so the view fields stay null on this path. giftcost,
        // giftimage and sendername are not required and may still be null further down.
        if (!hasRequiredLaunchData()) {
            SafeToast.makeText(
                        getApplicationContext(),
                        R.string.karma_legacy_unable_to_open_gift_please_try_again,
                        Toast.LENGTH_SHORT
                    )
                    .show();
            openAllGiftAndFinish();
            return;
        }
        acceptbutton = findViewById(R.id.acceptance_acceptbutton);
        giftcosttext = findViewById(R.id.acceptance_giftcost);
        giftcosttext.setText(getString(R.string.karma_accept_gift_points, giftcost));
        TextView giftnametext = findViewById(R.id.acceptance_giftname);
        giftnametext.setText(GiftDisplayName.resolve(giftname, giftcode));
        sendernametext = findViewById(R.id.acceptance_sendername);
        sendernametext.setText(KarmaNameTransliterator.forDisplay(this, sendername));
        toacceptgiftimage = findViewById(R.id.acceptedgift);
        sendercircularimage = findViewById(R.id.acceptance_senderimage);
        pbacceptance = findViewById(R.id.progressBaracceptance);



        // Must run after sendercircularimage is assigned, because both the load and its fallback
        // draw into that view.
        dpimage();


        // Load Values
        try {
            Glide.with(this)

                    .asBitmap()
                    .load(ALL_URL.giftImageUrl(giftimage, giftname, giftcode))
                    .into(toacceptgiftimage);
        } catch (Exception e) {
            // Swallow — we still want to render the rest of the page even
            // if the gift image request cannot be started. The image view
            // simply stays empty rather than crashing the activity.
        }

        // The accept button is shown only when "virtual" is exactly "1". Any other value,
        // including "1 " with a space, hides it.
        acceptbutton.setVisibility("1".equals(giftvirtual) ? View.VISIBLE : View.GONE);

        // Routes system back through navigateBack, so a pending accept request also blocks the
        // back gesture.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Flagged before the cancel, so any callback that still arrives is ignored. Catching
        // Throwable makes sure super.onDestroy always runs.
        destroyed.set(true);
        try {
            MySingleton.getInstance(getApplicationContext())
                    .getRequestQueue().cancelAll(VOLLEY_TAG);
        } catch (Throwable ignored) {}
        super.onDestroy();
    }

    public void acceptance_cancelbutton(View view) {
        if (!isUiAlive()) return;
        navigateBack();
    }

    public void acceptance_acceptbutton(View view) {
        if (!isUiAlive()) return;
        // Guards against double submission. Only the first tap increments repeatr and sends.
        if (repeatr > 0) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_please_wait_2cabc9d2, Toast.LENGTH_LONG).show();
        } else {
            repeatr++;
            sendacceptancetoserver();
        }
    }

    /**
     * Does nothing once the activity is finishing, so if a response and an error both arrive, only
     * the first one closes the screen.
     */
    private void openAllGiftAndFinish() {
        if (!isUiAlive()) return;
        BackNavigation.finishOrFallback(this, AllGift.class);
    }

    /**
     * Has no isUiAlive check, so it can run during teardown. It refuses to leave while an accept
     * request has been sent.
     */
    void navigateBack() {
        if (repeatr > 0) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        BackNavigation.finishOrFallback(this, AllGift.class);
    }

    public void sendacceptancetoserver() {
        if (!isUiAlive()) return;
        pbacceptance.setVisibility(View.VISIBLE);
        // A missing token is sent as an empty string, and the server decides the outcome.
        String atoken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TOKEN_1", "");
        HashMap<String, String> parms = new HashMap<>();
        parms.put("token", atoken);
        parms.put("uid", uid1);

        // uid1 was checked as non-empty in onCreate, so both keys carry strings.
        JSONObject requestBody = new JSONObject(parms);

        // The body is {"token", "uid"}.
        AcceptanceResponseListener listener = new AcceptanceResponseListener(this);
        JsonObjectRequest Req = new JsonObjectRequest(Request.Method.POST,
                "https://api.app.example/profile/giftdelivered/",
                requestBody,

                 listener,
                 listener);
        // Without this tag, cancelAll in onDestroy would not reach this request.
        Req.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(Req);
    }

    void handleAcceptanceResponse(JSONObject response) {
        if (!isUiAlive()) return;
        try {

            // getString throws when "status" is missing, and a null response throws too. Both end
            // in the catch block, which takes the same error path.
            String status = response.getString("status");
            if ("SUCCESS".equals(status)) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_gift_accepted_successfully, Toast.LENGTH_LONG).show();
            } else {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_error, Toast.LENGTH_LONG).show();

            }
            // Both the success and the non-success status close the screen. Only the toast
            // differs.
            pbacceptance.setVisibility(View.GONE);
           openAllGiftAndFinish();
        } catch (Exception e) {
            pbacceptance.setVisibility(View.GONE);
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_error, Toast.LENGTH_LONG).show();
            openAllGiftAndFinish();
        }

    }

    void handleAcceptanceError(VolleyError volleyError) {
        if (!isUiAlive()) return;


        pbacceptance.setVisibility(View.GONE);
        SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_error, Toast.LENGTH_LONG).show();
        openAllGiftAndFinish();
    }

    /**
     * Loads the sender avatar by senderid. When the load fails, the view shows the letter image
     * built from sendername instead.
     */
    public void dpimage() {
        String url = ProfileImages.publicAvatarUrl(senderid);

        Glide.with(this)
                .asBitmap()
                .load(url)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        Setpicture.setAlphabet(sendername, sendercircularimage);
                        // Returning true marks the failure as handled, so Glide does not apply its
                        // own failure handling to the target and the letter image stays.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the bitmap into the view as usual.
                        return false;
                    }
                })
                .into(sendercircularimage);
    }

}
