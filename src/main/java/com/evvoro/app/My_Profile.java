/*
 * Shows the signed-in user's own profile, inflating a fan layout or a creator layout from the
 * cached MY_IS_CREATOR preference. onCreate first binds values cached in SharedPreferences, then
 * refreshes them with server requests for the profile, the wallet and, for creators, paged photos
 * and videos. All requests share one tag, so onDestroy can cancel them together. Fans edit their
 * name inline and their about status in a bottom sheet; creators get a photo carousel, a
 * horizontally paged video list, an availability switch and a bio editor. If the server's creator
 * flag disagrees with the inflated layout, the activity recreates itself once.
 */
package com.evvoro.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class My_Profile extends AppCompatActivity {

    /**
     * Cached profile values filled by readCachedProfile from SharedPreferences. token is checked
     * by every request method and myId by the profile and media requests; when either is empty,
     * those requests are skipped.
     */
    private String token, profileImage, myId, profileName, city, rating, gender, status;

    /**
     * Paired with city in formatLocation to build the single location line.
     */
    private String country;

    /**
     * Fan-layout views. They are looked up only in bindFanViews, so they stay null while the
     * creator layout is in use.
     */
    private TextView userName, myIdText, cityText, ratingText, statusText;

    /**
     * Receives the calling-points amount from onWalletLoaded on fan accounts.
     */
    private TextView callingPointsText;

    /**
     * Role badge and the "age • region" line, both filled by bindFanServerProfile.
     */
    private TextView profileRoleBadge, profileAgeState;

    /**
     * Chat label whose text also serves as the chat button's content description (see
     * refreshChatAction).
     */
    private TextView fanChatLabel;

    /**
     * giftsButton and settingsButton exist in both layouts and get listeners for every role;
     * chatButton is looked up only for fans.
     */
    private View giftsButton, settingsButton, chatButton;

    /**
     * Enabled and given a click listener only when recharge is available; otherwise it is dimmed
     * and relabelled.
     */
    private MaterialButton addPointsButton;

    /**
     * Hidden whenever the clamped rating is zero.
     */
    private View ratingContainer;

    /**
     * The photo card and the add-photo button; showPhotoState hides the button once an image has
     * loaded.
     */
    private View profilePhotoCard, addProfilePhotoButton;

    /**
     * Initials placeholder shown while no loaded photo is on screen.
     */
    private View profilePhotoPlaceholder;

    /**
     * Holds the initials derived from the visible name.
     */
    private TextView profilePhotoPlaceholderTitle;

    /**
     * Glide target for the fan's profile photo.
     */
    private ImageView profileImageView;

    /**
     * Change-photo button, visible only in the loaded-photo state.
     */
    private FloatingActionButton changePhotoButton;

    /**
     * Hidden together with cityText when the formatted location is empty.
     */
    private ImageView heroLocationIcon;

    /**
     * Inline name editor, shown only while editingName is true; its error text is cleared on every
     * keystroke.
     */
    private TextInputLayout fanNameInputLayout;

    /**
     * Name input, limited to 15 characters by an InputFilter set in bindFanViews.
     */
    private TextInputEditText fanNameInput;

    /**
     * Toggles between edit and save icons; hidden and disabled while a save is in flight.
     */
    private ImageView editNameAction;

    /**
     * Spinner that replaces editNameAction during a name save.
     */
    private ProgressBar nameSaveProgress;

    /**
     * The about editor currently open. The dismiss listener clears it only if it still refers to
     * the same dialog. onResume checks it to avoid overwriting status mid-edit, and the save
     * callbacks compare against it to drop responses for a dialog that is gone.
     */
    private BottomSheetDialog aboutEditorDialog;

    /**
     * Default shared preferences. Set to null in onDestroy, which is why onResume and onRestart
     * check it before use.
     */
    private SharedPreferences preferences;

    /**
     * Shown and hidden around the synchronous binding in bindProfile.
     */
    private ProgressBar progressBar;

    /**
     * Creator bio in display form; an empty value makes bindCreatorAbout show the empty-state
     * text.
     */
    private String creatorChannelBio = "";

    /**
     * Creator-layout views, bound only by bindCreatorViews.
     */
    private TextView creatorPhotoPlaceholder, creatorSelfName, creatorLocation;

    private TextView creatorTags, creatorAbout, creatorVideosHeading, creatorVideosEmpty;

    private TextView creatorWalletEarnings, creatorAvailabilitySummary;

    /**
     * "n of total" indicator under the photo pager, hidden when the carousel is empty.
     */
    private TextView creatorPhotoIndicator;

    /**
     * Photo pager; page changes drive updateCreatorPhotoIndicator.
     */
    private ViewPager2 creatorPhotoPager;

    /**
     * Holds the carousel URLs. Its adapter positions are mapped through logicalPosition and
     * centeredStartPosition, so a pager position is not used directly as a photo index.
     */
    private CreatorProfilePhotoAdapter creatorPhotoAdapter;

    /**
     * Location row and the analysis and wallet buttons of the creator layout.
     */
    private View creatorLocationRow, creatorAnalysisButton, creatorWalletButton;

    /**
     * Upload buttons, shown only when the server reports media_submission_enabled.
     */
    private View creatorVideoUploadButton, creatorPhotoUploadButton;

    /**
     * Badge shown when GiftNoticeState reports an unseen gift notice.
     */
    private View creatorGiftsBadge;

    /**
     * Call-availability switch, wired through DndHelper in refreshCreatorAvailability.
     */
    private SwitchCompat creatorAvailabilitySwitch;

    /**
     * Horizontal video list, paged by the scroll listener from mediaPagination.
     */
    private RecyclerView creatorVideos;

    /**
     * Video adapter; on a refresh it receives the whole videoItems list, and on a later page it
     * receives only the new page.
     */
    private CreatorProfileMediaAdapter videoAdapter;

    /**
     * Photo items from every loaded page. The carousel is rebuilt from these plus the profile
     * photo.
     */
    private final List<CreatorProfileMediaItem> photoItems = new ArrayList<>();

    /**
     * Video items loaded so far, kept in step with what videoAdapter shows.
     */
    private final List<CreatorProfileMediaItem> videoItems = new ArrayList<>();

    /**
     * Server paging cursors. Empty means the first page; the cursor is sent only when non-empty.
     */
    private String photoCursor = "";

    private String videoCursor = "";

    /**
     * Role currently bound. It starts from the cached preference and is updated by
     * bindServerProfile when the server agrees with the layout.
     */
    private boolean creatorAccount;

    /**
     * Role of the inflated layout, fixed for this activity instance. A differing server role
     * triggers a recreate instead of binding.
     */
    private boolean layoutCreatorAccount;

    /**
     * Ensures recreate() is requested at most once per instance, even if several profile responses
     * arrive.
     */
    private boolean roleCorrectionPending;

    /**
     * True until a page reports no further results; append requests stop once it is false.
     */
    private boolean photoHasMore = true;

    private boolean videoHasMore = true;

    /**
     * Per-type in-flight flags that stop overlapping media requests of the same type.
     */
    private boolean photoLoading;

    private boolean videoLoading;

    /**
     * True once a video page has succeeded since the last refresh. It selects between the
     * "loading" and "empty" texts.
     */
    private boolean videoLoadComplete;

    /**
     * True while the video empty-state label is in retry mode and clickable; onResume and
     * onVideoRetryClick reload only in this state.
     */
    private boolean videoLoadFailed;

    /**
     * Video count reported by the server, or -1 before any report. While it is -1 the heading
     * shows a generic title instead of a count.
     */
    private int creatorVideoServerCount = -1;

    /**
     * Inline name-edit state. savingName blocks cancel, back and a second save while a request is
     * pending.
     */
    private boolean editingName;

    private boolean savingName;

    /**
     * Set first in onDestroy. Checked by isUiAlive, so callbacks that arrive late touch no views.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Tag put on every request this screen queues, so a single cancelAll in onDestroy drops them
     * all.
     */
    private final Object activityRequestTag = new Object();

    /**
     * Set before opening the photo upload screen, so onRestart re-reads the cache and reloads once
     * on return.
     */
    private boolean refreshProfileOnRestart;

    /**
     * Page size sent as "limit" with each creator media request.
     */
    private static final int CREATOR_MEDIA_PAGE_SIZE = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the layout inflated below.
        setTheme(R.style.MyProfileTheme);
        super.onCreate(savedInstanceState);
        // The role is read before setContentView because it decides which of the two layouts is
        // inflated.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        creatorAccount = preferences.getBoolean(
                "MY_IS_CREATOR",
                false
        );
        // Snapshot of the role the layout was built for. bindServerProfile compares the server
        // role against it.
        layoutCreatorAccount = creatorAccount;
        setContentView(creatorAccount
                ? R.layout.activity_my_profile_creator
                : R.layout.activity_my_profile_fan);

        applySystemBarAppearance();

        final View mainContent = findViewById(R.id.main);

        // Pads the root by the system-bar insets on the left, top and right.
        ViewCompat.setOnApplyWindowInsetsListener(
                mainContent,
                My_Profile::applyWindowInsetPadding
        );

        // Order matters: the cached fields must be read before binding, and bindViews must run
        // before bindProfile and bindActions, which use the looked-up views. The server requests
        // then refresh what the cache showed.
        readCachedProfile();
        bindViews();
        bindProfile();
        bindActions();
        loadServerProfile();
        loadWallet();

        // While a fan is editing the name, back either warns that a save is running or cancels the
        // edit. Otherwise back opens the home screen instead of only finishing this activity.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!creatorAccount && editingName) {
                    if (savingName) {
                        SafeToast.makeText(
                                getApplicationContext(),
                                R.string.karma_profile_saving_name,
                                Toast.LENGTH_SHORT
                        ).show();
                    } else {
                        cancelFanNameEdit();
                    }
                    return;
                }

                MyApplication.openHome(My_Profile.this);
            }
        };
        // Registered with this activity as owner, so the callback follows its lifecycle.
        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked first because EventBus throws when an object registers twice. Events are
        // received only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // preferences is null after onDestroy, so nothing is refreshed in that state.
        if (preferences != null) {
            KarmaBottomNavigation.refreshUnreadBadge(
                    this,
                    findViewById(R.id.karma_bottom_navigation)
            );
            if (creatorAccount) {
                // Creators get badge and availability refreshes each time the screen resumes,
                // since either may have changed on other screens.
                refreshPrivateActionBadges();
                refreshCreatorAvailability();
                // Retry a failed video load whenever the owner returns to this screen.
                if (videoLoadFailed && !videoLoading) {
                    showCreatorVideoLoading();
                    loadCreatorMedia("video", true);
                }
            } else {
                refreshChatAction();
                // Skipped while the about editor is open, so a status stored elsewhere does not
                // replace text the user is editing.
                if (aboutEditorDialog == null || !aboutEditorDialog.isShowing()) {
                    String updatedStatus = preferences.getString(
                            "MY_STATUS",
                            status != null ? status : ""
                    );
                    // Rebinds only when the stored status differs from the one on screen.
                    if (updatedStatus != null && !updatedStatus.equals(status)) {
                        status = updatedStatus;
                        if (statusText != null) bindAboutText();
                    }
                }
            }
        }
    }

    private void applySystemBarAppearance() {
        Window window = getWindow();

        View contentView = getWindow().getDecorView();

        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(
                window,
                contentView
        );

        // Passing false asks for light bar icons, suited to a dark background behind the bars.
        insetsController.setAppearanceLightStatusBars(false);

        insetsController.setAppearanceLightNavigationBars(false);
    }

    static WindowInsetsCompat applyWindowInsetPadding(
            View view,
            WindowInsetsCompat insets
    ) {
        Insets statusAndNavigationBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
        );

        // Only left, top and right use the system-bar insets; the bottom padding is set to zero.
        view.setPadding(
                statusAndNavigationBars.left,
                statusAndNavigationBars.top,
                statusAndNavigationBars.right,
                0
        );

        // Returned unconsumed, so child views still receive the same insets.
        return insets;
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Nothing happens unless Change_dp set the flag before leaving this screen.
        if (!refreshProfileOnRestart
                || preferences == null) {
            return;
        }

        // Cleared before reloading, so only the first restart after a photo change re-reads the
        // cache.
        refreshProfileOnRestart = false;
        readCachedProfile();
        bindProfile();
        loadServerProfile();
        loadWallet();
    }

    @Override
    public void onDestroy() {
        // Set before anything else so that callbacks still running see the screen as dead.
        destroyed.set(true);
        // Cancels every request carrying this screen's tag. Any failure while reaching the queue
        // is swallowed so teardown continues.
        try { MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(activityRequestTag); }
        catch (Throwable ignored) { }
        // Dismissal errors are ignored; the field is cleared either way.
        if (aboutEditorDialog != null) {
            try { aboutEditorDialog.dismiss(); } catch (Exception ignored) { }
            aboutEditorDialog = null;
        }
        // Cleared so that later lifecycle callbacks return early on their null checks.
        preferences = null;
        super.onDestroy();
    }

    private boolean isUiAlive() {
        // Combines the destroyed flag with the framework's own finishing and destroyed states.
        // Every server callback checks it before touching views.
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    private void readCachedProfile() {
        // Defaults: an empty token or id makes the request methods skip their calls, and "0" is
        // the default picture value handed to ProfileImages.
        token = preferences.getString("TOKEN_1", "");
        profileImage = preferences.getString("PROFILE_PIC", "0");
        myId = preferences.getString("USER_ID", "");
        profileName = preferences.getString("PROFILE_NAME", "anonymous");
        city = preferences.getString("MY_CITY", "");
        rating = preferences.getString("MY_RATING", "0");
        gender = preferences.getString("MY_GENDER", "");
        status = preferences.getString("MY_STATUS", "");
        country = preferences.getString("MY_COUNTRY", "");

    }

    private void bindViews() {

        // Views present in both layouts are bound here; role-specific lookups follow.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.karma_bottom_you);
        KarmaBottomNavigation.bind(
                this,
                findViewById(R.id.karma_bottom_navigation),
                R.id.bottom_you
        );

        progressBar = findViewById(R.id.progressBar2);

        giftsButton = findViewById(R.id.my_gifts);
        settingsButton = findViewById(R.id.my_settings);

        // Only the lookups for the inflated layout run, so the other role's fields stay null.
        if (creatorAccount) {
            bindCreatorViews();
        } else bindFanViews();
    }

    private void bindFanViews() {

        statusText = findViewById(R.id.person_status);
        profilePhotoCard = findViewById(R.id.profile_photo_card);
        profileImageView = findViewById(R.id.profile_img);
        profilePhotoPlaceholder = findViewById(R.id.profile_photo_placeholder);
        profilePhotoPlaceholderTitle = findViewById(R.id.profile_photo_placeholder_title);
        addProfilePhotoButton = findViewById(R.id.add_profile_photo);
        changePhotoButton = findViewById(R.id.edit_dp);
        userName = findViewById(R.id.person_name);
        myIdText = findViewById(R.id.myid);
        ratingText = findViewById(R.id.rate_star);
        ratingContainer = findViewById(R.id.profile_rating);
        cityText = findViewById(R.id.person_city);
        heroLocationIcon = findViewById(R.id.hero_location_icon);
        fanNameInputLayout = findViewById(R.id.fan_name_input_layout);
        fanNameInput = findViewById(R.id.fan_name_input);
        editNameAction = findViewById(R.id.edit_name_action);
        nameSaveProgress = findViewById(R.id.name_save_progress);
        // Limits typed names to 15 characters; ProfileNameRules still validates the content on
        // save.
        fanNameInput.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(15)
        });
        profileRoleBadge = findViewById(R.id.my_profile_role_badge);
        profileAgeState = findViewById(R.id.my_profile_age_state);
        callingPointsText = findViewById(R.id.my_calling_points);
        addPointsButton = findViewById(R.id.my_add_points);
        chatButton = findViewById(R.id.my_chat);
        fanChatLabel = findViewById(R.id.my_chat_label);

    }

    private void bindCreatorViews() {
        creatorPhotoPager = findViewById(R.id.creator_self_photo_pager);
        creatorPhotoIndicator = findViewById(R.id.creator_self_photo_indicator);
        creatorPhotoPlaceholder = findViewById(R.id.creator_self_photo_placeholder);
        creatorSelfName = findViewById(R.id.creator_self_name);
        creatorLocationRow = findViewById(R.id.creator_self_location_row);
        creatorLocation = findViewById(R.id.creator_self_location);
        creatorTags = findViewById(R.id.creator_self_tags);
        creatorAbout = findViewById(R.id.creator_self_about);
        creatorVideosHeading = findViewById(R.id.creator_self_videos_heading);
        creatorVideosEmpty = findViewById(R.id.creator_self_videos_empty);
        creatorVideos = findViewById(R.id.creator_self_videos);
        creatorAnalysisButton = findViewById(R.id.creator_analysis_button);
        creatorWalletButton = findViewById(R.id.creator_wallet_button);
        creatorWalletEarnings = findViewById(R.id.creator_wallet_earnings);
        creatorPhotoUploadButton = findViewById(R.id.creator_photo_upload_button);
        creatorVideoUploadButton = findViewById(R.id.creator_video_upload_button);
        creatorAvailabilitySummary = findViewById(R.id.creator_self_availability_summary);
        creatorAvailabilitySwitch = findViewById(R.id.creator_self_availability_switch);
        creatorGiftsBadge = findViewById(R.id.my_gifts_badge);
        setupCreatorMediaLists();
    }

    private void bindProfile() {
        // Shown and hidden within the same main-thread call around the synchronous binding.
        progressBar.setVisibility(View.VISIBLE);
        if (creatorAccount) bindCreatorProfile();
        else bindFanProfile();
        progressBar.setVisibility(View.GONE);
    }

    private void bindFanProfile() {
        // The transliterated display name feeds both the name text and the initials placeholder.
        String visibleName = KarmaNameTransliterator.forDisplay(this, profileName);
        profilePhotoPlaceholderTitle.setText(ProfileInitials.fromName(visibleName));
        bindPhoto();
        userName.setText(visibleName);
        // The id is trimmed before formatting, for both the visible text and its accessibility
        // description.
        myIdText.setText(getString(
                R.string.karma_profile_id_value,
                myId.trim()
        ));
        myIdText.setContentDescription(getString(
                R.string.karma_profile_id_value_description,
                myId.trim()
        ));
        // Location uses the cached city and country until the server profile arrives.
        bindHeroIdentity(formatLocation(city, country));
        bindRating();
        bindAboutText();
        refreshChatAction();
        profileRoleBadge.setText(R.string.karma_profile_fan_role);
    }

    private void bindFanServerProfile(JSONObject data) {
        profileRoleBadge.setText(R.string.karma_profile_fan_role);
        List<String> ageState = new ArrayList<>();
        // Age is shown only when it is 18 or more; a missing age reads as -1 and is left out.
        int age = data.optInt("age", -1);
        if (age >= 18) {
            ageState.add(getString(
                    R.string.karma_profile_age_years,
                    age
            ));
        }
        // State is preferred, with city as fallback. For example, age 24 with an empty state and a
        // city of "Pune" shows the age text, then a bullet, then the region display name for Pune.
        String serverState = cleanProfileValue(
                data.optString("state", "")
        );
        if (serverState.isEmpty()) {
            serverState = cleanProfileValue(
                    data.optString("city", "")
            );
        }
        if (!serverState.isEmpty()) {
            ageState.add(
                    KarmaRegionDisplayNames.forDisplay(
                            this,
                            serverState
                    )
            );
        }
        profileAgeState.setText(TextUtils.join(
                " • ",
                ageState
        ));
        // The line is hidden when neither an age nor a region part was added.
        profileAgeState.setVisibility(ageState.isEmpty()
                ? View.GONE
                : View.VISIBLE);

        // A missing status key falls back to the current status. The two values are compared in
        // display form, so the status is stored and rebound only when the visible text would
        // actually change.
        String serverStatus = ProfileAboutRules.forDisplay(
                data.optString("status", status)
        );
        if (!serverStatus.equals(ProfileAboutRules.forDisplay(status))) {
            status = serverStatus;
            preferences.edit()
                    .putString("MY_STATUS", status)
                    .apply();
            bindAboutText();
        }
    }

    private void bindCreatorProfile() {
        String visibleName = KarmaNameTransliterator.forDisplay(this, profileName);
        creatorSelfName.setText(visibleName);
        creatorPhotoPlaceholder.setText(ProfileInitials.fromName(visibleName));
        bindCreatorLocation(formatLocation(city, country));
        // Tags stay hidden until the server profile supplies languages or categories.
        creatorTags.setVisibility(View.GONE);
        bindCreatorAbout();
        rebuildCreatorPhotoCarousel();
        refreshCreatorAvailability();
        refreshPrivateActionBadges();
        // The first video page is requested right away with the cached id and token, without
        // waiting for the server profile.
        showCreatorVideoLoading();
        loadCreatorMedia("video", true);
    }

    private void bindCreatorServerProfile(JSONObject data) {
        // A non-empty server image URL that differs from the cached one is cached, so the carousel
        // rebuilt below can use it.
        String serverProfileUrl = cleanProfileValue(
                data.optString("profile_image_url", "")
        );
        if (!serverProfileUrl.isEmpty()
                && !serverProfileUrl.equals(profileImage)) {
            profileImage = serverProfileUrl;
            preferences.edit()
                    .putString("PROFILE_PIC", serverProfileUrl)
                    .apply();
        }

        JSONObject creator = data.optJSONObject("creator");
        // Without a creator object the screen falls back to no upload actions, an empty bio, a
        // video count of 0 and a carousel holding only the profile photo.
        if (creator == null) {
            setCreatorUploadActionsVisible(false);
            creatorChannelBio = "";
            bindCreatorAbout();
            showCreatorMediaCount(0);
            rebuildCreatorPhotoCarousel();
            return;
        }
        setCreatorUploadActionsVisible(
                creator.optBoolean("media_submission_enabled", false)
        );

        // A non-empty display name replaces both the cached name and the header text.
        String creatorName = cleanProfileValue(
                creator.optString("display_name", "")
        );
        if (!creatorName.isEmpty()) {
            profileName = creatorName;
            preferences.edit()
                    .putString("PROFILE_NAME", creatorName)
                    .apply();
            String visibleName = KarmaNameTransliterator.forDisplay(this, creatorName);
            creatorSelfName.setText(visibleName);
            creatorPhotoPlaceholder.setText(ProfileInitials.fromName(visibleName));
        }

        // Missing keys fall back to the cached city and country; an empty city then falls back to
        // the server state.
        String serverCity = cleanProfileValue(data.optString("city", city));
        String serverCountry = cleanProfileValue(data.optString("country", country));
        bindCreatorLocation(formatLocation(
                serverCity.isEmpty()
                        ? cleanProfileValue(data.optString("state", ""))
                        : serverCity,
                serverCountry
        ));

        // Stored in display form; bindCreatorAbout applies the same display rule again before
        // showing it.
        creatorChannelBio = CreatorBioRules.forDisplay(
                creator.optString("bio", "")
        );
        bindCreatorAbout();

        String languages = joinJsonNames(creator.optJSONArray("languages"));
        String categories = joinJsonNames(creator.optJSONArray("categories"));
        List<String> tags = new ArrayList<>();
        if (!languages.isEmpty()) tags.add(languages);
        if (!categories.isEmpty()) tags.add(categories);
        // Languages and categories each become one bullet-joined group, and the two groups are
        // separated by a bar; with neither, the row is hidden.
        creatorTags.setText(TextUtils.join("  |  ", tags));
        creatorTags.setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);

        // A missing availability flag counts as available. The snapshot is synced before the
        // switch is rewired.
        boolean available = data.optBoolean("is_available", true);
        DndHelper.syncAvailabilitySnapshot(available);
        refreshCreatorAvailability();

        int uploadedPhotos = creator.optInt("photo_count", 0);
        int uploadedVideos = creator.optInt("video_count", 0);
        // Records the server's video count before any request, so the heading can show it while
        // loading.
        showCreatorMediaCount(uploadedVideos);
        // Photos reload from the first page only when the server reports some; otherwise the
        // carousel is reduced to the profile photo.
        if (uploadedPhotos > 0) loadCreatorMedia("photo", true);
        else {
            photoItems.clear();
            rebuildCreatorPhotoCarousel();
        }
        // A new video load starts only when nothing is loaded and none is in flight, and either no
        // load has completed yet or the server reports videos. For example, a completed empty load
        // with video_count 0 sends no new request.
        if (videoItems.isEmpty() && !videoLoading && (!videoLoadComplete || uploadedVideos > 0)) {
            showCreatorVideoLoading();
            loadCreatorMedia("video", true);
        }
    }

    private void bindCreatorLocation(String location) {
        // Null and empty locations both hide the row and clear the text.
        boolean hasLocation = location != null && !location.isEmpty();
        creatorLocationRow.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        creatorLocation.setText(hasLocation ? location : "");
    }

    private void bindHeroIdentity(String location) {
        // Icon and text are hidden together; the content description is cleared with the text.
        boolean hasLocation = !location.isEmpty();
        heroLocationIcon.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        cityText.setVisibility(hasLocation ? View.VISIBLE : View.GONE);
        if (hasLocation) {
            cityText.setText(location);
            cityText.setContentDescription(getString(
                    R.string.karma_profile_location_value_description,
                    location
            ));
        } else {
            cityText.setText("");
            cityText.setContentDescription(null);
        }
    }

    private void bindPhoto() {
        // Starts in the loading state, with the image slot cleared and the placeholder and add
        // button visible, until Glide reports back.
        showPhotoLoadingState();
        String photoUrl = ProfileImages.preferredProfileUrl(
                profileImage,
                myId
        );
        // Unusable URLs go straight to the no-photo state without any Glide request.
        if (!ProfileImages.hasUsableProfileUrl(photoUrl)) {
            showNoPhotoState();
            return;
        }

        try {
            // Loads with a 12-second timeout. Both listener methods return false, so Glide still
            // handles the result in the view after the state switch.
            Glide.with(this)
                    .load(photoUrl)
                    .centerCrop()
                    .timeout(12000)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target<Drawable> target,
                                boolean isFirstResource
                        ) {
                            // Skipped after destruction, because the listener can fire after the
                            // activity is gone.
                            if (isUiAlive()) showNoPhotoState();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Drawable resource,
                                Object model,
                                Target<Drawable> target,
                                DataSource dataSource,
                                boolean isFirstResource
                        ) {
                            if (isUiAlive()) showPhotoState();
                            return false;
                        }
                    })
                    .into(profileImageView);
        } catch (Exception ignored) {
            showNoPhotoState();
        }
    }

    private void showNoPhotoState() {
        // No-photo state: placeholder and add button shown, image and change button hidden.
        profileImageView.setVisibility(View.GONE);
        profilePhotoPlaceholder.setVisibility(View.VISIBLE);
        addProfilePhotoButton.setVisibility(View.VISIBLE);
        changePhotoButton.setVisibility(View.GONE);
        profilePhotoCard.setContentDescription(getString(
                R.string.karma_profile_no_photo_description
        ));
    }

    private void showPhotoLoadingState() {
        // Clearing the drawable stops a previous image from showing while the new one loads.
        profileImageView.setImageDrawable(null);
        profileImageView.setVisibility(View.VISIBLE);
        profilePhotoPlaceholder.setVisibility(View.VISIBLE);
        addProfilePhotoButton.setVisibility(View.VISIBLE);
        changePhotoButton.setVisibility(View.GONE);
        profilePhotoCard.setContentDescription(getString(
                R.string.karma_profile_photo
        ));
    }

    private void showPhotoState() {
        // Loaded state: the only photo state that hides the add button and shows the change
        // button.
        profilePhotoPlaceholder.setVisibility(View.GONE);
        profileImageView.setVisibility(View.VISIBLE);
        addProfilePhotoButton.setVisibility(View.GONE);
        changePhotoButton.setVisibility(View.VISIBLE);
        profilePhotoCard.setContentDescription(getString(
                R.string.karma_profile_photo
        ));
    }

    private void bindRating() {
        // Parses with 0.0f as the fallback, turns NaN and infinity into 0 and clamps to 0–5. For
        // example "7.3" shows 5.0, while "-1" becomes 0 and hides the rating.
        float safeRating = ParseUtils.toFloat(rating, 0.0f);
        if (Float.isNaN(safeRating) || Float.isInfinite(safeRating)) safeRating = 0.0f;
        safeRating = Math.max(0.0f, Math.min(5.0f, safeRating));
        boolean hasRating = safeRating > 0.0f;
        ratingContainer.setVisibility(hasRating
                ? View.VISIBLE
                : View.GONE);
        // A zero rating also clears the text and the description, so no stale value stays
        // readable.
        if (!hasRating) {
            ratingText.setText("");
            ratingContainer.setContentDescription(null);
            return;
        }
        ratingText.setText(getString(
                R.string.karma_profile_rating_compact,
                safeRating
        ));
        ratingContainer.setContentDescription(getString(
                R.string.karma_profile_rating_value,
                safeRating
        ));
    }

    private void bindAboutText() {
        // An empty display status shows the "no about" text in the muted colour; the view is
        // always made visible.
        String displayStatus = ProfileAboutRules.forDisplay(status);
        boolean hasStatus = !displayStatus.isEmpty();
        statusText.setText(hasStatus
                ? displayStatus
                : getString(R.string.karma_profile_no_about));
        statusText.setTextColor(getColor(hasStatus
                ? R.color.karma_ink
                : R.color.karma_ink_muted));
        statusText.setVisibility(View.VISIBLE);
    }

    private void bindCreatorAbout() {
        // Placeholder text and muted colour appear when the display-form bio is empty.
        String displayBio = CreatorBioRules.forDisplay(creatorChannelBio);
        creatorAbout.setText(displayBio.isEmpty()
                ? getString(R.string.karma_creator_about_empty)
                : displayBio);
        creatorAbout.setTextColor(getColor(
                displayBio.isEmpty() ? R.color.karma_ink_muted : R.color.karma_ink
        ));
    }

    private void bindActions() {
        // Listener objects take this activity and a numeric code. The creator branch wires the
        // about, analysis, wallet and the two upload buttons.
        if (creatorAccount) {
            View editAbout = findViewById(R.id.edit_about);
            editAbout.setOnClickListener(new MyProfileClickListener(this, 3));
            creatorAnalysisButton.setOnClickListener(new MyProfileClickListener(this, 8));
            creatorWalletButton.setOnClickListener(new MyProfileClickListener(this, 7));
            creatorPhotoUploadButton.setOnClickListener(new MyProfileClickListener(this, 1));
            creatorVideoUploadButton.setOnClickListener(new MyProfileClickListener(this, 0));
        } else {
            editNameAction.setOnClickListener(new MyProfileClickListener(this, 9));
            // Only the IME Done action saves; returning false for other actions leaves them to
            // default handling.
            fanNameInput.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                saveFanName();
                return true;
            });
            fanNameInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears an earlier validation or save error.
                    fanNameInputLayout.setError(null);
                }

                @Override public void afterTextChanged(Editable s) {
                }
            });
            changePhotoButton.setOnClickListener(new MyProfileClickListener(this, 10));
            addProfilePhotoButton.setOnClickListener(new MyProfileClickListener(this, 10));
            View editAbout = findViewById(R.id.edit_about);
            editAbout.setOnClickListener(new MyProfileClickListener(this, 3));
            View myAccount = findViewById(R.id.my_wallet_details);
            myAccount.setOnClickListener(new MyProfileClickListener(this, 13));
            chatButton.setOnClickListener(new MyProfileClickListener(this, 6));
            // Without recharge the button is disabled, dimmed to 0.62 alpha, relabelled and given
            // no click listener.
            boolean rechargeAvailable = PaymentMode.isRechargeAvailable(this);
            addPointsButton.setEnabled(rechargeAvailable);
            addPointsButton.setAlpha(rechargeAvailable ? 1f : 0.62f);
            addPointsButton.setText(
                    rechargeAvailable
                            ? R.string.karma_account_add_points
                            : R.string.karma_add_points_coming_soon
            );
            if (rechargeAvailable) {
                addPointsButton.setOnClickListener(new MyProfileClickListener(this, 5));
            }
        }
        // Gifts and settings are wired for both roles.
        giftsButton.setOnClickListener(new MyProfileClickListener(this, 12));
        settingsButton.setOnClickListener(new MyProfileClickListener(this, 11));
    }

    void toggleFanNameEdit(View view) {
        // The same action both starts an edit and, when one is open, saves it.
        if (editingName) {
            saveFanName();
            return;
        }
        beginFanNameEdit();
    }

    private void beginFanNameEdit() {
        // Ignored for creators, after destruction, or when an edit or save is already under way.
        if (creatorAccount
                || !isUiAlive()
                || editingName
                || savingName) {
            return;
        }

        editingName = true;
        String currentName = ProfileNameRules.normalize(profileName);
        fanNameInput.setText(currentName);
        // Places the cursor at the end of the prefilled name.
        fanNameInput.setSelection(fanNameInput.length());
        fanNameInputLayout.setError(null);
        userName.setVisibility(View.GONE);
        fanNameInputLayout.setVisibility(View.VISIBLE);
        editNameAction.setImageResource(R.drawable.karma_profile_name_save);
        editNameAction.setContentDescription(getString(
                R.string.karma_profile_save_name_description
        ));
        // Posted to the input's queue so the next step runs after the visibility change has been
        // handled.
        fanNameInput.post(new MyProfileRunnable(this, 0));
    }

    void focusFanNameInput() {
        // Re-checks state because the posted work can run after the edit has ended or a save has
        // started.
        if (!isUiAlive() || !editingName || savingName) return;
        fanNameInput.requestFocus();
        showFanNameKeyboard();
    }

    private void cancelFanNameEdit() {
        // Refused during a save, so the editor cannot close while its request is pending.
        if (!editingName || savingName) return;
        editingName = false;
        hideFanNameKeyboard();
        fanNameInputLayout.setError(null);
        fanNameInputLayout.setVisibility(View.GONE);
        // Restores the input and the label from the stored name, discarding the draft.
        fanNameInput.setText(ProfileNameRules.normalize(profileName));
        userName.setText(KarmaNameTransliterator.forDisplay(this, profileName));
        userName.setVisibility(View.VISIBLE);
        editNameAction.setImageResource(R.drawable.ic_edit_white);
        editNameAction.setContentDescription(getString(
                R.string.karma_profile_edit_name_description
        ));
    }

    private void saveFanName() {
        if (!editingName || savingName || !isUiAlive()) return;

        // A null Editable is treated as an empty name, which validation then reports as required.
        String displayName = fanNameInput.getText() == null
                ? ""
                : fanNameInput.getText().toString();
        ProfileNameRules.Result validation =
                ProfileNameRules.validate(displayName);
        // EMPTY gets its own message; every other non-VALID result shares the "not allowed"
        // message.
        if (validation == ProfileNameRules.Result.EMPTY) {
            showFanNameError(R.string.karma_profile_name_required);
            return;
        }
        if (validation != ProfileNameRules.Result.VALID) {
            showFanNameError(R.string.karma_profile_name_not_allowed);
            return;
        }

        String normalizedName = ProfileNameRules.normalize(displayName);
        String currentName = ProfileNameRules.normalize(profileName);
        // Names are compared in normalized form; an unchanged name closes the editor without a
        // request.
        if (normalizedName.equals(currentName)) {
            cancelFanNameEdit();
            return;
        }
        // Connectivity and the token are checked before entering the saving state, so these errors
        // leave the editor usable.
        if (!isNetworkAvailable()) {
            showFanNameError(R.string.karma_profile_name_offline_error);
            return;
        }
        String tokenCopy = token;
        if (tokenCopy == null || tokenCopy.trim().isEmpty()) {
            showFanNameError(R.string.karma_profile_name_save_error);
            return;
        }

        // The saving state is entered before queueing, which hides the keyboard and blocks further
        // edits until a callback arrives.
        setFanNameSaving(true);
        try {
            // The cached video preference, default "0", is sent normalized together with the
            // current gender and city.
            String fanVideoSettings = preferences.getString("video", "0");
            Map<String, String> editParams = new HashMap<>();
            editParams.put("token", tokenCopy);
            editParams.put("new_profilename", normalizedName);
            editParams.put("gender", gender != null
                    ? gender : "");
            editParams.put("city", city != null
                    ? city : "");
            editParams.put(
                    "video_enabled",
                    ProfileVideoPreference.normalize(fanVideoSettings)
            );
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    "https://api.appservice.example/createacc/editprofileimei1/",
                    new JSONObject(editParams),
                    new KarmaTaskCallback(this, normalizedName, fanVideoSettings, 2),
                    new ProfileCallbackForwarder(this, 0)
            );
            request.setShouldCache(false);
            request.setTag(activityRequestTag);
            // 12-second timeout, one retry, backoff multiplier 1.0.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    12000,
                    1,
                    1.0f
            ));
            MySingleton.getInstance(getApplicationContext())
                    .addToRequestQueue(request);
        } catch (Exception e) {
            setFanNameSaving(false);
            showFanNameError(R.string.karma_profile_name_save_error);
        }
    }

    void onFanNameSaved(String savedName, String videoSetting, JSONObject response) {
        // Dropped if the screen is gone or the edit has already ended.
        if (!isUiAlive() || !editingName) return;
        // Success means a "message" of "successful", compared without case; anything else keeps
        // the editor open with an error.
        if (!"successful".equalsIgnoreCase(response.optString("message"))) {
            setFanNameSaving(false);
            showFanNameError(R.string.karma_profile_name_save_error);
            return;
        }
        profileName = savedName;
        gender = response.optString("gender", gender);
        // The server's video flag wins when present; otherwise the sent setting is used. For
        // example, a setting normalizing to "1" and no video_enabled key stores "1".
        String videoEnabled = response.optBoolean(
                "video_enabled",
                "1".equals(ProfileVideoPreference.normalize(videoSetting))
        ) ? "1" : "0";
        // The server's creator flag is cached too, so a later onCreate may inflate the creator
        // layout.
        preferences.edit()
                .putString("PROFILE_NAME", profileName)
                .putString("MY_GENDER", gender)
                .putBoolean("MY_GENDER_VERIFIED", response.optBoolean("gender_verified", false))
                .putBoolean("MY_IS_CREATOR", response.optBoolean("is_creator", false))
                .putBoolean("FACE_SWAP_ENABLED", response.optBoolean("face_swap_enabled", false))
                .putString("video", videoEnabled)
                .apply();
        // Saving must be cleared first, because cancelFanNameEdit returns early while savingName
        // is true.
        setFanNameSaving(false);
        cancelFanNameEdit();
        String visibleName = KarmaNameTransliterator.forDisplay(this, profileName);
        userName.setText(visibleName);
        profilePhotoPlaceholderTitle.setText(ProfileInitials.fromName(visibleName));
        userName.announceForAccessibility(getString(R.string.karma_profile_name_saved));
        SafeToast.makeText(
                getApplicationContext(),
                R.string.karma_profile_name_saved,
                Toast.LENGTH_SHORT
        ).show();
    }

    void onFanNameSaveFailed(VolleyError error) {
        // Ignored once the screen is gone or the edit has ended.
        if (isUiAlive() && editingName) {
            setFanNameSaving(false);
            showFanNameError(R.string.karma_profile_name_save_error);
        }
    }

    private void showFanNameError(int messageResId) {
        // The error is shown on the layout and focus goes back to the input.
        fanNameInputLayout.setError(getString(
                messageResId
        ));
        fanNameInput.requestFocus();
        // Posted so it runs after the focus request has been processed.
        fanNameInput.post(new MyProfileRunnable(this, 1));
    }

    private void setFanNameSaving(boolean saving) {
        // One switch for the whole saving state: input and action disabled, action replaced by the
        // spinner.
        savingName = saving;
        fanNameInput.setEnabled(!saving);
        editNameAction.setEnabled(!saving);
        editNameAction.setVisibility(saving
                ? View.GONE
                : View.VISIBLE);
        nameSaveProgress.setVisibility(saving
                ? View.VISIBLE
                : View.GONE);
        // Entering the save also hides the keyboard and announces the save for accessibility.
        if (saving) {
            hideFanNameKeyboard();
            nameSaveProgress.announceForAccessibility(
                    getString(R.string.karma_profile_saving_name)
            );
        }
    }

    void showFanNameKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT requests the keyboard without forcing it open.
            imm.showSoftInput(fanNameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideFanNameKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the input's window token; flags 0 hides it without extra conditions.
            imm.hideSoftInputFromWindow(fanNameInput.getWindowToken(), 0);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline.
        NetworkInfo net = manager == null
                ? null
                : manager.getActiveNetworkInfo();
        return net != null && net.isConnected();
    }

    private void loadWallet() {
        String tokenCopy = token;
        // Skipped without a token; the points text keeps whatever the layout shows.
        if (tokenCopy == null || tokenCopy.trim().isEmpty()) return;
        JSONObject body = new JSONObject();
        try {
            body.put("token", tokenCopy);
        } catch (Exception ignored) {
            return;
        }
        // Errors are ignored, so a failed wallet load leaves the amounts unchanged.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.appservice.example/createacc/wallet/",
                body,
                new ProfileCallbackForwarder(this, 1),
                My_Profile::ignoreWalletError
        );
        request.setShouldCache(false);
        request.setTag(activityRequestTag);
        request.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                1,
                1.0f
        ));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    void onWalletLoaded(JSONObject response) {
        if (!isUiAlive()) return;
        // Missing fields count as "0" when building the summary.
        WalletSummary summary = WalletSummary.from(
                response.optString("points_offered", "0"),
                response.optString("points_added", "0"),
                response.optString("points_earned", "0")
        );
        // Creators see earnings formatted as a currency value; fans see calling points.
        if (creatorAccount) {
            String earnings = getString(
                    R.string.karma_account_rupee_value,
                    AccountBalanceDisplay.amount(summary.earnings)
            );
            creatorWalletEarnings.setText(earnings);
            creatorWalletButton.setContentDescription(
                    getString(R.string.karma_creator_wallet_earnings_description, earnings)
            );
        } else {
            callingPointsText.setText(
                    AccountBalanceDisplay.amount(summary.callingPoints)
            );
        }
    }

    /**
     * Error listener that deliberately does nothing.
     */
    static void ignoreWalletError(VolleyError ignored) { }

    private void setupCreatorMediaLists() {
        // The photo adapter receives a listener object built with this activity; the video adapter
        // is created with true.
        creatorPhotoAdapter = new CreatorProfilePhotoAdapter(
                new ProfileCallbackForwarder(this, 0)
        );
        videoAdapter = new CreatorProfileMediaAdapter(true);
        LinearLayoutManager videoLayout = new LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
        );
        creatorPhotoPager.setAdapter(creatorPhotoAdapter);
        // Keeps one page on each side of the current photo laid out.
        creatorPhotoPager.setOffscreenPageLimit(1);
        creatorPhotoPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateCreatorPhotoIndicator(position);
            }
        });
        creatorVideos.setLayoutManager(videoLayout);
        creatorVideos.setAdapter(videoAdapter);
        // Only the video list pages on scroll; photos are paged in a chain from
        // onCreatorMediaLoaded.
        creatorVideos.addOnScrollListener(mediaPagination("video", videoLayout));
        // The empty-state label always has a listener, but it is made clickable only while in
        // retry mode.
        creatorVideosEmpty.setOnClickListener(new MyProfileClickListener(this, 4));
    }

    private RecyclerView.OnScrollListener mediaPagination(
            String type,
            LinearLayoutManager layoutManager
    ) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only rightward scrolls (dx above 0) can trigger a load.
                if (dx <= 0) return;
                // Loads when the last visible item is within the last three. For example, with 12
                // items and last visible index 9, 9 >= 9 asks for the next page, and the guards in
                // loadCreatorMedia drop repeats.
                if (layoutManager.findLastVisibleItemPosition()
                        >= layoutManager.getItemCount() - 3) {
                    loadCreatorMedia(type, false);
                }
            }
        };
    }

    private void loadCreatorMedia(String type, boolean refresh) {
        boolean photo = "photo".equals(type);
        // Only creators load media, and only while the screen is alive.
        if (!creatorAccount || !isUiAlive()) return;
        String tokenCopy = token;
        String profileId = myId;
        // Without credentials a video load goes straight to the failure state; a photo load just
        // stops.
        if (tokenCopy == null || tokenCopy.trim().isEmpty()
                || profileId == null || profileId.trim().isEmpty()) {
            if (!photo) showCreatorVideoFailure();
            return;
        }
        // One request per media type at a time; an append also stops when the previous page
        // reported no more.
        if (photo ? photoLoading : videoLoading) return;
        if (!refresh && (photo ? !photoHasMore : !videoHasMore)) return;

        // A refresh restarts paging. Photos are cleared at once, so the carousel falls back to the
        // profile photo. Loaded videos stay on screen until the response replaces them.
        if (refresh) {
            if (photo) {
                photoItems.clear();
                rebuildCreatorPhotoCarousel();
                photoCursor = "";
                photoHasMore = true;
            } else {
                videoCursor = ""; videoHasMore = true;
                videoLoadComplete = false; videoLoadFailed = false;
                if (videoItems.isEmpty()) showCreatorVideoLoading();
            }
        }
        // Set only after all early returns, so every path that sets it sends a request whose
        // callbacks clear it.
        if (photo) photoLoading = true; else videoLoading = true;

        JSONObject body = new JSONObject();
        try {
            body.put("token", tokenCopy);
            body.put("creator_id", profileId);
            body.put("type", type);
            body.put("limit", CREATOR_MEDIA_PAGE_SIZE);
            String cursor = photo ? photoCursor : videoCursor;
            // Errors while filling the body are ignored and the request is sent with what was put.
            if (!cursor.isEmpty()) body.put("cursor", cursor);
        } catch (Exception ignored) { }
        // One handler serves as both success and error listener and carries the type and the
        // refresh flag.
        ProfileRequestHandler handler = new ProfileRequestHandler(this, photo, refresh);
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.appservice.example/profile/creators/media/",
                body,
                handler,
                handler
        );
        request.setShouldCache(false);
        request.setTag(activityRequestTag);
        // Media requests allow two retries, one more than the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                2,
                1.0f
        ));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    void onCreatorMediaLoaded(
            boolean photo,
            boolean refresh,
            JSONObject response
    ) {
        if (!isUiAlive()) return;
        // A missing "items" array yields an empty page, which still updates the cursor and flags.
        JSONArray serverItems = response.optJSONArray("items");
        List<CreatorProfileMediaItem> page = new ArrayList<>();
        if (serverItems != null) {
            for (int i = 0; i < serverItems.length(); i++) {
                JSONObject item = serverItems.optJSONObject(i);
                if (item == null) continue;
                long mediaId = item.optLong("id", -1);
                String thumbnailUrl = item.optString("thumbnail_url", "").trim();
                String mediaUrl = photo
                        ? item.optString("image_url", "").trim()
                        : item.optString("playback_url", "").trim();
                // Entries need a positive id, and both the thumbnail and the media URL must pass
                // isKarmaMediaUrl; others are skipped.
                if (mediaId <= 0 || !CreatorFeedActivity.isKarmaMediaUrl(thumbnailUrl)
                        || !CreatorFeedActivity.isKarmaMediaUrl(mediaUrl)) {
                    continue;
                }
                // Items are owned by myId; the video flag is the inverse of photo, and the text
                // comes from "caption" for photos or "title" for videos.
                page.add(new CreatorProfileMediaItem(
                        mediaId,
                        myId,
                        !photo,
                        item.optString(photo ? "caption" : "title", ""),
                        thumbnailUrl,
                        mediaUrl
                ));
            }
        }
        String cursor = response.optString("next_cursor", "").trim();
        // More pages need both has_more and a non-empty cursor. A true flag with no cursor ends
        // paging.
        boolean hasMore = response.optBoolean("has_more", false) && !cursor.isEmpty();
        if (photo) {
            // Photos are appended without clearing, because a refresh already cleared them when
            // the request was sent.
            photoItems.addAll(page);
            photoCursor = cursor;
            photoHasMore = hasMore;
            // Cleared before chaining, so the recursive call passes the in-flight guard.
            photoLoading = false;
            rebuildCreatorPhotoCarousel();
            // Keep paging until every photo of the carousel is loaded.
            if (hasMore) loadCreatorMedia("photo", false);
        } else {
            // Videos are cleared only here on refresh, so the old list stayed visible until the
            // new first page arrived.
            if (refresh) videoItems.clear();
            videoItems.addAll(page);
            if (refresh) videoAdapter.replace(videoItems); else videoAdapter.append(page);
            videoCursor = cursor;
            videoHasMore = hasMore;
            videoLoading = false;
            videoLoadComplete = true;
            videoLoadFailed = false;
            updateCreatorVideoState();
        }
    }

    void onCreatorMediaError(
            boolean photo,
            boolean refresh,
            VolleyError ignored
    ) {
        // Photo errors are silent; a failed photo page ends the paging chain.
        if (photo) photoLoading = false;
        else {
            videoLoading = false;
            // Only a failed first page switches to the retry state.
            if (refresh) showCreatorVideoFailure();
        }
    }

    static void ignoreServerProfileError(VolleyError ignored) { }

    void onVideoRetryClick(View ignored) {
        // Acts only while in retry mode and with no video request in flight.
        if (!videoLoadFailed || videoLoading) return;
        showCreatorVideoLoading();
        loadCreatorMedia("video", true);
    }

    private void showCreatorVideoFailure() {
        // The heading shows the server count when known and the generic title otherwise.
        creatorVideosHeading.setText(
                creatorVideoServerCount >= 0
                        ? getString(R.string.karma_profile_videos_count,
                        creatorVideoServerCount)
                        : getString(R.string.karma_creator_videos_title)
        );
        // Loaded videos stay visible after a failed page; only an empty list shows the clickable
        // retry label.
        if (!videoItems.isEmpty()) {
            // Keep already loaded videos visible after a failed append.
            videoLoadFailed = false;
            creatorVideos.setVisibility(View.VISIBLE);
            creatorVideosEmpty.setVisibility(View.GONE);
        } else {
            videoLoadFailed = true;
            creatorVideos.setVisibility(View.GONE);
            creatorVideosEmpty.setText(R.string.karma_creator_videos_retry);
            creatorVideosEmpty.setVisibility(View.VISIBLE);
            creatorVideosEmpty.setClickable(true);
            creatorVideosEmpty.setFocusable(true);
        }
    }

    private void rebuildCreatorPhotoCarousel() {
        // Nothing happens before the creator views have been set up.
        if (creatorPhotoAdapter == null) return;
        // An insertion-ordered set puts the profile photo first and removes repeats. For example,
        // a profile URL that also appears among the uploaded photos is shown once.
        java.util.Set<String> urls = new LinkedHashSet<>();
        String profilePhoto = ProfileImages.preferredProfileUrl(
                profileImage,
                myId
        );
        if (CreatorFeedActivity.isKarmaMediaUrl(profilePhoto)) urls.add(profilePhoto);
        for (CreatorProfileMediaItem item : photoItems) {
            if (item != null && CreatorFeedActivity.isKarmaMediaUrl(item.mediaUrl)) {
                urls.add(item.mediaUrl);
            }
        }
        List<String> originalUrls = new ArrayList<>(urls);
        creatorPhotoAdapter.replace(originalUrls);
        // The placeholder appears only when the adapter reports no photos.
        boolean populated = creatorPhotoAdapter.photoCount() > 0;
        creatorPhotoPlaceholder.setVisibility(populated ? View.GONE : View.VISIBLE);
        if (populated) {
            // Jumps without animation to the adapter's centered start position after each rebuild.
            creatorPhotoPager.setCurrentItem(
                    creatorPhotoAdapter.centeredStartPosition(),
                    false
            );
        }
        // Refreshes the indicator for the current position even if no page-change callback fires.
        updateCreatorPhotoIndicator(creatorPhotoPager.getCurrentItem());
    }

    private void updateCreatorPhotoIndicator(int adapterPosition) {
        if (creatorPhotoAdapter == null) return;
        int total = creatorPhotoAdapter.photoCount();
        // An empty carousel hides the indicator.
        if (total <= 0) {
            creatorPhotoIndicator.setVisibility(View.GONE);
            return;
        }
        // Adapter positions map to a zero-based photo index, shown one-based. For example, logical
        // index 2 of 5 photos shows 3 and 5.
        int logical = creatorPhotoAdapter.logicalPosition(adapterPosition) + 1;
        creatorPhotoIndicator.setText(getString(
                R.string.karma_creator_photo_count,
                logical,
                total
        ));
        creatorPhotoIndicator.setVisibility(View.VISIBLE);
    }

    static void dismissDialog(Dialog dialog, View view) {
        // Dismisses the dialog on any click; the view argument is unused.
        dialog.dismiss();
    }

    void showCreatorPhoto(String photoUrl) {
        // Only URLs passing isKarmaMediaUrl are opened, and only while the screen is alive.
        if (!CreatorFeedActivity.isKarmaMediaUrl(photoUrl) || !isUiAlive()) return;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView photoView = new ImageView(this);
        photoView.setBackgroundColor(Color.BLACK);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setContentDescription(getString(R.string.karma_buddy_profile_photo));
        // Clicking the photo uses a listener object built with the dialog.
        photoView.setOnClickListener(new DialogClickListener2(dialog, 2));
        dialog.setContentView(photoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // Glide is tied to the image view, so the load follows that view's lifecycle.
        Glide.with(photoView)
                .load(photoUrl)
                .fitCenter()
                .into(photoView);
        dialog.show();
        // Background and full-screen size are set after show().
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
    }

    private void refreshPrivateActionBadges() {
        // Only for creators with the badge view present; the gifts button description also says
        // whether a notice is new.
        if (!creatorAccount || creatorGiftsBadge == null) return;
        boolean unread = GiftNoticeState.isVisible(getApplicationContext());
        creatorGiftsBadge.setVisibility(unread ? View.VISIBLE : View.GONE);
        giftsButton.setContentDescription(getString(
                unread ? R.string.karma_creator_gifts_received_new
                        : R.string.karma_creator_gifts_received
        ));
    }

    private void refreshCreatorAvailability() {
        // Rewires the switch on each call so it reflects the latest state held by DndHelper.
        if (creatorAccount && creatorAvailabilitySwitch != null) {
            // Restore an expired temporary busy state before the switch is wired.
            DndHelper.ensureTempBusyRestoredIfNeeded();
            DndHelper.wireAvailabilitySwitch(
                    creatorAvailabilitySwitch,
                    new ProfileCallbackForwarder(this, 0)
            );
        }
    }

    void updateAvailabilityState(boolean available, boolean temporarilyBusy) {
        // A temporary busy state takes precedence over the plain available or unavailable
        // summaries.
        int summary = temporarilyBusy
                ? R.string.karma_creator_busy_during_call
                : (available
                ? R.string.karma_creator_available_summary
                : R.string.karma_creator_unavailable_summary);
        creatorAvailabilitySummary.setText(summary);
        // The description combines the switch label with the current summary.
        creatorAvailabilitySwitch.setContentDescription(
                getString(R.string.karma_creator_call_availability)
                        + ". "
                        + getString(summary)
        );
    }

    void openAccountDetails(View view) {
        startActivity(new Intent(this, KarmaAccount.class));
    }

    void openAccount(View view) {
        startActivity(new Intent(this, KarmaAccount.class));
    }

    void openRechargeScreen(View view) {
        MyApplication.openRecharge(this);
    }

    void openChatList(View view) {
        startActivity(new Intent(this, All_chat_New.class));
    }

    void openGifts(View view) {
        startActivity(new Intent(this, AllGift.class));
    }

    void openSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void Change_dp(View view) {
        Intent intent = new Intent(getApplicationContext(), Dp_Upload.class);
        intent.putExtra("myid", myId);
        // Set before leaving, so onRestart reloads the new photo on return.
        refreshProfileOnRestart = true;
        startActivity(intent);
    }

    // Opens the sheet fully expanded with the keyboard shown.
    static void prepareAboutSheet(
            BottomSheetDialog dialog,
            TextInputEditText aboutInput,
            DialogInterface dialogInterface
    ) {
        // The sheet container is looked up by the Material bottom sheet id; the behaviour settings
        // are skipped if it is absent.
        FrameLayout sheet = (FrameLayout)
                dialog.findViewById(
                        com.google.android.material.R.id.design_bottom_sheet
                );
        if (sheet != null) {
            BottomSheetBehavior<FrameLayout> behavior =
                    BottomSheetBehavior.from(sheet);
            // Fully expanded and fixed in place: it cannot collapse, hide or be dragged away.
            behavior.setSkipCollapsed(true);
            behavior.setHideable(false);
            behavior.setDraggable(false);
            behavior.setState(
                    BottomSheetBehavior.STATE_EXPANDED
            );
        }
        if (dialog.getWindow() != null) {
            // Keeps the keyboard visible and resizes the window so the sheet stays above it.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            );
        }
        aboutInput.requestFocus();
    }

    void onAboutEditClicked(View ignored) {
        showAboutEditor();
    }

    void showAboutEditor() {
        // Only one editor at a time; a second request while one is showing is ignored.
        if (!isUiAlive()) return;
        if (aboutEditorDialog != null && aboutEditorDialog.isShowing()) return;

        boolean creatorMode = creatorAccount;
        // The normalized current text is the baseline for enabling Save, for detecting unsaved
        // changes and for skipping unchanged saves.
        String currentAbout = creatorMode
                ? CreatorBioRules.normalize(creatorChannelBio)
                : ProfileAboutRules.normalize(status);
        // Creators may write up to 500 characters, fans up to 45; the value sets both the counter
        // and the input filter.
        int maxLength = creatorMode
                ? 500
                : 45;
        // Shared by the text watcher, the cancel and back handlers and the save handlers, so they
        // all see the same in-progress state.
        AtomicBoolean saveInProgress = new AtomicBoolean(false);

        BottomSheetDialog dialog = new BottomSheetDialog(
                this,
                R.style.KarmaAboutBottomSheetTheme
        );
        dialog.setContentView(R.layout.dialog_edit_about);
        View root = dialog.findViewById(R.id.about_sheet_root);
        // The dialog is never shown when its root view is missing.
        if (root == null) return;

        // Not cancelable, so back and cancel go through requestAboutEditorDismiss, which checks
        // for unsaved changes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextInputLayout aboutInputLayout = root.findViewById(R.id.about_input_layout);
        TextInputEditText aboutInput = root.findViewById(R.id.about_input);
        Button cancelButton = root.findViewById(R.id.about_cancel);
        Button saveButton = root.findViewById(R.id.about_save);
        ProgressBar saveProgress = root.findViewById(R.id.about_save_progress);

        aboutInput.setText(currentAbout);
        aboutInput.setSelection(aboutInput.length());
        aboutInputLayout.setCounterMaxLength(maxLength);
        aboutInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        // Creator bios are multi-line, up to 5 visible lines, with sentence capitalization.
        if (creatorMode) {
            aboutInput.setSingleLine(false);
            aboutInput.setMaxLines(5);
            aboutInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            aboutInput.setHint(R.string.karma_creator_about_hint);
        }
        // Save stays disabled until the normalized draft differs from the starting text.
        saveButton.setEnabled(false);

        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                aboutInputLayout.setError(null);
                if (!saveInProgress.get()) {
                    // Not toggled during a save, so the watcher cannot re-enable a button that
                    // setAboutSaving disabled.
                    saveButton.setEnabled(!normalizeAboutDraft(s.toString(), creatorMode).equals(currentAbout));
                }
            }

            @Override public void afterTextChanged(Editable s) { }
        };
        aboutInput.addTextChangedListener(watcher);

        // The in-progress flag is read at click time and passed by value.
        cancelButton.setOnClickListener(v ->
                requestAboutEditorDismiss(dialog, aboutInput, currentAbout, creatorMode, saveInProgress.get()));
        saveButton.setOnClickListener(new ProfileSaveClickListener(
                saveButton,
                cancelButton,
                saveProgress,
                aboutInput,
                aboutInputLayout,
                this,
                currentAbout,
                saveInProgress,
                dialog,
                creatorMode
        ));

        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                requestAboutEditorDismiss(dialog, aboutInput, currentAbout, creatorMode, saveInProgress.get());
            }
        };
        // Registered on the dialog's own dispatcher, so back is handled by the dialog while it is
        // showing.
        dialog.getOnBackPressedDispatcher().addCallback(backCallback);
        // Dismissal removes the back callback and the watcher, and clears the field only if it
        // still refers to this dialog.
        dialog.setOnDismissListener(dismissedDialog -> {
            backCallback.remove();
            aboutInput.removeTextChangedListener(watcher);
            if (aboutEditorDialog == dialog) aboutEditorDialog = null;
        });
        dialog.setOnShowListener(new DialogShowListener(dialog, aboutInput, 3));

        // Assigned before show() so onResume and the save callbacks can identify this dialog.
        aboutEditorDialog = dialog;
        dialog.show();
    }

    private void requestAboutEditorDismiss(
            BottomSheetDialog dialog,
            TextInputEditText aboutInput,
            String originalStatus,
            boolean creatorMode,
            boolean saveInProgress
    ) {
        // Ignored while saving or after destruction.
        if (saveInProgress || !isUiAlive()) return;
        Editable text = aboutInput.getText();
        String draft = normalizeAboutDraft(text == null ? "" : text.toString(), creatorMode);
        // Unchanged drafts close at once; changed drafts ask for confirmation first.
        if (draft.equals(originalStatus)) {
            dialog.dismiss();
            return;
        }

        // The negative button passes null, so "keep editing" only closes the alert.
        new AlertDialog.Builder(this)
                .setTitle(R.string.karma_about_discard_title)
                .setMessage(R.string.karma_about_discard_message)
                .setNegativeButton(R.string.karma_about_keep_editing, null)
                .setPositiveButton(R.string.karma_about_discard, new DialogOptionListener(dialog, 12))
                .show();
    }

    static void dismissEditorDialog(BottomSheetDialog dialog, DialogInterface d, int which) {
        // Closes the editor; the alert's own interface and button are unused.
        dialog.dismiss();
    }

    void saveAbout(
            BottomSheetDialog dialog,
            TextInputLayout aboutInputLayout,
            TextInputEditText aboutInput,
            Button cancelButton,
            Button saveButton,
            ProgressBar saveProgress,
            String originalStatus,
            boolean creatorMode,
            AtomicBoolean saveInProgress
    ) {
        // Guards against saving after destruction and against a second click during a save.
        if (!isUiAlive() || saveInProgress.get()) return;
        Editable text = aboutInput.getText();
        String draft = normalizeAboutDraft(text == null ? "" : text.toString(), creatorMode);
        // An unchanged draft closes the editor without a request.
        if (draft.equals(originalStatus)) { dialog.dismiss(); return; }

        // The length check uses the role's own rules, on top of the input filter.
        boolean withinLimit = creatorMode
                ? CreatorBioRules.isWithinLimit(draft)
                : ProfileAboutRules.isWithinLimit(draft);
        if (!withinLimit) {
            aboutInputLayout.setError(getString(creatorMode
                    ? R.string.karma_creator_bio_too_long
                    : R.string.karma_about_too_long));
            aboutInput.requestFocus();
            return;
        }
        // Phone or address text and vulgarity each get their own error; any other validator result
        // is allowed through.
        boolean blockedPhone;
        boolean blockedVulgar;
        if (creatorMode) {
            CreatorBioValidator.Result result = CreatorBioValidator.validate(draft);
            blockedPhone = result == CreatorBioValidator.Result.PHONE_NOT_ALLOWED;
            blockedVulgar = result == CreatorBioValidator.Result.VULGARITY_NOT_ALLOWED;
        } else {
            ProfileStatusValidator.Result result = ProfileStatusValidator.validate(draft);
            blockedPhone = result == ProfileStatusValidator.Result.PHONE_OR_ADDRESS_NOT_ALLOWED;
            blockedVulgar = result == ProfileStatusValidator.Result.VULGARITY_NOT_ALLOWED;
        }
        if (blockedPhone) {
            aboutInputLayout.setError(getString(R.string.karma_about_phone_error));
            aboutInput.requestFocus();
            return;
        }
        if (blockedVulgar) {
            aboutInputLayout.setError(getString(R.string.karma_about_vulgar_error));
            aboutInput.requestFocus();
            return;
        }
        // Offline and missing-token errors leave focus where it is and keep the editor open.
        if (!isNetworkAvailable()) {
            aboutInputLayout.setError(getString(R.string.karma_about_offline_error));
            return;
        }
        String tokenCopy = token;
        if (tokenCopy == null || tokenCopy.trim().isEmpty()) {
            aboutInputLayout.setError(getString(R.string.karma_about_save_error));
            return;
        }

        // The saving state is entered before queueing, which also blocks cancel and back.
        setAboutSaving(
                true,
                saveInProgress,
                aboutInput,
                cancelButton,
                saveButton,
                saveProgress
        );
        try {
            Map<String, String> aboutParams = new HashMap<>();
            aboutParams.put("token", tokenCopy);
            // Creators send the draft as "bio", fans as "status", each to its own endpoint.
            aboutParams.put(creatorMode ? "bio" : "status", draft);
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    creatorMode
                            ? "https://api.appservice.example/profile/creators/bio/"
                            : "https://api.appservice.example/createacc/imeistatus/",
                    new JSONObject(aboutParams),
                    new ProfileUpdateResponseHandler(
                            saveButton,
                            cancelButton,
                            saveProgress,
                            aboutInput,
                            aboutInputLayout,
                            this,
                            draft,
                            saveInProgress,
                            dialog,
                            creatorMode
                    ),
                    error -> {
                        // Ignored once the screen is gone or the editor has changed or closed;
                        // otherwise the form is re-enabled with an error.
                        if (isUiAlive() && aboutEditorDialog == dialog && dialog.isShowing()) {
                            setAboutSaving(false, saveInProgress, aboutInput, cancelButton, saveButton, saveProgress);
                            aboutInputLayout.setError(getString(R.string.karma_about_save_error));
                        }
                    }
            );
            // No retry policy is set here, so the request keeps Volley's default policy.
            request.setShouldCache(false);
            request.setTag(activityRequestTag);
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
        } catch (Exception e) {
            // A failure while building or queueing the request undoes the saving state.
            setAboutSaving(
                    false,
                    saveInProgress,
                    aboutInput,
                    cancelButton,
                    saveButton,
                    saveProgress
            );
            aboutInputLayout.setError(getString(R.string.karma_about_save_error));
        }
    }

    void onAboutSaved(
            BottomSheetDialog dialog,
            boolean creatorMode,
            String savedAbout,
            AtomicBoolean saveInProgress,
            TextInputEditText aboutInput,
            Button cancelButton,
            Button saveButton,
            ProgressBar saveProgress,
            TextInputLayout aboutInputLayout,
            JSONObject response
    ) {
        // Responses for an editor that is no longer the current, showing dialog are dropped.
        if (!isUiAlive() || aboutEditorDialog != dialog || !dialog.isShowing()) return;
        // Creators succeed when the response contains a "bio" key; fans succeed when "message"
        // equals "saved", ignoring case.
        boolean saved = creatorMode
                ? response.has("bio")
                : "saved".equalsIgnoreCase(response.optString("message"));
        if (saved) {
            if (creatorMode) {
                // The server's returned bio is preferred over the sent draft and stored in display
                // form.
                creatorChannelBio = CreatorBioRules.forDisplay(response.optString("bio", savedAbout));
                bindCreatorAbout();
            } else {
                // The fan status is cached so onResume and later launches show the saved text.
                status = savedAbout;
                preferences.edit().putString("MY_STATUS", savedAbout).apply();
                bindAboutText();
            }
            // Dismissal runs before the announcement and toast, and its listener clears
            // aboutEditorDialog.
            dialog.dismiss();
            (creatorMode ? creatorAbout : statusText)
                    .announceForAccessibility(getString(R.string.karma_about_saved));
            SafeToast.makeText(
                    getApplicationContext(),
                    getString(R.string.karma_about_saved),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }
        // Any other response re-enables the form and shows the generic save error.
        setAboutSaving(false, saveInProgress, aboutInput, cancelButton, saveButton, saveProgress);
        aboutInputLayout.setError(getString(R.string.karma_about_save_error));
    }

    private void setAboutSaving(
            boolean saving,
            AtomicBoolean saveInProgress,
            TextInputEditText aboutInput,
            Button cancelButton,
            Button saveButton,
            ProgressBar saveProgress
    ) {
        // One switch for the whole saving state: input and both buttons disabled, spinner shown.
        saveInProgress.set(saving);
        aboutInput.setEnabled(!saving);
        cancelButton.setEnabled(!saving);
        saveButton.setEnabled(!saving);
        // The button text is emptied while saving, and the content description switches to the
        // saving text.
        saveButton.setText(saving ? "" : getString(R.string.karma_about_save));
        saveButton.setContentDescription(getString(
                saving
                        ? R.string.karma_about_saving
                        : R.string.karma_about_save
        ));
        saveProgress.setVisibility(saving ? View.VISIBLE : View.GONE);
        if (saving) {
            saveButton.announceForAccessibility(getString(R.string.karma_about_saving));
        }
    }

    private static String normalizeAboutDraft(String raw, boolean creatorMode) {
        // Picks the normalization rule of the role being edited.
        return creatorMode ? CreatorBioRules.normalize(raw) : ProfileAboutRules.normalize(raw);
    }

    void openPhotoUpload(View view) {
        openCreatorMediaUpload("photo");
    }

    void openVideoUpload(View view) {
        openCreatorMediaUpload("video");
    }

    private void openCreatorMediaUpload(String initialType) {
        Intent intent = new Intent(this, CreatorMediaUploadActivity.class);
        // The initial media type is passed as an extra to the upload screen.
        intent.putExtra("creator_media_initial_type", initialType);
        startActivity(intent);
    }

    void openGirlAnalysis(View view) {
        startActivity(new Intent(this, GirlAnalysis.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvailabilityChanged(Events.PutOnDndEvent event) {
        refreshCreatorAvailability();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftNoticeChanged(Events.GiftNoticeChangedEvent event) {
        // Reacts only to notices whose owner id matches this user.
        if (event != null && myId != null && myId.equals(event.getOwnerId())) {
            refreshPrivateActionBadges();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatReceiptChanged(Events.ChatReceiptChangedEvent event) {
        // Chat changes refresh the creator badges or the fan chat label, by role.
        if (creatorAccount) refreshPrivateActionBadges();
        else refreshChatAction();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatDataChanged(Events.ChatDataChangedEvent event) {
        if (creatorAccount) refreshPrivateActionBadges();
        else refreshChatAction();
    }

    private void refreshChatAction() {
        // Fans only; the label must exist in the inflated layout.
        if (fanChatLabel == null || creatorAccount) return;
        int unread = KarmaBottomNavigation.unreadCount(this);
        // With unread chats the label carries a compact count; otherwise it shows the plain chat
        // text.
        fanChatLabel.setText(unread > 0
                ? getString(
                R.string.karma_profile_chat_unread,
                VideoCountFormatter.compact(unread)
        )
                : getString(R.string.karma_bottom_chat));
        chatButton.setContentDescription(fanChatLabel.getText());
    }

    private void loadServerProfile() {
        String tokenCopy = token;
        String profileId = myId;
        // Both token and id are required; otherwise the cached profile stays on screen.
        if (tokenCopy == null || tokenCopy.trim().isEmpty()
                || profileId == null || profileId.trim().isEmpty()) return;
        JSONObject body = new JSONObject();
        try {
            body.put("token", tokenCopy);
            // The user's own id is sent as "buddy_id".
            body.put("buddy_id", profileId);
        } catch (Exception ignored) { }
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.appservice.example/profile/buddy1/",
                body,
                new ProfileCallbackForwarder(this, 0),
                My_Profile::ignoreServerProfileError
        );
        request.setShouldCache(false);
        request.setTag(activityRequestTag);
        request.setRetryPolicy(new DefaultRetryPolicy(
                12000,
                1,
                1.0f
        ));
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    void onServerProfileLoaded(JSONObject response) {
        // Dropped once the screen is gone.
        if (!isUiAlive()) return;
        bindServerProfile(response);
    }

    private void bindServerProfile(JSONObject response) {
        boolean serverCreator = response.optBoolean("is_creator", false);
        // The server role is cached before the comparison, so a recreated activity inflates the
        // matching layout in onCreate.
        preferences.edit().putBoolean("MY_IS_CREATOR", serverCreator).apply();

        if (serverCreator != layoutCreatorAccount) {
            // The inflated layout belongs to the other role: recreate once with the
            // matching layout instead of binding into the wrong views.
            if (!roleCorrectionPending) {
                roleCorrectionPending = true;
                recreate();
            }
            return;
        }

        // Only a role that matches the layout reaches the role-specific binder.
        creatorAccount = serverCreator;
        if (creatorAccount) bindCreatorServerProfile(response);
        else bindFanServerProfile(response);
    }

    private void showCreatorMediaCount(int videoCount) {
        // Negative counts are clamped to 0, which also leaves the "unknown" value of -1.
        creatorVideoServerCount = Math.max(0, videoCount);
        updateCreatorVideoState();
    }

    private void showCreatorVideoLoading() {
        // Leaves retry mode; the label is not clickable while loading.
        videoLoadFailed = false;
        creatorVideosEmpty.setClickable(false);
        creatorVideosEmpty.setFocusable(false);

        // With videos already loaded, the normal state is kept instead of a loading message.
        if (!videoItems.isEmpty()) {
            updateCreatorVideoState();
            return;
        }

        creatorVideosHeading.setText(
                creatorVideoServerCount >= 0
                        ? getString(R.string.karma_profile_videos_count,
                        creatorVideoServerCount)
                        : getString(R.string.karma_creator_videos_title)
        );
        creatorVideos.setVisibility(View.GONE);
        creatorVideosEmpty.setText(R.string.karma_creator_videos_loading);
        creatorVideosEmpty.setVisibility(View.VISIBLE);
    }

    private void updateCreatorVideoState() {
        int loadedVideoCount = videoItems.size();
        // The heading shows the larger of the server count and the loaded count, or the loaded
        // count if no server count is known. For example, server 10 and 12 loaded shows 12.
        int displayedVideoCount = creatorVideoServerCount >= 0
                ? Math.max(creatorVideoServerCount, loadedVideoCount)
                : loadedVideoCount;
        creatorVideosHeading.setText(
                getString(R.string.karma_profile_videos_count, displayedVideoCount)
        );

        boolean hasVideos = loadedVideoCount > 0;
        creatorVideos.setVisibility(hasVideos ? View.VISIBLE : View.GONE);
        if (hasVideos) {
            creatorVideosEmpty.setVisibility(View.GONE);
            return;
        }

        // Offer a retry when loading finished empty although the server reports videos.
        videoLoadFailed = videoLoadComplete && creatorVideoServerCount > 0;
        creatorVideosEmpty.setClickable(videoLoadFailed);
        creatorVideosEmpty.setFocusable(videoLoadFailed);
        if (videoLoadFailed) {
            creatorVideosEmpty.setText(R.string.karma_creator_videos_retry);
            creatorVideosEmpty.setVisibility(View.VISIBLE);
        } else {
            creatorVideosEmpty.setClickable(false);
            creatorVideosEmpty.setFocusable(false);
            creatorVideosEmpty.setText(videoLoadComplete
                    ? R.string.karma_creator_videos_empty
                    : R.string.karma_creator_videos_loading);
            creatorVideosEmpty.setVisibility(View.VISIBLE);
        }
    }

    private void setCreatorUploadActionsVisible(boolean visible) {
        // Photo and video upload buttons are always shown or hidden together.
        int visibility = visible ? View.VISIBLE : View.GONE;
        creatorPhotoUploadButton.setVisibility(visibility);
        creatorVideoUploadButton.setVisibility(visibility);
    }

    private String formatLocation(String primaryLocation, String serverCountry) {
        // Both parts are cleaned of placeholder words, then turned into region display names.
        String cleanCity = KarmaRegionDisplayNames.forDisplay(
                this,
                cleanProfileValue(primaryLocation)
        );
        String cleanCountry = KarmaRegionDisplayNames.forDisplay(
                this,
                cleanProfileValue(serverCountry)
        );
        // An empty city gives the country alone; an equal city and country, ignoring case, appear
        // once. For example "Goa" and "India" become "Goa, India", and "India" with "india" gives
        // "India".
        if (cleanCity.isEmpty()) return cleanCountry;
        if (cleanCountry.isEmpty() || cleanCity.equalsIgnoreCase(cleanCountry)) {
            return cleanCity;
        }
        return cleanCity + ", " + cleanCountry;
    }

    private static String cleanProfileValue(String value) {
        // Null, blank and the placeholder words "null", "none" and "anonymous", in any case, all
        // become empty; for example " None " returns "". Other text is returned trimmed.
        if (value == null) return "";
        String text = value.trim();
        if (text.isEmpty()
                || "null".equalsIgnoreCase(text)
                || "none".equalsIgnoreCase(text)
                || "anonymous".equalsIgnoreCase(text)) {
            return "";
        }
        return text;
    }

    private static String joinJsonNames(JSONArray values) {
        // A missing array gives an empty string; cleaned-out entries are skipped before joining
        // with a bullet.
        if (values == null) return "";
        List<String> names = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            String name = cleanProfileValue(values.optString(i, ""));
            if (!name.isEmpty()) names.add(name);
        }
        return TextUtils.join(" • ", names);
    }

}
