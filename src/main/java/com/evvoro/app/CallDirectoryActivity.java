/*
 * Runs the home directory screen in one of two modes fixed in onCreate: a masonry deck paged from
 * the server with Volley, or rows read from the local store on a single background executor and
 * posted back to the main handler. Results from both paths carry a stamp (load time, deck
 * generation, notice request id), and a result that is no longer current is dropped before it
 * touches the views. While the screen is started, a repeating tick on the main handler redraws
 * from the store until stopDirectoryLoops clears isAppRunning. The static methods take the
 * activity as their first argument so the helper task, callback and listener classes can reach its
 * private state.
 */
package com.evvoro.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.evvoro.app.databinding.ActivityCallDirectoryBinding;
import com.evvoro.app.databinding.ContentCallDirectoryBinding;
import com.evvoro.app.databinding.NavHeaderCallDirectoryBinding;
import com.evvoro.app.databinding.OverlayPermissionBinding;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.sidesheet.SideSheetDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Home: the directory. A fan sees creators, as a masonry of video previews from profile/creators
 * (KarmaFeatures.FAN_MASONRY_DISCOVER) or as tiles from the local store; a creator sees the
 * directory list from the local store, with the do-not-disturb switch in the top bar. While the
 * screen is in front, DownloadPersons refreshes the store from profile/recommend8 and
 * Downloaddnddata applies the DND list every few seconds; the lists are redrawn from the store on
 * each tick. The top bar also shows the signalling connection, the gift notice and search; the
 * side sheet holds the remaining destinations.
 */
public class CallDirectoryActivity extends AppCompatActivity {
    /** Read by DownloadPersons' loop, which runs only while this is set. */
    public static final AtomicBoolean isAppRunning = new AtomicBoolean(false);

    static final String DECK_URL = "https://api.creatorapp.example/profile/creators/";
    /**
     * Tag put on every deck request, so cancelAll can drop the in-flight ones when a new first
     * page is asked for and when the activity is destroyed.
     */
    private static final String DECK_TAG = "CallDirectoryDeck";
    /**
     * Sent as the page limit; a page can still show fewer tiles, because parseDeck skips unusable
     * entries.
     */
    private static final int DECK_PAGE_SIZE = 12;
    /**
     * The store list grows by this many rows per page: page index 2 shows up to (2 + 1) * 30 = 90
     * rows.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Used both as the first delay after startCallScan and as the gap between later redraw ticks.
     */
    private static final long REFRESH_MS = 3000L;
    /**
     * Debounce for typing: if "ab" is typed within 350 ms of "a", the pending "a" search is
     * removed and only "ab" runs.
     */
    private static final long SEARCH_DELAY_MS = 350L;
    private static final long BACK_EXIT_WINDOW_MS = 2000L;
    /** The overlay permission is asked for once per process, after a sign-in. */
    private static boolean overlayAsked;
    /**
     * Static, so a recreated activity finds the thread that is still alive and does not start a
     * second one; cleared in stopDirectoryLoops.
     */
    private static Thread downloadThread;

    ActivityCallDirectoryBinding binding;
    ContentCallDirectoryBinding content;
    /**
     * Main-thread handler for the redraw tick, the search debounce, store results and the
     * back-press window; onDestroy removes everything posted to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs the store reads one after another; it is shut down in onDestroy, after
     * which runOnCallThread stops submitting work.
     */
    private final ExecutorService callThread = Executors.newSingleThreadExecutor();
    /**
     * Registered in onCreate, because an activity result launcher has to be registered before the
     * activity reaches the started state.
     */
    private ActivityResultLauncher<Intent> overlayLauncher;
    private SharedPreferences prefs;

    /**
     * Read once in onCreate, together with masonry, so a change to the preference only takes
     * effect when the activity is created again.
     */
    private boolean creatorViewer;
    private boolean masonry;
    /**
     * Exists only in masonry mode; the list and tile adapters below are created lazily by
     * showStoreAdapter.
     */
    private CreatorDiscoverAdapter deckAdapter;
    private FanDiscoverAdapter fanAdapter;
    private CallDirectoryAdapter listAdapter;

    /**
     * The trimmed current search; an empty string means no search, and a search result for any
     * other text is dropped.
     */
    private String query = "";
    /**
     * Zero-based store page; the store shows the first (page + 1) * PAGE_SIZE matching rows.
     */
    private int page;
    /**
     * Set by finishStorePage and read by the scroll listener before it asks for the next page.
     */
    private boolean hasMorePages;
    /** Time of the latest store load asked for; older results are dropped. */
    private long latestLoad;
    /**
     * Incremented for each first-page deck request; later pages carry the value they were asked
     * with and are ignored if it no longer matches.
     */
    private int deckGeneration;
    /**
     * The server's next_cursor from the latest page, sent with the next append request.
     */
    private String deckCursor = "";
    private boolean deckHasMore;
    /**
     * Blocks a second append while one is in flight; cleared when a current response or an error
     * arrives.
     */
    private boolean deckLoading;
    /**
     * Every deck item shown so far, across pages; the adapter is given a copy when the deck is
     * replaced.
     */
    private final List<CreatorDiscoverItem> deckItems = new ArrayList<>();
    /**
     * Incremented for each gift-notice fetch, so only the answer to the latest fetch is applied.
     */
    private int noticeRequest;
    private CallDirectoryRunnable pendingSearch;
    private boolean backPressedOnce;
    private SideSheetDialog drawer;
    /**
     * One shared instance, so handler.removeCallbacks can find and cancel the pending tick.
     */
    private final CallDirectoryTask refreshTick = new CallDirectoryTask(this, 6);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCallDirectoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The content layout is inflated straight into the root container of the activity layout.
        content = ContentCallDirectoryBinding.inflate(getLayoutInflater(), binding.callDirectoryRoot, true);
        ViewCompat.setOnApplyWindowInsetsListener(content.discoverTopBar, new GenericCallback(12));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: a creator gets the list with the DND switch; a fan gets the masonry when
        // KarmaFeatures.FAN_MASONRY_DISCOVER is on, and the store tiles otherwise.
        creatorViewer = prefs.getBoolean("MY_IS_CREATOR", false);
        masonry = !creatorViewer && KarmaFeatures.FAN_MASONRY_DISCOVER;

        overlayLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new CallDirectoryCallbacks(this));
        setSupportActionBar(content.appBarLayout);
        // The bar's own brand text names the screen.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The fallback icon is set only when the toolbar layout supplies none.
        if (content.appBarLayout.getNavigationIcon() == null) {
            content.appBarLayout.setNavigationIcon(R.drawable.karma_chat_more_icon);
        }
        content.appBarLayout.setNavigationContentDescription(R.string.navigation_drawer_open);
        content.appBarLayout.setNavigationOnClickListener(new CallDirectoryClickListener2(this, 2));
        content.searchicon.setOnClickListener(v -> v.post(new DispatchRunnable2(15, this, v)));
        content.searchicona.setOnClickListener(v -> new CallDirectoryTask(this, 4).run());
        content.search234.setHint(R.string.karma_legacy_search_people);
        content.search234.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Every edit, including the clearing done by clearCallEntries, goes through the
            // debounce rather than searching at once.
            @Override public void afterTextChanged(Editable s) { scheduleSearch(s.toString()); }
        });
        content.giftnotice.setOnClickListener(v -> startActivity(new Intent(this, AllGift.class)));
        content.onoffserver.setOnClickListener(v -> connectSignalling("HOME RETRY"));
        content.creatorDiscoverRetry.setOnClickListener(v -> new CallDirectoryTask(this, 5).run());
        content.creatorDiscoverRefresh.setOnRefreshListener(new CallDirectoryCallbacks(this));
        content.switch10.setVisibility(creatorViewer ? View.VISIBLE : View.GONE);
        // The DND switch is wired only for creators, and wired again on each resume.
        if (creatorViewer) DndHelper.wireSwitch(content.switch10);
        KarmaBottomNavigation.bind(this, content.karmaBottomNavigation, R.id.bottom_discover);
        // Has to run after masonry is decided, since it picks the adapter and scroll paging from
        // it.
        setUpList();

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { onBack(); }
        });
        KarmaFirebaseSession.ensureSignedIn(getApplicationContext(), new SessionCompleteCallback());
        // Paired with the unregister at the start of onDestroy; the two @Subscribe handlers run on
        // the main thread.
        EventBus.getDefault().register(this);
        // The launch intent goes through the same path as later intents, so a "logincount" extra
        // at cold start can also bring up the overlay prompt.
        handleNewIntent(this, getIntent());
        askNotificationPermission();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is handled on a later turn of the main loop, through the handler.
        handler.post(new DispatchRunnable2(13, this, intent));
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.post(new CallDirectoryTask(this, 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects on every resume and shows the last known connection state straight away;
        // later changes arrive through onOnOff.
        connectSignalling("HOME");
        new CallDirectoryTask(this, 3).run();
        // The notice is fetched again on each resume, so it reflects the latest server answer.
        fetchGiftNotice();
        if (creatorViewer) DndHelper.wireSwitch(content.switch10);
    }

    @Override
    public void onPause() {
        // Stops the deck's video preview whenever the screen leaves the foreground.
        if (deckAdapter != null) deckAdapter.stopPreview();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Stopping the loops here, in onStop, means no store refresh or redraw runs while the
        // screen is hidden.
        stopDirectoryLoops();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no event arrives while the views are being torn down.
        EventBus.getDefault().unregister(this);
        // Passing null removes every pending callback: the tick, the search debounce, queued store
        // results and the back-press reset.
        handler.removeCallbacksAndMessages(null);
        // shutdownNow drops queued store reads and interrupts the running one.
        callThread.shutdownNow();
        MyApplication.requestQueue().cancelAll(DECK_TAG);
        if (deckAdapter != null) deckAdapter.release();
        if (drawer != null) drawer.dismiss();
        super.onDestroy();
    }

    private boolean isUiAlive() {
        // Every asynchronous result checks this before it touches the views.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Android 13+ posts the incoming call's ringing and the ongoing call's hang-up notifications
     * only with POST_NOTIFICATIONS: asked for once, saying why first.
     */
    private void askNotificationPermission() {
        // Returns early below Android 13, when the question was already asked once, or when the
        // permission is already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || prefs.getBoolean("NOTIFICATION_PERMISSION_ASKED", false)
                || PermissionManager.isPermissionGranted(this, Manifest.permission.POST_NOTIFICATIONS)) return;
        // The flag is saved before the dialog shows, so even a dismissed dialog counts as the one
        // time it is asked.
        prefs.edit().putBoolean("NOTIFICATION_PERMISSION_ASKED", true).apply();
        new AlertDialog.Builder(this)
                .setMessage(R.string.karma_incoming_notifications_permission)
                .setPositiveButton(R.string.karma_legacy_allow, (dialog, which) -> PermissionManager.requestPermissions(
                        this, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PermissionManager.REQUEST_NOTIFICATION_PERMISSION))
                .setNegativeButton(R.string.karma_onboarding_location_not_now, null)
                .show();
    }

    /** The directory's call buttons ask for the microphone (and camera) through PermissionManager. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is handed to the callback, which decides which call to continue.
        PermissionManager.handlePermissionResult(requestCode, grantResults,
                new CallDirectoryPermissionCallback(this, requestCode));
    }

    /**
     * Pads the top by the status bar height and keeps the other paddings: a 24 px status bar gives
     * a 24 px top padding.
     */
    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
        return insets;
    }

    private void setUpList() {
        RecyclerView list = content.recyclerViewCallDirectory;
        if (masonry) {
            deckAdapter = new CreatorDiscoverAdapter(list);
            list.setLayoutManager(new CreatorMasonryLayoutManager(this));
            list.setAdapter(deckAdapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Asks for the next deck page once a downward scroll reaches the end;
                    // requestDeckPage itself returns while a page is loading or when none is left.
                    if (dy > 0 && !rv.canScrollVertically(1)) requestDeckPage(true);
                }
            });
        } else {
            showStoreAdapter(false);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Only a downward scroll that reaches the bottom, with more matches known to
                    // exist, moves to the next page.
                    if (dy > 0 && hasMorePages && !rv.canScrollVertically(1)) {
                        // The page is increased before the task runs, so the next store load
                        // covers one more page of rows.
                        page++;
                        new CallDirectoryTask(CallDirectoryActivity.this, 1).run();
                    }
                }
            });
        }
    }

    /** Fans browse tiles, creators a list; a search shows its matches as a list. */
    private void showStoreAdapter(boolean searching) {
        RecyclerView list = content.recyclerViewCallDirectory;
        // A search always shows a list, even for a fan who otherwise sees tiles.
        if (creatorViewer || searching) {
            if (listAdapter == null) listAdapter = new CallDirectoryAdapter(new ArrayList<>(), this);
            // The adapter and layout manager are swapped only on a change, so the 3 s redraw does
            // not reset the layout or the scroll position.
            if (list.getAdapter() != listAdapter) {
                list.setLayoutManager(new LinearLayoutManager(this));
                list.setAdapter(listAdapter);
            }
        } else {
            if (fanAdapter == null) fanAdapter = new FanDiscoverAdapter(this);
            if (list.getAdapter() != fanAdapter) {
                // Two columns of tiles.
                list.setLayoutManager(new GridLayoutManager(this, 2));
                list.setAdapter(fanAdapter);
            }
        }
    }

    private void connectSignalling(String reason) {
        SignallingClient client = SignallingClient.getInstance();
        if (client != null) client.connect(reason);
        // MyApplication.onoff equal to "1" counts as connected; any other value, null included,
        // counts as disconnected.
        showConnection("1".equals(MyApplication.onoff));
    }

    private void showConnection(boolean connected) {
        // A disconnected icon is drawn at 40% opacity, and its description changes for
        // accessibility.
        content.onoffserver.setAlpha(connected ? 1f : 0.4f);
        content.onoffserver.setContentDescription(getString(connected
                ? R.string.karma_connection_connected : R.string.karma_connection_disconnected));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOnOff(Events.OnOffEvent event) {
        if (isUiAlive()) showConnection("1".equals(event.getMessage().optString("onoff")));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGiftNoticeChanged(Events.GiftNoticeChangedEvent event) {
        if (isUiAlive()) content.giftnotice.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }

    private void fetchGiftNotice() {
        content.giftnotice.setVisibility(GiftNoticeState.isVisible(this) ? View.VISIBLE : View.GONE);
        // The new request id is passed along, so an answer to an older fetch is ignored in
        // onNoticeResult.
        GiftClient.fetchNotice(getApplicationContext(), new CallDirectoryNoticeCallback(this, ++noticeRequest));
    }

    private void stopDirectoryLoops() {
        // The flag is cleared first, so the download loop and a tick that is already running see
        // it and stop.
        isAppRunning.set(false);
        handler.removeCallbacks(refreshTick);
        if (downloadThread != null) downloadThread.interrupt();
        // Cleared so the next startCallScan creates a fresh thread.
        downloadThread = null;
        DownloadPersons.getInstance(this).stop();
        Downloaddnddata.getInstance().stop();
    }

    private void onBack() {
        // Back closes the side sheet first, then the search bar; only after that does it count
        // toward leaving the screen.
        if (drawer != null && drawer.isShowing()) {
            drawer.dismiss();
        } else if (content.searchModeBar.getVisibility() == View.VISIBLE) {
            clearCallEntries(this);
        } else if (backPressedOnce) {
            finishCallDirectory(this);
        } else {
            backPressedOnce = true;
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_press_once_again_to_exit,
                    Toast.LENGTH_SHORT).show();
            // The first press arms exit for 2 s: a second press 1.5 s later finishes the activity,
            // while one after 2.5 s shows the toast again.
            handler.postDelayed(() -> backPressedOnce = false, BACK_EXIT_WINDOW_MS);
        }
    }

    // The directory from the local store

    private void loadStorePage() {
        // The stamp, page, query and user id are captured on the main thread before the background
        // read, so later changes to the fields do not affect this load.
        long loadAt = SystemClock.uptimeMillis();
        latestLoad = loadAt;
        int pageIndex = page;
        String search = query;
        String myId = prefs.getString("USER_ID", "").trim();
        Context app = getApplicationContext();
        runOnCallThread(this, () -> {
            // The whole store and the local friend list are read again on every load and filtered
            // here.
            List<Person> persons = DatabaseHandler.getInstance(app).getDirectoryPersons();
            ArrayList<String> friends = new ArrayList<>(FriendSyncManager.localFriendIds(app));
            ArrayList<String> ids = new ArrayList<>();
            ArrayList<CallDirectoryItem> rows = new ArrayList<>();
            // A case-insensitive substring match; an empty search matches every name, and a null
            // name is treated as empty.
            String needle = search.toLowerCase(Locale.ROOT);
            for (Person person : persons) {
                String id = String.valueOf(person.get_id());
                String name = person.get_name() == null ? "" : person.get_name();
                // The signed-in user never appears in their own directory.
                if (id.equals(myId) || !name.toLowerCase(Locale.ROOT).contains(needle)) continue;
                // ids gets every match while rows stops at the page cap: with 75 matches on page
                // 1, rows holds 60 and ids 75.
                ids.add(id);
                if (rows.size() < (pageIndex + 1) * PAGE_SIZE) rows.add(new CallDirectoryItem(id, person));
            }
            // An empty search goes to the plain page constructor, a non-empty one to the search
            // constructor, which carries the search text for its staleness check.
            handler.post(search.isEmpty()
                    ? new CallDirectoryLoadTask(this, pageIndex, PAGE_SIZE, ids, friends, persons, rows, loadAt)
                    : new CallDirectoryLoadTask(this, pageIndex, PAGE_SIZE, friends, search, persons, rows, loadAt));
        });
    }

    /**
     * Shows the first (pageIndex + 1) * pageSize directory rows, friends first. Requested
     * "notify when available" users who are free again are announced once.
     */
    static void showLoadedPage(CallDirectoryActivity activity, int pageIndex, int pageSize,
                               ArrayList<String> ids, List<String> friends, List<Person> members,
                               ArrayList<CallDirectoryItem> rows, long loadedAt) {
        // Drops a load older than the latest one asked for, and a plain load that finishes after a
        // search has begun.
        if (!activity.isUiAlive() || loadedAt < activity.latestLoad || !activity.query.isEmpty()) return;
        // Friends move to the front: a friend's key is false, which sorts before true, and the
        // stable sort keeps the store order inside each group. The rows were capped before this
        // sort, so friends beyond the cap stay out.
        rows.sort((a, b) -> Boolean.compare(!friends.contains(a.getProfileId()), !friends.contains(b.getProfileId())));
        activity.showStoreAdapter(false);
        // Creators see the list, fans the tiles, matching the adapter that showStoreAdapter(false)
        // just chose.
        if (activity.creatorViewer) activity.listAdapter.replaceData(rows);
        else activity.fanAdapter.replace(rows);
        activity.finishStorePage(pageIndex, pageSize, ids, rows, R.string.karma_fan_discover_empty);
        activity.announceAvailable(members);
    }

    /** The same for a search: only matching names, as a list. */
    static void showFilteredPage(CallDirectoryActivity activity, int pageIndex, int pageSize,
                                 List<String> friends, String search, List<Person> members,
                                 ArrayList<CallDirectoryItem> rows, long loadedAt) {
        // A search result is shown only while its text is still the current query.
        if (!activity.isUiAlive() || loadedAt < activity.latestLoad || !search.equals(activity.query)) return;
        rows.sort((a, b) -> Boolean.compare(!friends.contains(a.getProfileId()), !friends.contains(b.getProfileId())));
        activity.showStoreAdapter(true);
        activity.listAdapter.replaceData(rows);
        // The matching ids are counted again with the same filter loadStorePage used, so
        // finishStorePage can tell whether more pages exist.
        ArrayList<String> ids = new ArrayList<>();
        String myId = activity.prefs.getString("USER_ID", "").trim();
        String needle = search.toLowerCase(Locale.ROOT);
        for (Person person : members) {
            String id = String.valueOf(person.get_id());
            String name = person.get_name() == null ? "" : person.get_name();
            if (!id.equals(myId) && name.toLowerCase(Locale.ROOT).contains(needle)) ids.add(id);
        }
        activity.finishStorePage(pageIndex, pageSize, ids, rows, R.string.karma_fan_discover_empty);
        activity.announceAvailable(members);
    }

    private void finishStorePage(int pageIndex, int pageSize, List<String> ids, List<CallDirectoryItem> rows, int empty) {
        // More pages exist only when the rows filled the cap and more matches remain: on page 0,
        // 30 rows of 45 matches gives true, and 30 of 30 gives false.
        hasMorePages = rows.size() == (pageIndex + 1) * pageSize && ids.size() > rows.size();
        content.progressBarDirectory.setVisibility(View.GONE);
        content.creatorDiscoverRefresh.setRefreshing(false);
        content.creatorDiscoverRetry.setVisibility(View.GONE);
        if (rows.isEmpty()) {
            showCallerText(this, getString(empty));
        } else {
            content.creatorDiscoverState.setVisibility(View.GONE);
        }
    }

    private void announceAvailable(List<Person> members) {
        // NOTIFY holds comma-separated user ids; blank entries are skipped when it is split.
        String requested = prefs.getString("NOTIFY", "");
        if (requested.trim().isEmpty()) return;
        List<String> waiting = new ArrayList<>();
        for (String id : requested.split(",")) if (!id.trim().isEmpty()) waiting.add(id.trim());
        boolean changed = false;
        for (Person person : members) {
            String id = String.valueOf(person.get_id());
            // Only an availability of exactly "1" counts as free; each id found is removed, so the
            // notice is shown once.
            if (waiting.contains(id) && "1".equals(person.get_availability())) {
                new AvailabilityNotification(this).showNotification(getString(R.string.app_name),
                        KarmaNameTransliterator.forDisplay(this, person.get_name()) + " is available now");
                waiting.remove(id);
                changed = true;
            }
        }
        // The list is written back only when someone was announced.
        if (changed) prefs.edit().putString("NOTIFY", String.join(",", waiting)).apply();
    }

    // The creator deck (fans, masonry)

    private void requestDeckPage(boolean more) {
        String token = prefs.getString("TOKEN_1", "").trim();
        // Nothing is sent without a token, and an append is skipped while one is loading or when
        // the server reported no more pages.
        if (token.isEmpty() || (more && (deckLoading || !deckHasMore))) return;
        if (!more) {
            // A first page starts a new generation, clears the cursor and cancels tagged requests
            // still in flight, so their answers never arrive.
            deckGeneration++;
            deckCursor = "";
            MyApplication.requestQueue().cancelAll(DECK_TAG);
        }
        deckLoading = true;
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            params.put("limit", DECK_PAGE_SIZE);
            // The query is sent only when non-empty, and the cursor only for an append.
            if (!query.isEmpty()) params.put("query", query);
            if (more) params.put("cursor", deckCursor);
        } catch (Exception ignored) {
        }
        CallDirectoryCallbacks callbacks = new CallDirectoryCallbacks(this);
        // An append carries the generation it was asked with; a first-page response is checked
        // against the generation current when it arrives, so older first pages are kept out by the
        // cancelAll above.
        JsonObjectRequest request = more
                ? new JsonObjectRequest(Request.Method.POST, DECK_URL, params,
                        new BuddyProfileMenuHandler(deckGeneration, true, this), callbacks)
                : new JsonObjectRequest(Request.Method.POST, DECK_URL, params, callbacks, callbacks);
        request.setShouldCache(false);
        // 12 s timeout, one retry, and no backoff growth (a multiplier of 1.0).
        request.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0f));
        request.setTag(DECK_TAG);
        // The spinner shows only for a first page with nothing on screen yet, so a refresh keeps
        // the current tiles visible.
        if (!more && deckItems.isEmpty()) content.progressBarDirectory.setVisibility(View.VISIBLE);
        MyApplication.requestQueue().add(request);
    }

    /** Creators whose preview or thumbnail lies outside the media hosts are left out. */
    private static List<CreatorDiscoverItem> parseDeck(JSONObject response) {
        List<CreatorDiscoverItem> items = new ArrayList<>();
        JSONArray creators = response.optJSONArray("creators");
        // A missing "creators" array yields an empty list rather than an error.
        for (int i = 0; creators != null && i < creators.length(); i++) {
            JSONObject creator = creators.optJSONObject(i);
            JSONObject video = creator == null ? null : creator.optJSONObject("video");
            String id = creator == null ? "" : creator.optString("profile_id", "").trim();
            // Entries with no creator object, no video or a blank profile id are skipped.
            if (video == null || id.isEmpty()) continue;
            String thumbnail = video.optString("thumbnail_url", "").trim();
            String preview = video.optString("preview_url", "").trim();
            // Both the thumbnail and the preview must pass KarmaMediaUrls.isTrusted; if either
            // fails, the creator is skipped.
            if (!KarmaMediaUrls.isTrusted(thumbnail) || !KarmaMediaUrls.isTrusted(preview)) continue;
            items.add(new CreatorDiscoverItem(id, creator.optString("creator_name", ""), thumbnail,
                    preview, video.optString("playback_url", "").trim(),
                    creator.optString("youtube_channel_url", ""), creator.optBoolean("is_available", false),
                    CreatorPresence.online(creator), CreatorPresence.recentlyActive(creator),
                    CreatorPresence.callableNow(creator), video.optInt("width", 0), video.optInt("height", 0)));
        }
        return items;
    }

    /** The first deck page: replaces what is shown. */
    static void onDirectoryResponse(CallDirectoryActivity activity, JSONObject response) {
        onDirectoryResponse(activity, activity.deckGeneration, false, response);
    }

    /** A deck page; a page from before the last refresh or search is dropped. */
    static void onDirectoryResponse(CallDirectoryActivity activity, int generation, boolean append, JSONObject response) {
        if (!activity.isUiAlive() || generation != activity.deckGeneration) return;
        activity.deckLoading = false;
        List<CreatorDiscoverItem> items = parseDeck(response);
        // has_more is accepted only with a non-empty cursor: has_more true with an empty
        // next_cursor ends paging.
        activity.deckCursor = response.optString("next_cursor", "").trim();
        activity.deckHasMore = response.optBoolean("has_more", false) && !activity.deckCursor.isEmpty();
        // An append adds only the new items to the adapter; a replace hands it a copy of the whole
        // list, so the adapter does not share deckItems.
        if (!append) activity.deckItems.clear();
        activity.deckItems.addAll(items);
        if (append) activity.deckAdapter.append(items);
        else activity.deckAdapter.replace(new ArrayList<>(activity.deckItems));
        // The adapter receives the query and cursor that the next page request will use.
        activity.deckAdapter.setDeckPagingContext(activity.query, activity.deckCursor, activity.deckHasMore);
        activity.content.progressBarDirectory.setVisibility(View.GONE);
        activity.content.creatorDiscoverRefresh.setRefreshing(false);
        activity.content.creatorDiscoverRetry.setVisibility(View.GONE);
        if (activity.deckItems.isEmpty()) {
            showCallerText(activity, activity.getString(R.string.karma_creator_discover_empty));
        } else {
            activity.content.creatorDiscoverState.setVisibility(View.GONE);
        }
    }

    /** A failed first page offers a retry; a failed later page just stops paging for now. */
    static void onDirectoryRequestError(CallDirectoryActivity activity, VolleyError error) {
        if (!activity.isUiAlive()) return;
        activity.deckLoading = false;
        activity.content.progressBarDirectory.setVisibility(View.GONE);
        activity.content.creatorDiscoverRefresh.setRefreshing(false);
        // When tiles are already shown, they stay, and only the loading state is cleared.
        if (activity.deckItems.isEmpty()) {
            showCallerText(activity, activity.getString(R.string.karma_creator_discover_error));
            activity.content.creatorDiscoverRetry.setVisibility(View.VISIBLE);
        }
    }

    // Search

    private void scheduleSearch(String text) {
        // Only the newest text survives the delay; each edit cancels the one before.
        if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
        pendingSearch = new CallDirectoryRunnable(this, text, 0);
        handler.postDelayed(pendingSearch, SEARCH_DELAY_MS);
    }

    /** Opens the search bar, or closes it when it is open. */
    static void onSearchClick(CallDirectoryActivity activity, View view) {
        // A click on the open bar closes the search and restores the whole directory.
        if (activity.content.searchModeBar.getVisibility() == View.VISIBLE) {
            clearCallEntries(activity);
            return;
        }
        activity.content.searchModeBar.setVisibility(View.VISIBLE);
        activity.content.search234.requestFocus();
        InputMethodManager input = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is asked for only when the input service is available.
        if (input != null) input.showSoftInput(activity.content.search234, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Applies the typed search: a deck query for the masonry, a name filter for the store. */
    static void updateCallerText(CallDirectoryActivity activity, String text) {
        String next = text == null ? "" : text.trim();
        // Text that matches after trimming is ignored, so adding a trailing space does not reload.
        if (!activity.isUiAlive() || next.equals(activity.query)) return;
        activity.query = next;
        // A new search always starts from the first page.
        activity.page = 0;
        if (activity.masonry) activity.requestDeckPage(false);
        else activity.loadStorePage();
    }

    /** Shows a message in place of the list. */
    static void showCallerText(CallDirectoryActivity activity, String text) {
        activity.content.creatorDiscoverState.setVisibility(View.VISIBLE);
        activity.content.creatorDiscoverEmpty.setText(text);
    }

    // The screen's tasks (CallDirectoryTask)

    /** Starts the store refresh loops and the redraw tick. */
    static void startCallScan(CallDirectoryActivity activity) {
        if (!activity.isUiAlive()) return;
        isAppRunning.set(true);
        // A new download thread starts only when none exists or the last one has ended.
        if (downloadThread == null || !downloadThread.isAlive()) {
            downloadThread = new Thread(DownloadPersons.getInstance(activity), "DownloadPersons");
            downloadThread.start();
        }
        Downloaddnddata.getInstance().start();
        if (activity.masonry) {
            // The deck is fetched only when empty, so returning to the screen keeps the tiles
            // already loaded.
            if (activity.deckItems.isEmpty()) activity.requestDeckPage(false);
        } else {
            reloadCallLog(activity);
        }
        // Any pending tick is removed before the new one is posted, so a repeated start never
        // leaves two tick chains running.
        activity.handler.removeCallbacks(activity.refreshTick);
        activity.handler.postDelayed(activity.refreshTick, REFRESH_MS);
    }

    static void reloadCallLog(CallDirectoryActivity activity) {
        // Has no effect in masonry mode, whose deck comes from the server rather than the store.
        if (activity.isUiAlive() && !activity.masonry) activity.loadStorePage();
    }

    static void finishCallDirectory(CallDirectoryActivity activity) {
        // The loops are stopped before finish, so nothing keeps refreshing while the activity
        // closes.
        activity.stopDirectoryLoops();
        activity.finish();
    }

    /** Unread chats on the bottom bar and the connection icon. */
    static void updateCallCount(CallDirectoryActivity activity) {
        if (!activity.isUiAlive()) return;
        KarmaBottomNavigation.refreshUnreadBadge(activity, activity.content.karmaBottomNavigation);
        activity.showConnection("1".equals(MyApplication.onoff));
    }

    /** Closes the search and shows the whole directory again. */
    static void clearCallEntries(CallDirectoryActivity activity) {
        // Clearing the text also starts a debounced search for "", which finds the query already
        // empty and returns.
        activity.content.search234.setText("");
        activity.content.searchModeBar.setVisibility(View.GONE);
        InputMethodManager input = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        if (input != null) input.hideSoftInputFromWindow(activity.content.search234.getWindowToken(), 0);
        updateCallerText(activity, "");
    }

    /** Starts the directory over from its first page. */
    static void resetCallDirectory(CallDirectoryActivity activity) {
        // Paging starts again from page 0 in both modes.
        activity.page = 0;
        activity.content.creatorDiscoverRetry.setVisibility(View.GONE);
        if (activity.masonry) {
            // deckLoading is cleared here only so a refresh is not blocked; a first-page request
            // does not check it anyway.
            activity.deckLoading = false;
            activity.requestDeckPage(false);
        } else {
            // A store download is asked for before the local reload, so the reload can show rows
            // already stored.
            DownloadPersons.getInstance(activity).downloadpersons();
            activity.loadStorePage();
        }
    }

    /** The redraw tick: the DND list and the store change every few seconds. */
    static void refreshCallList(CallDirectoryActivity activity) {
        // The chain ends once isAppRunning is cleared or the screen is finishing; otherwise it
        // posts itself again below.
        if (!activity.isUiAlive() || !isAppRunning.get()) return;
        updateCallCount(activity);
        reloadCallLog(activity);
        activity.handler.postDelayed(activity.refreshTick, REFRESH_MS);
    }

    /** Store reads run one at a time off the UI thread. */
    static void runOnCallThread(CallDirectoryActivity activity, Runnable task) {
        // Work is skipped after onDestroy's shutdownNow, since execute would throw on a shut-down
        // executor.
        if (!activity.callThread.isShutdown()) activity.callThread.execute(task);
    }

    static void onDirectoryAction(CallDirectoryActivity activity) {
        resetCallDirectory(activity);
    }

    static void handleNewIntent(CallDirectoryActivity activity, Intent intent) {
        activity.setIntent(intent);
        // Asked only when the intent carries "logincount", the overlay permission is missing, and
        // this process has not asked yet.
        if (intent != null && intent.hasExtra("logincount") && !overlayAsked
                && !Settings.canDrawOverlays(activity)) {
            overlayAsked = true;
            activity.showOverlayPermission();
        }
    }

    static void onSessionComplete(boolean success) {
        Context app = MyApplication.getAppContext();
        // Chat catch-up is requested only after a successful sign-in and when an application
        // context is available.
        if (success && app != null) ChatSyncManager.requestCatchUp(app);
    }

    // Gift notice

    static void onNoticeResult(CallDirectoryActivity activity, int requestId, boolean success, boolean showNotice) {
        // Answers to older fetches and failed fetches leave the stored notice state unchanged.
        if (requestId != activity.noticeRequest || !success) return;
        GiftNoticeState.update(activity.getApplicationContext(), showNotice);
    }

    /** The notice keeps its last known state. */
    static void onNoticeError(CallDirectoryActivity activity, int requestId, VolleyError error) {
    }

    // The overlay permission that incoming calls need

    private void showOverlayPermission() {
        OverlayPermissionBinding view = OverlayPermissionBinding.inflate(LayoutInflater.from(this));
        view.dialogTitle.setText(R.string.karma_legacy_overlay_permission);
        view.dialogMessage.setText(R.string.karma_legacy_to_receive_and_make_calls_karma_requires_overlay_permission_to);
        view.dialogMessage.setOnClickListener(new CallDirectoryClickListener2(this, 0));
        view.allowButton.setText(R.string.karma_legacy_allow);
        // A one-element array, so the click handler can set the flag and the dismiss listener can
        // read it.
        boolean[] allowed = {false};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view.getRoot())
                .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(9))
                .create();
        dialog.setOnDismissListener(d -> {
            // Dismissing without pressing Allow, by cancel, back or an outside touch, shows the
            // hint about enabling it later.
            if (!allowed[0] && isUiAlive()) {
                SafeToast.makeText(getApplicationContext(),
                        R.string.karma_legacy_overlay_permission_is_disabled_enable_it_later_from_android_settings,
                        Toast.LENGTH_LONG).show();
            }
        });
        view.allowButton.setOnClickListener(new ActionClickListener(this, allowed, dialog, 4));
        dialog.show();
    }

    static void onDialogConfirmClicked(CallDirectoryActivity activity, boolean[] allowed, AlertDialog dialog, View view) {
        // Set before dismiss, so the dismiss listener sees the choice and skips the warning toast.
        allowed[0] = true;
        dialog.dismiss();
        Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        // launch throws when no activity handles the overlay settings intent; the user then sees a
        // toast instead of a crash.
        try {
            activity.overlayLauncher.launch(settings);
        } catch (RuntimeException e) {
            SafeToast.makeText(activity.getApplicationContext(),
                    R.string.karma_legacy_unable_to_open_overlay_settings_you_can_enable_it_later,
                    Toast.LENGTH_LONG).show();
        }
    }

    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void onActivityResultReceived(CallDirectoryActivity activity, ActivityResult result) {
        // The result code is ignored; the permission itself is checked again, since the settings
        // screen returns the same way either way.
        boolean granted = Settings.canDrawOverlays(activity);
        SafeToast.makeText(activity.getApplicationContext(), granted
                        ? R.string.karma_legacy_overlay_permission_granted
                        : R.string.karma_legacy_overlay_permission_still_disabled_you_can_enable_it_later_in,
                Toast.LENGTH_LONG).show();
    }

    // The side sheet

    static void onCallOptionsClicked(CallDirectoryActivity activity, View view) {
        // The sheet is built in code on each open: a header, the navigation menu filling the
        // remaining height, then a privacy link.
        LinearLayout sheet = new LinearLayout(activity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        NavHeaderCallDirectoryBinding header = NavHeaderCallDirectoryBinding.inflate(
                activity.getLayoutInflater(), sheet, true);
        header.menuHeader.setOnClickListener(new CallDirectoryClickListener2(activity, 3));
        NavigationView navigation = new NavigationView(activity);
        navigation.inflateMenu(R.menu.activity_call_directory_drawer);
        MenuItem agent = navigation.getMenu().findItem(R.id.nav_agent);
        if (agent != null) {
            // The agent entry shows only when the feature flag is on and the user is marked as an
            // agent.
            agent.setVisible(KarmaFeatures.AGENTS && activity.prefs.getBoolean(AgentAccess.PREF_IS_AGENT, false));
        }
        navigation.setNavigationItemSelectedListener(item -> activity.onDrawerItem(item));
        sheet.addView(navigation, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView privacy = new TextView(activity);
        privacy.setText(R.string.karma_about_privacy_policy);
        // 16 dp converted to pixels: at a density of 2.0 this gives 32 px on each side.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        privacy.setPadding(padding, padding, padding, padding);
        privacy.setOnClickListener(new CallDirectoryClickListener2(activity, 1));
        sheet.addView(privacy);
        // A new dialog replaces the stored reference each time, and onBack and onDestroy dismiss
        // the one currently held.
        activity.drawer = new SideSheetDialog(activity);
        activity.drawer.setContentView(sheet);
        activity.drawer.show();
    }

    private boolean onDrawerItem(MenuItem item) {
        int id = item.getItemId();
        // The sheet closes first, whichever item was chosen.
        if (drawer != null) drawer.dismiss();
        Class<?> target = null;
        if (id == R.id.nav_profile) target = My_Profile.class;
        else if (id == R.id.nav_wallet) target = KarmaAccount.class;
        else if (id == R.id.nav_gift) target = AllGift.class;
        else if (id == R.id.nav_chat) target = All_chat_New.class;
        else if (id == R.id.nav_call) target = All_call.class;
        else if (id == R.id.nav_fav) target = Favourite.class;
        else if (id == R.id.nav_feed) target = Feedback.class;
        else if (id == R.id.nav_block) target = BlockedUsers.class;
        else if (id == R.id.nav_rate) target = RateUs.class;
        else if (id == R.id.nav_agent) target = Agent.class;
        else if (id == R.id.nav_logout) LogoutCoordinator.show(this);
        else if (id == R.id.nav_out) confirmDeleteAccount();
        else return false;
        // An unknown id has already returned false; each matched item returns true.
        if (target != null) startActivity(new Intent(this, target));
        return true;
    }

    private void confirmDeleteAccount() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.karma_legacy_delete_account)
                .setPositiveButton(R.string.karma_legacy_yes, new CallDirectoryClickListener(this, 0))
                .setNegativeButton(R.string.karma_legacy_no, new CallDirectoryClickListener(this, 1))
                .show();
    }

    static void onDeleteConfirmed(CallDirectoryActivity activity, DialogInterface dialog, int which) {
        // Confirming opens the deletion screen; the dialog itself closes on the button press.
        activity.startActivity(new Intent(activity, DeleteAccount.class));
    }

    static void onDeleteCancelled(CallDirectoryActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void onPrivacyPolicyClicked(CallDirectoryActivity activity, View view) {
        activity.startActivity(new Intent(activity, Privacy.class));
    }

    static void onFooterPrivacyPolicyClicked(CallDirectoryActivity activity, View view) {
        if (activity.drawer != null) activity.drawer.dismiss();
        activity.startActivity(new Intent(activity, Privacy.class));
    }

    static void onInfoClicked(CallDirectoryActivity activity, View view) {
        if (activity.drawer != null) activity.drawer.dismiss();
        activity.startActivity(new Intent(activity, AboutUs.class));
    }
}
