/*
 * Shows a vertical pager of creators, where each page holds that creator's own videos, and drives
 * one shared ExoPlayer that is moved to whichever video holder is currently selected. In normal
 * mode, deck pages are fetched with a cursor: the first page replaces the list and later pages are
 * appended. A focused launch, meaning the intent carries both a video id and a creator id, fetches
 * that creator's window of videos instead and turns deck paging off. The adapter reports binding
 * and gestures through the Listener methods, and network responses return through helper callback
 * objects into the package-private methods. Every request carries one tag, so onDestroy can cancel
 * them all together.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import androidx.core.view.WindowCompat;

public final class CreatorFeedActivity extends AppCompatActivity implements CreatorFeedAdapter.Listener {
    /**
     * Read once in onCreate. A focus video id above zero together with a non-blank creator id
     * switches the activity to focused mode, and the comments flag only has an effect for that
     * focus video.
     */
    public static final String EXTRA_FOCUS_VIDEO_ID = "focus_video_id";
    public static final String EXTRA_CREATOR_ID = "creator_id";
    public static final String EXTRA_OPEN_COMMENTS = "open_comments";

    private static final String PREF_MUTED = "creator_video_feed_muted";
    private static final String PREF_HINT_SEEN = "creator_video_gesture_hint_seen";
    private static final String REQUEST_TAG = "creator-video-feed";
    /**
     * Time a video must play without interruption before markViewed runs. Each change of the
     * playing state cancels the pending run, so a pause at 1.5 s followed by another 1 s of play
     * does not reach the threshold.
     */
    private static final long VIEW_THRESHOLD_MS = 2_000L;
    /**
     * The ProgressBar scale runs from 0 to TIMELINE_MAX, and the bar is redrawn every
     * TIMELINE_REFRESH_MS while the activity is resumed.
     */
    private static final long TIMELINE_REFRESH_MS = 100L;
    private static final int TIMELINE_MAX = 1_000;

    /**
     * Package-private because CreatorFeedPageCallback reads the adapter, the pager and the paging
     * flags below.
     */
    CreatorFeedAdapter adapter;
    ViewPager2 creatorPager;
    private ProgressBar progress;
    private ProgressBar playbackTimeline;
    private TextView empty;
    private View emptyState;
    private MaterialButton retry;
    private SwipeRefreshLayout feedRefresh;
    private BottomNavigationView bottomNavigation;
    private ImageView upHint;
    private ImageView leftHint;
    private ExoPlayer player;
    private SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last known position for each video id, written whenever the selection changes or the
     * activity pauses. onVideoSelected reads it to resume a video where it stopped. This class
     * never removes entries.
     */
    private final Map<Long, Long> playbackPositions = new HashMap<>();
    /**
     * Ids whose view report succeeded in this activity instance. markViewedIfPlaying skips them,
     * so a looping video is reported once per session.
     */
    private final Set<Long> viewedThisSession = new HashSet<>();

    /**
     * Set from each deck response. While it is true, the near-end prefetch in
     * CreatorFeedPageCallback is suppressed, and the next page is requested only after a view
     * succeeds on the last creator.
     */
    boolean nextStartsNewRound;
    boolean focusedLaunch;
    private boolean muted;
    private boolean pendingOpenComments;
    private long pendingFocusVideoId;
    private String pendingFocusCreatorId = "";
    /**
     * An empty cursor means the first page. hasMore false makes loadDeck return early, and
     * firstDeckPage decides whether a response replaces the list or is appended to it.
     */
    private String nextCursor = "";
    boolean hasMore = true;
    private boolean firstDeckPage = true;
    private boolean loadingDeck;
    /**
     * The creator, video and holder that the shared player is currently attached to. All three are
     * replaced together in onVideoSelected.
     */
    private CreatorFeedItem activeCreator;
    private CreatorVideoItem activeVideo;
    private CreatorVideoPagerAdapter.Holder activeHolder;
    /**
     * Limits the switch to the fallback URL to one attempt per selection. activeFrameRendered
     * records whether the thumbnail may already be hidden.
     */
    private boolean fallbackAttempted;
    private boolean activeFrameRendered;
    private final Runnable markViewed = new CreatorFeedRunnable(this, 1);
    /**
     * A self-reposting loop: each run redraws the bar and schedules itself again while the player
     * exists. Because onDestroy sets player to null and clears the handler, the chain ends there.
     * startPlaybackTimeline removes any pending run before posting, so only one chain exists at a
     * time.
     */
    private final Runnable refreshPlaybackTimeline = new Runnable() {
        @Override
        public void run() {
            renderPlaybackTimeline();
            if (player != null) handler.postDelayed(this, TIMELINE_REFRESH_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean lightStatusBar = false;
        // Draws edge to edge behind transparent system bars. Passing false asks for light-coloured
        // bar icons over the dark video background.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.BLACK);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
        windowInsetsController.setAppearanceLightStatusBars(lightStatusBar);
        windowInsetsController.setAppearanceLightNavigationBars(lightStatusBar);
        setContentView(R.layout.activity_creator_feed);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        muted = preferences.getBoolean(PREF_MUTED, false);
        pendingFocusVideoId = getIntent().getLongExtra(EXTRA_FOCUS_VIDEO_ID, 0L);
        pendingFocusCreatorId = clean(getIntent().getStringExtra(EXTRA_CREATOR_ID));
        pendingOpenComments = getIntent().getBooleanExtra(EXTRA_OPEN_COMMENTS, false);
        // Focused mode clears hasMore and firstDeckPage. As a result, loadDeck returns immediately
        // and no deck response can replace the single focused creator.
        focusedLaunch = pendingFocusVideoId > 0L && !pendingFocusCreatorId.isEmpty();
        if (focusedLaunch) {
            hasMore = false;
            firstDeckPage = false;
        }

        creatorPager = findViewById(R.id.creator_feed_pager);
        progress = findViewById(R.id.creator_feed_progress);
        playbackTimeline = findViewById(R.id.video_playback_timeline);
        empty = findViewById(R.id.creator_feed_empty);
        emptyState = findViewById(R.id.creator_feed_state);
        retry = findViewById(R.id.creator_feed_retry);
        feedRefresh = findViewById(R.id.creator_feed_refresh);
        bottomNavigation = findViewById(R.id.karma_bottom_navigation);
        upHint = findViewById(R.id.video_swipe_up_hint);
        leftHint = findViewById(R.id.video_swipe_left_hint);

        adapter = new CreatorFeedAdapter(this);
        creatorPager.setAdapter(adapter);
        // Keeps one page bound on each side of the current page.
        creatorPager.setOffscreenPageLimit(1);
        KarmaBottomNavigation.bind(this, bottomNavigation, R.id.bottom_chat);
        configureImmersiveBottomNavigation();
        feedRefresh.setColorSchemeResources(R.color.karma_rose, R.color.karma_sage);
        // The layout asks this callback whether the child can scroll up before it starts a
        // pull-to-refresh.
        feedRefresh.setOnChildScrollUpCallback(this::canChildScrollUp);
        feedRefresh.setOnRefreshListener(new CreatorFeedCallback(this, 0));
        retry.setOnClickListener(new ItemClickListener(this, 7));

        // One player serves the whole feed. REPEAT_MODE_ONE loops the current item, and the volume
        // is set from the saved mute preference.
        player = new ExoPlayer.Builder(this).build();
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setVolume(muted ? 0f : 1f);
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The view timer restarts from zero each time playback starts and is dropped each
                // time it stops.
                handler.removeCallbacks(markViewed);
                if (isPlaying) handler.postDelayed(markViewed, VIEW_THRESHOLD_MS);
                updatePlaybackControl();
                renderPlaybackTimeline();
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                updatePlaybackControl();
                renderPlaybackTimeline();
            }

            @Override
            public void onRenderedFirstFrame() {
                // The flag is set even when the holder check below fails, so a later
                // onVideoSelected for the same video restores the revealed state.
                activeFrameRendered = true;
                // The video surface is revealed only if the active holder is still bound to the
                // active video. A recycled holder can show another video while the player is still
                // rendering.
                if (activeHolder == null || activeVideo == null
                        || activeHolder.boundVideoId != activeVideo.id) return;
                activeHolder.player.animate().cancel();
                activeHolder.player.setVisibility(View.VISIBLE);
                activeHolder.player.setAlpha(1f);
                activeHolder.thumbnail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Any playback error gets at most one retry with the fallback URL. After that
                // attempt, errors are left as they are.
                retryFallbackIfAvailable();
            }
        });
        creatorPager.registerOnPageChangeCallback(new CreatorFeedPageCallback(this));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A focused launch returns to the previous screen or to home through
                // BackNavigation, while the normal feed always opens home.
                if (focusedLaunch) BackNavigation.finishOrHome(CreatorFeedActivity.this);
                else MyApplication.openHome(CreatorFeedActivity.this);
            }
        });

        // When the stored creator flag is set, the user is sent to All_chat_New and this activity
        // finishes. The player built above is released in onDestroy.
        boolean isCreator = preferences.getBoolean("MY_IS_CREATOR", false);
        if (focusedLaunch) {
            loadFocusedCreator();
        } else if (isCreator) {
            startActivity(new Intent(this, All_chat_New.class));
            finish();
        } else {
            loadDeck(true);
        }
    }

    // Pull-to-refresh only starts from the top of the first creator page.
    private boolean canChildScrollUp(SwipeRefreshLayout layout, View child) {
        // Returning true tells the refresh layout that the child can still scroll, which blocks
        // the refresh. This happens on any page after the first, or while the pager itself can
        // scroll up.
        return creatorPager.getCurrentItem() > 0 || creatorPager.canScrollVertically(-1);
    }

    private void configureImmersiveBottomNavigation() {
        int navContentHeight = getResources().getDimensionPixelSize(
                R.dimen.karma_bottom_navigation_content_height);
        // Converts dp to pixels. At density 3.0, for example, the shape padding is 24 px and the
        // item padding is round(33.75) = 34 px.
        int shapePadding = Math.round(8f * getResources().getDisplayMetrics().density);
        int itemPadding = Math.round(11.25f * getResources().getDisplayMetrics().density);
        View navContainer = findViewById(R.id.video_bottom_navigation_container);
        ViewCompat.setOnApplyWindowInsetsListener(bottomNavigation,
                new CreatorFeedInsetsListener(navContentHeight, itemPadding));
        ViewCompat.setOnApplyWindowInsetsListener(navContainer, new InsetsListener(shapePadding, 1));
        ViewCompat.requestApplyInsets(bottomNavigation);
        ViewCompat.requestApplyInsets(navContainer);
    }

    /**
     * Forces a fixed height, a given top padding, zero bottom padding and zero translation,
     * whatever the incoming insets are. The insets are returned unconsumed, so other views still
     * receive them.
     */
    static WindowInsetsCompat applyBottomNavigationInsets(int height, int paddingTop, View view,
            WindowInsetsCompat insets) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Layout params are set only when a value differs, which avoids requesting a new layout on
        // every insets dispatch.
        if (layoutParams.height != height) {
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
        if (view.getPaddingTop() != paddingTop || view.getPaddingBottom() != 0) {
            ViewCompat.setPaddingRelative(view, 0, paddingTop, 0, 0);
        }
        view.setTranslationY(0f);
        return insets;
    }

    // Lifts the navigation container above the system navigation bar.
    static WindowInsetsCompat applyContainerInsets(int bottomOffset, View view, WindowInsetsCompat insets) {
        Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The cast requires the parent layout to use margin layout params. For example, a 48 px
        // navigation bar with an 8 px offset gives a bottom margin of 56 px.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int bottomMargin = navigationBars.bottom + bottomOffset;
        if (layoutParams.bottomMargin != bottomMargin) {
            layoutParams.bottomMargin = bottomMargin;
            view.setLayoutParams(layoutParams);
        }
        return insets;
    }

    @Override
    public void onCreatorBound(CreatorFeedItem creator) {
        ensureCreatorWindow(creator);
    }

    /**
     * Fetches up to 50 videos around the creator's initial video, at most once per creator. Both
     * the loading flag and the loaded flag block a repeat, and a failure also sets loaded, so a
     * failed window is never requested again.
     */
    private void ensureCreatorWindow(CreatorFeedItem creator) {
        if (creator.windowLoaded || creator.windowLoading) return;
        creator.windowLoading = true;
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", preferences.getString("TOKEN_1", ""));
            payload.put("creator_id", creator.profileId);
            payload.put("anchor_video_id", creator.initialVideoId);
            payload.put("limit", 50);
        } catch (Exception ignored) {}

        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/profile/videos/window/",
                        payload,
                        new CreatorFeedResponseHandler(this, creator, 1),
                        new CallbackDispatcher(creator, 4));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        // 15 s timeout, the default number of retries, and a backoff multiplier of 1, so each
        // retry keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(15_000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        MyApplication.requestQueue().add(request);
    }

    /**
     * An empty or missing items array leaves the creator's videos unchanged, but the creator is
     * still marked loaded and the adapter is still notified.
     */
    void windowLoaded(CreatorFeedItem creator, JSONObject response) {
        if (!isUiAlive()) return;
        creator.windowLoading = false;
        creator.windowLoaded = true;

        List<CreatorVideoItem> videos = parseVideos(response.optJSONArray("items"));
        if (!videos.isEmpty()) {
            creator.videos.clear();
            creator.videos.addAll(videos);
            // Prefers the position of the initial video in the new list and uses the server's
            // anchor_index otherwise. The result is clamped, so with 20 videos an anchor of 25
            // becomes 19 and -3 becomes 0.
            int found = CreatorFeedItem.indexOfVideo(videos, creator.initialVideoId);
            if (found < 0) found = response.optInt("anchor_index", 0);
            creator.currentVideoIndex = Math.max(0, Math.min(found, videos.size() - 1));
        }
        adapter.creatorWindowLoaded(creator);
    }

    /**
     * Marks the creator loaded even on failure, so ensureCreatorWindow does not request it again.
     */
    static void windowLoadFailed(CreatorFeedItem creator, VolleyError error) {
        creator.windowLoading = false;
        creator.windowLoaded = true;
    }

    /**
     * Returns without doing anything in focused mode, while a page is in flight, or when paging
     * has ended. A blank token shows the failure state without sending a request, and the spinner
     * appears only when the list is empty.
     */
    void loadDeck(boolean showProgress) {
        if (focusedLaunch || loadingDeck || !hasMore) return;
        String token = preferences.getString("TOKEN_1", "").trim();
        if (token.isEmpty()) {
            showEmpty(R.string.video_feed_load_failed);
            return;
        }
        loadingDeck = true;
        if (showProgress && adapter.getItemCount() == 0) progress.setVisibility(View.VISIBLE);
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", token);
            payload.put("limit", 10);
            // The first page is requested without a cursor, and each later page sends the cursor
            // from the previous response.
            if (!nextCursor.isEmpty()) payload.put("cursor", nextCursor);
        } catch (Exception ignored) {}
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/profile/videos/deck/",
                        payload,
                        new CreatorFeedCallback(this, 4),
                        new CreatorFeedCallback(this, 5));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(15_000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        MyApplication.requestQueue().add(request);
    }

    void loadDeckSucceeded(JSONObject response) {
        if (!isUiAlive()) return;
        loadingDeck = false;
        progress.setVisibility(View.GONE);
        feedRefresh.setRefreshing(false);

        List<CreatorFeedItem> creators = parseDeck(response);
        nextCursor = clean(response.optString("next_cursor", ""));
        // Paging continues only when has_more is true and the cursor is non-empty. For example,
        // has_more true with an empty next_cursor ends paging.
        hasMore = response.optBoolean("has_more", false) && !nextCursor.isEmpty();
        nextStartsNewRound = response.optBoolean("next_starts_new_round", false);
        // The first page after launch or after refreshDeck replaces the list, and every later page
        // is appended.
        if (firstDeckPage) {
            firstDeckPage = false;
            adapter.replace(creators);
        } else {
            adapter.append(creators);
        }

        renderFeedState(adapter.getItemCount() == 0, false);
        // Posted so that activation runs after the pager has laid out the new items.
        if (adapter.getItemCount() > 0) creatorPager.post(new CreatorFeedRunnable(this, 2));
    }

    void loadDeckFailed(VolleyError error) {
        if (!isUiAlive()) return;
        loadingDeck = false;
        progress.setVisibility(View.GONE);
        feedRefresh.setRefreshing(false);
        // With nothing shown, the failure state offers retry. Otherwise the existing creators stay
        // on screen and a toast reports the failure.
        if (adapter.getItemCount() == 0) showEmpty(R.string.video_feed_load_failed);
        else {
            renderFeedState(false, false);
            Toast.makeText(getApplicationContext(),
                    R.string.karma_creator_refresh_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used for the initial focused load and for pull-to-refresh in focused mode. This request sets
     * no retry policy, so it keeps the request's default.
     */
    private void loadFocusedCreator() {
        if (adapter.getItemCount() == 0) progress.setVisibility(View.VISIBLE);
        else feedRefresh.setRefreshing(true);
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", preferences.getString("TOKEN_1", ""));
            payload.put("creator_id", pendingFocusCreatorId);
            payload.put("anchor_video_id", pendingFocusVideoId);
            payload.put("limit", 50);
        } catch (Exception ignored) {}
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/profile/videos/window/",
                        payload,
                        new CreatorFeedCallback(this, 1),
                        new CreatorFeedCallback(this, 6));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        MyApplication.requestQueue().add(request);
    }

    void loadFocusedCreatorSucceeded(JSONObject response) {
        if (!isUiAlive()) return;
        progress.setVisibility(View.GONE);
        feedRefresh.setRefreshing(false);
        List<CreatorVideoItem> videos = parseVideos(response.optJSONArray("items"));
        JSONObject creatorJson = response.optJSONObject("creator");
        int index = CreatorFeedItem.indexOfVideo(videos, pendingFocusVideoId);
        // The focused creator is shown only if the response has a creator object and the requested
        // video is among the items. Otherwise the empty message appears.
        if (creatorJson == null || index < 0) {
            showEmpty(R.string.video_feed_empty);
            return;
        }
        CreatorFeedItem creator = new CreatorFeedItem(
                creatorJson.optString("profile_id", pendingFocusCreatorId),
                creatorJson.optString("creator_name", "Creator"),
                creatorJson.optString("profile_image_url", ""),
                creatorJson.optString("bio", ""),
                creatorJson.optString("youtube_channel_url", ""),
                creatorJson.optBoolean("is_available", false),
                CreatorPresence.online(creatorJson),
                CreatorPresence.recentlyActive(creatorJson),
                CreatorPresence.callableNow(creatorJson),
                creatorJson.optBoolean("video_enabled", false),
                videos.get(index));
        creator.videos.clear();
        creator.videos.addAll(videos);
        // The window is already filled here, so ensureCreatorWindow returns immediately when this
        // creator binds.
        creator.windowLoading = false;
        creator.windowLoaded = true;
        creator.currentVideoIndex = index;
        adapter.replace(Collections.singletonList(creator));
        renderFeedState(false, false);
        creatorPager.post(new CreatorFeedRunnable(this, 2));
    }

    void loadFocusedCreatorFailed(VolleyError error) {
        // Uses the load-failed message, so showEmpty also shows the retry button.
        showEmpty(R.string.video_feed_load_failed);
    }

    void rememberPlaybackPosition() {
        // Cancelling the pending view mark means that leaving a video before the threshold does
        // not count as a view. Negative positions are stored as 0.
        handler.removeCallbacks(markViewed);
        if (activeVideo != null && player != null) {
            playbackPositions.put(activeVideo.id, Math.max(0L, player.getCurrentPosition()));
        }
    }

    /**
     * Reports a view only if the active video is still playing and has not yet been reported in
     * this session.
     */
    void markViewedIfPlaying() {
        if (activeVideo != null && player.isPlaying()
                && !viewedThisSession.contains(activeVideo.id)) {
            markVideoViewed(activeVideo);
        }
    }

    @Override
    public void onVideoSelected(CreatorFeedItem creator, CreatorVideoItem video,
                                CreatorVideoPagerAdapter.Holder holder) {
        // Calls from creators on pages other than the current one are ignored, so an offscreen
        // page that binds cannot take the player.
        if (adapter.indexOf(creator) != creatorPager.getCurrentItem()) return;

        // Re-selecting the video that is already attached only restores the visuals from
        // activeFrameRendered, without reloading or seeking.
        if (activeVideo != null && activeVideo.id == video.id
                && activeHolder == holder && holder.player.getPlayer() == player) {
            holder.player.setVisibility(View.VISIBLE);
            holder.player.setAlpha(activeFrameRendered ? 1f : 0f);
            holder.thumbnail.setVisibility(activeFrameRendered ? View.INVISIBLE : View.VISIBLE);
            updateMuteIcon(holder);
            updatePlaybackControl();
            return;
        }

        // The outgoing video's position is saved before activeVideo changes, because
        // rememberPlaybackPosition keys the save by activeVideo.
        rememberPlaybackPosition();
        // Detaches the previous holder from the player and puts its thumbnail back in front.
        if (activeHolder != null && activeHolder != holder) {
            activeHolder.player.animate().cancel();
            activeHolder.player.setPlayer(null);
            activeHolder.player.setAlpha(0f);
            activeHolder.player.setVisibility(View.INVISIBLE);
            activeHolder.thumbnail.setVisibility(View.VISIBLE);
            activeHolder.renderPlaybackControl(false);
        }
        activeCreator = creator;
        activeVideo = video;
        activeHolder = holder;
        fallbackAttempted = false;
        activeFrameRendered = false;
        playbackTimeline.setProgress(0);

        holder.player.animate().cancel();
        // The surface stays visible but transparent so that the first frame can render. The
        // thumbnail covers it until onRenderedFirstFrame reveals the surface.
        holder.player.setAlpha(0f);
        holder.player.setVisibility(View.VISIBLE);
        holder.thumbnail.setVisibility(View.VISIBLE);
        holder.player.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(video.playableUrl()));
        player.prepare();
        Long savedPosition = playbackPositions.get(video.id);
        // Seeks only to a saved position above zero, so a video seen for the first time starts
        // from the beginning.
        if (savedPosition != null && savedPosition > 0L) {
            player.seekTo(savedPosition);
        }
        player.setVolume(muted ? 0f : 1f);
        player.play();
        updatePlaybackControl();
        renderPlaybackTimeline();
        updateMuteIcon(holder);
        showGestureHintsOnce();
        // The comments sheet opens once, and only for the video named in the launch intent. The
        // flag is cleared first so that re-selecting the video does not open it again.
        if (pendingOpenComments && pendingFocusVideoId == video.id) {
            pendingOpenComments = false;
            holder.itemView.postDelayed(new DispatchTask(this, creator, video, holder,
                    DispatchTask.KIND_OPEN_FEED_COMMENTS), 350L);
        }
    }

    void activateCurrentCreator() {
        // The first child of ViewPager2 is its internal RecyclerView, which is looked up to find
        // the holder for the current position.
        RecyclerView recycler = (RecyclerView) creatorPager.getChildAt(0);
        RecyclerView.ViewHolder current = recycler.findViewHolderForAdapterPosition(creatorPager.getCurrentItem());
        if (current instanceof CreatorFeedAdapter.Holder) {
            ((CreatorFeedAdapter.Holder) current).activateCurrent();
        } else {
            // While the current page has no bound holder, a CreatorFeedRunnable is posted again
            // every 50 ms.
            creatorPager.postDelayed(new CreatorFeedRunnable(this, 2), 50L);
        }
    }

    private void retryFallbackIfAvailable() {
        if (activeVideo == null || fallbackAttempted) return;
        String fallback = activeVideo.fallbackUrl;
        // Requires the fallback to pass isKarmaMediaUrl and to differ from the playable URL.
        // parseVideo gives both URL arguments the same value when only one of them passes that
        // check.
        if (!isKarmaMediaUrl(fallback) || fallback.equals(activeVideo.playableUrl())) return;
        fallbackAttempted = true;
        activeFrameRendered = false;
        if (activeHolder != null) {
            activeHolder.player.animate().cancel();
            activeHolder.player.setAlpha(0f);
            activeHolder.player.setVisibility(View.VISIBLE);
            activeHolder.thumbnail.setVisibility(View.VISIBLE);
        }
        player.setMediaItem(MediaItem.fromUri(fallback));
        player.prepare();
        player.play();
        updatePlaybackControl();
    }

    private void showEmpty(int messageResId) {
        progress.setVisibility(View.GONE);
        feedRefresh.setRefreshing(false);
        empty.setText(messageResId);
        // The retry button appears only for the load-failed message.
        renderFeedState(true, messageResId == R.string.video_feed_load_failed);
    }

    private void renderFeedState(boolean visible, boolean transientFailure) {
        emptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
        retry.setVisibility(visible && transientFailure ? View.VISIBLE : View.GONE);
        // Non-failure states always show the generic empty text, while the failure state keeps the
        // text that showEmpty set.
        if (visible && !transientFailure) empty.setText(R.string.video_feed_empty);
    }

    void refreshDeck() {
        // A refresh during a deck load is dropped, and only the spinner is cleared.
        if (loadingDeck) {
            feedRefresh.setRefreshing(false);
            return;
        }
        if (focusedLaunch) {
            loadFocusedCreator();
            return;
        }
        // Resets paging so that the next successful response replaces the list. The refresh
        // spinner appears only when content exists, because the progress bar covers the empty
        // case.
        nextCursor = "";
        hasMore = true;
        nextStartsNewRound = false;
        firstDeckPage = true;
        feedRefresh.setRefreshing(adapter.getItemCount() > 0);
        loadDeck(true);
    }

    private void markVideoViewed(CreatorVideoItem video) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", preferences.getString("TOKEN_1", ""));
            // Sends a single id in a video_ids array. Errors are ignored, so a failed report can
            // be sent again the next time the video plays.
            payload.put("video_ids", new JSONArray().put(video.id));
        } catch (Exception ignored) {}
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/profile/videos/views/",
                        payload,
                        new MultiTargetListener(2, this, video),
                        CreatorFeedActivity::ignoreError);
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        MyApplication.requestQueue().add(request);
    }

    void markVideoViewedSucceeded(CreatorVideoItem video, JSONObject response) {
        video.viewed = true;
        viewedThisSession.add(video.id);
        // This is where the next page is requested once the round flag has blocked prefetching: a
        // view on the last creator triggers the load.
        if (nextStartsNewRound && hasMore && creatorPager.getCurrentItem() == adapter.getItemCount() - 1) {
            loadDeck(false);
        }
    }

    static void ignoreError(VolleyError error) {}

    @Override
    public void onTogglePlayback() {
        if (player == null || activeVideo == null) return;
        // playWhenReady is used rather than isPlaying, so a buffering video counts as playing and
        // a tap pauses it. A player left idle by an error is prepared again.
        if (player.getPlaybackState() == Player.STATE_IDLE) {
            player.prepare();
            player.play();
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            // An ended video restarts from the start instead of resuming at its end.
            player.seekTo(0L);
            player.play();
        } else if (player.getPlayWhenReady()) {
            player.pause();
        }
        else player.play();
        updatePlaybackControl();
    }

    @Override
    public void onToggleMute(CreatorVideoPagerAdapter.Holder holder) {
        // The mute state is saved and applied to the shared player, but only the passed holder's
        // icon is updated.
        muted = !muted;
        preferences.edit().putBoolean(PREF_MUTED, muted).apply();
        player.setVolume(muted ? 0f : 1f);
        updateMuteIcon(holder);
    }

    @Override
    public void onDoubleTapLike(CreatorFeedItem creator, CreatorVideoItem video,
                                CreatorVideoPagerAdapter.Holder holder) {
        holder.animateHeart();
        // A double tap always animates the heart but only ever sets a like, never removes one.
        if (!video.liked) setLike(video, true, holder);
    }

    @Override
    public void onToggleLike(CreatorFeedItem creator, CreatorVideoItem video,
                             CreatorVideoPagerAdapter.Holder holder) {
        setLike(video, !video.liked, holder);
    }

    private void setLike(CreatorVideoItem video, boolean liked,
                         CreatorVideoPagerAdapter.Holder holder) {
        // The like is applied optimistically. The count changes by the difference between the new
        // and old state: from unliked with 10 likes to liked gives 11, and a call with an
        // unchanged state leaves the count as it is. The result is floored at 0, and the old
        // values are passed to the error listener.
        int previousLiked = video.liked ? 1 : 0;
        int previousCount = video.likeCount;
        video.liked = liked;
        video.likeCount = Math.max(0, video.likeCount + (liked ? 1 : 0) - previousLiked);
        holder.renderSocial(video);

        JSONObject payload = new JSONObject();
        try {
            payload.put("token", preferences.getString("TOKEN_1", ""));
            payload.put("video_id", video.id);
            payload.put("liked", liked);
        } catch (Exception ignored) {}
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/profile/videos/like/",
                        payload,
                        new SyncCallbackAdapter(video, liked, holder),
                        new BuddyProfileResponseCallback(
                                video, previousLiked == 1, previousCount, holder));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        MyApplication.requestQueue().add(request);
    }

    @Override
    public void onOpenComments(CreatorFeedItem creator, CreatorVideoItem video,
                               CreatorVideoPagerAdapter.Holder holder) {
        // The viewer counts as the owner when the creator's profile id equals the stored USER_ID.
        boolean isOwner = creator.profileId.equals(preferences.getString("USER_ID", ""));
        new VideoCommentsSheet(this, video, isOwner,
                new MultiTargetListener(0, video, holder)).show();
    }

    static void updateCommentCount(CreatorVideoItem video,
                                   CreatorVideoPagerAdapter.Holder holder, int total) {
        video.commentCount = total;
        // Redraws only if the holder still shows this video, because holders are recycled while
        // requests are running.
        if (holder.boundVideoId == video.id) holder.renderSocial(video);
    }

    @Override
    public void onSafety(CreatorFeedItem creator, CreatorVideoItem video,
                         CreatorVideoPagerAdapter.Holder holder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Option order matters: onSafetyChoice treats index 0 as report and any other index as
        // block.
        CharSequence[] options = new CharSequence[]{
                getString(R.string.video_report_this), getString(R.string.video_block_creator)};
        builder.setItems(options,
                new DialogClickDispatcher(this, creator, video, 0));
        builder.show();
    }

    void onSafetyChoice(CreatorFeedItem creator, CreatorVideoItem video,
                                DialogInterface dialog, int option) {
        if (option == 0) chooseReportReason(creator, video);
        else blockCreator(creator);
    }

    private void chooseReportReason(CreatorFeedItem creator, CreatorVideoItem video) {
        // reasonLabels and reasons are parallel arrays, and the dialog index selects from both, so
        // the two must keep the same order.
        final int[] reasonLabels = new int[]{
                R.string.video_report_sexual,
                R.string.video_report_harassment,
                R.string.video_report_violence,
                R.string.video_report_spam,
                R.string.video_report_impersonation,
                R.string.video_report_other
        };
        final String[] reasons = new String[]{
                "sexual", "harassment", "violence", "spam", "impersonation", "other"};
        CharSequence[] labels = new CharSequence[reasonLabels.length];
        for (int i = 0; i < labels.length; i++) labels[i] = getString(reasonLabels[i]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.video_report_title);
        builder.setItems(labels, (dialog, which) -> reportVideo(creator, video, reasons[which]));
        builder.show();
    }

    private void reportVideo(CreatorFeedItem creator, CreatorVideoItem video, String reason) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", preferences.getString("TOKEN_1", ""));
            payload.put("video_id", video.id);
            payload.put("reason", reason);
        } catch (Exception ignored) {}
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/profile/videos/report/",
                        payload,
                        new KarmaTaskCallback(this, creator, video, 3),
                        new CreatorFeedCallback(this, 3));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        MyApplication.requestQueue().add(request);
    }

    void reportVideoSucceeded(CreatorFeedItem creator, CreatorVideoItem video,
                                      JSONObject response) {
        if (!isUiAlive()) return;
        // Removes only the reported video. The empty state appears if nothing is left; otherwise
        // the current page is activated again.
        adapter.removeVideo(creator, video.id);
        SafeToast.makeText(this, R.string.video_reported, Toast.LENGTH_SHORT).show();
        if (adapter.getItemCount() == 0) showEmpty(R.string.video_feed_empty);
        else creatorPager.post(new CreatorFeedRunnable(this, 2));
    }

    void reportVideoFailed(VolleyError error) {
        SafeToast.makeText(this, R.string.karma_legacy_please_try_again, Toast.LENGTH_SHORT).show();
    }

    private void blockCreator(CreatorFeedItem creator) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", preferences.getString("TOKEN_1", ""));
            payload.put("remote", creator.profileId);
            // Blocks by sending a rating payload with stars "0" and block "1" for the creator's
            // profile id.
            payload.put("stars", "0");
            payload.put("block", "1");
        } catch (Exception ignored) {}
        JsonObjectRequest request =
                new JsonObjectRequest(
                        Request.Method.POST,
                        "https://api.videoapp.example/createacc/saverating/",
                        payload,
                        new CreatorFeedResponseHandler(this, creator, 0),
                        new CreatorFeedCallback(this, 2));
        request.setShouldCache(false);
        request.setTag(REQUEST_TAG);
        MyApplication.requestQueue().add(request);
    }

    void blockCreatorSucceeded(CreatorFeedItem creator, JSONObject response) {
        if (!isUiAlive()) return;
        // Removes every page for this creator's profile id, not only the current page.
        adapter.removeCreator(creator.profileId);
        SafeToast.makeText(this, R.string.video_creator_blocked, Toast.LENGTH_SHORT).show();
        if (adapter.getItemCount() == 0) showEmpty(R.string.video_feed_empty);
        else creatorPager.post(new CreatorFeedRunnable(this, 2));
    }

    void blockCreatorFailed(VolleyError error) {
        SafeToast.makeText(this, R.string.karma_legacy_please_try_again, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOpenProfile(CreatorFeedItem creator) {
        Intent intent = new Intent(this, Buddy_Profiles.class);
        intent.putExtra("U_ID", creator.profileId);
        intent.putExtra("buddy_name", creator.creatorName);
        intent.putExtra("video", creator.videoEnabled ? "1" : "0");
        startActivity(intent);
    }

    @Override
    public void onVideoCall(CreatorFeedItem creator) {
        CreatorCallCoordinator.launch(this, creator.profileId, true,
                creator.callableNow, creator.videoEnabled);
    }

    @Override
    public void onAudioCall(CreatorFeedItem creator) {
        // An audio call passes true where a video call passes the creator's videoEnabled value.
        CreatorCallCoordinator.launch(this, creator.profileId, false,
                creator.callableNow, true);
    }

    private List<CreatorFeedItem> parseDeck(JSONObject response) {
        List<CreatorFeedItem> creators = new ArrayList<>();
        JSONArray creatorArray = response.optJSONArray("creators");
        if (creatorArray == null) return creators;
        for (int i = 0; i < creatorArray.length(); i++) {
            JSONObject creatorJson = creatorArray.optJSONObject(i);
            CreatorVideoItem video = parseVideo(
                    creatorJson == null ? null : creatorJson.optJSONObject("initial_video"));
            String profileId = creatorJson == null
                    ? "" : clean(creatorJson.optString("profile_id", ""));
            // A creator is skipped when its entry is not an object, its profile_id is blank, or
            // its initial_video fails parseVideo.
            if (video == null || profileId.isEmpty()) continue;
            creators.add(new CreatorFeedItem(profileId,
                    creatorJson.optString("creator_name", "Creator"),
                    creatorJson.optString("profile_image_url", ""),
                    creatorJson.optString("bio", ""),
                    creatorJson.optString("youtube_channel_url", ""),
                    creatorJson.optBoolean("is_available", false),
                    CreatorPresence.online(creatorJson),
                    CreatorPresence.recentlyActive(creatorJson),
                    CreatorPresence.callableNow(creatorJson),
                    creatorJson.optBoolean("video_enabled", false), video));
        }
        return creators;
    }

    private List<CreatorVideoItem> parseVideos(JSONArray array) {
        List<CreatorVideoItem> videos = new ArrayList<>();
        // A missing array gives an empty list, and entries that parseVideo rejects are dropped.
        if (array == null) return videos;
        for (int i = 0; i < array.length(); i++) {
            CreatorVideoItem video = parseVideo(array.optJSONObject(i));
            if (video != null) videos.add(video);
        }
        return videos;
    }

    // Videos are only accepted when their media and thumbnail come from trusted hosts.
    private CreatorVideoItem parseVideo(JSONObject videoJson) {
        if (videoJson == null) return null;
        long id = videoJson.optLong("id", 0L);
        String playback = clean(videoJson.optString("playback_url", ""));
        String fallback = clean(videoJson.optString("fallback_mp4_url", ""));
        String thumbnail = clean(videoJson.optString("thumbnail_url", ""));
        // Rejects a video when its id is 0 or less, or when neither URL passes the media check. A
        // thumbnail may be empty, but a non-empty thumbnail must pass.
        if (id <= 0L || (!isKarmaMediaUrl(playback) && !isKarmaMediaUrl(fallback))) return null;
        if (!thumbnail.isEmpty() && !isKarmaMediaUrl(thumbnail)) return null;
        // Each URL slot falls back to the other when its own URL fails the check. For example, a
        // failing playback URL with a passing fallback puts the fallback in both slots.
        return new CreatorVideoItem(id, videoJson.optString("title", ""), thumbnail,
                isKarmaMediaUrl(playback) ? playback : fallback,
                isKarmaMediaUrl(fallback) ? fallback : playback,
                videoJson.optInt("duration_seconds", 0),
                videoJson.optInt("width", 0),
                videoJson.optInt("height", 0),
                videoJson.optBoolean("liked", false),
                videoJson.optInt("like_count", 0),
                videoJson.optInt("comment_count", 0),
                videoJson.optBoolean("viewed", false));
    }

    public static boolean isKarmaMediaUrl(String url) {
        return KarmaMediaUrls.isTrusted(url);
    }

    private static String clean(String value) {
        // Null becomes an empty string and other values are trimmed, so callers can test isEmpty
        // directly.
        if (value == null) {
            return "";
        } else {
            return value.trim();
        }
    }

    private void updateMuteIcon(CreatorVideoPagerAdapter.Holder holder) {
        holder.mute.setImageResource(
                muted ? R.drawable.ic_video_volume_off : R.drawable.ic_video_volume_on);
        holder.mute.setContentDescription(
                getString(muted ? R.string.video_sound_off : R.string.video_sound_on));
    }

    private void updatePlaybackControl() {
        if (activeHolder == null || activeVideo == null
                || activeHolder.boundVideoId != activeVideo.id) return;
        // The play icon shows when playback is not requested or has ended. A video that is
        // buffering with playWhenReady set shows the pause icon.
        boolean showPlay = player == null
                || !player.getPlayWhenReady()
                || player.getPlaybackState() == Player.STATE_ENDED;
        activeHolder.renderPlaybackControl(showPlay);
    }

    private void showGestureHintsOnce() {
        // The hints are shown once per install and not while they are already visible. The
        // preference is written before animating, so an interrupted hint is not shown again.
        if (preferences.getBoolean(PREF_HINT_SEEN, false) || upHint.getVisibility() == View.VISIBLE) return;
        preferences.edit().putBoolean(PREF_HINT_SEEN, true).apply();
        animateHint(upHint, 0f, -46f);
        animateHint(leftHint, 0f, -46f);
    }

    private void animateHint(View hint, float rise, float fall) {
        hint.animate().cancel();
        hint.setVisibility(View.VISIBLE);
        hint.setAlpha(0f);
        // The up hint moves on Y and the left hint on X. Each fades in over 220 ms, then slides by
        // fall pixels while fading out over 1250 ms.
        hint.setTranslationY(hint == upHint ? rise : 0f);
        hint.setTranslationX(hint == leftHint ? rise : 0f);
        hint.animate().alpha(1f).setDuration(220L).withEndAction(() -> {
            if (hint == upHint) {
                hint.animate().translationY(fall).alpha(0f).setDuration(1_250L)
                        .withEndAction(new ViewActionRunnable(5, hint)).start();
            } else {
                hint.animate().translationX(fall).alpha(0f).setDuration(1_250L)
                        .withEndAction(new ViewActionRunnable(4, hint)).start();
            }
        }).start();
    }

    static void hideHint(View hint) {
        hint.setVisibility(View.GONE);
    }

    static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    void dismissGestureHints() {
        // Cancels the running animations before hiding both hints on every page change.
        upHint.animate().cancel();
        leftHint.animate().cancel();
        upHint.setVisibility(View.GONE);
        leftHint.setVisibility(View.GONE);
    }

    private void startPlaybackTimeline() {
        handler.removeCallbacks(refreshPlaybackTimeline);
        handler.post(refreshPlaybackTimeline);
    }

    private void stopPlaybackTimeline() {
        handler.removeCallbacks(refreshPlaybackTimeline);
    }

    private void renderPlaybackTimeline() {
        if (playbackTimeline == null) return;
        if (player == null || activeVideo == null) {
            playbackTimeline.setProgress(0);
            return;
        }
        // A duration that is unknown or not positive shows 0. Otherwise the position is clamped
        // and scaled, so 15 000 ms of 60 000 ms gives round(250.0) = 250.
        long duration = player.getDuration();
        if (duration <= 0L) {
            playbackTimeline.setProgress(0);
            return;
        }

        long position = Math.max(0L, Math.min(player.getCurrentPosition(), duration));
        int progress = (int) Math.round((double) position * TIMELINE_MAX / (double) duration);
        playbackTimeline.setProgress(Math.max(0, Math.min(TIMELINE_MAX, progress)));
    }

    @Override
    public void onResume() {
        super.onResume();
        KarmaBottomNavigation.refreshUnreadBadge(this, bottomNavigation);
        // Resumes only if a video was selected before, then restarts the timeline loop.
        if (player != null && activeVideo != null) player.play();
        startPlaybackTimeline();
    }

    @Override
    public void onPause() {
        // The position is saved before pausing, and the timeline loop stops while the activity is
        // in the background.
        rememberPlaybackPosition();
        if (player != null) player.pause();
        stopPlaybackTimeline();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears all handler work and cancels every tagged request. It then detaches the surface
        // and releases the player, and setting player to null also ends the timeline loop.
        handler.removeCallbacksAndMessages(null);
        MyApplication.requestQueue().cancelAll(REQUEST_TAG);
        if (activeHolder != null) activeHolder.player.setPlayer(null);
        if (player != null) player.release();
        player = null;
        super.onDestroy();
    }

    private boolean isUiAlive() {
        // Response handlers check this first, so responses that arrive after finish leave the
        // views alone.
        return !isFinishing() && !isDestroyed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed on with a callback that keeps the request code, so the denial
        // dialog can tell video-call requests from others.
        PermissionManager.handlePermissionResult(requestCode, grantResults,
                new CreatorFeedPermissionCallback(this, requestCode));
    }

    static void applyLikeResponse(CreatorVideoItem video, boolean liked,
                                          CreatorVideoPagerAdapter.Holder holder, JSONObject response) {
        // Values from the server take priority, and the optimistic values remain when a field is
        // missing. The count is floored at 0.
        video.liked = response.optBoolean("liked", liked);
        video.likeCount = Math.max(0, response.optInt("like_count", video.likeCount));
        if (holder.boundVideoId == video.id) holder.renderSocial(video);
    }

    static void revertLike(CreatorVideoItem video, boolean liked, int likeCount,
                                   CreatorVideoPagerAdapter.Holder holder, VolleyError error) {
        // Restores the liked state and count from before the tap, redrawing only if the holder
        // still shows this video.
        video.liked = liked;
        video.likeCount = likeCount;
        if (holder.boundVideoId == video.id) holder.renderSocial(video);
    }
}
