/*
 * Runs a one-to-one chat screen between the signed-in user, whose id comes from preferences, and a
 * peer, whose id comes from the launching intent's U_ID extra. onCreate checks both ids and opens
 * the thread in ChatLocalStore. It then reads the peer from DatabaseHandler, or fetches the
 * profile over Volley, before executeFurtherLogic wires the views, the adapter, the Firebase
 * listeners and the scroll paging. The on-screen list is filled from the local store by
 * renderLocalMessages, which EventBus events, history loads and onResume call; sends, history
 * pages, read marks, retries and deletes go through ChatClient with MyChatListener callbacks.
 * Firebase typing and receipts nodes carry typing heartbeats and the peer's read position, and a
 * single-thread executor fetches the wallet balance that the call methods check.
 */
package com.evvoro.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyChat extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance: set true in onCreate and false in onDestroy and
     * on an invalid launch.
     */
    public static boolean ischatrunning = false;
    /**
     * Upper bound for visibleMessageLimit, so paging never asks the local store for more rows than
     * this.
     */
    private static final int MAX_VISIBLE_MESSAGES = 10_000;
    /**
     * Starting value of visibleMessageLimit and the step by which each page reveal grows it.
     */
    private static final int MESSAGE_PAGE_SIZE = 50;

    /**
     * Set once, first thing in onDestroy; isUiAlive reads it so callbacks that arrive after
     * destruction skip UI work.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Single list owned by this activity: renderLocalMessages clears and refills it, and it is
     * handed to the adapter both at construction and through replaceMessages.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * In-flight flag shared by the initial history load and older-page loads, so only one runs at
     * a time; it also stops onChatDataChanged from replacing the list mid-page.
     */
    private boolean isLoadingOlderMessages = false;
    /**
     * Number of newest rows renderLocalMessages asks for; it grows by MESSAGE_PAGE_SIZE per reveal
     * and returns to one page when a cache repair starts.
     */
    private int visibleMessageLimit = MESSAGE_PAGE_SIZE;
    private Toolbar toolbar;
    CircleImageView user_image;
    private TextView user_name;

    private View composerView;
    private TextView emptyState;
    private TextView blockedState;
    private ImageView giftButton;
    private EditText send_comment_user;
    private ImageView sendButton;
    private Person buddyPerson;
    /**
     * Replaced by the "key" extra in executeFurtherLogic, or by "2" when that extra is missing.
     */
    String flag = "0";
    /**
     * Replaced by the "vip" extra, or "0" when it is missing, and forwarded unchanged to the
     * profile screen.
     */
    String vip = "0";
    /**
     * Stays -1 until onCreate parses the peer id; both call methods refuse to start while it is
     * negative.
     */
    private int buddyUserInt = -1;
    /**
     * True when the peer id appears in the dash-separated BLOCKER preference; it hides the
     * composer and shows the blocked banner.
     */
    private boolean messagingBlocked;
    /**
     * Built from both user ids; it keys the local store, the Firebase typing and receipts paths,
     * and the visibility tracker.
     */
    private String threadId;
    private ImageView back;
    private TextView istyping;
    private ChatLocalStore chatLocalStore;
    private ExecutorService executorService;
    /**
     * Time of the last typing heartbeat write, used to space writes at least two seconds apart.
     */
    private long lastTypingWriteAtMs;
    /**
     * Latest remote message id already sent to markRead, so the same read mark is not requested
     * twice; it drops back to 0 on failure.
     */
    private long lastReadRequestMessageId;
    /**
     * Repair epoch already applied; recovery events with a lower generation are ignored.
     */
    private long chatCacheRecoveryGeneration;
    /**
     * While true, sending, typing writes, history loads, retries and the options menu are all off
     * and the empty state shows the repair text.
     */
    private boolean repairingChatCache;
    private DatabaseReference typingMeRef;
    private DatabaseReference typingOtherRef;
    private DatabaseReference peerSummaryRef;
    RelativeLayout buddy_layout;
    ValueEventListener listenertyping;
    /**
     * The empty-state text is shown only after this turns true, so an unloaded list does not read
     * as an empty chat.
     */
    private boolean messagesLoaded;
    ValueEventListener peerReadListener;
    private Handler mainHandler;
    RecyclerView messageRecyclerView;
    /**
     * user_id and buddy_id both hold the normalized U_ID extra; chatuser1 and buddy_name both
     * start as the Chat_Name extra.
     */
    String user_id, buddy_uri, buddy_name, chatuser1;
    private Firebase_Adapter adapter;
    private String token;
    String newValue;
    String user_profile_pic;
    String buddy_id;
    String my_id;
    /**
     * Raw reply of the wallet fetch, written in onValuesFetched and read later by applyItems on
     * the main thread.
     */
    private String items;
    DatabaseHandler databaseHandler;
    /**
     * First comma-separated field of items; parseWallet turns it into walletInFloat.
     */
    String wallet;
    /**
     * Stays 0 until applyItems parses a reply, so the balance checks in the call methods fail
     * before then.
     */
    public float walletInFloat;
    /**
     * BLOCKER preference, a dash-separated id list; the default "wrong" yields a single entry that
     * no numeric peer id can match.
     */
    String block;
    List<String> block_list;
    ImageView call;
    LinearLayout deletechat;
    int typecount = 0;
    /**
     * "" for an audio attempt and " Video" for a video attempt; show_popop picks the balance
     * message from it.
     */
    private String vcallmsg;

    /**
     * Paints both system bars plum; passing false to the light-appearance setters keeps the bar
     * icons light so they stay visible on the dark color.
     */
    private void applyChatSystemBarAppearance() {
        final Window with = getWindow();
        with.setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        with.setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        final WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(with, with.getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
        final View root = findViewById(R.id.main);
        // Pad for the system bars and keep the bottom above the keyboard.
        ViewCompat.setOnApplyWindowInsetsListener(root, new GenericCallbackForwarder(4));
        // Asks for an insets pass now so the padding is applied without waiting for the next
        // layout change.
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * Pads the view by the system bars, taking the larger of the nav-bar and keyboard heights for
     * the bottom: nav bar 48 with keyboard 800 gives 800, and a hidden keyboard (0) gives 48. The
     * insets are returned unconsumed so child views still receive them.
     */
    static WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {
        final Insets system = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        final Insets text = insets.getInsets(WindowInsetsCompat.Type.ime());
        v.setPadding(system.left, system.top, system.right, Math.max(system.bottom, text.bottom));
        return insets;
    }

    /**
     * One shared instance, so removeCallbacks can cancel the pending clear before a newer one is
     * posted.
     */
    private final Runnable clearTypingRunnable = new MyChatTask(this, MyChatTask.KIND_CLEAR_TYPING_STATUS);

    /**
     * Deletes this user's typing node; any error is swallowed because losing a typing marker does
     * not affect messaging.
     */
    void clearTypingStatus() {
        try {
            final DatabaseReference ref = typingMeRef;
            if (ref != null) ref.setValue(null);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets up the screen in a fixed order: views, preferences and worker thread, then intent
     * extras and id checks, then the local thread, notifications, EventBus and the peer lookup. An
     * invalid launch returns before any store, Firebase or EventBus setup, so those fields stay
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the window and the
        // inflated views use it.
        setTheme(R.style.MyChatTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_chat);
        applyChatSystemBarAppearance();
        MyChat.ischatrunning = true;
        call = findViewById(R.id.allcall);
        user_image = findViewById(R.id.chat_user_image);
        buddy_layout = findViewById(R.id.buddy_layout);
        istyping = findViewById(R.id.istyping);
        back = findViewById(R.id.back);
        toolbar = findViewById(R.id.toolbar);
        user_name = findViewById(R.id.title_toolbar);
        deletechat = findViewById(R.id.delete_chat);
        sendButton = findViewById(R.id.sendButton);
        giftButton = findViewById(R.id.chatgift);
        messageRecyclerView = findViewById(R.id.messageRecyclerView);
        send_comment_user = findViewById(R.id.messageArea);
        composerView = findViewById(R.id.include);
        emptyState = findViewById(R.id.chat_empty_state);
        blockedState = findViewById(R.id.chat_blocked_state);
        // The field is still empty here, so this leaves the send button disabled and dimmed.
        updateSendButtonState();

        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        my_id = ChatPaths.normalizeUserId(prf.getString("USER_ID", ""));
        block = prf.getString("BLOCKER", "wrong");
        token = prf.getString("TOKEN_1", "");
        newValue = prf.getString("NEW", "").trim();
        // One worker thread, so requestWallet calls run one at a time.
        executorService = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        // Reading extras can throw on a malformed bundle; on failure user_id stays null and the
        // check below redirects.
        try {
            chatuser1 = getIntent().getStringExtra("Chat_Name");
            user_profile_pic = getIntent().getStringExtra("USER_PIC");
            buddy_name = chatuser1;
            buddy_uri = user_profile_pic;
            user_id = ChatPaths.normalizeUserId(getIntent().getStringExtra("U_ID"));
            buddy_id = user_id;
        } catch (Exception e) {
            // Fall through to the guarded invalid-launch path below.
        }

        // Yields null for a missing, blank, non-integer or out-of-range id, so for example "abc"
        // leads to the redirect below.
        final Integer parsedUserId = parseUserId(user_id);
        if (!ChatPaths.isUsableUserId(my_id) || parsedUserId == null) {
            SafeToast.makeText(this, R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
            redirectInvalidChatLaunch();
            return;
        }
        buddyUserInt = parsedUserId;
        configureChatIdentity();
        threadId = ChatPaths.threadId(my_id, user_id);
        chatLocalStore = ChatLocalStore.get(getApplicationContext());
        chatLocalStore.ensureThread(my_id, user_id, buddy_name, buddy_uri);
        // Captures the current repair state and epoch so later recovery events can be ordered
        // against them.
        repairingChatCache = ChatCacheRecovery.isRepairing(getApplicationContext());
        chatCacheRecoveryGeneration = ChatCacheRecovery.currentEpoch(getApplicationContext());

        // Drops any notifications already posted for this peer, since the thread is now on screen.
        SendNotification.clearThread(getApplicationContext(), user_id);

        // EventBus throws if the same subscriber registers twice, so the check is needed here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        databaseHandler = DatabaseHandler.getInstance(getApplicationContext());

        // Get Buddy Detail
        try {
            // A database error is treated like a missing row, which sends the code down the
            // network profile path.
            buddyPerson = databaseHandler.getPerson(buddyUserInt);
        } catch (Exception e) {
            buddyPerson = null;
        }

        // Success and error both continue to executeFurtherLogic, so the screen opens even without
        // a profile; buddyPerson then stays null, and the profile, popup and call paths check for
        // that.
        if (buddyPerson == null) {
            buddyProfile(new Buddy_Profiles.OnProfileLoaded() {
                @Override
                public void onSuccess(Person temp_flist) {
                    executeFurtherLogic();
                }

                @Override
                public void onError(String error) {
                    executeFurtherLogic();
                }
            });
        } else {
            executeFurtherLogic();
        }

        // Routes system back through the same navigation as the toolbar back button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });
    }

    /**
     * Finishes this screen, or opens the All_chat_New screen as the fallback through
     * BackNavigation.
     */
    void navigateBack() {
        BackNavigation.finishOrFallback(this, All_chat_New.class);
    }

    /**
     * Marks the screen destroyed before anything else so queued callbacks stop touching the UI,
     * then detaches the Firebase listeners, clears this side's typing marker and drops the pending
     * posts.
     */
    @Override
    public void onDestroy() {
        destroyed.set(true);
        ischatrunning = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (listenertyping != null && typingOtherRef != null) {
            typingOtherRef.removeEventListener(listenertyping);
        }
        if (peerReadListener != null && peerSummaryRef != null) {
            peerSummaryRef.removeEventListener(peerReadListener);
        }
        if (typingMeRef != null) {
            // Removing the node right away makes the peer's typing indicator disappear without
            // waiting for the disconnect handler.
            typingMeRef.setValue(null);
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(clearTypingRunnable);
        }
        ChatVisibilityTracker.hideThread(threadId);
        // Nulling these makes later calls such as renderLocalMessages and the typing paths see the
        // null and skip their work.
        peerSummaryRef = null;
        typingOtherRef = null;
        typingMeRef = null;
        databaseHandler = null;
        messageRecyclerView = null;
        // Cancels the Volley requests tagged "CHAT" in MyApplication's request queue.
        MyApplication.requestQueue().cancelAll("CHAT");
        if (mainHandler != null) {
            // A null token removes every pending post, including MyChatTask posts from the wallet
            // fetch and the invalid-launch redirect.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (executorService != null) {
            // Tasks already queued in requestWallet re-check isUiAlive before touching the UI. After
            // shutdown, requestWallet returns without submitting.
            executorService.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Marks the thread hidden so onChatDataChanged stops sending read marks, and clears typing
        // so the peer does not see a stale indicator.
        ChatVisibilityTracker.hideThread(threadId);
        if (typingMeRef != null) {
            try { typingMeRef.setValue(null); } catch (Throwable ignored) {}
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int rc, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(rc, permissions, grantResults);
        // Passes the request code along so the callback can tell which permission request
        // finished.
        PermissionManager.handlePermissionResult(rc, grantResults, new MyChatPermissionCallback(this, rc));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Marks the thread visible, asks for a sync catch-up and redraws from the local store without
     * scrolling. While the profile fetch is pending the adapter is still null, so only the
     * messages list is filled; executeFurtherLogic later renders it and scrolls.
     */
    @Override
    public void onResume() {
        super.onResume();
        ChatVisibilityTracker.showThread(threadId);
        ChatSyncManager.requestCatchUp(getApplicationContext());
        renderLocalMessages(false);
        loadInitialHistoryIfNeeded();
        markThreadReadAndClearNotifications();
    }

    /**
     * Alive means not destroyed by this activity's own flag, not finishing, and not destroyed
     * according to the framework.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    /**
     * Falls back to the anonymous string when the name is null or blank; otherwise returns it
     * trimmed.
     */
    private String buddyDisplayName() {
        if (chatuser1 == null || chatuser1.trim().isEmpty()) {
            return getString(R.string.anonymous);
        }
        return chatuser1.trim();
    }

    /**
     * Called again from executeFurtherLogic, once the profile has given chatuser1 the peer's name.
     */
    private void configureChatIdentity() {
        // The toolbar and empty state use the display form of the name, while the content
        // description uses the accessible form for screen readers.
        final String visibleName = KarmaNameTransliterator.forDisplay(this, buddyDisplayName());
        user_name.setText(visibleName);

        String accessibleName = KarmaNameTransliterator.accessibleName(this, buddyDisplayName());
        buddy_layout.setContentDescription(getString(R.string.karma_chat_open_profile, accessibleName));
        call.setContentDescription(getString(R.string.karma_chat_call, visibleName));
        deletechat.setContentDescription(getString(R.string.karma_chat_options));
        emptyState.setText(getString(R.string.karma_chat_empty, visibleName));
    }

    private void attachEphemeralFirebaseListeners() {
        // Both refs are set together, so either being non-null means the listeners are already
        // attached and a second call returns.
        if (typingOtherRef != null || peerSummaryRef != null) {
            return;
        }
        final DatabaseReference root = KarmaFirebase.root();
        // Paths are typing/<thread>/<me>, typing/<thread>/<peer> and receipts/<thread>/<peer>.
        typingMeRef = root.child("typing").child(threadId).child(my_id);
        typingOtherRef = root.child("typing").child(threadId).child(user_id);
        peerSummaryRef = root.child("receipts").child(threadId).child(user_id);

        // Clear this side's typing marker when the connection drops.
        typingMeRef.onDisconnect().removeValue();

        listenertyping = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // Hides the indicator when messaging is blocked or the peer's node is gone,
                    // for example after the peer cleared it.
                    if (messagingBlocked || istyping == null || !snapshot.exists()) {
                        if (istyping != null) istyping.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // Child "a" holds the server timestamp written as ServerValue.TIMESTAMP and is
                    // compared with this device's clock: heartbeat 1000 and now 5000 gives 4000 <
                    // 6000, so visible; now 8000 hides it.
                    long heartbeat = snapshotLongOrFallback(snapshot.child("a"), 0L);
                    boolean fresh = heartbeat > 0L && System.currentTimeMillis() - heartbeat < 6000L;
                    istyping.setVisibility(fresh ? View.VISIBLE : View.INVISIBLE);
                } catch (Exception ignored) {
                }
            }
        };
        typingOtherRef.addValueEventListener(listenertyping);

        peerReadListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Child "m" carries the peer's read position; a missing value is passed on as "",
                // and only a positive result is applied.
                Object value = snapshot.child("m").getValue();
                long peerRead = ChatWire.positiveLong(value == null ? "" : String.valueOf(value));
                if (peerRead > 0L && chatLocalStore != null) {
                    // The store is updated before the event is posted, so onChatReceiptChanged
                    // redraws from data that already shows the receipt.
                    chatLocalStore.applyPeerReceipt(my_id, threadId, peerRead);
                    EventBus.getDefault().post(new Events.ChatReceiptChangedEvent(threadId, peerRead));
                }
            }
        };
        peerSummaryRef.addValueEventListener(peerReadListener);
    }

    /**
     * Trims and parses: " 42 " gives 42, while "", "4.2" and a value beyond int range throw or
     * fail and give null.
     */
    private static Integer parseUserId(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) return null;
        try {
            return Integer.parseInt(trimmed);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Clears the running flag and posts the exit to the next loop pass instead of finishing inside
     * onCreate.
     */
    private void redirectInvalidChatLaunch() {
        ischatrunning = false;
        // Guards a call made before onCreate has created the handler.
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        // Leave the screen on the next loop pass instead of inside onCreate.
        mainHandler.post(new MyChatTask(this, 3));
    }

    /**
     * Leaves through BackNavigation.finishOrHome only if the screen is not already finishing or
     * destroyed.
     */
    void onInvalidLaunchRedirect() {
        if (!isFinishing() && !isDestroyed()) BackNavigation.finishOrHome(MyChat.this);
    }

    /*
     * Execute Futher Logic ---> After We have Buddy's Profile
     */
    private void executeFurtherLogic() {
        // Extras are read again here; a missing vip becomes "0" and a missing key becomes "2".
        try {
            vip = getIntent().getStringExtra("vip");
        } catch (Exception e) {
            // Ignore
        }
        if (vip == null) vip = "0";
        try {
            flag = getIntent().getStringExtra("key");
        } catch (Exception e) {
            // Ignore
        }
        if (flag == null) flag = "2";
        // The avatar border starts muted; for an online peer, availability "0" turns it sage and
        // any other value turns it rose.
        user_image.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.karma_ink_muted));

        if (buddyPerson != null) {
            if ("1".equals(buddyPerson.get_onlineuser())) {
                if ("0".equals(buddyPerson.get_availability())) {
                    user_image.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.karma_sage));
                } else {
                    user_image.setBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.karma_rose));
                }
            }
        }

        // Loads the peer's public avatar by id; on failure a letter avatar is drawn from the name,
        // defaulting to "Anonymous".
        final String avatarUrl = ProfileImages.publicAvatarUrl(user_id);
        Glide.with(this).asBitmap().load(avatarUrl).addListener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object model, Target<Bitmap> target, boolean isFirstResource) {
                if (buddy_name == null) {
                    buddy_name = "Anonymous";
                }
                Setpicture.setAlphabet(buddy_name.trim(), user_image);
                // Returning true tells Glide the failure is handled, so it does not apply its own
                // error state over the letter avatar.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false lets Glide set the bitmap into the view as usual.
                return false;
            }
        }).into(user_image);

        toolbar.setTitle("");

        // The profile names the chat: a thread first seen through sync came with no name.
        if (buddyPerson != null) chatuser1 = buddy_name = buddyPerson.get_name();
        // Second call, so the toolbar, descriptions and empty state use the name from the profile
        // instead of the Chat_Name extra.
        configureChatIdentity();

        buddy_layout.setOnClickListener(new MyChatClickListener(this, 0));
        back.setOnClickListener(new MyChatClickListener(this, 1));

        // Initialize the toolbar
        setSupportActionBar(toolbar);

        call.setOnClickListener(new MyChatClickListener(this, 2));

        // Sets a VM policy with no detections, which applies to the whole process, not only this
        // screen.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


        block_list = new ArrayList<>();
        // Splitting "12-34" gives ["12","34"]; an empty preference gives [""].
        block_list.addAll(Arrays.asList(block.split("-")));

        // Recomputes threadId if it is blank, so the store calls below always get one.
        if (threadId == null || threadId.trim().isEmpty()) {
            threadId = ChatPaths.threadId(my_id, user_id);
        }
        if (chatLocalStore == null) {
            chatLocalStore = ChatLocalStore.get(getApplicationContext());
        }
        // Repeated because buddy_name may have changed from the profile since onCreate.
        chatLocalStore.ensureThread(my_id, user_id, buddy_name, buddy_uri);

        messageRecyclerView.setHasFixedSize(true);
        send_comment_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the early return, so the send button tracks the text even when no
                // typing write follows.
                updateSendButtonState();
                // Skips the heartbeat while blocked or repairing, for empty text, and before the
                // Firebase listeners have set typingMeRef.
                if (messagingBlocked || repairingChatCache || s.length() == 0 || typingMeRef == null) return;
                long now = System.currentTimeMillis();
                // Keystrokes at 0, 500 and 2100 ms write only at 0 and 2100.
                if (now - lastTypingWriteAtMs < 2_000) return;
                lastTypingWriteAtMs = now;
                try {
                    final HashMap<String, Object> value = new HashMap<>();
                    value.put("a", ServerValue.TIMESTAMP);
                    typingMeRef.setValue(value);
                    // Re-posting restarts the four-second clear, so the marker lasts while typing
                    // continues.
                    mainHandler.removeCallbacks(clearTypingRunnable);
                    // Clear the typing marker if no further input arrives.
                    mainHandler.postDelayed(clearTypingRunnable, 4_000);
                } catch (Throwable ignored) {
                }
            }
        });
        giftButton.setOnClickListener(new MyChatClickListener(this, 3));
        // Kept in a local so the scroll listener can read the first visible position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        messageRecyclerView.setLayoutManager(layoutManager);

        // Marks messaging blocked if any entry of the block list equals the peer id.
        for (String s : block_list) {
            if (user_id == null) break;
            if (user_id.equals(s)) {
                messagingBlocked = true;
                break;
            }
        }
        updateBlockedState();
        // The adapter shares the messages list; renderLocalMessages later swaps contents through
        // replaceMessages.
        adapter = new Firebase_Adapter(getApplicationContext(), messages, new MyChatListener(this, 2));
        messageRecyclerView.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            messageRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
        // (B) SEND BUTTON CLICK
        sendButton.setOnClickListener(new MyChatClickListener(this, 4));
        // The typing and receipt listeners attach only after Firebase sign-in succeeds and the
        // screen is still alive.
        KarmaFirebaseSession.ensureSignedIn(getApplicationContext(), signedIn -> {
            if (!signedIn || !isUiAlive()) return;
            attachEphemeralFirebaseListeners();
        });

        deletechat.setOnClickListener(new MyChatClickListener(this, 5));
        // onScrolled also fires after layout, so reaching within two rows of the top starts
        // paging; the guards in loadOlderMessages stop repeats.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (firstVisible <= 2) {
                    loadOlderMessages(layoutManager);
                }
            }
        });
        // Set before rendering so an empty thread can show the empty state right away.
        messagesLoaded = true;
        renderLocalMessages(true);
        loadInitialHistoryIfNeeded();
        // Fetches the balance for the signed-in user, not the peer.
        requestWallet(my_id);
    }

    /**
     * Opens the peer profile only when profile data exists, passing flag "1", the vip value and
     * the peer's name, picture and video setting.
     */
    void onProfileClicked(View v) {
        if (buddyPerson == null) return;
        Intent intent;
        intent = new Intent(MyChat.this, Buddy_Profiles.class);
        intent.putExtra("U_ID", user_id);
        intent.putExtra("flag", "1");
        intent.putExtra("vip", vip);
        intent.putExtra("buddy_name", buddyPerson.get_name());
        intent.putExtra("buddy_uri", buddyPerson.get_pic());
        intent.putExtra("video", buddyPerson.get_video_enabled());
        startActivity(intent);
    }

    /**
     * Chooses the menu from the peer's video setting: "1" inflates popupchat and "0" inflates
     * popupchat1; any other value, null included, shows no menu.
     */
    void onPopupMenuClicked(View v) {
        if (buddyPerson == null) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_something_went_wrong_refresh_the_page, Toast.LENGTH_LONG).show();
        } else {
            if ("1".equals(buddyPerson.get_video_enabled())) {
                PopupMenu popup = new PopupMenu(MyChat.this, v);
                popup.getMenuInflater().inflate(R.menu.popupchat, popup.getMenu());
                popup.setOnMenuItemClickListener(new MyChatListener(this, 6));
                popup.show();
                // Show menu
            } else if ("0".equals(buddyPerson.get_video_enabled())) {
                PopupMenu popup = new PopupMenu(MyChat.this, v);
                popup.getMenuInflater().inflate(R.menu.popupchat1, popup.getMenu());
                popup.setOnMenuItemClickListener(new MyChatListener(this, 7));
                popup.show();
                // Show menu
            }
        }
    }

    /**
     * Id 0 and unknown ids are left unhandled; the audio and video items start the matching call.
     */
    boolean menuItemSelected(MenuItem item) {
        if (item == null) return false;
        int id = item.getItemId();
        if (id == 0) {
            return false;
        } else if (id == R.id.audio) {
            makeAudioCall();
            return true;
        } else if (id == R.id.video) {
            makeVideoCall();
            return true;
        }
        return false;
    }

    /**
     * Handles only the audio item; everything else is left unhandled.
     */
    boolean audioMenuItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        } else if (item.getItemId() == R.id.audio) {
            makeAudioCall();
            return true;
        }
        return false;
    }

    /**
     * Opens the gift screen with the peer's id and name.
     */
    void onGiftClicked(View v) {
        Intent giftIntent = new Intent(MyChat.this, GiftActivity.class);
        giftIntent.putExtra("buddyid", user_id);
        giftIntent.putExtra("buddyname", buddy_name);
        startActivity(giftIntent);
    }

    /**
     * Ignores the tap when blocked or repairing, or when the normalized text is empty; text with
     * any digit, such as "call 5", is refused with a toast. The button stays disabled until
     * onSendResult runs, and the typing marker is cleared at once.
     */
    void onSendClicked(View v) {
        if (messagingBlocked || repairingChatCache) return;
        if (send_comment_user == null || send_comment_user.getText() == null) return;
        final String message = ChatTextValidator.normalize(send_comment_user.getText());
        if (message.isEmpty()) return;
        if (ChatTextValidator.containsDigit(message)) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_numbers_are_not_allowed_in_chat, Toast.LENGTH_SHORT).show();
            return;
        }
        if (chatLocalStore == null || my_id == null || user_id == null) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_required_data_is_missing, Toast.LENGTH_LONG).show();
            return;
        }
        sendButton.setEnabled(false);
        ChatClient.send(getApplicationContext(), user_id, chatuser1, user_profile_pic, message, new MyChatListener(this, 0));

        if (typingMeRef != null) {
            try {
                typingMeRef.setValue(null);
                mainHandler.removeCallbacks(clearTypingRunnable);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * On success the field is emptied, which leaves the button disabled; on failure the text stays
     * and the button is enabled again for another try.
     */
    void onSendResult(boolean ok, String _message) {
        if (ok) {
            typecount = 0;
            send_comment_user.setText("");
        } else {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_try_again, Toast.LENGTH_LONG).show();
        }
        updateSendButtonState();
    }

    /**
     * Runs until the local store reports this thread's history as initialized; it shares
     * isLoadingOlderMessages with paging so the two loads never overlap.
     */
    private void loadInitialHistoryIfNeeded() {
        if (repairingChatCache || isLoadingOlderMessages || chatLocalStore == null || !ChatPaths.isUsableUserId(my_id) || !ChatPaths.isUsableUserId(user_id) || threadId == null || chatLocalStore.historyInitialized(my_id, threadId)) return;
        isLoadingOlderMessages = true;
        ChatClient.loadHistory(getApplicationContext(), user_id, buddy_name, buddy_uri, false, new MyChatListener(this, 4));
    }

    /**
     * Redraws and scrolls to the newest message only on success, but always clears the loading
     * flag and refreshes the empty state.
     */
    void onHistoryLoaded(boolean success, String message) {
        isLoadingOlderMessages = false;
        if (success) renderLocalMessages(true);
        updateChatEmptyState();
    }

    /**
     * First reveals rows already in the store, then asks the network. With 120 stored and a limit
     * of 50, the limit becomes min(120, 100) = 100; the list grows from 50 to 100 and scrolling to
     * index 50 keeps the old top row in view. The next pass gives 120, and after that the network
     * is used.
     */
    private void loadOlderMessages(LinearLayoutManager layoutManager) {
        if (chatLocalStore == null || threadId == null || user_id == null || repairingChatCache || isLoadingOlderMessages || visibleMessageLimit >= MAX_VISIBLE_MESSAGES) return;
        final int loadedCount = chatLocalStore.messageCount(my_id, threadId);
        final int previousCount = adapter == null ? 0 : adapter.getItemCount();
        if (loadedCount > visibleMessageLimit) {
            /*
             * Older rows already exist in the local store. Reveal another bounded
             * slice synchronously instead of starting a network request.
             */
            visibleMessageLimit = Math.min(MAX_VISIBLE_MESSAGES, Math.min(loadedCount, visibleMessageLimit + MESSAGE_PAGE_SIZE));
            renderLocalMessages(false);
            int addedCount = Math.max(0, (adapter == null ? 0 : adapter.getItemCount()) - previousCount);
            if (addedCount > 0) layoutManager.scrollToPosition(addedCount);
            return;
        }
        // Stops paging once the store reports that the server has no older history.
        if (!chatLocalStore.historyHasMore(my_id, threadId)) return;
        isLoadingOlderMessages = true;
        ChatClient.loadHistory(getApplicationContext(), user_id, buddy_name, buddy_uri, true,
                new ChatOperationCallback(this, previousCount, layoutManager));
    }

    /**
     * On success the limit grows by one page whatever arrived, e.g. 120 becomes 170, and scrolling
     * to the added count keeps the reader's place.
     */
    void onOlderLoadResult(int previousCount, LinearLayoutManager layoutManager, boolean success, String message) {
        isLoadingOlderMessages = false;
        if (!success) return;
        visibleMessageLimit = Math.min(MAX_VISIBLE_MESSAGES,
                visibleMessageLimit + MESSAGE_PAGE_SIZE);
        renderLocalMessages(false);
        final int addedCount = Math.max(0, (adapter == null ? 0 : adapter.getItemCount()) - previousCount);
        if (addedCount > 0) layoutManager.scrollToPosition(addedCount);
    }

    /**
     * Replaces the whole list with the newest visibleMessageLimit rows from the store; it scrolls
     * to the last row only when asked and an adapter exists.
     */
    private void renderLocalMessages(boolean scrollToBottom) {
        if (chatLocalStore == null || my_id == null || threadId == null) return;
        final List<ChatMessage> rows = chatLocalStore.recentMessages(my_id, threadId,
                visibleMessageLimit);
        messages.clear();
        messages.addAll(rows);
        if (adapter != null) {
            adapter.replaceMessages(messages);
            if (scrollToBottom && !messages.isEmpty() && messageRecyclerView != null) {
                messageRecyclerView.scrollToPosition(messages.size() - 1);
            }
        }
        updateChatEmptyState();
    }

    /**
     * Always clears notifications, but sends a read mark only when messages are shown and the
     * latest remote id has moved past the last one requested: with latest 57 and last 57 nothing
     * is sent.
     */
    private void markThreadReadAndClearNotifications() {
        SendNotification.clearThread(getApplicationContext(), user_id);
        if (repairingChatCache || chatLocalStore == null || messages.isEmpty() || user_id == null) return;
        final long latest = chatLocalStore.latestRemoteMessageId(my_id, threadId);
        if (latest <= lastReadRequestMessageId) return;
        lastReadRequestMessageId = latest;
        ChatClient.markRead(getApplicationContext(), user_id, new MyChatListener(this, 3));
    }

    /**
     * Resetting to 0 lets the next markThreadReadAndClearNotifications call send the same id
     * again.
     */
    void onMarkReadResult(boolean success, String message) {
        if (!success) lastReadRequestMessageId = 0L;
    }

    /**
     * Not offered during a cache repair or while the screen is closing.
     */
    void showChatOptions(View anchor) {
        if (repairingChatCache || isFinishing() || isDestroyed()) return;
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenuInflater().inflate(R.menu.mychat_options, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyChatListener(this, 5));
        popup.show();
    }

    /**
     * Only the delete item is handled, and it asks for confirmation before doing anything.
     */
    boolean chatOptionsItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.action_delete_chat) {
            showDeleteChatConfirmation();
            return true;
        }
        return false;
    }

    /**
     * The cancel button has no listener, so it only dismisses the dialog.
     */
    private void showDeleteChatConfirmation() {
        if (isFinishing() || isDestroyed()) return;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.karma_chat_delete_title);
        builder.setMessage(R.string.karma_chat_delete_message);
        builder.setPositiveButton(R.string.karma_chat_delete, new DialogOptionListener(this, 11))
                .setNegativeButton(R.string.karma_chat_cancel, null)
                .show();
    }

    /**
     * Static bridge used by the dialog button listener to reach the instance method.
     */
    static void onDeleteChatConfirmed(MyChat chat, DialogInterface _dialog, int _which) {
        chat.deleteCurrentChat();
    }

    /**
     * Deletes through ChatClient; the screen is cleared only once the result reports success.
     */
    private void deleteCurrentChat() {
        if (repairingChatCache || my_id == null || user_id == null) return;
        ChatClient.deleteThread(getApplicationContext(), user_id, new MyChatListener(this, 1));
    }

    /**
     * Clears the list on screen directly instead of re-reading the store, and drops the thread's
     * notifications.
     */
    void onDeleteChatResult(boolean success, String message) {
        if (!success) {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_try_again, Toast.LENGTH_LONG).show();
            return;
        }
        messages.clear();
        SendNotification.clearThread(getApplicationContext(), user_id);
        if (adapter != null) adapter.replaceMessages(messages);
        updateChatEmptyState();
    }

    /**
     * Resends a failed message using the current display name; the result only raises a toast on
     * failure.
     */
    void retryFailedMessage(ChatMessage message) {
        if (messagingBlocked || repairingChatCache || user_id == null || message == null) return;
        ChatClient.retry(getApplicationContext(), user_id, buddyDisplayName(), buddy_uri, message, new MyChatListener(this, 2));
    }

    void onRetryResult(boolean success, String turnMessage) {
        if (!success && isUiAlive()) SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts events whose generation is equal to or newer than the last one. While repairing it
     * resets paging, empties the list and disables input; when repair ends it reopens the thread
     * and reloads from the store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatCacheRecovery(Events.ChatCacheRecoveryEvent event) {
        if (event == null || event.getGeneration() < chatCacheRecoveryGeneration || !isUiAlive()) return;
        chatCacheRecoveryGeneration = event.getGeneration();
        repairingChatCache = event.isRepairing();
        // The store instance is fetched again because a repair may have replaced it.
        chatLocalStore = ChatLocalStore.get(getApplicationContext());
        if (repairingChatCache) {
            isLoadingOlderMessages = false;
            visibleMessageLimit = MESSAGE_PAGE_SIZE;
            messages.clear();
            if (adapter != null) adapter.replaceMessages(messages);
            updateBlockedState();
            updateChatEmptyState();
            return;
        }
        chatLocalStore.ensureThread(my_id, user_id, buddy_name, buddy_uri);
        messagesLoaded = true;
        updateBlockedState();
        renderLocalMessages(true);
        loadInitialHistoryIfNeeded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatDataChanged(Events.ChatDataChangedEvent event) {
        // Ignores events for another account; an event with an empty thread id applies to every
        // thread.
        if (event == null || !Objects.equals(my_id, event.getOwnerId())) return;
        if (!event.getThreadId().isEmpty() && !Objects.equals(threadId, event.getThreadId())) return;
        // Don't replace the list while an older page is loading.
        if (!isLoadingOlderMessages) renderLocalMessages(true);
        // Read marks go out only while the thread is visible, between onResume and onPause.
        if (ChatVisibilityTracker.isThreadVisible(threadId)) markThreadReadAndClearNotifications();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatReceiptChanged(Events.ChatReceiptChangedEvent event) {
        // Redraws without scrolling so receipt ticks update in place.
        if (event != null && Objects.equals(threadId, event.getThreadId())) renderLocalMessages(false);
    }

    /**
     * Blocked hides the composer and shows the banner; repairing hides both, leaving the repair
     * text in the empty state. Blocked also hides the typing indicator.
     */
    private void updateBlockedState() {
        if (composerView == null || blockedState == null) return;
        composerView.setVisibility(messagingBlocked || repairingChatCache ? View.GONE : View.VISIBLE);
        blockedState.setVisibility(messagingBlocked && !repairingChatCache ? View.VISIBLE : View.GONE);
        if (send_comment_user != null) send_comment_user.setEnabled(!messagingBlocked && !repairingChatCache);
        if (messagingBlocked && istyping != null) istyping.setVisibility(View.INVISIBLE);
        if (deletechat != null) deletechat.setEnabled(!repairingChatCache);
        updateSendButtonState();
    }

    /**
     * Enabled only with non-empty normalized text and neither blocked nor repairing; when disabled
     * it is dimmed to 38% opacity.
     */
    private void updateSendButtonState() {
        if (sendButton == null) return;
        boolean hasMessage = send_comment_user != null && !ChatTextValidator.normalize(send_comment_user.getText()).isEmpty();
        boolean canSend = !messagingBlocked && !repairingChatCache && hasMessage;
        sendButton.setEnabled(canSend);
        sendButton.setAlpha(canSend ? 1f : .38f);
    }

    /**
     * The repair message takes priority; otherwise the named empty text shows only once messages
     * are loaded and the list is empty.
     */
    private void updateChatEmptyState() {
        if (emptyState == null) return;
        if (repairingChatCache) {
            emptyState.setText(R.string.karma_chat_cache_repairing);
            emptyState.setVisibility(View.VISIBLE);
            return;
        }
        emptyState.setText(getString(R.string.karma_chat_empty,
                KarmaNameTransliterator.forDisplay(this, buddyDisplayName())));
        emptyState.setVisibility(messagesLoaded && messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the snapshot's value as a long when it is numeric, else the fallback.
     */
    private long snapshotLongOrFallback(DataSnapshot snapshot, long fallback) {
        // A value stored as a string, such as "5", is not a Number, so the fallback is returned.
        final Object value = snapshot.getValue();
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }

    // ***************************************
    // * Get Profile Data
    // ***************************************
    public void buddyProfile(final Buddy_Profiles.OnProfileLoaded onProfileLoaded) {
        HashMap<String, String> map1 = new HashMap<>();
        map1.put("token", token);
        map1.put("buddy_id", user_id);
        JSONObject params = new JSONObject(map1);

        MyChatProfileCallback callback = new MyChatProfileCallback(this, onProfileLoaded);
        JsonObjectRequest request = new JsonObjectRequest(
                1,
                "https://api.service.example/profile/buddy1/",
                params,
                callback,
                callback
        );
        request.setTag("CHAT");
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Builds a Person from the reply, using a default for each missing field and turning booleans
     * into "1" or "0"; any exception goes to onError instead.
     */
    void onBuddyProfileLoaded(Buddy_Profiles.OnProfileLoaded onProfileLoaded, JSONObject result) {
        if (isFinishing() || isDestroyed()) return;
        try {
            Person temp_flist = new Person();
            // A missing or unparsable user_id becomes 0 through the fallback argument.
            temp_flist.set_id(ParseUtils.toInt(result.optString("user_id", user_id), 0));
            temp_flist.set_name(result.optString("profile_name", "Anonymous"));
            temp_flist.set_pic(result.optString("profile_image_url", ""));
            temp_flist.set_gender(result.optString("gender", ""));
            temp_flist.set_gender_verified(result.optBoolean("gender_verified", false));
            temp_flist.set_creator(result.optBoolean("is_creator", false));
            temp_flist.set_status(result.optString("status", "Love is life"));
            temp_flist.set_rating(result.optString("rating", "0"));
            temp_flist.set_callrate(result.optString("call_rate", "3.50"));
            temp_flist.set_city(result.optString("city", ""));
            temp_flist.set_availability(result.optBoolean("is_available", true) ? "1" : "0");
            temp_flist.set_vip(result.optString("vip", "0"));
            temp_flist.set_country(result.optString("country", "India"));
            temp_flist.set_video_enabled(result.optBoolean("video_enabled", false) ? "1" : "0");
            temp_flist.set_face_swap_enabled(result.optBoolean("face_swap_enabled", false) ? "1" : "0");
            // Kept only in this field, not in the database. The call methods fall
            // back to it.
            buddyPerson = temp_flist;
            if (onProfileLoaded != null) {
                onProfileLoaded.onSuccess(temp_flist);
            }
        } catch (Exception e) {
            if (onProfileLoaded != null) {
                onProfileLoaded.onError(e.getMessage());
            }
        }
    }

    /**
     * Drops the error when the screen is closing; otherwise passes the error's text to onError.
     */
    void onBuddyProfileFailed(Buddy_Profiles.OnProfileLoaded onProfileLoaded, VolleyError error) {
        if (isFinishing() || isDestroyed()) return;
        if (onProfileLoaded != null) {
            onProfileLoaded.onError(error.toString());
        }
    }


    // ***************************************
    // * Parse wallet balance
    // ***************************************
    public void parseWallet() {
        walletInFloat = ParseUtils.toFloat(wallet, 0f);
    }

    // ***************************************
    // * Get Values
    // ***************************************
    public void requestWallet(String user_id) {
        if (executorService == null || executorService.isShutdown()) return;
        executorService.submit(new DispatchRunnable2(28, this, user_id));
    }

    /**
     * The blocking fetch runs on whichever thread calls this; success and failure both reach the
     * main thread through mainHandler posts.
     */
    void onValuesFetched(String user_id) {
        try {
            items = new UDPCallLanding(user_id).call();
            mainHandler.post(new MyChatTask(this, MyChatTask.KIND_APPLY_ITEMS));
        } catch (Exception e) {
            mainHandler.post(new MyChatTask(this, MyChatTask.KIND_ON_VALUES_FAILED));
        }
    }

    /**
     * A reply longer than 20 characters is not treated as a balance: it opens home with a toast.
     * Otherwise the first comma field is the balance, so "35.0,x" gives 35.0; "," splits to an
     * empty array and shows the failure toast.
     */
    void applyItems() {
        if (!isUiAlive()) return;
        if (items != null) {
            if (items.length() > 20) {
                MyApplication.openHome(MyChat.this);
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_slow_network, Toast.LENGTH_LONG).show();
                return;
            }
            String[] topicarray = items.split(",");
            if (topicarray.length > 0) {
                wallet = topicarray[0];
                parseWallet();
            } else {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_failed_update_points, Toast.LENGTH_SHORT).show();
            }
        } else {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_failed_update_points, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the failure toast only if the screen is still alive.
     */
    void onValuesFailed() {
        if (!isUiAlive()) return;
        SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_exception_occurred, Toast.LENGTH_SHORT).show();
    }

    // ***************************************
    // * AUDIO CALL
    // ***************************************
    public void makeAudioCall() {
        vcallmsg = "";
        if (!MyApplication.hasValidRunningCall()) {
            DatabaseHandler dbh = DatabaseHandler.getInstance(getApplicationContext());
            if (buddyUserInt < 0) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            // The peer is read from the local database first, then from the buddyPerson field
            // when the profile was fetched over the network.
            Person temp_fr = null;
            try {
                temp_fr = dbh.getPerson(buddyUserInt);
            } catch (Exception ignored) {
            }
            // This local shadows the field, so the checks below use the database row when one
            // exists.
            Person buddyPerson = temp_fr != null ? temp_fr : this.buddyPerson;
            if (buddyPerson != null) {
                // Audio needs a balance above 2. walletInFloat stays 0 until requestWallet has posted
                // a reply, so before then this check fails for every other peer id.
                if (Objects.equals(buddy_id, "17095") || Objects.equals(buddy_id, "132752") || walletInFloat > 2) {
                    // Availability "0" counts as busy and shows a toast with the peer's name
                    // instead of calling.
                    if ("0".equals(buddyPerson.get_availability())) {
                        SafeToast.makeText(getApplicationContext(), getString(R.string.karma_legacy_user_busy_named, KarmaNameTransliterator.forDisplay(this, buddyPerson.get_name())), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!newValue.isEmpty()) {
                            if (!PermissionManager.hasAudioCallPermissions(this)) {
                                PermissionManager.requestAudioCallPermissions(this);
                                return;
                            }
                            try {
                                Intent intent = new Intent(getApplicationContext(), CallActivityDeep.class);
                                // The intent is started from the application context, which
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("peerid", buddy_id);
                                intent.putExtra("uac", "1");
                                intent.putExtra("video", "0");
                                startActivity(intent);
                            } catch (Exception ignored) {
                            }

                        }
                    }
                } else {
                    show_popop();
                }
            } else {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_user_is_offline_right_now, Toast.LENGTH_SHORT).show();
            }
        } else {
            SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_you_are_already_busy_on_another_call, Toast.LENGTH_LONG).show();
        }
    }

    // ***************************************
    // * VIDEO CALL
    // ***************************************
    public void makeVideoCall() {
        vcallmsg = " Video";
        if (!MyApplication.hasValidRunningCall()) {
            final DatabaseHandler dbh = DatabaseHandler.getInstance(getApplicationContext());
            if (buddyUserInt < 0) {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_user_temporarily_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }
            Person temp_fr = null;
            try {
                temp_fr = dbh.getPerson(buddyUserInt);
            } catch (Exception ignored) {
            }
            Person buddyPerson = temp_fr != null ? temp_fr : this.buddyPerson;
            if (buddyPerson != null) {
                if (Objects.equals(buddy_id, "17095") || Objects.equals(buddy_id, "132752") || walletInFloat > 18) {
                    if ("0".equals(buddyPerson.get_availability())) {
                        SafeToast.makeText(getApplicationContext(), getString(R.string.karma_legacy_user_busy_named, KarmaNameTransliterator.forDisplay(this, buddyPerson.get_name())), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!newValue.isEmpty()) {
                            if (!PermissionManager.hasVideoCallPermissions(this)) {
                                PermissionManager.requestVideoCallPermissions(this);
                                return;
                            }
                            try {
                                Intent intent = new Intent(getApplicationContext(), CallActivityDeep.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("peerid", buddy_id);
                                intent.putExtra("uac", "1");
                                intent.putExtra("video", "1");
                                startActivity(intent);
                            } catch (Exception ignored) {
                            }

                        }
                    }
                } else {
                    show_popop();
                }
            } else {
                SafeToast.makeText(getApplicationContext(), R.string.karma_legacy_user_is_offline_right_now, Toast.LENGTH_SHORT).show();
            }
        } else {
            SafeToast.makeText(this, R.string.karma_legacy_you_are_already_busy_on_another_call, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A blank vcallmsg selects the audio balance message; " Video" selects the video one.
     */
    public void show_popop() {
        int message = vcallmsg == null || vcallmsg.trim().isEmpty()
                ? R.string.karma_legacy_insufficient_audio_call_balance
                : R.string.karma_legacy_insufficient_video_call_balance;
        InsufficientBalanceDialog.show(this, message);
    }

}
