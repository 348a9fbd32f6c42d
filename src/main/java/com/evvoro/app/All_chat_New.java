/*
 * Shows the signed-in user's chat thread list, drawn from a local store and grown page by page as
 * the user scrolls. Each render reads up to visibleThreadLimit recent threads from ChatLocalStore
 * and refreshes the block and online lists from shared preferences, then passes all three to the
 * adapter. An adapter observer then recomputes the progress bar, the empty text and the delete-all
 * button. Scrolling first widens the local window and asks ChatClient for an older page only when
 * the store has no more rows and a cursor exists. EventBus events on the main thread re-render
 * after data changes and move the screen into or out of a cache-repair state, dropping events from
 * older recovery generations.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class All_chat_New extends AppCompatActivity {

    /**
     * Rows added to the visible window per scroll step; also the starting window size.
     */
    private static final int THREAD_PAGE_SIZE = 50;
    /**
     * Ceiling for visibleThreadLimit; once it is reached, loadOlderSummaries returns at once.
     */
    private static final int MAX_VISIBLE_THREADS = 10_000;

    RecyclerView recyclerView;
    private All_chat_new_Adapter adapter;
    ProgressBar progressBar;
    TextView emptyState;
    TextView nametitle;
    SharedPreferences sharedpreferences;
    String my_id, block, onlineusers;
    public ImageButton dallchat;
    /**
     * Item count read by the scroll listener and compared with the last visible position to detect
     * the list bottom.
     */
    int totalItemCount;
    /**
     * Blocks overlapping page loads; it is set before a sync or page request and cleared by
     * handleOlderSummaries, refreshThreadPageState or a finished recovery.
     */
    public boolean isLoading = false;
    /**
     * Reused on every render: cleared and refilled, never replaced.
     */
    private final List<ChatThreadSummary> threads = new ArrayList<>();

    /**
     * These two lists are the instances given to the adapter, and refreshBlockAndOnlineLists
     * clears and refills them in place.
     */
    List<String> block_list = new ArrayList<>();
    List<String> onlinelist = new ArrayList<>();
    private ChatLocalStore chatLocalStore;
    /**
     * Cursor for the next older server page, built by refreshThreadPageState; null when nothing
     * more can be requested.
     */
    private JSONObject nextThreadCursor;
    private RecyclerView.OnScrollListener paginationScrollListener;
    private boolean hasMoreSummaries = true;
    private boolean destroyed = false;
    private boolean threadsLoaded = false;
    /**
     * While true, the repair message replaces the list and data-change events are ignored.
     */
    private boolean repairingChatCache = false;
    /**
     * Highest recovery generation seen; a recovery event with a lower generation is dropped so it
     * cannot undo a newer state.
     */
    private long chatCacheRecoveryGeneration = 0L;
    /**
     * Row count passed to recentThreads; grows by THREAD_PAGE_SIZE up to MAX_VISIBLE_THREADS.
     */
    private int visibleThreadLimit = THREAD_PAGE_SIZE;

    /**
     * Colors the status and navigation bars with the plum theme colour and
     * applies the bar appearance for this screen.
     */
    private void applyAllChatSystemBarAppearance() {
        int barColor = ContextCompat.getColor(this, R.color.karma_plum);
        getWindow().setStatusBarColor(barColor);
        getWindow().setNavigationBarColor(barColor);
        Window window = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, getWindow().getDecorView());
        // Passing false selects light bar icons, which suit the dark plum bars.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Combines this activity's own flag with the framework's finishing and destroyed checks; every
     * callback that touches views returns early when it is false.
     */
    private boolean isUiAlive() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Turn the screen on and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setTheme must come before super.onCreate so the theme applies to the inflated layout.
        setTheme(R.style.AllChatTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_chat_new);
        applyAllChatSystemBarAppearance();

        View rootView = findViewById(R.id.main);

        // Pad the root view by the system bar insets, leaving the bottom to the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, new GenericCallback(8));

        ViewCompat.requestApplyInsets(findViewById(R.id.main));
        // Marks the chat tab as selected for creators and the "you" tab for everyone else, based
        // on MY_IS_CREATOR.
        KarmaBottomNavigation.bind(
                this,
                findViewById(R.id.karma_bottom_navigation),
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("MY_IS_CREATOR", false)
                        ? R.id.bottom_chat
                        : R.id.bottom_you);

        Toolbar toolbar = findViewById(R.id.toolbar_all_msg);
        LinearLayout back_btn = findViewById(R.id.back_lay);
        progressBar = findViewById(R.id.progressBar27);
        emptyState = findViewById(R.id.all_chat_empty_state);
        recyclerView = findViewById(R.id.allmessageRecyclerView);
        nametitle = findViewById(R.id.myname_toolbar);
        dallchat = findViewById(R.id.deleteall_btn);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        back_btn.setOnClickListener(new AllChatClickListener(this, AllChatClickListener.KIND_HOME));
        dallchat.setOnClickListener(new AllChatClickListener(this, 1));

        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        my_id = sharedpreferences.getString("USER_ID", "");
        chatLocalStore = ChatLocalStore.get(getApplicationContext());
        // Reads the repair state and its epoch up front so later recovery events can be compared
        // by generation.
        repairingChatCache = ChatCacheRecovery.isRepairing(getApplicationContext());
        chatCacheRecoveryGeneration = ChatCacheRecovery.currentEpoch(getApplicationContext());

        // With the "wrong" fallback, a missing preference gives a one-entry list holding "wrong"
        // rather than an empty list.
        block = sharedpreferences.getString("BLOCKER", "wrong");
        onlineusers = sharedpreferences.getString("ONLINE_U", "wrong");
        refreshBlockAndOnlineLists();

        nametitle.setText(R.string.karma_all_chat_title);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        progressBar.setVisibility(View.VISIBLE);
        adapter = new All_chat_new_Adapter(this, new ArrayList<>(), block_list, onlinelist);
        // Only full changes and removals trigger a recompute; the renders that call replaceData
        // also call updateLoadingAndEmptyState directly.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { updateLoadingAndEmptyState(); }
            @Override public void onItemRangeRemoved(int positionStart, int itemCount) { updateLoadingAndEmptyState(); }
        });
        recyclerView.setAdapter(adapter);
        updateLoadingAndEmptyState();

        // The isRegistered check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Cached rows are drawn first so the list appears at once; the code then decides whether a
        // sync is needed and only then attaches paging.
        renderLocalThreads();
        loadInitialThreads();
        attachPagination(linearLayoutManager);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MyApplication.openHome(All_chat_New.this);
            }
        });
    }

    /**
     * Sets left, top and right padding from the system bar insets and bottom padding to 0, then
     * returns the insets unchanged.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
        return insets;
    }

    private void attachPagination(LinearLayoutManager layoutManager) {
        paginationScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!isUiAlive()) {
                    return;
                }
                try {
                    // If the count read throws, 100000 makes the bottom test fail unless the last
                    // visible position is at least 99999, so that scroll triggers no load.
                    totalItemCount = layoutManager.getItemCount();
                } catch (Exception exception) {
                    totalItemCount = 100000;
                }

                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Example: with 50 items, last position 49 gives 50 <= 50 and loads; position 48
                // does not. An empty list gives -1 + 1 = 0, so any scroll tries a load.
                if (!isLoading && totalItemCount <= lastVisibleItem + 1) {
                    loadOlderSummaries();
                }
            }
        };
        recyclerView.addOnScrollListener(paginationScrollListener);
    }

    private void detachListeners() {
        if (recyclerView == null || paginationScrollListener == null) {
            return;
        }
        // Clearing the field afterwards makes a second call a no-op.
        recyclerView.removeOnScrollListener(paginationScrollListener);
        paginationScrollListener = null;
    }

    @Override
    public void onDestroy() {
        // Set first so callbacks arriving during teardown already see isUiAlive as false.
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        detachListeners();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen re-renders from the store and preferences, then requests a
        // catch-up sync.
        renderLocalThreads();
        ChatSyncManager.requestCatchUp(getApplicationContext());
    }

    @Override public void onStop() { super.onStop(); }

    static void onHomeClicked(All_chat_New chat, View view) {
        MyApplication.openHome(chat);
    }

    public void deleteallchat(View v) {
        if (!isUiAlive()) {
            return;
        }
        // Nothing to delete.
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Ask for confirmation before deleting every chat.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.karma_all_chat_delete_all_title);
        builder.setMessage(R.string.karma_all_chat_delete_all_message);
        builder.setPositiveButton(R.string.karma_all_chat_delete_all_confirm, this::confirmDeleteAll)
                .setNegativeButton(R.string.karma_all_chat_cancel, null)
                .show();
    }

    /** Confirmed bulk deletion. */
    void confirmDeleteAll(DialogInterface dialog, int which) {
        // The dialog and button index are ignored; the positive button alone leads here.
        performDeleteAllChats();
    }

    /** Performs the destructive operation after the user explicitly consents. */
    private void performDeleteAllChats() {
        if (!isUiAlive()) {
            return;
        }
        // The spinner shown here is recomputed by updateLoadingAndEmptyState on the next render.
        progressBar.setVisibility(View.VISIBLE);
        ChatClient.deleteAllThreads(getApplicationContext(), new AllChatCompletion(this));
    }

    /** Handles the result of deleting all chats. */
    void onDeleteAllChatsResult(boolean success, String userId) {
        if (!isUiAlive()) {
            return;
        }
        // A failure only adds a toast; both outcomes re-render from the local store.
        if (!success) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_try_again, Toast.LENGTH_LONG).show();
        }
        renderLocalThreads();
    }

    private void loadInitialThreads() {
        // Without a usable user id, the screen marks itself loaded so the empty text shows instead
        // of a spinner forever.
        if (!ChatPaths.isUsableUserId(my_id)) {
            threadsLoaded = true;
            updateLoadingAndEmptyState();
            return;
        }
        // If the store already holds page state, the screen renders it; otherwise isLoading stays
        // true until a sync fills the store and onChatDataChanged renders.
        if (refreshThreadPageState()) {
            renderLocalThreads();
            return;
        }
        isLoading = true;
        ChatSyncManager.requestCatchUp(getApplicationContext());
    }

    private void loadOlderSummaries() {
        // Local rows come first; a server request is made only once the window covers every stored
        // thread.
        if (!isUiAlive() || isLoading || chatLocalStore == null || visibleThreadLimit >= MAX_VISIBLE_THREADS) {
            return;
        }
        int availableLocal = chatLocalStore.threadCount(my_id);
        if (availableLocal > visibleThreadLimit) {
            // Example: limit 50 with 120 stored gives min(10000, min(120, 100)) = 100, the next
            // scroll gives 120, and the scroll after that falls through to the cursor path.
            visibleThreadLimit = Math.min(MAX_VISIBLE_THREADS, Math.min(availableLocal, visibleThreadLimit + THREAD_PAGE_SIZE));
            renderLocalThreads();
            return;
        }
        // Rebuilds the cursor from the store before deciding whether a server page exists.
        refreshThreadPageState();
        if (!hasMoreSummaries || nextThreadCursor == null) {
            return;
        }
        isLoading = true;
        ChatClient.loadThreadPage(getApplicationContext(), nextThreadCursor, new AllChatCompletion(this));
    }

    void handleOlderSummaries(boolean success, boolean unauthorized, JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        // Success widens the window by one page so the fetched rows can appear; failure only
        // clears isLoading, so a later scroll retries.
        isLoading = false;
        if (success) {
            visibleThreadLimit = Math.min(MAX_VISIBLE_THREADS, visibleThreadLimit + THREAD_PAGE_SIZE);
            refreshThreadPageState();
            renderLocalThreads();
        }
    }

    /**
     * Returns false and changes nothing when the store is missing, the user id is unusable or no
     * page has been stored yet. Otherwise it marks the list loaded, clears isLoading and rebuilds
     * the cursor.
     */
    private boolean refreshThreadPageState() {
        if (chatLocalStore == null || !ChatPaths.isUsableUserId(my_id)) {
            return false;
        }
        if (!chatLocalStore.threadPagesInitialized(my_id)) {
            return false;
        }
        threadsLoaded = true;
        isLoading = false;
        hasMoreSummaries = chatLocalStore.threadPagesHaveMore(my_id);
        long beforeMessageId = chatLocalStore.threadPageBeforeMessageId(my_id);
        long beforeMembershipId = chatLocalStore.threadPageBeforeMembershipId(my_id);
        // Both ids must be positive; a zero id from the store means no cursor. The ids are sent as
        // strings, so 4821 becomes "4821".
        if (hasMoreSummaries && beforeMessageId > 0L && beforeMembershipId > 0L) {
            JSONObject cursor = new JSONObject();
            try {
                cursor.put("before_message_id", String.valueOf(beforeMessageId));
                cursor.put("before_membership_id", String.valueOf(beforeMembershipId));
                nextThreadCursor = cursor;
            } catch (Exception ignored) {
                // If building the cursor fails, paging stops until the next refresh.
                nextThreadCursor = null;
                hasMoreSummaries = false;
            }
        } else {
            nextThreadCursor = null;
        }
        updateLoadingAndEmptyState();
        return true;
    }

    private void renderLocalThreads() {
        // Does nothing when the UI is gone or there is no usable user.
        if (!isUiAlive() || chatLocalStore == null || !ChatPaths.isUsableUserId(my_id)) {
            return;
        }
        refreshBlockAndOnlineLists();
        threads.clear();
        // The window size caps how many stored threads are shown.
        threads.addAll(chatLocalStore.recentThreads(my_id, visibleThreadLimit));
        if (adapter != null) {
            adapter.replaceData(threads, block_list, onlinelist);
        }
        updateLoadingAndEmptyState();
    }

    private void refreshBlockAndOnlineLists() {
        if (sharedpreferences != null) {
            block = sharedpreferences.getString("BLOCKER", "wrong");
            onlineusers = sharedpreferences.getString("ONLINE_U", "wrong");
        }
        block_list.clear();
        onlinelist.clear();
        // Splits on dashes: "12-40" gives "12" and "40", and an empty string gives one empty
        // entry.
        String[] onlineSplit = onlineusers == null ? new String[0] : onlineusers.split("-");
        onlinelist.addAll(Arrays.asList(onlineSplit));
        String[] blockSplit = block == null ? new String[0] : block.split("-");
        block_list.addAll(Arrays.asList(blockSplit));
    }

    private void updateLoadingAndEmptyState() {
        // Returns early until all three views are bound.
        if (progressBar == null || emptyState == null || dallchat == null) {
            return;
        }
        // Repair hides the spinner and shows the repair text; not loaded without repair shows the
        // spinner; loaded with no rows shows the empty text.
        boolean loaded = threadsLoaded && !repairingChatCache;
        boolean hasItems = adapter != null && adapter.getItemCount() > 0;
        boolean empty = loaded && !hasItems;
        emptyState.setText(repairingChatCache ? R.string.karma_chat_cache_repairing : R.string.karma_all_chat_empty);
        progressBar.setVisibility((!loaded && !repairingChatCache) ? View.VISIBLE : View.GONE);
        emptyState.setVisibility((repairingChatCache || empty) ? View.VISIBLE : View.GONE);
        // Delete-all is enabled only when rows are loaded; otherwise it is dimmed to 0.38 alpha.
        dallchat.setEnabled(loaded && hasItems);
        dallchat.setAlpha(loaded && hasItems ? 1f : 0.38f);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatDataChanged(Events.ChatDataChangedEvent event) {
        // Reacts only to events for this user and ignores them during repair.
        if (event != null && !repairingChatCache && Objects.equals(my_id, event.getOwnerId())) {
            refreshThreadPageState();
            renderLocalThreads();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatCacheRecovery(Events.ChatCacheRecoveryEvent event) {
        // An equal generation is accepted, so a repair start and its finish can share one
        // generation.
        if (event == null || event.getGeneration() < chatCacheRecoveryGeneration || !isUiAlive()) {
            return;
        }
        chatCacheRecoveryGeneration = event.getGeneration();
        repairingChatCache = event.isRepairing();
        // Looks the store up again so later reads use the instance ChatLocalStore.get returns
        // after recovery.
        chatLocalStore = ChatLocalStore.get(getApplicationContext());
        if (repairingChatCache) {
            // During repair the rows are cleared and isLoading blocks paging; when repair ends,
            // paging is released and the list is drawn from the store.
            threadsLoaded = false;
            isLoading = true;
            threads.clear();
            if (adapter != null) adapter.replaceData(threads, block_list, onlinelist);
            updateLoadingAndEmptyState();
        } else {
            isLoading = false;
            refreshThreadPageState();
            renderLocalThreads();
        }
    }
}
