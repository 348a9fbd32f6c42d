/*
 * Shows one creator's public profile at a time from a swipeable deck of creator ids, with a photo
 * carousel, a paged video strip, availability, and call, chat, gift, friend and report actions.
 * onCreate builds the deck from the intent or from saved state. loadCurrentCreator then resets the
 * page, binds any locally stored Person and cached creator details, and asks the server for the
 * fresh profile. Vertical swipes move to a neighbouring id or fetch more ids. Each profile and
 * media reply is checked against the profileGeneration captured when it was sent and is dropped if
 * the user has moved on. Photo auto-advance runs on the main-thread handler and pauses while
 * dragging, in onPause and while a full-screen photo is open.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.WindowCompat;

public class Buddy_Profiles extends AppCompatActivity {
    /**
     * Tag on profile and media requests so loadCurrentCreator and onDestroy can cancel them
     * together; the deck fetch uses its own tag so switching creators leaves it running.
     */
    private static final String VOLLEY_TAG = "BuddyProfilesUi";
    /**
     * Delay between automatic carousel steps, in milliseconds.
     */
    private static final long PHOTO_ADVANCE_MS = 3000L;
    private static final String CREATOR_DECK_TAG = "BuddyProfilesDeck";
    /**
     * These keys are read both from the launching intent and from the saved-instance bundle, so a
     * caller and a recreated activity hand over the deck the same way.
     */
    static final String EXTRA_CREATOR_IDS = "creator_deck_ids";
    static final String EXTRA_CREATOR_INDEX = "creator_deck_index";
    static final String EXTRA_CREATOR_QUERY = "creator_deck_query";
    static final String EXTRA_CREATOR_CURSOR = "creator_deck_cursor";
    static final String EXTRA_CREATOR_HAS_MORE = "creator_deck_has_more";
    /**
     * Saved-state key for the creator on screen; on restore it takes the place of the intent's
     * U_ID extra.
     */
    private static final String STATE_CURRENT_CREATOR_ID = "creator_deck_current_id";
    String buddy_id, buddy_uri, user_id, proname,buddy_name,items;
    String my_id;
    List<String> my_timeline_key_list;
    List<String> buddy_uri_list;
    List<String> buddy_id_list;
    String newValue,wallet;
    ImageView buddyverified;
    String remid,rating;
    List<String> like_number_list;
    List<String> my_likekey_list;
    List<String> timeLine_list;
    List<String> tmline_key_list;
    String s_pro_pic;
    String call_charges;
    String city, country, status;
    View report,giftAction,  chat_karo,  call_karo;
    private View creatorProfilePage, creatorBack, creatorProfileLoading, creatorVideosPanel;
    private TextView creatorName, creatorMeta, creatorAvailability, creatorPhotoIndicator,
            creatorAbout, creatorVideosHeading;
    private View creatorAvailabilityDot;
    private ImageButton creatorAudioAction, creatorVideoAction;
    private ViewPager2 photoPager;
    private RecyclerView videoRecycler;
    private MaterialButton creatorProfileRetry;
    private ImageView friendAction;
    private CreatorProfilePhotoAdapter photoAdapter;
    private CreatorProfileMediaAdapter videoAdapter;
    String vcallmsg;
    /**
     * Set to 1 by bindLoadedProfile and back to 0 by resetCreatorPage; chatting only opens a chat
     * when it is 1.
     */
    int setpage=0;
    int count=0;
    /**
     * Reset to false whenever a creator is loaded and whenever the activity resumes.
     */
    private final AtomicBoolean startmakecall = new AtomicBoolean(false);
    AlertDialog.Builder builder;
    AlertDialog dialog;
    String mytoken,vip="0";
    /**
     * True while the user drags the photo pager; both scheduling and advancing skip the carousel
     * step during the drag.
     */
    private boolean carouselTouching;
    View vbtn;

    SharedPreferences sharedpreferences;

    ProgressBar progressBar;

    /**
     * Balance parsed from the first comma-separated field of the wallet reply; stays 0 until that
     * reply arrives.
     */
    public float walletInFloat=0.0f;
    private Handler mainHandler;
    private ExecutorService executorService;
    private Person buddyPerson = null;
    /**
     * Set at the start of onDestroy; isUiAlive checks it so late callbacks stop touching views.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Media items for the current creator, in server order; cleared on every creator switch and on
     * a reset load.
     */
    private final List<CreatorProfileMediaItem> photoItems = new ArrayList<>();
    private final List<CreatorProfileMediaItem> videoItems = new ArrayList<>();
    /**
     * Ordered, duplicate-free creator ids; creatorDeckIndex points at the one on screen.
     */
    private final ArrayList<String> creatorDeckIds = new ArrayList<>();
    private int creatorDeckIndex;
    /**
     * Server cursors for the next media page; empty means start from the first page.
     */
    private String photoCursor = "", videoCursor = "";
    private String visibleLocation = "", visibleLanguages = "", canonicalCreatorName = "", youtubeChannelUrl = "";
    private boolean creatorDetailsVisible, creatorCallableNow, creatorRecentlyActive;
    private boolean photoLoading, videoLoading, photoHasMore = true, videoHasMore = true;
    /**
     * profileRequestInFlight stops duplicate profile requests, creatorDeckLoading stops duplicate
     * deck fetches, and creatorTransitioning blocks swipes while a switch animation runs.
     */
    private boolean profileRequestInFlight, creatorDeckLoading, creatorDeckHasMore, creatorTransitioning;
    private String creatorDeckQuery = "", creatorDeckCursor = "";
    /**
     * Makes the wallet lookup run once per activity instance; resetCreatorPage does not clear it,
     * so later creators keep the first balance.
     */
    private boolean walletRequested;
    /**
     * Incremented on each creator load; requests capture it and their replies are ignored if it
     * has changed since.
     */
    private int profileGeneration;
    private float gestureDownX, gestureDownY;
    /**
     * Runnable posted by schedulePhotoAdvance after PHOTO_ADVANCE_MS and removed whenever the
     * carousel must pause; a single instance lets removeCallbacks cancel any pending step.
     */
    private final Runnable photoAdvance = new BuddyProfilesTask(this, 0);

    /**
     * Result hook for myprofile; requestPublicProfile supplies the implementation that binds the
     * profile or shows the retry button.
     */
    public interface OnProfileLoaded {

        void onSuccess(Person person);
        void onError(String error);
    }

    /** Cursor pagination: when scrolled close to the end, load the next page.
     *
     * @param type "photo" or "video"
     * @param lm the LinearLayoutManager of the RecyclerView
     */
    private RecyclerView.OnScrollListener mediaPagination(String type, LinearLayoutManager lm) {
        // Only horizontal movement toward the end triggers a load; loadCreatorMedia drops the call
        // while a page is loading or once the server reported no more pages, so repeated scroll
        // events send at most one request at a time.
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dx > 0 means scrolling toward the end of the horizontal list
                if (dx <= 0) return;

                // For example, with 20 items loaded, a last visible position of 17 or more passes
                // the check below and asks for the next page.
                int total = lm.getItemCount();
                int lastVisible = lm.findLastVisibleItemPosition();

                // 3 items se pehle load karein
                if (lastVisible >= total - 3) {
                    loadCreatorMedia(type, false);
                }
            }
        };
    }

    /**
     * Wires views and listeners, reads the session token and user id from default preferences,
     * then builds the deck; with no usable id the activity closes before any request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.BuddyProfileTheme);
        super.onCreate(savedInstanceState);
        // Content draws behind the system bars; applyEdgeToEdgeInsets then moves the bottom
        // padding and top controls clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_buddy_profiles);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        // Must exist before setupCreatorMediaLists and loadCurrentCreator, which schedule and
        // cancel carousel steps through it.
        mainHandler = new Handler(Looper.getMainLooper());
        creatorProfilePage = findViewById(R.id.main);
        creatorBack = findViewById(R.id.creator_profile_back);
        chat_karo = findViewById(R.id.chatkaro);
        giftAction = findViewById(R.id.gift);
        chat_karo.setVisibility(View.VISIBLE);
        giftAction.setVisibility(View.VISIBLE);
        report = findViewById(R.id.report);
        builder = new AlertDialog.Builder(this);
        progressBar = findViewById(R.id.progressBarbuddyprofile);
        buddyverified = findViewById(R.id.buddyverified);



        progressBar.setVisibility(View.VISIBLE);
        vbtn = findViewById(R.id.videocallkaro);
        call_karo = findViewById(R.id.callkaro);
        creatorProfileLoading = findViewById(R.id.creator_profile_loading);
        creatorVideosPanel = findViewById(R.id.creator_videos_panel);
        creatorName = findViewById(R.id.creator_profile_name);
        creatorMeta = findViewById(R.id.creator_profile_meta);
        creatorAvailability = findViewById(R.id.creator_profile_availability);
        creatorAvailabilityDot = findViewById(R.id.creator_profile_availability_dot);
        creatorPhotoIndicator = findViewById(R.id.creator_photo_indicator);
        creatorAbout = findViewById(R.id.creator_profile_about);
        creatorVideosHeading = findViewById(R.id.creator_videos_heading);
        creatorAudioAction = findViewById(R.id.callkaro);
        creatorVideoAction = findViewById(R.id.videocallkaro);
        creatorProfileRetry = findViewById(R.id.creator_profile_retry);
        creatorProfileRetry.setOnClickListener(new BuddyProfilesClickListener(this, 0));
        friendAction = findViewById(R.id.addfrnd);
        // Creates the adapters that resetCreatorPage uses, so it has to run before
        // loadCurrentCreator.
        setupCreatorMediaLists();
        applyEdgeToEdgeInsets();

        timeLine_list = new ArrayList<String>();
        tmline_key_list = new ArrayList<String>();
        like_number_list = new ArrayList<String>();
        my_likekey_list = new ArrayList<String>();
        buddy_id_list = new ArrayList<String>();
        buddy_uri_list = new ArrayList<String>();
        my_timeline_key_list = new ArrayList<String>();



        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mytoken=sharedpreferences.getString("TOKEN_1","");
        newValue = sharedpreferences.getString("NEW","").trim();
        // One background thread for the wallet lookup; it is shut down in onDestroy, after which
        // requestWallet refuses new work.
        executorService = Executors.newSingleThreadExecutor();
        my_id = sharedpreferences.getString("USER_ID","");

        String vipParam = getIntent().getStringExtra("vip");

        vip = vipParam != null ? vipParam : "0";
        initializeCreatorDeck(savedInstanceState);
        // An empty deck means neither the intent nor saved state named a creator, so there is
        // nothing to show.
        if (creatorDeckIds.isEmpty()) {
            BackNavigation.finishOrHome(this);
            return;
        }
        creatorBack.setOnClickListener(new BuddyProfilesClickListener(this, 1));
        report.setOnClickListener(new BuddyProfilesClickListener(this, 2));
        chat_karo.setOnClickListener(new BuddyProfilesClickListener(this, 3));
        loadCurrentCreator(false);
        // Back always leaves the profile screen rather than stepping back through creators already
        // viewed.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackNavigation.finishOrHome(Buddy_Profiles.this);
            }
        });
    }

    private void applyEdgeToEdgeInsets() {
        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new BuddyProfilesCallbacks(this));
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * The root gets bottom padding equal to the navigation bar, and the back and report buttons
     * move down by the status bar height; the insets are returned unconsumed.
     */
    WindowInsetsCompat applyInsetsFor(View view, WindowInsetsCompat windowInsets) {
        Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(0, 0, 0, bars.bottom);
        applyTopInset(creatorBack, bars.top);
        applyTopInset(report, bars.top);
        return windowInsets;
    }

    private void applyTopInset(View view, int topInset) {
        // Views without margin layout params are left untouched.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Adds a fixed 12dp gap under the bar: with a 63px inset and density 2.625, 12 × 2.625 =
        // 31.5 rounds to 32, giving a 95px margin. Layout params are only reassigned when the
        // value changes, avoiding a relayout on every inset pass.
        int topMargin = topInset + Math.round(12f * getResources().getDisplayMetrics().density);
        if (params.topMargin != topMargin) {
            params.topMargin = topMargin;
            view.setLayoutParams(params);
        }
    }

    /**
     * Retry re-sends the profile request for the creator already on screen.
     */
    void onRetryProfileClick(View view) {
        requestPublicProfile();
    }

    void onBackClick(View view) {
        BackNavigation.finishOrHome(this);
    }

    void onChatClick(View view) {
        chatting();
    }

    @Override
    public void onPause() {
        // Stops auto-advance while the screen is hidden; onResume schedules it again.
        mainHandler.removeCallbacks(photoAdvance);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startmakecall.set(false);
        schedulePhotoAdvance();
    }

    /**
     * Saves the whole deck with its paging state and the current id, which initializeCreatorDeck
     * reads back in place of the intent on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(EXTRA_CREATOR_IDS, new ArrayList<>(creatorDeckIds));
        outState.putInt(EXTRA_CREATOR_INDEX, creatorDeckIndex);
        outState.putString(EXTRA_CREATOR_QUERY, creatorDeckQuery);
        outState.putString(EXTRA_CREATOR_CURSOR, creatorDeckCursor);
        outState.putBoolean(EXTRA_CREATOR_HAS_MORE, creatorDeckHasMore);
        outState.putString(STATE_CURRENT_CREATOR_ID, user_id);
    }

    /**
     * Guard used by the asynchronous callbacks before they touch views.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    @Override
    public void onDestroy() {
        // The flag is set first so any reply delivered during teardown already fails isUiAlive.
        // Both request tags are cancelled, and errors from the queue lookup are swallowed so
        // teardown continues.
        destroyed.set(true);
        if (mainHandler != null) mainHandler.removeCallbacksAndMessages(null);
        try {
            RequestQueue queue = MySingleton.getInstance(getApplicationContext()).getRequestQueue();
            queue.cancelAll(VOLLEY_TAG);
            queue.cancelAll(CREATOR_DECK_TAG);
        } catch (Throwable ignored) {}
        if (executorService != null) executorService.shutdown();
        super.onDestroy();
    }

    /**
     * Opens the gift screen for the current creator id and profile name.
     */
    public void showallgifts(View v)
    {
        Intent i=new Intent(this,GiftActivity.class);
        i.putExtra("buddyid",user_id);
        i.putExtra("buddyname",proname);
        startActivity(i);
    }
    /**
     * Opens the chat only after a profile has been bound (setpage 1) and the id passes
     * ChatPaths.isUsableUserId; before that, or if anything throws, a please-wait dialog appears
     * instead. A missing photo falls back to the bundled default avatar resource URI.
     */
    public void chatting()
    {
        try{
            if(setpage==1)
            {
                if (!ChatPaths.isUsableUserId(user_id)) {
                    SafeToast.makeText(getApplicationContext(),R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
                    return;
                }
                String chatUserId = ChatPaths.normalizeUserId(user_id);
                Intent chat = new Intent(getApplicationContext(), MyChat.class);
                chat.putExtra("Chat_Name",proname);
                chat.putExtra("U_ID", chatUserId);
                if(s_pro_pic == null) {
                    s_pro_pic = "android.resource://com.evvoro.app/" + R.drawable.userprofile;
                }
                chat.putExtra("USER_PIC",s_pro_pic);
                chat.putExtra("vip",vip);
                startActivity(chat);

            }
            else {
                View view = getLayoutInflater().inflate(R.layout.dialog_warning, null);
                TextView heading = view.findViewById(R.id.heading);
                TextView warningMsg = view.findViewById(R.id.warning);
                heading.setVisibility(View.GONE);
                warningMsg.setText(R.string.please_wait);
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
            }
        }catch(Exception e)
        {
            View view = getLayoutInflater().inflate(R.layout.dialog_warning, null);
            TextView heading = view.findViewById(R.id.heading);
            TextView warningMsg = view.findViewById(R.id.warning);
            heading.setVisibility(View.GONE);
            warningMsg.setText(R.string.please_wait);
            builder.setView(view);
            dialog = builder.create();
            dialog.show();
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw screen coordinates keep the swipe distance independent of which child view received
        // the touch.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            gestureDownX = ev.getRawX();
            gestureDownY = ev.getRawY();
        }
        // Children handle the event first; a vertical swipe still switches creators on release
        // even if a child consumed it, except while a switch is animating.
        boolean consumed = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() != MotionEvent.ACTION_UP || creatorTransitioning) return consumed;
        float deltaX = ev.getRawX() - gestureDownX;
        float deltaY = ev.getRawY() - gestureDownY;
        if (!CreatorProfileDeckPolicy.isVerticalSwipe(deltaX, deltaY,
                getResources().getDisplayMetrics().density)) return consumed;
        // CreatorProfileDeckPolicy.direction turns the vertical delta into the deck step for
        // switchCreator, and the event is then reported as consumed.
        switchCreator(CreatorProfileDeckPolicy.direction(deltaY));
        return true;
    }
    /**
     * Builds a POST carrying the star count, remote id, session token and block flag as a JSON
     * body; the caller queues it.
     */
    public JsonObjectRequest getJsonObjectRequestRating(String remids, int s_rating, int block)
    {
        String my_token = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("TOKEN_1", "");
        Map<String, String> params_rating = new HashMap<>();
        params_rating.put("stars",s_rating+"");
        params_rating.put("remote",remids);
        params_rating.put("token",my_token);
        params_rating.put("block",""+block);
        // The server reply is not used.
        return new JsonObjectRequest(Request.Method.POST, "https://api.creatorapp.example/createacc/saverating/",
                new JSONObject(params_rating), new GenericCallback(11), new GenericCallback(11));
    }

    static void ignoreRatingResponse(JSONObject response) {
    }

    static void ignoreRatingError(VolleyError error) {
    }
    /**
     * Blocking posts a zero-star rating with block set to 1 for the current creator, then confirms
     * with a toast and returns to the home screen.
     */
    public void sendrating()
    {
        JsonObjectRequest jsonchnage;
        if(buddy_id!=null)
        {
           jsonchnage= getJsonObjectRequestRating(buddy_id,0,1);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonchnage);
        }
        SafeToast.makeText(getApplicationContext(),R.string.karma_legacy_blocked, Toast.LENGTH_SHORT).show();
        MyApplication.openHome(this);
    }
    public void parseWallet()
    {
        walletInFloat= ParseUtils.toFloat( wallet,0.00f);

    }
    /**
     * Queues the wallet lookup on the single-thread executor; it is skipped when the screen is
     * gone or the executor has been shut down, which would otherwise reject the task.
     */
    public void requestWallet(final String id)
    {

        if (!isUiAlive() || executorService == null || executorService.isShutdown()) return;
        executorService.submit(new DispatchRunnable2(8, this, id));


    }

    /**
     * Runs the blocking UDPCallLanding lookup and posts a follow-up task to the main thread
     * through mainHandler, one for success and one for failure, so views are only touched there.
     */
    void fetchWalletValues(String id) {
        try {
            items = new UDPCallLanding(id).call();
            mainHandler.post(new BuddyProfilesTask(this, 1));
        } catch (Exception e) {
            mainHandler.post(new BuddyProfilesTask(this, 2));
        }
    }

    void onWalletValuesLoaded() {
        if (!isUiAlive()) return;
        if (items == null) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_failed_update_points, Toast.LENGTH_SHORT).show();
            return;
        }
        // Replies longer than 20 characters are treated as a slow-network result, and the user is
        // sent home with a long toast.
        if (items.length() > 20) {
            MyApplication.openHome(this);
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_slow_network, Toast.LENGTH_LONG).show();
            return;
        }
        // Only the first field is the balance, e.g. "125.50,3" gives "125.50". String.split drops
        // trailing empty strings, so only a reply made solely of commas, such as ",,", leaves no
        // fields and reaches the failure toast below.
        String[] values = items.split(",");
        if (values.length > 0) {
            wallet = values[0];
            parseWallet();
            return;
        }
        SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_failed_update_points, Toast.LENGTH_SHORT).show();
    }

    void onWalletValuesFailed() {
        if (!isUiAlive()) return;
        SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_exception_occurred, Toast.LENGTH_SHORT).show();
    }

    public void show_popop()
    {
        // A non-blank vcallmsg selects the video-call wording, otherwise the audio-call wording.
        InsufficientBalanceDialog.show(this,
                vcallmsg != null && !vcallmsg.trim().isEmpty()
                        ? R.string.karma_legacy_insufficient_video_call_balance
                        : R.string.karma_legacy_insufficient_audio_call_balance);
    }



    /**
     * Passes the current callable state; the last flag is always true for audio, unlike
     * makeVideoCall.
     */
    public void makeCall(View view) {
        CreatorCallCoordinator.launch(this, user_id, false, creatorCallableNow, true);
    }

    public void makeVideoCall(View view) {
        // Video is offered only when a Person is bound and its video_enabled value is exactly "1".
        boolean videoEnabled = buddyPerson != null && "1".equals(buddyPerson.get_video_enabled());
        CreatorCallCoordinator.launch(this, user_id, true, creatorCallableNow, videoEnabled);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both outcomes go to PermissionResultCallback, which keeps the request code to choose its
        // settings message.
        PermissionManager.handlePermissionResult(
                requestCode, grantResults, new PermissionResultCallback(this, requestCode));
    }

    /**
     * Posts the token and normalized creator id, capturing profileGeneration so a reply for a
     * creator the user has left can be recognized and ignored. No caching, no retries and an
     * 8-second timeout let a failure reach the retry button without a long wait.
     */
    public void myprofile(final OnProfileLoaded callback) {
        if (!isUiAlive()) return;
        final String bid = FriendStateCodec.normalizeId(user_id);
        final int requestGeneration = profileGeneration;

        Map<String, String> params = new HashMap<>();
        params.put("token", mytoken);
        params.put("buddy_id", bid);

        JSONObject jsonparams =new JSONObject(params);

        JsonObjectRequest dataRequest = new JsonObjectRequest(Request.Method.POST, "https://api.creatorapp.example/profile/buddy1/", jsonparams,
                new BuddyProfileTask(requestGeneration, this, callback, bid),
                new ChatOperationCallback(this, requestGeneration, callback)

        );

        dataRequest.setShouldCache(false);
        dataRequest.setTag(VOLLEY_TAG);
        dataRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(dataRequest);
    }

    void onBuddyProfileResponse(int requestGeneration, String bid, OnProfileLoaded callback,
            JSONObject response) {
        // Drops replies arriving after teardown or after a creator switch, and treats a reply
        // whose user_id differs from the requested id as an error. Missing fields get defaults
        // such as status "Love is life", call rate "3.50", country "India" and available true;
        // bindStatusFallback later hides that default status.
        if (!isUiAlive() || requestGeneration != profileGeneration) return;
        try {
            String responseId = FriendStateCodec.normalizeId(response.optString("user_id", ""));
            if (bid.isEmpty() || !bid.equals(responseId)) {
                throw new IllegalStateException("Mismatched profile response");
            }
            Person person = new Person();
            person.set_id(ParseUtils.toInt(responseId, 0));
            person.set_name(response.optString("profile_name", "Anonymous"));
            person.set_pic(response.optString("profile_image_url", ""));
            person.set_gender(response.optString("gender", ""));
            person.set_gender_verified(response.optBoolean("gender_verified", false));
            person.set_creator(response.optBoolean("is_creator", false));
            person.set_status(response.optString("status", "Love is life"));
            person.set_rating(response.optString("rating", "0"));
            person.set_callrate(response.optString("call_rate", "3.50"));
            person.set_city(response.optString("city", ""));
            person.set_availability(response.optBoolean("is_available", true) ? "1" : "0");
            person.set_vip(response.optString("vip", "0"));
            person.set_country(response.optString("country", "India"));
            person.set_video_enabled(response.optBoolean("video_enabled", false) ? "1" : "0");
            person.set_face_swap_enabled(response.optBoolean("face_swap_enabled", false) ? "1" : "0");
            // Creator details are cached per viewer and creator when shown; for non-creators any
            // old entry is removed so restoreCachedCreatorDetails cannot show stale creator data.
            creatorDetailsVisible = bindPublicProfileDetails(response);
            if (creatorDetailsVisible) {
                CreatorProfileCache.write(getApplicationContext(), my_id, bid, response);
            } else {
                CreatorProfileCache.remove(getApplicationContext(), my_id, bid);
            }
            if (callback != null) callback.onSuccess(person);
        } catch (Exception e) {
            if (callback != null) callback.onError(e.getMessage());
        }
    }

    void onBuddyProfileError(int requestGeneration, OnProfileLoaded callback, VolleyError error) {
        // Errors for a stale generation or after teardown are dropped without calling back.
        if (isUiAlive() && requestGeneration == profileGeneration && callback != null) {
            callback.onError(error.toString());
        }
    }

    /**
     * Builds the deck from the intent on a fresh start or from saved state on recreation. Ids are
     * normalized, blanks skipped and duplicates collapsed in first-seen order, and the requested
     * id is appended if absent. Its position wins over the stored index: for normalized ids 12, 7,
     * 12 with requested 9 and stored index 1, the deck is 12, 7, 9 and the index becomes 2.
     */
    private void initializeCreatorDeck(Bundle savedInstanceState) {
        String requestedId = FriendStateCodec.normalizeId(
                savedInstanceState == null ? getIntent().getStringExtra("U_ID")
                        : savedInstanceState.getString(STATE_CURRENT_CREATOR_ID, ""));
        ArrayList<String> incoming = savedInstanceState == null
                ? getIntent().getStringArrayListExtra(EXTRA_CREATOR_IDS)
                : savedInstanceState.getStringArrayList(EXTRA_CREATOR_IDS);
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (incoming != null) for (String id : incoming) {
            String creatorId = FriendStateCodec.normalizeId(id);
            if (!creatorId.isEmpty()) ids.add(creatorId);
        }
        if (!requestedId.isEmpty()) ids.add(requestedId);
        creatorDeckIds.clear();
        creatorDeckIds.addAll(ids);
        creatorDeckIndex = savedInstanceState == null
                ? getIntent().getIntExtra(EXTRA_CREATOR_INDEX, -1)
                : savedInstanceState.getInt(EXTRA_CREATOR_INDEX, -1);
        if (!requestedId.isEmpty()) {
            int requestedIndex = creatorDeckIds.indexOf(requestedId);
            creatorDeckIndex = requestedIndex >= 0 ? requestedIndex : creatorDeckIndex;
        }
        // Clamps a missing or stale index: -1 becomes 0, and 5 in a three-id deck becomes 2.
        if (!creatorDeckIds.isEmpty()) {
            creatorDeckIndex = Math.max(0, Math.min(creatorDeckIndex, creatorDeckIds.size() - 1));
        }
        creatorDeckQuery = savedInstanceState == null
                ? cleanProfileValue(getIntent().getStringExtra(EXTRA_CREATOR_QUERY))
                : cleanProfileValue(savedInstanceState.getString(EXTRA_CREATOR_QUERY, ""));
        creatorDeckCursor = savedInstanceState == null
                ? cleanProfileValue(getIntent().getStringExtra(EXTRA_CREATOR_CURSOR))
                : cleanProfileValue(savedInstanceState.getString(EXTRA_CREATOR_CURSOR, ""));
        creatorDeckHasMore = savedInstanceState == null
                ? getIntent().getBooleanExtra(EXTRA_CREATOR_HAS_MORE, false)
                : savedInstanceState.getBoolean(EXTRA_CREATOR_HAS_MORE, false);
    }

    /**
     * The generation bump and cancel make every earlier reply stale before the page is cleared;
     * then a locally stored Person, if any, and cached creator details give an instant view while
     * requestPublicProfile fetches fresh data.
     */
    private void loadCurrentCreator(boolean animate) {
        if (creatorDeckIds.isEmpty()) return;
        creatorDeckIndex = Math.max(0, Math.min(creatorDeckIndex, creatorDeckIds.size() - 1));
        user_id = creatorDeckIds.get(creatorDeckIndex);
        buddy_id = remid = user_id;
        // Responses tagged with an older generation belong to a previous creator and are ignored.
        profileGeneration++;
        MyApplication.requestQueue().cancelAll(VOLLEY_TAG);
        resetCreatorPage();
        configureFriendAction();
        DatabaseHandler database = DatabaseHandler.getInstance(getApplicationContext());
        try {
            // Non-numeric ids throw here and simply mean no stored Person.
            buddyPerson = database.getPerson(Integer.parseInt(user_id));
        } catch (Exception ignored) {
            buddyPerson = null;
        }
        if (buddyPerson != null) bindLoadedProfile(buddyPerson);
        restoreCachedCreatorDetails();
        requestPublicProfile();
        // On a swipe the page fades in from 0.15 alpha while sliding from the offset set by
        // finishCreatorSwitch back to its resting position.
        if (animate) {
            creatorProfilePage.setAlpha(0.15f);
            creatorProfilePage.animate().alpha(1f).translationY(0f).setDuration(180)
                    .withEndAction(new BuddyProfilesTask(this, 3)).start();
        }
    }

    /**
     * Places the page on the far side before loading: moving forward it starts one travel distance
     * below, moving back one above, so the new creator enters opposite to where the old one left.
     */
    private void finishCreatorSwitch(int targetIndex, int direction, float height) {
        creatorDeckIndex = targetIndex;
        creatorProfilePage.setTranslationY(direction > 0 ? height : -height);
        loadCurrentCreator(true);
    }

    /**
     * Returns every per-creator field and view to its loading state, including clearing
     * profileRequestInFlight so the new creator can be requested even while the previous request
     * is unanswered; that answer then fails the generation check.
     */
    private void resetCreatorPage() {
        profileRequestInFlight = false;
        creatorDetailsVisible = creatorCallableNow = creatorRecentlyActive = false;
        setpage = count = 0;
        buddyPerson = null;
        proname = buddy_name = buddy_uri = "";
        s_pro_pic = null;
        visibleLocation = visibleLanguages = canonicalCreatorName = youtubeChannelUrl = "";
        photoCursor = videoCursor = "";
        photoHasMore = videoHasMore = true;
        photoLoading = videoLoading = false;
        photoItems.clear();
        videoItems.clear();
        photoAdapter.replace(new ArrayList<>());
        // Given the already-cleared backing list, so the video strip shows nothing until the next
        // page arrives.
        videoAdapter.replace(videoItems);
        creatorName.setText(R.string.karma_buddy_loading);
        creatorMeta.setText(getString(R.string.karma_buddy_id_value, user_id));
        creatorAbout.setText("");
        creatorAbout.setVisibility(View.INVISIBLE);
        creatorAvailability.setVisibility(View.INVISIBLE);
        creatorPhotoIndicator.setVisibility(View.GONE);
        creatorVideosPanel.setVisibility(View.GONE);
        buddyverified.setVisibility(View.GONE);
        friendAction.setVisibility(View.GONE);
        vbtn.setVisibility(View.GONE);
        creatorAudioAction.setEnabled(false);
        creatorVideoAction.setEnabled(false);
        chat_karo.setEnabled(false);
        giftAction.setEnabled(false);
        creatorProfileRetry.setVisibility(View.GONE);
        creatorProfileLoading.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        startmakecall.set(false);
        mainHandler.removeCallbacks(photoAdvance);
    }

    private void configureFriendAction() {
        if (friendAction == null) return;
        friendAction.setVisibility(View.VISIBLE);
        refreshFriendAction();
        friendAction.setOnClickListener(new BuddyProfilesClickListener(this, 4));
    }

    /**
     * Flips the stored friend state and updates the icon at once; onFriendOperationDone can
     * refresh it again once the operation finishes.
     */
    void onFriendToggleClick(View view) {
        boolean shouldBeFriend = !FriendSyncManager.isFriend(getApplicationContext(), buddy_id);
        FriendSyncManager.setFriend(getApplicationContext(), buddy_id, shouldBeFriend,
                new FriendSyncCallback(this, 0));
        refreshFriendAction();
    }

    void onFriendOperationDone(FriendSyncManager.OperationResult result) {
        if (isUiAlive()) refreshFriendAction();
    }

    /**
     * Friends are shown at full opacity and non-friends dimmed to 0.72, with matching
     * accessibility text.
     */
    private void refreshFriendAction() {
        if (friendAction == null) return;
        boolean isFriend = FriendSyncManager.isFriend(getApplicationContext(), buddy_id);
        friendAction.setAlpha(isFriend ? 1f : 0.72f);
        friendAction.setContentDescription(getString(isFriend ? R.string.karma_buddy_friend_added : R.string.karma_buddy_add_friend));
    }

    /**
     * One profile request at a time; the loading overlay stays hidden when cached creator details
     * are already visible. Success binds the person, failure shows retry text that depends on
     * whether details are on screen, and both check the generation first.
     */
    private void requestPublicProfile() {
        if (!isUiAlive() || profileRequestInFlight) return;
        profileRequestInFlight = true;
        int requestGeneration = profileGeneration;
        creatorProfileRetry.setVisibility(View.GONE);
        creatorProfileLoading.setVisibility(creatorDetailsVisible ? View.GONE : View.VISIBLE);
        myprofile(new OnProfileLoaded() {
            @Override
            public void onSuccess(Person person) {
                if (!isUiAlive() || requestGeneration != profileGeneration) return;
                profileRequestInFlight = false;
                creatorProfileLoading.setVisibility(View.GONE);
                creatorProfileRetry.setVisibility(View.GONE);
                bindLoadedProfile(person);
            }
            @Override
            public void onError(String error) {
                if (!isUiAlive() || requestGeneration != profileGeneration) return;
                profileRequestInFlight = false;
                creatorProfileLoading.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                creatorProfileRetry.setText(creatorDetailsVisible
                        ? R.string.karma_profile_details_refresh_failed
                        : R.string.karma_profile_details_load_failed);
                creatorProfileRetry.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Marks the page as loaded (setpage and count 1), which unlocks chatting. The creator display
     * name from bindPublicProfileDetails takes precedence over the profile name, and a blank name
     * becomes "Anonymous". The status text only fills the about field when no creator details were
     * bound.
     */
    private void bindLoadedProfile(Person buddy) {
        buddyPerson = buddy;
        setpage = count = 1;
        city = buddy.get_city();
        country = buddy.get_country();
        proname = cleanProfileValue(buddy.get_name());
        if (proname.isEmpty()) proname = "Anonymous";
        rating = buddy.get_rating();
        status = buddy.get_status();
        String displayName = canonicalCreatorName.isEmpty() ? proname : canonicalCreatorName;
        creatorName.setText(KarmaNameTransliterator.forDisplay(this, displayName));
        bindLocation(city, country);
        vbtn.setVisibility("1".equals(buddy.get_video_enabled()) ? View.VISIBLE : View.GONE);
        if (vip == null) vip = "0";
        buddyverified.setVisibility(View.GONE);
        buddy_uri = buddy.get_pic();
        s_pro_pic = resolveProfilePhotoUrl();
        buddy_name = displayName;
        progressBar.setVisibility(View.GONE);
        creatorProfileLoading.setVisibility(View.GONE);
        bindAvailability(buddy);
        chat_karo.setEnabled(true);
        giftAction.setEnabled(true);
        if (!creatorDetailsVisible) bindStatusFallback(status);
        rebuildPhotoCarousel();
        // The first bound profile triggers the wallet lookup for the signed-in user.
        if (!walletRequested) {
            walletRequested = true;
            requestWallet(my_id);
        }
    }

    /**
     * Presence comes from the flags set by bindPublicProfileDetails, not from the Person: sage
     * colour when callable, rose when only recently active, muted ink otherwise. Audio is enabled
     * when callable; video also needs video_enabled "1". Disabled buttons are drawn at half
     * opacity with unavailable descriptions.
     */
    private void bindAvailability(Person buddy) {
        int labelRes = CreatorPresence.label(creatorCallableNow, creatorRecentlyActive);
        creatorAvailability.setText(labelRes);
        creatorAvailability.setBackgroundResource(android.R.color.transparent);
        creatorAvailability.setTextColor(ContextCompat.getColor(this,
                creatorCallableNow ? R.color.karma_sage_action
                        : creatorRecentlyActive ? R.color.karma_rose : R.color.karma_ink_muted));
        if (creatorAvailabilityDot != null) {
            creatorAvailabilityDot.setBackgroundResource(
                    CreatorPresence.videoDot(creatorCallableNow, creatorRecentlyActive));
        }
        creatorAvailability.setVisibility(View.VISIBLE);
        creatorAudioAction.setEnabled(creatorCallableNow);
        boolean videoEnabled = creatorCallableNow && "1".equals(buddy.get_video_enabled());
        creatorVideoAction.setEnabled(videoEnabled);
        creatorAudioAction.setAlpha(creatorCallableNow ? 1f : 0.5f);
        creatorVideoAction.setAlpha(videoEnabled ? 1f : 0.5f);
        creatorAudioAction.setContentDescription(getString(creatorCallableNow
                ? R.string.video_audio_call : R.string.karma_creator_audio_unavailable));
        creatorVideoAction.setContentDescription(getString(videoEnabled
                ? R.string.video_video_call : R.string.karma_creator_video_unavailable));
    }

    /**
     * Examples: Pune and India give "Pune, India"; a city equal to its country ignoring case shows
     * once; an empty city shows only the country.
     */
    private void bindLocation(String cityValue, String countryValue) {
        String localizedCity = KarmaRegionDisplayNames.forDisplay(this, cleanProfileValue(cityValue));
        String localizedCountry = KarmaRegionDisplayNames.forDisplay(this, cleanProfileValue(countryValue));
        if (localizedCity.isEmpty()) {
            visibleLocation = localizedCountry;
        } else if (localizedCountry.isEmpty() || localizedCity.equalsIgnoreCase(localizedCountry)) {
            visibleLocation = localizedCity;
        } else {
            visibleLocation = localizedCity + ", " + localizedCountry;
        }
        updateCreatorMeta();
    }

    /**
     * The default status filled in when the server omits one is hidden rather than shown as about
     * text; INVISIBLE keeps the layout space.
     */
    private void bindStatusFallback(String value) {
        String cleaned = ProfileAboutRules.forDisplay(value);
        if ("Love is life".equalsIgnoreCase(cleaned)) cleaned = "";
        creatorAbout.setText(cleaned);
        creatorAbout.setVisibility(cleaned.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns true only for creator profiles with a creator object; anything else hides the video
     * panel and leaves the presence flags untouched. When bound it sets presence, name, bio,
     * languages, a fallback location and the YouTube link, and starts first-page media loads when
     * the counts show media and nothing is loaded or loading yet.
     */
    private boolean bindPublicProfileDetails(JSONObject profile) {
        boolean isCreator = profile.optBoolean("is_creator", false);
        creatorAudioAction.setContentDescription(getString(R.string.video_audio_call));
        creatorVideoAction.setContentDescription(getString(R.string.video_video_call));
        JSONObject creator = profile.optJSONObject("creator");
        if (!isCreator || creator == null) {
            creatorVideosPanel.setVisibility(View.GONE);
            return false;
        }
        creatorCallableNow = CreatorPresence.callableNow(profile);
        creatorRecentlyActive = CreatorPresence.recentlyActive(profile);
        canonicalCreatorName = cleanProfileValue(creator.optString("display_name", ""));
        if (!canonicalCreatorName.isEmpty()) {
            creatorName.setText(KarmaNameTransliterator.forDisplay(this, canonicalCreatorName));
            buddy_name = canonicalCreatorName;
        }
        String about = cleanProfileValue(creator.optString("bio", ""));
        creatorAbout.setText(about);
        creatorAbout.setVisibility(about.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        visibleLanguages = joinJsonNames(creator.optJSONArray("languages"));
        // Only fills location when bindLocation has not already produced one; state stands in for
        // a missing city.
        if (visibleLocation.isEmpty()) {
            String live = cleanProfileValue(profile.optString("city", ""));
            if (live.isEmpty()) live = cleanProfileValue(profile.optString("state", ""));
            visibleLocation = KarmaRegionDisplayNames.forDisplay(this, live);
        }
        updateCreatorMeta();
        // Only a link accepted by safeYoutubeUri is kept; otherwise the stored link is empty.
        Uri youtube = CreatorFeedAdapter.safeYoutubeUri(creator.optString("youtube_channel_url", ""));
        youtubeChannelUrl = youtube == null ? "" : youtube.toString();
        int photoCount = creator.optInt("photo_count", 0);
        int videoCount = creator.optInt("video_count", 0);
        creatorVideosHeading.setText(getString(R.string.karma_profile_videos_count, videoCount));
        creatorVideosPanel.setVisibility(videoCount > 0 ? View.VISIBLE : View.GONE);
        if (photoCount > 0 && photoItems.isEmpty() && !photoLoading) loadCreatorMedia("photo", true);
        if (videoCount > 0 && videoItems.isEmpty() && !videoLoading) loadCreatorMedia("video", true);
        return true;
    }

    /**
     * Runs before the network request so a returning visitor sees creator details at once; the
     * cache is keyed by viewer id and creator id.
     */
    private void restoreCachedCreatorDetails() {
        JSONObject cached = CreatorProfileCache.read(getApplicationContext(), my_id, buddy_id);
        if (cached != null) creatorDetailsVisible = bindPublicProfileDetails(cached);
    }

    /**
     * Joins location, languages and the id label with bullets, skipping empty parts, e.g. "Pune,
     * India • English, Hindi" followed by the id label.
     */
    private void updateCreatorMeta() {
        ArrayList<String> parts = new ArrayList<>();
        if (!visibleLocation.isEmpty()) parts.add(visibleLocation);
        if (!visibleLanguages.isEmpty()) parts.add(visibleLanguages);
        parts.add(getString(R.string.karma_buddy_id_value, user_id));
        creatorMeta.setText(TextUtils.join(" • ", parts));
    }

    /**
     * Keeps at most two non-empty names and appends a count of the rest: ["English", "Hindi",
     * "Tamil", "null"] gives "English, Hindi +2", because the count includes entries that were
     * blank or "null".
     */
    private static String joinJsonNames(JSONArray values) {
        if (values == null) return "";
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            String name = cleanProfileValue(values.optString(i, ""));
            if (!name.isEmpty() && names.size() < 2) names.add(name);
        }
        String joined = TextUtils.join(", ", names);
        int extra = Math.max(0, values.length() - names.size());
        return extra > 0 ? joined + " +" + extra : joined;
    }

    /**
     * Treats null, blank, "null" and "none" in any case as missing, e.g. " None " becomes the
     * empty string; other values are trimmed.
     */
    private static String cleanProfileValue(String value) {
        if (value == null) return "";
        String cleaned = value.trim();
        return cleaned.isEmpty() || "null".equalsIgnoreCase(cleaned) || "none".equalsIgnoreCase(cleaned) ? "" : cleaned;
    }

    /**
     * The photo pager callback only pauses, resumes and updates the indicator; the horizontal
     * video list is the one that pages through mediaPagination.
     */
    private void setupCreatorMediaLists() {
        photoPager = findViewById(R.id.creator_photo_pager);
        videoRecycler = findViewById(R.id.creator_videos);
        photoAdapter = new CreatorProfilePhotoAdapter(new BuddyProfilesCallbacks(this));
        videoAdapter = new CreatorProfileMediaAdapter(true);
        LinearLayoutManager photos = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        photoPager.setAdapter(photoAdapter);
        photoPager.setOffscreenPageLimit(1);
        photoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging sets carouselTouching and cancels the pending step; returning to idle
                // schedules a fresh one.
                carouselTouching = state == ViewPager2.SCROLL_STATE_DRAGGING;
                if (state == ViewPager2.SCROLL_STATE_IDLE) schedulePhotoAdvance();
                else mainHandler.removeCallbacks(photoAdvance);
            }
            @Override
            public void onPageSelected(int position) {
                updatePhotoIndicator(position);
                schedulePhotoAdvance();
            }
        });
        videoRecycler.setLayoutManager(photos);
        videoRecycler.setAdapter(videoAdapter);
        videoRecycler.addOnScrollListener(mediaPagination("video", photos));
    }

    /**
     * The profile avatar comes first, then photo items, deduplicated in order and limited to URLs
     * accepted by isKarmaMediaUrl. After replacing the data the pager jumps without animation to
     * the adapter's centered start position.
     */
    private void rebuildPhotoCarousel() {
        LinkedHashSet<String> urls = new LinkedHashSet<>();
        String avatar = resolveProfilePhotoUrl();
        if (CreatorFeedActivity.isKarmaMediaUrl(avatar)) urls.add(avatar);
        for (CreatorProfileMediaItem item : photoItems) {
            if (item != null && CreatorFeedActivity.isKarmaMediaUrl(item.mediaUrl)) urls.add(item.mediaUrl);
        }
        photoAdapter.replace(new ArrayList<>(urls));
        if (photoAdapter.photoCount() > 0) {
            photoPager.setCurrentItem(photoAdapter.centeredStartPosition(), false);
        }
        updatePhotoIndicator(photoPager.getCurrentItem());
        schedulePhotoAdvance();
    }

    /**
     * Up to seven photos show as dots, e.g. three photos at logical 1 give "○ ● ○"; more than
     * seven switch to a counter, e.g. nine photos at logical 4 give "5 / 9". Zero or one photo
     * hides it. The pager position is mapped through logicalPosition first.
     */
    private void updatePhotoIndicator(int position) {
        int count = photoAdapter.photoCount();
        if (count <= 1) {
            creatorPhotoIndicator.setVisibility(View.GONE);
            return;
        }
        int logical = photoAdapter.logicalPosition(position);
        if (count > 7) {
            creatorPhotoIndicator.setText((logical + 1) + " / " + count);
        } else {
            StringBuilder indicator = new StringBuilder(count * 2);
            for (int i = 0; i < count; i++) {
                if (i > 0) indicator.append(' ');
                indicator.append(i == logical ? '●' : '○');
            }
            creatorPhotoIndicator.setText(indicator.toString());
        }
        creatorPhotoIndicator.setVisibility(View.VISIBLE);
    }

    /**
     * Removing first keeps at most one pending step; nothing is scheduled with fewer than two
     * photos, during a drag or after teardown.
     */
    private void schedulePhotoAdvance() {
        mainHandler.removeCallbacks(photoAdvance);
        if (isUiAlive() && !carouselTouching && photoAdapter.photoCount() > 1) {
            mainHandler.postDelayed(photoAdvance, PHOTO_ADVANCE_MS);
        }
    }

    /**
     * Steps one page forward with animation; near Integer.MAX_VALUE it jumps back to the centered
     * start without animation so the position cannot overflow.
     */
    void advancePhotoCarousel() {
        if (!isUiAlive() || carouselTouching || photoAdapter.photoCount() <= 1) return;
        int next = photoPager.getCurrentItem();
        if (next < Integer.MAX_VALUE - 2) photoPager.setCurrentItem(next + 1, true);
        else photoPager.setCurrentItem(photoAdapter.centeredStartPosition(), false);
    }

    /**
     * Skipped without a token, while the same type is already loading, or when paging on with no
     * more pages; a reset load proceeds unless one is loading. The creator id and generation are
     * captured so replies for another creator are discarded. Pages hold 12 items and use the
     * stored cursor when present.
     */
    private void loadCreatorMedia(String type, boolean reset) {
        boolean photos = "photo".equals(type);
        if (!isUiAlive() || mytoken == null || mytoken.trim().isEmpty() || (photos ? photoLoading : videoLoading)
                || (!reset && !(photos ? photoHasMore : videoHasMore))) return;
        if (reset) {
            if (photos) {
                photoItems.clear();
                rebuildPhotoCarousel();
                photoCursor = "";
                photoHasMore = true;
            } else {
                videoItems.clear();
                videoAdapter.replace(videoItems);
                videoCursor = "";
                videoHasMore = true;
            }
        }
        if (photos) photoLoading = true;
        else videoLoading = true;
        int requestGeneration = profileGeneration;
        String creatorId = buddy_id;
        JSONObject params = new JSONObject();
        try {
            params.put("token", mytoken);
            params.put("creator_id", creatorId);
            params.put("type", type);
            params.put("limit", 12);
            String cursor = photos ? photoCursor : videoCursor;
            if (cursor != null && !cursor.isEmpty()) params.put("cursor", cursor);
        } catch (Exception ignored) {}
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.creatorapp.example/profile/creators/media/", params,
                new BuddyProfileResponseCallback(this, requestGeneration, creatorId, photos),
                new BuddyProfileMenuHandler(requestGeneration, photos, this));
        request.setShouldCache(false);
        request.setTag(VOLLEY_TAG);
        // 12-second timeout with one retry for media pages.
        request.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0f));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Keeps items with a positive id whose thumbnail and image or playback URLs pass
     * isKarmaMediaUrl; photos rebuild the carousel, videos are appended to the adapter. has_more
     * only counts with a non-empty next_cursor, so a page without a cursor ends paging.
     */
    void applyCreatorMediaResponse(int requestGeneration, String creatorId,
            boolean photos, JSONObject response) {
        if (!isUiAlive() || requestGeneration != profileGeneration
                || !creatorId.equals(buddy_id)) return;
        JSONArray data = response.optJSONArray("items");
        ArrayList<CreatorProfileMediaItem> parsed = new ArrayList<>();
        if (data != null) for (int i = 0; i < data.length(); i++) {
            JSONObject object = data.optJSONObject(i);
            if (object == null) continue;
            long id = object.optLong("id", -1L);
            String thumbnail = object.optString("thumbnail_url", "").trim();
            String playback = photos ? object.optString("image_url", "").trim()
                    : object.optString("playback_url", "").trim();
            if (id <= 0 || !CreatorFeedActivity.isKarmaMediaUrl(thumbnail)
                    || !CreatorFeedActivity.isKarmaMediaUrl(playback)) continue;
            parsed.add(new CreatorProfileMediaItem(id, creatorId, !photos,
                    object.optString(photos ? "caption" : "title", ""), thumbnail, playback));
        }
        String cursor = response.optString("next_cursor", "").trim();
        boolean hasMore = response.optBoolean("has_more", false) && !cursor.isEmpty();
        if (photos) {
            photoItems.addAll(parsed);
            rebuildPhotoCarousel();
            photoCursor = cursor;
            photoHasMore = hasMore;
            photoLoading = false;
        } else {
            videoItems.addAll(parsed);
            videoAdapter.append(parsed);
            videoCursor = cursor;
            videoHasMore = hasMore;
            videoLoading = false;
        }
    }

    /**
     * Clears the loading flag for the current generation so paging can try again on the next
     * scroll.
     */
    void onCreatorMediaError(int requestGeneration, boolean photos,
            VolleyError error) {
        if (requestGeneration != profileGeneration) return;
        if (photos) photoLoading = false;
        else videoLoading = false;
    }

    /**
     * A negative target from targetIndex means no neighbour in the deck: forward swipes then fetch
     * more ids if the server reported more, otherwise a toast says this is the first or last
     * creator.
     */
    private void switchCreator(int direction) {
        if (creatorTransitioning || direction == 0) return;
        int target = CreatorProfileDeckPolicy.targetIndex(creatorDeckIndex, creatorDeckIds.size(), direction);
        if (target >= 0) {
            animateToCreator(target, direction);
        } else if (direction > 0 && creatorDeckHasMore) {
            loadMoreCreators();
        } else {
            SafeToast.makeText(getApplicationContext(), direction < 0 ? R.string.karma_profile_first_creator
                    : R.string.karma_profile_no_more_creators, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Slides the page out by 16% of its height, at least 80px: a 1000px page moves 160px, a 400px
     * page 80px. Forward moves up, back moves down. creatorTransitioning stays set until
     * clearCreatorTransition resets it.
     */
    private void animateToCreator(int targetIndex, int direction) {
        if (targetIndex < 0 || targetIndex >= creatorDeckIds.size()) return;
        creatorTransitioning = true;
        float travel = Math.max(80f, creatorProfilePage.getHeight() * 0.16f);
        creatorProfilePage.animate().translationY(direction > 0 ? -travel : travel).alpha(0f)
                .setDuration(150).withEndAction(() -> finishCreatorSwitch(targetIndex, direction, travel)).start();
    }

    void clearCreatorTransition() {
        creatorTransitioning = false;
    }

    /**
     * Requests the next page of creator ids with the saved query and cursor; one fetch at a time
     * and only when the server reported more. Its own tag keeps creator switches from cancelling
     * it.
     */
    private void loadMoreCreators() {
        if (creatorDeckLoading || !creatorDeckHasMore || mytoken == null || mytoken.isEmpty()) return;
        creatorDeckLoading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("token", mytoken);
            params.put("limit", 12);
            if (!creatorDeckQuery.isEmpty()) params.put("query", creatorDeckQuery);
            if (!creatorDeckCursor.isEmpty()) params.put("cursor", creatorDeckCursor);
        } catch (Exception ignored) {}
        BuddyProfilesCallbacks callbacks = new BuddyProfilesCallbacks(this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.creatorapp.example/profile/creators/", params,
                callbacks,
                callbacks);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0f));
        request.setTag(CREATOR_DECK_TAG);
        MyApplication.requestQueue().add(request);
    }

    /**
     * New ids are appended after the existing ones, so oldSize is the index of the first new
     * creator: a deck of 5 gaining 3 ids moves to index 5. No new ids, for instance only
     * duplicates, shows the no-more toast.
     */
    void onMoreCreatorsLoaded(JSONObject response) {
        if (!isUiAlive()) return;
        creatorDeckLoading = false;
        int oldSize = creatorDeckIds.size();
        appendCreatorDeckIds(response);
        creatorDeckCursor = cleanProfileValue(response.optString("next_cursor", ""));
        creatorDeckHasMore = response.optBoolean("has_more", false) && !creatorDeckCursor.isEmpty();
        if (creatorDeckIds.size() > oldSize) {
            animateToCreator(oldSize, 1);
        } else {
            SafeToast.makeText(getApplicationContext(), R.string.karma_profile_no_more_creators,
                    Toast.LENGTH_SHORT).show();
        }
    }

    void onMoreCreatorsFailed(VolleyError error) {
        if (!isUiAlive()) return;
        creatorDeckLoading = false;
        SafeToast.makeText(getApplicationContext(), R.string.karma_profile_next_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts a creator only with a non-empty profile id, a video whose thumbnail, preview and
     * playback URLs pass isKarmaMediaUrl, and a duration of 1 to 59 seconds. Existing order is
     * kept and duplicates are dropped.
     */
    private void appendCreatorDeckIds(JSONObject response) {
        JSONArray creators = response == null ? null : response.optJSONArray("creators");
        if (creators == null) return;
        LinkedHashSet<String> ids = new LinkedHashSet<>(creatorDeckIds);
        for (int i = 0; i < creators.length(); i++) {
            JSONObject creator = creators.optJSONObject(i);
            JSONObject video = creator == null ? null : creator.optJSONObject("video");
            if (creator == null || video == null) continue;
            String profileId = FriendStateCodec.normalizeId(creator.optString("profile_id", ""));
            String thumbnail = cleanProfileValue(video.optString("thumbnail_url", ""));
            String preview = cleanProfileValue(video.optString("preview_url", ""));
            String playback = cleanProfileValue(video.optString("playback_url", ""));
            int duration = video.optInt("duration_seconds", 0);
            if (!profileId.isEmpty() && CreatorFeedActivity.isKarmaMediaUrl(thumbnail)
                    && CreatorFeedActivity.isKarmaMediaUrl(preview)
                    && CreatorFeedActivity.isKarmaMediaUrl(playback) && duration > 0 && duration < 60) {
                ids.add(profileId);
            }
        }
        creatorDeckIds.clear();
        creatorDeckIds.addAll(ids);
    }

    /**
     * Uses the bound picture URL when it passes isKarmaMediaUrl, otherwise the public avatar URL
     * derived from the creator id.
     */
    private String resolveProfilePhotoUrl() {
        String raw = cleanProfileValue(buddy_uri);
        return CreatorFeedActivity.isKarmaMediaUrl(raw) ? raw
                : ProfileImages.publicAvatarUrl(user_id);
    }

    /**
     * Full-screen black dialog for one photo; auto-advance is paused while it is open and
     * rescheduled on dismiss. URLs failing isKarmaMediaUrl open nothing.
     */
    void showPhoto(String imageUrl) {
        if (!CreatorFeedActivity.isKarmaMediaUrl(imageUrl)) return;
        mainHandler.removeCallbacks(photoAdvance);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(0xFF000000);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setContentDescription(getString(R.string.karma_buddy_profile_photo));
        image.setOnClickListener(new DialogClickListener2(dialog, 1));
        dialog.setContentView(image, new ViewGroup.LayoutParams(-1, -1));
        dialog.setOnDismissListener(this::onPhotoDialogDismiss);
        Glide.with(image).load(imageUrl).fitCenter().into(image);
        dialog.show();
        // Forces the dialog window to fill the screen in both directions on a black background.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
            dialog.getWindow().setLayout(-1, -1);
        }
    }

    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    void onPhotoDialogDismiss(DialogInterface dialog) {
        schedulePhotoAdvance();
    }


    /**
     * Uses the restricted MenuBuilder and MenuPopupHelper so the menu shows icons. Report opens
     * Report_abuse for the current id; block runs sendrating.
     */
    @SuppressLint("RestrictedApi")
    void showSafetyMenu(View anchor) {
        MenuBuilder menu = new MenuBuilder(this);
        new MenuInflater(this).inflate(R.menu.reportbuddy, menu);
        MenuPopupHelper popup = new MenuPopupHelper(this, menu, anchor, false,
                androidx.appcompat.R.attr.popupMenuStyle, 0);
        popup.setForceShowIcon(true);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
                if (item.getItemId() == R.id.preport) {
                    Intent report = new Intent(getApplicationContext(), Report_abuse.class);
                    report.putExtra("U_ID", user_id);
                    startActivity(report);
                    return true;
                }
                if (item.getItemId() == R.id.pblock) {
                    sendrating();
                    return true;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menuBuilder) {
            }
        });
        popup.show();
    }
}
