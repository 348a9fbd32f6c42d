/*
 * Runs the screen shown after a call, where the user can rate or block the peer, add them as a
 * friend, call back or open a chat. onCreate first loads the peer from the local database with
 * setBuddyDetails, then reads intent extras and binds the views. A sticky EventBus billing event
 * for the current call id fills in the duration and the charge or earning. The wallet balance is
 * fetched on a single-thread executor and handed back through mainHandler, and makeCall checks it
 * before starting a call. Submitting a rating and confirming a block both end in completeRating,
 * which an atomic latch lets run only once before it returns home.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RatingDeep extends AppCompatActivity {
    public String buddy_id;
    public String buddy_video;
    private TextView ratingSelection;
    public String callrate_for_billing;
    private View earnedDivider;
    private View chargesDivider;
    public LinearLayout maf;
    public LinearLayout cb;
    /**
     * Starts as "0" so setDurationParts and the star policy always get a parseable value, even if
     * no billing event ever arrives.
     */
    public String duration="0";
    public ImageView favourite_image;
    /**
     * Mirrors the friend state on screen; once it is true, onFavouriteClicked ignores further
     * taps.
     */
    public boolean favselected=false;
    public ImageView friendActionIcon;
    /**
     * Read from the "NEW" preference in onCreate; makeCall refuses to place a call while this is
     * empty.
     */
    public String newValue="";
    public Button sendrating;
    public TextView maf_tv;
    public Button block;
    public TextView durationtext_tv;
    public TextView charges_tv;
    public TextView buddy_name_tv;
    public TextView earned_tv;
    public LinearLayout earnedll;
    public LinearLayout chargesll;
    public String buddy_star;
    public String buddy_vip;
    public RatingBar ratingBar;
    public CircleImageView profile_image;
    public String buddy_uri;
    public String buddy_callcharges;
    public ImageView ratingverified;
    public String buddy_name;
    DatabaseHandler databaseHandler;
    public String remote;
    public String video;
    public String uac;
    public String currentcallid;
    public String token;
    public LinearLayout cldetail;
    /**
     * Upper bound on tries in fetchWalletForRemote; the loop stops early at the first response
     * that passes isValidWalletResponse.
     */
    private static final int WALLET_FETCH_ATTEMPTS = 2;
    /**
     * Becomes true only after a billing event whose call id matches this call passes the field
     * checks, and is passed to the star policy when a rating is submitted.
     */
    private volatile boolean billingLoaded = false;
    private ExecutorService executorService;
    private Handler mainHandler;
    /**
     * Guards makeCall against overlapping taps; it stays set only once the call screen has
     * actually been started.
     */
    private final AtomicBoolean startmakecall = new AtomicBoolean(false);
    /**
     * One-shot latch: the first completeRating call wins, and blockuser also checks it so no
     * dialog opens after a submission.
     */
    private final AtomicBoolean ratingSubmitted = new AtomicBoolean(false);
    private OnBackInvokedCallback backInvokedCallback;
    private AlertDialog blockConfirmationDialog;
    /**
     * True from the moment requestWallet submits a fetch until handleWalletResponse runs, or until
     * fetchWalletForRemote finds no handler; makeCall reads it so it does not queue a second
     * fetch.
     */
    private volatile boolean walletLoading=false;
    public String duration_string;
    private boolean viewerIsCreator;
    public String user_id;
    private String mycallrate;
    /**
     * hours, minutes and seconds are filled by setDurationParts from the current duration value.
     */
    int hours;
    int minutes;
    int seconds;
    SharedPreferences sharedpreferences;
    AlertDialog.Builder  builder;
    private String vcallmsg;
    AlertDialog dialog;
    PowerManager.WakeLock wakeLock;
    /**
     * First comma-separated field of the last accepted wallet response; null until one arrives,
     * and makeCall then asks the user to wait.
     */
    private String wallet;
    public float walletInFloat = 0.0F;

    /**
     * Paints both system bars with the plum color and turns off the light-bar appearance, so the
     * system draws the light icon variant on top of that color.
     */
    private void applyRatingSystemBarAppearance() {
        int plum = ContextCompat.getColor(this, R.color.karma_plum);
        getWindow().setStatusBarColor(plum);
        getWindow().setNavigationBarColor(plum);
        Window window = getWindow();
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Shared end of the submit and block paths. compareAndSet makes it one-shot, so a double tap
     * or a late block confirmation returns at once. It disables the controls, resolves the stars
     * and, for a block, clears the friend entry. It then queues the rating request if the policy
     * allows and always leaves through exitHome, even when building the request throws.
     */
    private void completeRating(boolean block) {
        if (!ratingSubmitted.compareAndSet(false, true)) {
            return;
        }

        if (sendrating != null) {
            sendrating.setEnabled(false);
        }
        if (this.block != null) {
            this.block.setEnabled(false);
        }
        if (ratingBar != null) {
            ratingBar.setEnabled(false);
        }

        // Read after the bar has been disabled, so the value sent matches what the user last saw.
        int stars = resolveRatingForSubmission();

        if (block) {
            if (remote != null && !remote.trim().isEmpty()) {
                // The local friend entry is dropped with no completion callback, because the
                // screen is about to close.
                FriendSyncManager.setFriend(getApplicationContext(), remote.trim(), false, null);
            }
        }

        // The policy decides from the star count and the block flag whether a request goes out at
        // all; a blank peer id skips the request in every case.
        if (RatingDeepSubmissionPolicy.shouldSendRequest(stars, block)) {
            if (remote != null && !remote.trim().isEmpty()) {
                try {
                    // The block flag travels as 1 or 0 in the request body.
                    JsonObjectRequest req = getJsonObjectRequestRating(remote.trim(), stars, block ? 1 : 0);
                    MySingleton.getInstance(getApplicationContext()).addToRequestQueue(req);
                } catch (Exception ignored) {
                }
            }
        }

        exitHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The database is fetched before super.onCreate because setBuddyDetails, called below,
        // reads it.
        databaseHandler = DatabaseHandler.getInstance(getApplicationContext());

        // A single thread means wallet fetches run one after another and never overlap.
        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Puts audio back into normal mode now that the call has ended.
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        token = sharedpreferences.getString("TOKEN_1", "").trim();
        user_id = sharedpreferences.getString("USER_ID", "").trim();
        viewerIsCreator = sharedpreferences.getBoolean("MY_IS_CREATOR", false);
        // Falls back to "3.5" when unset; it is used as the earning rate when this user was not
        // the caller.
        mycallrate = sharedpreferences.getString("CALL_RATE", "3.5").trim();
        newValue=sharedpreferences.getString("NEW", "").trim();

        DndHelper.ensureTempBusyRestoredIfNeeded();
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The 1000 ms timeout lets the lock release itself. ACQUIRE_CAUSES_WAKEUP turns the
            // screen on, and any failure, such as a missing service, is ignored.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "wake:sampleuser1234");
            wakeLock.acquire(1000);
        } catch (Exception ignored) {
        }

        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(R.style.RatingDeepTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_deep);
        applyRatingSystemBarAppearance();

        View main = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(main, new GenericCallbackForwarder(11));

        Intent in = getIntent();
        uac = in.getStringExtra("uac");
        remote = in.getStringExtra("peerid");
        currentcallid = in.getStringExtra("callid");
        video = in.getStringExtra("video");
        String isMissed = in.getStringExtra("isMissed");

        // Missing extras are replaced with "" or "0", so the later trim and equals calls never hit
        // null.
        if (uac == null) uac = "";
        if (remote == null) remote = "";
        if (currentcallid == null) currentcallid = "";
        if (video == null || video.trim().isEmpty()) video = "0";
        if (isMissed == null) isMissed = "0";

        // Buddy details assignment
        setBuddyDetails(remote);

        Toolbar toolbar = findViewById(R.id.rating_toolbar);
        toolbar.setNavigationOnClickListener(new RatingClickListener(this, 0));

        // Mark the detail and heading views as accessibility headings
        ViewCompat.setAccessibilityHeading(findViewById(R.id.first_detail1), true);
        View ratingQuestionHeading = findViewById(R.id.rating_question_heading);
        ViewCompat.setAccessibilityHeading(ratingQuestionHeading, true);
        ViewCompat.setAccessibilityHeading(findViewById(R.id.rating_block_heading), true);

        cldetail = findViewById(R.id.cl_detail1);
        chargesll = findViewById(R.id.chargesll1);
        earnedll = findViewById(R.id.earnedll1);
        chargesDivider = findViewById(R.id.charges_divider1);
        earnedDivider = findViewById(R.id.earned_divider1);

        durationtext_tv = findViewById(R.id.durationtext1);

        profile_image = findViewById(R.id.buddyuri1);
        favourite_image = findViewById(R.id.favourite1);
        friendActionIcon = findViewById(R.id.friend_action_icon);
        maf_tv = findViewById(R.id.maftext1);
        buddy_name_tv = findViewById(R.id.rating_buddyname1);
        ratingverified = findViewById(R.id.ratingverified1);

        // buddy_vip cannot be null here, because setBuddyDetails sets it to "0" by default and
        // replaces a null from the database with "0".
        ratingverified.setVisibility(buddy_vip.equals("1") ? View.VISIBLE : View.GONE);

        // The accessible form goes into content descriptions for screen readers, and the display
        // form is shown as text.
        String accessibleName = KarmaNameTransliterator.accessibleName(this, buddy_name);
        buddy_name_tv.setText(KarmaNameTransliterator.forDisplay(this, buddy_name));
        profile_image.setContentDescription(getString(
                R.string.karma_rating_profile_photo_for,
                accessibleName));
        // Runs only after both buddy_uri and profile_image are set, because setpic reads both of
        // them.
        setpic();

        earned_tv = findViewById(R.id.earned1);
        charges_tv = findViewById(R.id.charges1);

        ratingBar = findViewById(R.id.rating1);
        block = findViewById(R.id.block1);
        sendrating = findViewById(R.id.sendrating1);
        ratingSelection = findViewById(R.id.rating_selection1);
        maf = findViewById(R.id.markasfavourite1);
        cb = findViewById(R.id.callback1);
        cb.setContentDescription(getString(
                R.string.karma_rating_call_back_for,
                accessibleName));

        block.setOnClickListener(new RatingClickListener(this, 1));
        sendrating.setOnClickListener(new RatingClickListener(this, 2));
        ratingBar.setOnRatingBarChangeListener(this::onRatingChanged);
        // Syncs the label and the button with the bar's starting value before the user touches it.
        updateRatingSelectionUi(ratingBar.getRating());

        setfav();
        setlistener_on_maf();
        // setfav has already drawn the friend state from local data; this starts a sync with
        // FriendSyncManager on top of that.
        FriendSyncManager.syncNow(getApplicationContext(), new CompletionForwarder(this, 1));
        setlistener_on_profile_image();
        setlistener_on_cb();

        // The guard avoids registering twice. Because the billing subscriber is sticky, an event
        // posted before this point is still delivered once registration happens.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        ServiceStarter.start("stop");
        AutoDndLite.check(uac, remote, isMissed);
        registerBackNavigation();
    }

    /**
     * Pads the root by the system bar insets and returns the insets unconsumed, so child views
     * still receive them.
     */
    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Pad the root view by the system bar insets
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    private void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        updateRatingSelectionUi(rating);
    }

    /**
     * Rounds to the nearest whole star and clamps to 0..5, so 3.5 becomes 4 and 0.4 becomes 0;
     * with no bar it returns 0.
     */
    private int getSelectedRatingStars() {
        if (ratingBar == null) {
            return 0;
        }
        int rounded = Math.round(ratingBar.getRating());
        return Math.max(0, Math.min(5, rounded));
    }

    private void updateRatingSelectionUi(float rating) {
        // Uses the same rounding as getSelectedRatingStars, so the label always matches the value
        // that would be submitted. For example, 0.4 gives 0, which shows the none-selected text
        // and a plain close button.
        int selectedStars = Math.max(0, Math.min(5, Math.round(rating)));
        boolean hasRating = selectedStars > 0;
        // The button always keeps the filled style; only its label switches between
        // submit-and-close and close.
        sendrating.setBackgroundResource(R.drawable.karma_rating_submit_filled_button);
        sendrating.setTextColor(ContextCompat.getColor(this, R.color.white));
        sendrating.setText(hasRating ? R.string.karma_rating_submit_and_close
                : R.string.karma_rating_close);

        if (hasRating) {
            // The plural form is picked by the star count, and the same count is put into the
            // text.
            String selectedText = getResources().getQuantityString(
                    R.plurals.karma_rating_stars_selected, selectedStars, selectedStars);
            ratingSelection.setText(selectedText);
            ratingBar.setContentDescription(getResources().getQuantityString(
                    R.plurals.karma_rating_accessibility_selected, selectedStars, selectedStars));
        } else {
            ratingSelection.setText(R.string.karma_rating_none_selected);
            ratingBar.setContentDescription(getString(R.string.karma_rating_accessibility_none));
        }
    }


    /**
     * On API 33 and later the platform dispatcher is used, and the callback is kept in a field so
     * onDestroy can unregister it. Older versions use the androidx dispatcher, which is tied to
     * the lifecycle. Both send back presses to exitHome, so back never submits a rating.
     */
    private void registerBackNavigation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backInvokedCallback = () -> exitHome();
            this.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    backInvokedCallback);
            return;
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitHome();
            }
        });
    }

    /**
     * Fetches the handler again if it is null and ignores any failure, so callers must still cope
     * with a null handler; getCallRate and setBuddyDetails both catch that case.
     */
    private void ensureDb() {
        if (databaseHandler == null) {
            try {
                databaseHandler = DatabaseHandler.getInstance(getApplicationContext());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Back navigation and completeRating both leave this screen through here.
     */
    private void exitHome() {
        MyApplication.openHome(this);
    }

    /**
     * Ignores the success flag and reads the friend state again, but only while the activity is
     * neither finishing nor destroyed.
     */
    static void onFavouriteSyncChanged(RatingDeep ratingDeep, boolean success) {
        if (!ratingDeep.isFinishing() && !ratingDeep.isDestroyed()) {
            ratingDeep.setfav();
        }
    }

    private void setlistener_on_profile_image() {
        View view = profile_image;
        if (view == null) return;
        view.setOnClickListener(new RatingClickListener(this, 3));
    }

    private void setlistener_on_maf() {
        View view = maf;
        if (view == null) return;
        view.setOnClickListener(new RatingClickListener(this, 5));
    }

    private void setlistener_on_cb() {
        View view = cb;
        if (view == null) return;
        view.setOnClickListener(new RatingClickListener(this, 4));
    }

    /**
     * Once a friend is added, the row is marked selected and made unclickable, so it cannot be
     * undone from this screen. The label, icon and content description switch with it.
     */
    private void updateFavouriteUi(boolean added) {
        favselected = added;
        if (maf != null) {
            maf.setSelected(added);
            maf.setClickable(!added);
            maf.setContentDescription(getString(added
                            ? R.string.karma_rating_in_circle_description
                            : R.string.karma_rating_add_friend_description,
                    buddy_name));
        }
        if (maf_tv != null) {
            maf_tv.setText(added ? R.string.karma_rating_in_circle
                    : R.string.karma_rating_add_friend);
        }
        if (friendActionIcon != null) {
            friendActionIcon.setSelected(added);
        }
        if (favourite_image != null) {
            favourite_image.setVisibility(added ? View.VISIBLE : View.GONE);
        }
    }

    private void setfav() {
        updateFavouriteUi(FriendSyncManager.isFriend(getApplicationContext(), remote));
    }

    /**
     * Updates optimistically: the UI shows the friend as added before the sync finishes. The first
     * toast depends on network availability. In the callback, a PENDING result while online adds a
     * second toast, and REVERTED rolls the UI back. An id that normalises to empty does nothing.
     */
    void onFavouriteClicked(View v) {
        if (favselected) return;
        String friendId = FriendStateCodec.normalizeId(remote);
        if (friendId.isEmpty()) return;
        boolean syncAvailable = FriendSyncManager.isNetworkAvailable(getApplicationContext());

        updateFavouriteUi(true);
        SafeToast.makeText(getApplicationContext(),
                syncAvailable ? R.string.karma_rating_friend_added
                        : R.string.karma_rating_friend_added_pending,
                Toast.LENGTH_SHORT).show();
        FriendSyncManager.setFriend(getApplicationContext(), friendId, true, result -> {
            if (isFinishing() || isDestroyed()) return;
            if (result == FriendSyncManager.OperationResult.PENDING && syncAvailable) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_rating_friend_sync_pending,
                        Toast.LENGTH_SHORT).show();
            } else if (result == FriendSyncManager.OperationResult.REVERTED) {
                updateFavouriteUi(false);
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_rating_friend_add_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the chat only when buddy_id is a usable user id. A null buddy_uri falls back to the
     * public avatar URL, and this screen then finishes. Any exception shows a please-wait dialog
     * kept in dialog, so onDestroy can dismiss it.
     */
    @SuppressLint("SetTextI18n")
    public void chat() {
        try {
            if (!ChatPaths.isUsableUserId(buddy_id)) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            String buddyId = ChatPaths.normalizeUserId(buddy_id);
            Intent myIntent = new Intent(getApplicationContext(), MyChat.class);
            myIntent.putExtra("Chat_Name", buddy_name);
            myIntent.putExtra("U_ID", buddyId);

            if (buddy_uri == null) {
                buddy_uri = ProfileImages.publicAvatarUrl(remote);
            }
            myIntent.putExtra("USER_PIC", buddy_uri);
            myIntent.putExtra("vip", buddy_vip);

            startActivity(myIntent);
            finish();
        } catch (Exception ignored) {
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_warning, null);
            TextView heading = (TextView) dialogView.findViewById(R.id.heading);
            TextView warning = (TextView) dialogView.findViewById(R.id.warning);

            heading.setVisibility(View.GONE);
            warning.setText(R.string.please_wait);

            builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sticky and delivered on the main thread. Events for another call id return early and stay
     * sticky. Events for this call that lack any field are removed and ignored. Only a complete,
     * matching event updates the peer, the billing figures and the duration label before being
     * removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBillingEvent(Events.BillingEvent event) {
        ensureDb();
        JSONObject currentJsonObject = event.getMessage();
        try {
            String what = currentJsonObject.optString("action", "").trim();
            String from_t = currentJsonObject.optString("from", "").trim();
            String cid = currentJsonObject.optString("callid", "").trim();
            String uacStr = currentJsonObject.optString("uac", "").trim();
            String videoStr = currentJsonObject.optString("video", "").trim();
            // duration is assigned before the call id check, so it takes the value of every event
            // that reaches this point.
            duration = currentJsonObject.optString("duration", "0").trim();

            // With no call id of its own, this screen never accepts an event.
            if (currentcallid == null || currentcallid.trim().isEmpty()) return;
            if (!safeEquals(cid.trim(), currentcallid.trim())) return;

            if (what.isEmpty() || from_t.isEmpty() || cid.isEmpty() || uacStr.isEmpty() || videoStr.isEmpty()) {
                EventBus.getDefault().removeStickyEvent(event);
                return;
            }

            remote = from_t;
            video = videoStr;
            uac = uacStr;
            billingLoaded = true;

            // uac "1" means this user placed the call: the charge uses the peer's stored rate,
            // which is "3.5" if the lookup fails. Otherwise the earning uses this user's own
            // CALL_RATE.
            if ("1".equals(uacStr)) {
                callrate_for_billing = getCallRate(from_t);
                String charges = BillingUtil.computeChargeProRata(duration, videoStr, callrate_for_billing);
                charges_tv.setText(charges);
                chargesll.setVisibility(View.VISIBLE);
                chargesDivider.setVisibility(View.VISIBLE);
            } else {
                callrate_for_billing = mycallrate;
                String earned = BillingUtil.computeEarningProRata(duration, videoStr, callrate_for_billing);
                earned_tv.setText(earned);
                earnedll.setVisibility(View.VISIBLE);
                earnedDivider.setVisibility(View.VISIBLE);
            }

            duration_string = setDurationParts();
            durationtext_tv.setText(duration_string);

            EventBus.getDefault().removeStickyEvent(event);

        } catch (Exception ignored) {
        }
    }

    private static boolean safeEquals(String a, String b) {
        return Objects.equals(a, b);
    }

    /**
     * Returns "3.5" when the id is not numeric, the person is missing, or the handler is null,
     * because all of these throw inside the try.
     */
    public String getCallRate(String buddyid) {
        try {
            Person contact = databaseHandler.getPerson(Integer.parseInt(buddyid));
            return contact.get_callrate();
        } catch (Exception e) {
            return "3.5";
        }
    }

    /**
     * Makes up to WALLET_FETCH_ATTEMPTS calls and keeps the last result even if it is invalid. For
     * example, if the first call throws and the second returns "12.5,x", the loop stops there. The
     * result is then posted to the main handler; with no handler, walletLoading is cleared here
     * because no post will follow.
     */
    void fetchWalletForRemote(String remoteId) {
        String latestResult = null;
        for (int attempt = 0; attempt < WALLET_FETCH_ATTEMPTS; attempt++) {
            try {
                latestResult = new UDPCallLanding(remoteId).call();
            } catch (Exception ignored) {
            }
            if (isValidWalletResponse(latestResult)) {
                break;
            }
        }

        Handler handler = mainHandler;
        if (handler == null) {
            walletLoading = false;
            return;
        }
        String result = latestResult;
        handler.post(new RatingRunnable(this, result, 0));
    }

    /**
     * Accepts only text that is 1 to 20 characters after trimming and whose first comma field is
     * not blank. For example, ",,," splits into an empty array and is rejected, and " ,5" has a
     * blank first field.
     */
    private static boolean isValidWalletResponse(String result) {
        if (result == null) {
            return false;
        }
        String trimmed = result.trim();
        if (trimmed.isEmpty() || trimmed.length() > 20) {
            return false;
        }
        String[] segments = trimmed.split(",");
        return segments.length > 0 && segments[0] != null && !segments[0].trim().isEmpty();
    }

    /**
     * walletLoading is cleared first, so every early return still allows a new fetch. The same
     * checks as isValidWalletResponse decide which toast appears, but the 20-character limit here
     * is measured before trimming. Only the trimmed first field is stored as wallet.
     */
    void handleWalletResponse(String result) {
        walletLoading = false;
        try {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            if (result == null || result.trim().isEmpty()) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_legacy_failed_to_update_points,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.length() > 20) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_legacy_slow_network,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            String[] arr = result.split(",");
            if (arr.length <= 0 || arr[0] == null || arr[0].trim().isEmpty()) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_legacy_failed_to_update_points,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            wallet = arr[0].trim();
        } catch (Throwable ignored) {
        }
    }

    /**
     * The edit argument is the star count. The token is read from preferences again at send time.
     * Caching is turned off so every submission reaches the server.
     */
    public JsonObjectRequest getJsonObjectRequestRating(String userId, int edit, int isBlock) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String token = sp.getString("TOKEN_1", "");
        Map<String, String> params = new HashMap<>();
        params.put("stars", edit + "");
        params.put("remote", userId);
        params.put("token", token);
        params.put("block", isBlock + "");
        params.put("billing", "");
        String URL = "https://api.sample-backend.example/createacc/saverating/";
        JSONObject jsonBody = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                URL,
                jsonBody,
                RatingDeep::logRatingResponse,
                new RatingMenuListener(this, 0));
        jsObjRequest.setShouldCache(false);
        return jsObjRequest;
    }

    static void logRatingResponse(JSONObject response) {
        Objects.toString(response);
    }

    void onRatingSaveError(VolleyError error) {
        SafeToast.makeText(getApplicationContext(),
                R.string.karma_legacy_rating_update_failed_please_try_again_later,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the chosen stars and the billing context to the policy; billingLoaded is false when no
     * matching billing event has arrived for this call.
     */
    private int resolveRatingForSubmission() {
        return RatingDeepSubmissionPolicy.resolveStars(
                getSelectedRatingStars(),
                billingLoaded,
                viewerIsCreator,
                uac,
                buddy_vip,
                duration);
    }

    /**
     * Sets defaults first, so every buddy field is non-null even when the lookup fails. An empty
     * peer gets an empty avatar and returns. A non-numeric id keeps the defaults, because the
     * parse throws inside the try. A person that is found overrides each field, and any null it
     * returns falls back to the default.
     */
    public void setBuddyDetails(String accid) {
        String peer = accid == null ? "" : accid.trim();
        buddy_name = "anonymous";
        buddy_uri = peer.isEmpty() ? "" : ProfileImages.publicAvatarUrl(peer);
        buddy_callcharges = "3.5";
        buddy_star = "1";
        buddy_vip = "0";
        buddy_id = peer;
        buddy_video = "0";

        if (peer.isEmpty()) {
            return;
        }

        ensureDb();
        Person contact = null;
        try {
            contact = databaseHandler.getPerson(Integer.parseInt(peer));
        } catch (Exception ignored) {
        }
        if (contact != null) {
            buddy_name = contact.get_name();
            buddy_name = buddy_name != null ? buddy_name.trim() : "anonymous";
            buddy_uri = ProfileImages.publicAvatarUrl(accid);
            buddy_callcharges = contact.get_callrate();
            if (buddy_callcharges == null) buddy_callcharges = "3.5";
            buddy_star = contact.get_rating();
            if (buddy_star == null) buddy_star = "1";
            buddy_vip = contact.get_vip();
            if (buddy_vip == null) buddy_vip = "0";
            buddy_id = accid;
            buddy_video = contact.get_video_enabled();
            if (buddy_video == null) buddy_video = "0";
        }
    }

    /**
     * Parses duration as seconds, rounds it and clamps negative values to 0. For example, 3725
     * gives 1 hour, 2 minutes and 5 seconds, so "1 hour 2 mins 5 secs". 60 gives "1 min" with no
     * seconds part, 0 gives "0 secs", and text that cannot be parsed gives "0 sec".
     */
    private String setDurationParts() {
        double raw;
        try {
            raw = Double.parseDouble(duration);
        } catch (NumberFormatException ignored) {
            hours = 0;
            minutes = 0;
            seconds = 0;
            return "0 sec";
        }

        int totalSeconds = (int) Math.round(raw);
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        hours = totalSeconds / 3600;
        minutes = (totalSeconds % 3600) / 60;
        seconds = totalSeconds % 60;

        StringBuilder sb = new StringBuilder();
        if (hours > 0) {
            sb.append(hours).append(" hour");
            if (hours != 1) sb.append("s");
            sb.append(" ");
        }
        if (minutes > 0) {
            sb.append(minutes).append(" min");
            if (minutes != 1) sb.append("s");
            sb.append(" ");
        }
        if (seconds > 0 || (hours == 0 && minutes == 0)) {
            sb.append(seconds).append(" sec");
            if (seconds != 1) sb.append("s");
        }

        String out = sb.toString().trim();
        return out.isEmpty() ? "0 sec" : out;
    }

    /**
     * Uses Setpicture.setAlphabet when there is no view or URL, or when Glide fails to load.
     * Returning true from onLoadFailed stops Glide from applying its own error handling, and
     * returning false from onResourceReady lets Glide set the bitmap.
     */
    private void setpic() {
        try {
            if (profile_image == null || buddy_uri == null || buddy_uri.trim().isEmpty()) {
                Setpicture.setAlphabet(buddy_name, profile_image);
                return;
            }
            Glide.with(this)
                    .asBitmap()
                    .load(buddy_uri)
                    .addListener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            Setpicture.setAlphabet(buddy_name, profile_image);
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(profile_image);
        } catch (Exception ignored) {
        }
    }

    void onProfileImageClicked(View v) {
        if (remote == null || remote.isEmpty()) return;

        // FLAG_ACTIVITY_NO_HISTORY removes the profile screen from the back stack once the user
        // leaves it.
        Intent profileIntent = new Intent(getApplicationContext(), Buddy_Profiles.class);
        profileIntent.putExtra("U_ID", remote);
        profileIntent.putExtra("flag", "1");
        profileIntent.putExtra("buddy_name", buddy_name);
        profileIntent.putExtra("buddy_uri", buddy_uri);
        profileIntent.putExtra("video", buddy_video);
        profileIntent.putExtra("vip", buddy_vip);
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(profileIntent);
    }

    void onToolbarBackClicked(View view) {
        exitHome();
    }

    /**
     * A video-enabled peer gets the popupcall menu handled by listener 1; every other value gets
     * popupcall1 handled by listener 0. The message item is forced visible in both.
     */
    void onCallbackClicked(View view) {
        try {
            String buddyVideo = buddy_video == null ? "" : buddy_video.trim();
            String callMode = "1".equals(buddyVideo) ? "1" : "0";
            if ("1".equals(callMode)) {
                PopupMenu popup_menu = new PopupMenu(this, view);
                Menu dashboard_menu = popup_menu.getMenu();
                MenuInflater inflater = popup_menu.getMenuInflater();
                inflater.inflate(R.menu.popupcall, dashboard_menu);
                MenuItem item = dashboard_menu.findItem(R.id.message);
                if (item != null) item.setVisible(true);
                popup_menu.setOnMenuItemClickListener(new RatingMenuListener(this, 1));
                popup_menu.show();
            } else if ("0".equals(callMode)) {
                PopupMenu popup_menu = new PopupMenu(this, view);
                Menu dashboard_menu = popup_menu.getMenu();
                MenuInflater inflater = popup_menu.getMenuInflater();
                inflater.inflate(R.menu.popupcall1, dashboard_menu);
                MenuItem item = dashboard_menu.findItem(R.id.message);
                if (item != null) item.setVisible(true);
                popup_menu.setOnMenuItemClickListener(new RatingMenuListener(this, 0));
                popup_menu.show();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles only audio and message, so this path never starts a video call; an item id of 0 is
     * rejected.
     */
    boolean onCallbackMenuItemSelected(MenuItem item) {
        if (item == null) return false;
        int id = item.getItemId();
        if (id == 0) return false;
        if (id == R.id.audio) {
            makeCall(0);
            return true;
        } else if (id == R.id.message) {
            chat();
            return true;
        }
        return false;
    }

    /**
     * Does nothing once a rating has been submitted, while the activity is closing, or while the
     * dialog is already open. The name falls back to a generic label when it is blank or matches
     * the anonymous string, ignoring case. The message includes the star count when it is above 0.
     * The dismiss listener clears the field so the dialog can open again.
     */
    public void blockuser(View view) {
        if (ratingSubmitted.get() || isFinishing() || isDestroyed()) {
            return;
        }
        if (blockConfirmationDialog != null && blockConfirmationDialog.isShowing()) {
            return;
        }

        boolean hasKnownName = buddy_name != null
                && !buddy_name.trim().isEmpty()
                && !getString(R.string.anonymous).equalsIgnoreCase(buddy_name.trim());
        String displayName = hasKnownName
                ? KarmaNameTransliterator.accessibleName(this, buddy_name.trim())
                : getString(R.string.karma_rating_this_user);

        int stars = getSelectedRatingStars();

        String message = stars > 0
                ? getResources().getQuantityString(R.plurals.karma_rating_block_message_with_rating, stars, stars, displayName)
                : getString(R.string.karma_rating_block_message, displayName);

        builder = new AlertDialog.Builder(this)
                .setTitle(hasKnownName
                        ? getString(R.string.karma_rating_block_title, displayName)
                        : getString(R.string.karma_rating_block_title_fallback))
                .setMessage(message)
                .setPositiveButton(R.string.karma_rating_block_confirm, this::onBlockConfirmed)
                .setNegativeButton(R.string.karma_rating_cancel, new DialogActionListener(12));
        blockConfirmationDialog = builder.create();
        blockConfirmationDialog.setOnDismissListener(this::onBlockDialogDismissed);
        blockConfirmationDialog.show();
    }

    void onBlockConfirmed(DialogInterface d, int which) {
        completeRating(true);
    }

    static void dismissBlockDialog(DialogInterface dialog_block, int which) {
        dialog_block.dismiss();
    }

    void onBlockDialogDismissed(DialogInterface d) {
        blockConfirmationDialog = null;
    }

    public void sendrating(View v) {
        completeRating(false);
    }

    /**
     * Checks run in this order: the re-entry guard, the contact lookup, the busy check,
     * availability, the balance unless exempt, permissions, and then the launch. The finally block
     * resets the guard unless the call screen started. For example, after a permission request the
     * guard is reset, so tapping call back again works.
     */
    public void makeCall(int vid) {
        if (!startmakecall.compareAndSet(false, true)) {
            return;
        }

        // Stays true once the call screen has been started
        boolean callStarted = false;
        try {
            if (remote == null) return;
            DatabaseHandler db = DatabaseHandler.getInstance(this);
            Person contact;
            try {
                // A non-numeric buddy_id makes the parse throw, and the method then returns
                // silently.
                contact = db.getPerson(Integer.parseInt(buddy_id));
            } catch (Exception ignored) {
                return;
            }

            vcallmsg = vid == 1 ? " Video" : "";

            if (MyApplication.hasValidRunningCall()) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_you_are_already_busy_on_another_call, Toast.LENGTH_LONG).show();
                return;
            }

            if (contact == null || newValue.isEmpty()) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_legacy_call_is_not_available_for_this_user_right_now,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String newUserValue = sharedpreferences.getString("NEW", "");
            // Any of these three conditions exempts the call from the balance check below; the
            // preference is read again at this point.
            boolean checkval = "17095".equals(buddy_id)
                    || "132752".equals(buddy_id)
                    || newUserValue.isEmpty();

            if (!checkval) {
                String currentWallet = wallet;
                // If the balance is not known yet, a fetch is started unless one is already
                // running, and the user is asked to wait; no call is placed.
                if (currentWallet == null || currentWallet.trim().isEmpty()) {
                    if (!walletLoading) {
                        requestWallet(user_id);
                    }
                    SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_please_wait_updating_points, Toast.LENGTH_SHORT).show();
                    return;
                }

                walletInFloat = ParseUtils.toFloat(wallet, 0f);
                // The balance must be strictly greater than the threshold: 18 for video and 2 for
                // audio. For example, a wallet of "2" for an audio call gives 2 <= 2 and shows the
                // insufficient-balance popup.
                float required = vid == 1 ? 18.0f : 2.0f;
                if (walletInFloat <= required) {
                    show_popop();
                    return;
                }
            }

            if (vid == 1) {
                if (!PermissionManager.hasVideoCallPermissions(this)) {
                    PermissionManager.requestVideoCallPermissions(this);
                    return;
                }
            } else {
                if (!PermissionManager.hasAudioCallPermissions(this)) {
                    PermissionManager.requestAudioCallPermissions(this);
                    return;
                }
            }

            Intent callIntent = new Intent(getApplicationContext(), CallActivityDeep.class);
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            callIntent.putExtra("peerid", buddy_id);
            callIntent.putExtra("uac", "1");
            callIntent.putExtra("video", String.valueOf(vid));

            try {
                startActivity(callIntent);
                // callStarted is set only after both the launch and finish succeed, so a failed
                // launch lets the finally block reset the guard.
                finish();
                callStarted = true;
            } catch (Throwable ignored) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_unable_to_start_call_please_try_again, Toast.LENGTH_SHORT).show();
            }

        } catch (Throwable ignored) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_please_try_again, Toast.LENGTH_SHORT).show();
        } finally {
            if (!callStarted) {
                startmakecall.set(false);
            }
        }
    }

    /**
     * Unlike onCallbackMenuItemSelected, this handler also accepts the video item and calls
     * makeCall(1).
     */
    boolean onCallMenuItemSelected(MenuItem item) {
        if (item == null) return false;
        int id = item.getItemId();
        if (id == 0) return false;
        if (id == R.id.audio) {
            makeCall(0);
            return true;
        } else if (id == R.id.video) {
            makeCall(1);
            return true;
        } else if (id == R.id.message) {
            chat();
            return true;
        }
        return false;
    }

    /**
     * vcallmsg is set by makeCall before it calls this; when it is blank the audio wording is
     * used.
     */
    public void show_popop() {
        InsufficientBalanceDialog.show(this,
                vcallmsg == null || vcallmsg.trim().isEmpty()
                        ? R.string.karma_legacy_insufficient_audio_call_balance
                        : R.string.karma_legacy_insufficient_video_call_balance);
    }

    /**
     * Skips a blank id or an executor that has been shut down. walletLoading is set before
     * submitting and reset if the submission is rejected.
     */
    public void requestWallet(String rec) {
        if (rec == null || rec.trim().isEmpty()) return;
        if (executorService == null || executorService.isShutdown()) return;
        walletLoading = true;
        try {
            executorService.submit(new RatingRunnable(this, rec, 1));
        } catch (Exception ignored) {
            walletLoading = false;
        }
    }

    /**
     * Recreates the executor or handler if they are null, then refreshes the friend state and the
     * wallet balance on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (executorService == null) executorService = Executors.newSingleThreadExecutor();
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());

        setfav();
        requestWallet(user_id);
    }

    /**
     * Dismissing both dialogs keeps them from outliving the window. shutdownNow interrupts a fetch
     * in progress, and removing pending messages stops a posted wallet result from running after
     * destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && backInvokedCallback != null) {
            this.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
        }

        try {
            if (blockConfirmationDialog != null && blockConfirmationDialog.isShowing()) {
                blockConfirmationDialog.dismiss();
            }
        } catch (Throwable ignored) {
        }
        blockConfirmationDialog = null;

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable ignored) {
        }

        try {
            if (executorService != null) {
                executorService.shutdownNow();
            }
        } catch (Throwable ignored) {
        }

        try {
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The request code is passed to the callback so that a denial can tell whether camera
        // access was part of the request.
        PermissionManager.handlePermissionResult(requestCode, grantResults,
                new RatingPermissionCallback(this, requestCode));
    }

}
