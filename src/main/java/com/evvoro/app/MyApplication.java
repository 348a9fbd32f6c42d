/*
 * Application-wide hub for a calling app: it starts the app's services at launch, tracks which
 * activity is in front, and routes incoming-call and billing events. onCreate runs once per
 * process and sets up locale, Firebase, preferences, watchdogs, network monitoring and the
 * incoming-call notifier, in that order. EventBus delivers invite and billing messages to
 * onInviteEvent and onBillingEvent, which answer through SignallingClient and store history
 * through DatabaseHandler. Static helpers let other classes open the home or recharge screens,
 * check or clear the running-call state, and start or stop the single UDP keep-alive manager held
 * in kaum. The static context stays null until onCreate assigns it, so helpers called before that
 * point fall back to their null-context behaviour.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;

import com.android.volley.RequestQueue;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Returns null until onCreate has stored the application context, so callers that run earlier
     * must cope with a null result.
     */
    public static Context getAppContext() { return context; }


    public static final String SERVER_IP = "call.voiceapp.example";

    /**
     * Handler bound to the main looper, used by runOnMain to move work off background threads.
     */
    private static final android.os.Handler MAIN =
            new android.os.Handler(android.os.Looper.getMainLooper());

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    @SuppressLint("StaticFieldLeak")
    public static IncomingCallNotifier notifier;

    /**
     * Weak reference, so a destroyed activity can still be garbage collected; it is replaced on
     * each resume and cleared on pause only if the pausing activity is the one stored.
     */
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    /**
     * Runs the task at once when already on the main thread, and otherwise posts it to the main
     * queue to run later; the caller must not rely on it having finished when this returns.
     */
    public static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /**
     * Restarts signalling by closing the current client and then connecting again with the given
     * source tag; nothing happens while the user is logged out, and any exception is swallowed.
     */
    public static void teardownEverything(String from) {
        if (isUserLoggedOut()) {
            return;
        }
        try {
            SignallingClient c = SignallingClient.getInstance();
            if (c != null) c.close();
            // The instance is fetched again after close, so connect runs on whatever getInstance
            // returns at that point.
            SignallingClient c1 = SignallingClient.getInstance();
            if (c1 != null) c1.connect(from);
        } catch (Exception ignored) {
        }
    }


    public static final java.util.concurrent.atomic.AtomicBoolean teardownInProgress =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; a lambda
     * passed inline could be collected and stop firing. Only changes to USER_ID or logout restart
     * or stop the chat notifier.
     */
    private final android.content.SharedPreferences.OnSharedPreferenceChangeListener
            chatSessionPreferenceListener = (sharedPreferences, key) -> {
        if ("USER_ID".equals(key) || "logout".equals(key)) {
            syncChatRealtimeNotifier();
        }
    };

    private com.evvoro.app.PlayLanguagePackManager languagePackManager;
    /**
     * Guards retryPendingLanguagePack so at most one language-pack request is in flight; it is
     * cleared when the download turns out not to be pending, on success, and on failure.
     */
    private final AtomicBoolean languagePackRetryInFlight = new AtomicBoolean(false);

    private void configureAppCheck() {
        FirebaseAppCheck.getInstance().installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance());
    }

    /**
     * Retries a language-pack download only when one is marked pending, a language tag is
     * selected, and the catalog reports that pack as ready; compareAndSet lets just one caller
     * through until the flag is cleared again.
     */
    private void retryPendingLanguagePack() {
        if (!KarmaLocaleManager.isDownloadPending(this)) return;
        String tag = KarmaLocaleManager.selectedTag(this);
        if (tag.isEmpty() || !KarmaLanguageCatalog.isPackReady(tag)) return;
        if (!languagePackRetryInFlight.compareAndSet(false, true)) return;
        runOnMain(new DispatchRunnable2(27, this, tag));
    }

    /**
     * Checks the pending flag again, since it may have been cleared between scheduling and
     * running, and releases the in-flight flag if there is nothing to do.
     */
    void runLanguagePackRetry(String tag) {
        if (!KarmaLocaleManager.isDownloadPending(this)) {
            languagePackRetryInFlight.set(false);
            return;
        }
        // The pack manager is created lazily and reused for later retries.
        if (languagePackManager == null) languagePackManager = new com.evvoro.app.PlayLanguagePackManager(this);
        languagePackManager.request(tag, new com.evvoro.app.PlayLanguagePackManager.Callback() {
            @Override
            public void onReady() {
                // The pending flag is cleared before the locale is applied, so a later network
                // callback will not request the same pack again.
                KarmaLocaleManager.setDownloadPending(MyApplication.this, false);
                languagePackRetryInFlight.set(false);
                KarmaLocaleManager.applyLocale(MyApplication.this, tag);
            }

            @Override
            public void onFailure(String message) {
                languagePackRetryInFlight.set(false);
            }

            @Override
            public void onProgress(int done, int total) {
            }
        });
    }

    public static Class<?> homeActivityClass() {
        return CallDirectoryActivity.class;
    }

    /**
     * Picks Shortcut when external recharge is allowed and GPBilling otherwise; with a null
     * context it falls back to the application context.
     */
    public static Intent createRechargeIntent(Context context) {
        Context launchContext = context != null ? context : getAppContext();
        Class<?> billingTarget = PaymentMode.isExternalRechargeAllowed(launchContext)
                ? Shortcut.class
                : GPBilling.class;
        Intent intent = new Intent(launchContext, billingTarget);
        // Starting an activity from a non-Activity context requires a new task, so the flag is
        // added only in that case.
        if (!(launchContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Returns the last resumed activity only while it is alive and holds window focus; a finishing
     * or destroyed activity, or one behind a dialog or another window, gives null.
     */
    public static Activity getFocusedActivity()
    {
        Activity activity = resumedActivity.get();

        if (activity == null) return null;

        if (activity.isFinishing()) return null;

        if (activity.isDestroyed()) return null;

        if (!activity.hasWindowFocus()) return null;

        return activity;
    }

    /**
     * Resets the call flags when IS_CALL_RUNNING is set but the stored call id fails
     * validateCallid or has no live owner, then stops the call service and forces the ringer off;
     * a running call that is still valid is left alone.
     */
    public static void clearStaleRunningCallState(String reason) {
        try {
            if (!CallActivityDeep.IS_CALL_RUNNING.get()) return;
            String cid = CallActivityDeep.callid.get();
            if (!validateCallid(cid) || !CallActivityDeep.hasLiveCallOwner(cid)) {
                CallActivityDeep.IS_CALL_RUNNING.set(false);
                CallActivityDeep.callid.set(null);
                try {
                    // Stopping the service is wrapped on its own so that a failure there still
                    // lets the ringer be stopped.
                    ServiceStarter.stop();
                } catch (Throwable ignored) {
                }
                CallRinger.stopRingingForced();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * True only when the running flag is set, the call id has the digit-dash form, and the call
     * still has a live owner; any exception counts as no call.
     */
    public static boolean hasValidRunningCall() {
        try {
            String cid = CallActivityDeep.callid.get();
            return CallActivityDeep.IS_CALL_RUNNING.get()
                    && validateCallid(cid)
                    && CallActivityDeep.hasLiveCallOwner(cid);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns true whenever a valid call is running, even if starting the call screen then throws,
     * so callers skip opening home and the active call is not wiped by a task clear.
     */
    private static boolean openActiveCallInsteadOfClearingTask(Context context, String source) {
        clearStaleRunningCallState(source);
        if (context == null || !hasValidRunningCall()) return false;
        try {
            String cid = CallActivityDeep.callid.get();
            // CLEAR_TOP with SINGLE_TOP brings an existing call screen forward instead of stacking
            // a second one, and the resume action tells it to continue rather than start a call.
            Intent i = new Intent(context, CallActivityDeep.class)
                    .setAction("com.evvoro.app.ACTION_RESUME_CALL")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(context instanceof Activity)) i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (validateCallid(cid)) {
                i.setData(android.net.Uri.parse("karma://ongoing/" + cid));
            }
            context.startActivity(i);
        } catch (Throwable ignored) {
        }
        return true;
    }

    /**
     * Opens the home screen as a fresh task from the application context unless a valid call is
     * running, in which case the call screen is shown instead.
     */
    public static void openHome() {
        try {
            Context ctx = getAppContext();
            if (openActiveCallInsteadOfClearingTask(ctx, "openHome_app")) return;
            Intent i = new Intent(ctx, homeActivityClass());
            // CLEAR_TASK removes the whole back stack, which is why a live call is checked first.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(i);
        } catch (Exception ex) {
        }
    }


    public static void openHome(Activity activity) {
        try {
            if (openActiveCallInsteadOfClearingTask(activity, "openHome_activity")) return;
            Intent i = new Intent(activity, homeActivityClass());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the application context when none is given; createRechargeIntent then adds NEW_TASK
     * because that context is not an Activity.
     */
    public static void openRecharge(Context context) {
        try {
            if (context == null) {
                context = getAppContext();
            }
            context.startActivity(createRechargeIntent(context));
        } catch (Exception ignored) {
        }
    }

    /**
     * Logged out means the logout preference equals 1; the default of a single space, a missing
     * context, or any error all count as logged in.
     */
    public static boolean isUserLoggedOut() {
        try {
            Context ctx = getAppContext();
            if (ctx == null) return false;
            SharedPreferences p = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
            return "1".equals(p.getString("logout", " "));
        } catch (Throwable ignored) {
            return false;
        }
    }

    DatabaseHandler databaseHandler;
    private SharedPreferences chatPreferences;
    /**
     * Number of started but not yet stopped activities; the transitions between zero and one mark
     * the app entering and leaving the foreground.
     */
    private int startedActivityCount;
    /**
     * Reset to 0 on every process start in onCreate.
     */
    public static  String onoff="0";

    /**
     * Replaced in onCreate by the installed versionName, or by 0 when that name is null.
     */
    public static String  appversion="1.0";

    /**
     * Opens the database lazily and leaves the handler null if opening fails, so callers must
     * check it after calling this.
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
     * Matches the chat realtime connection to login state: stopped while logged out, started
     * otherwise; called at startup and whenever USER_ID or logout changes.
     */
    private void syncChatRealtimeNotifier() {
        try {
            if (isUserLoggedOut()) {
                ChatRealtimeNotifier.stop();
            } else {
                ChatRealtimeNotifier.start(this);
            }
        } catch (Throwable ignored) {
        }
    }


    public ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The reconnector and udpLite are created in onCreate before the network callback is
     * registered, so the callback normally sees them non-null.
     */
    SmartNetworkReconnector reconnector;
    public ConnectivityManager cm;
    public static SmartUdpRebuilderLite udpLite;

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        com.evvoro.app.PlayLanguagePackManager.installSplitCompat(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Environment and locale are prepared first so later startup work runs with the right
        // environment and language.
        com.evvoro.app.KarmaFcmRegistration.prepareEnvironment(this,
                com.evvoro.app.KarmaEnvironmentState.ensureCurrent(this));
        // Apply the saved application language.
        KarmaLocaleManager.applySavedLocale(this);
        retryPendingLanguagePack();
        com.evvoro.app.CrashHandler.install(this);
        // Lifecycle callbacks are registered before the static context is set further down;
        // callbacks only fire for activities, which are created after onCreate returns.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                // onActivityPreCreated is delivered only on Android 10 and later; the same call in
                // onActivityCreated covers older versions, and on newer ones it simply runs twice.
                applyEdgeToEdge(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                applyEdgeToEdge(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only the first start, as the count goes from 0 to 1, marks chat as foreground;
                // e.g. A started gives 1, then B started gives 2 with no second call.
                startedActivityCount++;
                if (startedActivityCount == 1) ChatRealtimeNotifier.setForeground(MyApplication.this, true);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = new WeakReference<>(activity);
                com.evvoro.app.KarmaSystemBars.applyBrandedDefault(activity);
                // Foreground activity ping; reset call-audio mode when idle.
                com.evvoro.app.ActivityHeartbeat.sendIfDue(MyApplication.this);
                CallRinger.resetAudioModeIfIdle(MyApplication.this);
                if (com.evvoro.app.KarmaEnvironment.isGooglePlayBillingEnabled()) {
                    com.evvoro.app.GooglePlayBillingRecovery.recoverIfDue(MyApplication.this, "activity_resumed");
                }
                com.evvoro.app.FriendSyncManager.syncIfDue(MyApplication.this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumedActivity.get() == activity) {
                    resumedActivity = new WeakReference<>(null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero so an unmatched stop cannot push the count negative and break
                // the next foreground check.
                startedActivityCount = Math.max(0, startedActivityCount - 1);
                if (startedActivityCount == 0) ChatRealtimeNotifier.setForeground(MyApplication.this, false);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // The check avoids a double registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Resolve the installed app version.
        String ver = getPackageName();
        try {
            String vname = getPackageManager()
                    .getPackageInfo(ver, 0).versionName;

            // A null versionName becomes 0; if lookup throws, appversion keeps its earlier value.
            ver = (vname == null) ? "0" : vname;
            MyApplication.appversion=ver;
        } catch (Throwable ignored) { }

        // Fall back when the version string is empty.
        if (MyApplication.appversion == null || MyApplication.appversion.trim().isEmpty()) {
            MyApplication.appversion = "1.0";
        }

        context = getApplicationContext();

        chatPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor   editor = chatPreferences.edit();
        // NEW is set to 1 on every process start.
        editor.putString("NEW","1");
        editor.apply();
        if (KarmaEnvironment.isGooglePlayBillingEnabled()) {
            com.evvoro.app.GooglePlayBillingRecovery.recoverIfDue(this, "app_start");
        }
        com.evvoro.app.FriendSyncManager.syncIfDue(this);
        reconnector = new SmartNetworkReconnector();

        udpLite = new SmartUdpRebuilderLite();

        cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        registerNetworkCallback();

        // Prune Firebase auth prefs before initializing Firebase.
        FirebaseAuthFix.pruneAuthPrefs(this);

        try {
            // A null result means no Firebase configuration; the thrown exception is swallowed by
            // the catch below, skipping App Check and the token reset.
            if (FirebaseApp.initializeApp(this) == null) {
                throw new IllegalStateException("Firebase configuration is unavailable");
            }
            configureAppCheck();

            // Signing out before resetting the token means the reset does not run under the
            // previous session.
            if (KarmaFcmRegistration.requiresTokenReset(this)) {
                FirebaseAuth.getInstance().signOut();
                KarmaFcmRegistration.resetTokenIfRequired(this);
            }
        } catch (Throwable ignored) { }

        // The listener is registered before the initial sync, so a login or logout change after
        // this point is also applied.
        chatPreferences.registerOnSharedPreferenceChangeListener(chatSessionPreferenceListener);
        syncChatRealtimeNotifier();

        ensureDb();

        onoff="0";


        com.evvoro.app.PingWatchdog.start();

        com.evvoro.app.PongWatchdog.start();

        android.os.Handler handler = new android.os.Handler(getMainLooper());

        // The crash upload waits 10000 ms, 10 seconds, after startup so it does not compete with
        // launch work.
        handler.postDelayed(uploadTask, 10000);

        ensureIncomingNotifier();

        com.evvoro.app.DndHelper.startServerSyncLoop();
    }

    /**
     * Creates the shared incoming-call notifier once; if construction fails it stays null and
     * onInviteEvent tries again when a call arrives.
     */
    private void ensureIncomingNotifier() {
        if (notifier != null) return;
        try {
            notifier = new IncomingCallNotifier();
        } catch (Throwable ignored) {
            notifier = null;
        }
    }

    // Uploads a crash report left over from a previous run.
    final Runnable uploadTask = new DispatchRunnable(this, 19);

    /**
     * Errors from the upload are swallowed so a failed report cannot crash the app on startup.
     */
    static void uploadPendingCrash(MyApplication app) {
        try {
            CrashReporter.uploadPendingCrash(app);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only ComponentActivity subclasses get edge-to-edge; other activities are left untouched.
     * Navigation-bar contrast is disabled on Android 10 and later, where the platform would
     * otherwise tint the bar.
     */
    private static void applyEdgeToEdge(Activity activity) {
        if (!(activity instanceof ComponentActivity)) return;
        EdgeToEdge.enable((ComponentActivity) activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PlatformCompat.disableNavigationBarContrast(activity.getWindow());
        }

        com.evvoro.app.KarmaSystemBars.applyBrandedDefault(activity);
    }

    /**
     * Returns the queue shared through MySingleton, built on the application context; synchronized
     * so concurrent first calls do not race.
     */
    public static synchronized RequestQueue requestQueue() {
        return MySingleton.getInstance(getAppContext()).getRequestQueue();
    }


    /**
     * Listens to every network with internet capability. Each callback first checks login state:
     * while logged out it only pauses the UDP rebuilder and returns, so no reconnect or allocation
     * traffic is sent.
     */
    public void registerNetworkCallback() {

        NetworkRequest req = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) // any internet network
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {

                // The logout check comes first so no reconnect or socket rebuild starts for a
                // signed-out user.
                if (isUserLoggedOut()) {
                    if (udpLite != null) udpLite.pause();
                    return;
                }


                if (reconnector != null) {
                    reconnector.checkAndReconnectIfNeeded();
                }

                if (udpLite != null) {
                    // Debounced, so a burst of available, capabilities and link callbacks for one
                    // switch leads to one rebuild.
                    udpLite.rebuildDebounced();

                }
                com.evvoro.app.FriendSyncManager.syncIfDue(MyApplication.this);
                retryPendingLanguagePack();
                refreshKeepAliveNetwork();
                // Passes the new network so allocation is requested only if it has actually become
                // the active default.
                requestLiveCallAllocationForActiveNetwork("network_available", network);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                if (isUserLoggedOut()) {
                    if (udpLite != null) udpLite.pause();
                    return;
                }

                if (reconnector != null) {
                    reconnector.checkAndReconnectIfNeeded();
                }

                if (udpLite != null) {
                    udpLite.rebuildDebounced();
                }
                refreshKeepAliveNetwork();
            }

            @Override
            public void onLinkPropertiesChanged(Network network, LinkProperties lp) {
                if (isUserLoggedOut()) {
                    if (udpLite != null) udpLite.pause();
                    return;
                }

                if (udpLite != null) {
                    udpLite.rebuildDebounced();
                }
                refreshKeepAliveNetwork();

                if (reconnector != null) {
                    reconnector.checkAndReconnectIfNeeded();
                }
            }

            @Override
            public void onLost(Network network) {
                if (isUserLoggedOut()) {
                    if (udpLite != null) udpLite.pause();
                    return;
                }


                if (udpLite != null) {
                    // The lost network is handed over so udpLite can act on that particular
                    // network.
                    udpLite.onNetworkLost(network);
                }
                refreshKeepAliveNetwork();
                // Allocation is requested only when traffic has moved to another active network;
                // with nothing active yet, onAvailable handles it later.
                requestLiveCallAllocationAfterNetworkLost(network);
            }
        };

        if (cm != null)
            cm.registerNetworkCallback(req, networkCallback);
    }

    // Rebinds the keep-alive UDP socket to the currently active network;
    // does nothing while keep-alives are not running.
    private static void refreshKeepAliveNetwork() {
        // Reads the static field once into a local so a concurrent stopkeepAlive setting it to
        // null cannot cause a null dereference between the check and the call.
        KeepAliveManagerUDP k = kaum;
        if (k != null && !k.isStopped()) {
            k.rebuildSocketForActiveNetworkIfNeeded();
        }
    }

    /**
     * Skips callbacks for networks that are not the system default; e.g. a Wi-Fi that comes up
     * while mobile data is still active does not trigger a reallocation.
     */
    private void requestLiveCallAllocationForActiveNetwork(String reason, Network expectedActiveNetwork) {
        Network active = (cm != null) ? cm.getActiveNetwork() : null;
        if (active == null || !active.equals(expectedActiveNetwork)) return;
        CallActivityDeep.requestLiveCallAllocationForNetworkChange(reason);
    }

    private void requestLiveCallAllocationAfterNetworkLost(Network lostNetwork) {
        Network active = (cm != null) ? cm.getActiveNetwork() : null;
        if (active == null || active.equals(lostNetwork)) return;
        CallActivityDeep.requestLiveCallAllocationForNetworkChange("network_lost_active_changed");
    }

    /**
     * Reads the stored rate for the numeric person id; a non-numeric id, missing database or any
     * lookup error yields the default 3.5.
     */
    public String getCallRate(String fromPersonId) {
        try {
            return databaseHandler.getPerson(Integer.parseInt(fromPersonId)).get_callrate();
        } catch (Exception ignored) {
            return "3.5";
        }
    }

    /**
     * Turns a billing message into a call-history row. from, callid and uac are required and uac
     * must be 0 or 1, otherwise the event is dropped; video outside 0 and 1 becomes 0 and an empty
     * duration becomes 0.
     */
    private void persistBillingEvent(Events.BillingEvent event) {

        SharedPreferences chatPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // callRate is the CALL_RATE preference, defaulting to "3.5". The
        // receiver's earning uses this local rate, while the initiator's debit uses the rate
        // stored for the caller.
        String callRate = chatPreferences.getString("CALL_RATE", "3.5").trim();

        ensureDb();
        // No database means the event cannot be stored, so it is dropped.
        if (databaseHandler == null) return;

        try {
            JSONObject msg = event.getMessage();

            String fromId = msg.optString("from", "").trim();
            String callId = msg.optString("callid", "").trim();
            String charge = msg.optString("uac", "").trim();     // initiator: 1, receiver: 0
            String video  = msg.optString("video", "0").trim();
            String tt     = msg.optString("duration", "0").trim();

            if (fromId.isEmpty() || callId.isEmpty() || charge.isEmpty()) return;
            if (!"0".equals(charge) && !"1".equals(charge)) return;

            if (!("0".equals(video) || "1".equals(video))) video = "0";
            if (tt.isEmpty()) tt = "0";

            String earning = "0";
            String debit = "0";

            // Only one side is non-zero: with uac 1 the debit is computed from the caller's stored
            // rate and earning stays 0; with uac 0 the earning uses CALL_RATE and debit stays 0.
            if ("1".equals(charge)) {
                // initiator pays
                debit = BillingUtil.computeChargeProRata(tt, video, getCallRate(fromId));
            } else {
                // receiver earns
                earning = BillingUtil.computeEarningProRata(tt, video, callRate);
            }

            String callerName = "anonymous";
            try {
                // The name defaults to anonymous when the id is not numeric or the lookup fails.
                callerName = databaseHandler.getPerson(Integer.parseInt(fromId)).get_name();
            } catch (Exception ignored) {}

            String image = ProfileImages.publicAvatarUrl(fromId);

            // parseDuration supplies the three parts that fill the hour, minute and second fields
            // of the history row, in that order.
            String[] hms = BillingUtil.parseDuration(tt);

            // Locale.ENGLISH keeps month names and the AM/PM marker the same whatever the device
            // language is.
            String date = new SimpleDateFormat("dd MMMM hh:mm a", Locale.ENGLISH).format(new Date());

            History h = new History(
                    callerName, image, charge,
                    hms[0], hms[1], hms[2],
                    fromId, earning, debit,
                    date, callId
            );

            databaseHandler.addHistory(h);

        } catch (Exception ignored) {}
    }

    /**
     * Tells the server to allocate resources for an incoming call; without a signalling client it
     * sends nothing.
     */
    private void requestAllocation(String userid, String cid) {
        SignallingClient client = SignallingClient.getInstance();
        if (client == null) return;

        JSONObject payload = new JSONObject();
        try {
            payload.put("from", userid);
            payload.put("to", "server");
            payload.put("action", "ALLOCATIONINCOMING");
            payload.put("callid", cid);
            client.sendMessage(payload.toString());
        } catch (JSONException e) {
            String localStackTraceString = e.toString();
        }


    }

    /**
     * Runs on a background thread because persisting does database work.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBillingEvent(com.evvoro.app.Events.BillingEvent e) {
        persistBillingEvent(e);
    }

    /**
     * Handles an incoming call invite on the main thread. Invalid call ids and logged-out users
     * are ignored; with DND set the call is rejected as BUSY; otherwise allocation is requested,
     * RINGING is sent to the caller, and the notification is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInviteEvent(com.evvoro.app.Events.InviteEvent e) {
        JSONObject obj = e.getMessage();
        String action = "0";
        // Missing fields fall back to defaults, e.g. relay port 7000, audio bundle max 1 and video
        // 0.
        String relayport = obj.optString("relayport", "7000");
        String from = obj.optString("from", "");
        String callid = obj.optString("callid", "");
        String video = obj.optString("video", "0");
        String appv = obj.optString("app_version_code", "0");
        String bundleMax = obj.optString("audio_bundle_max", "1");

        String mediaTs = obj.optString("media_ts", "0");
        String dndFlag = MyApplication.getAppContext()
                .getSharedPreferences("DND", 0)
                .getString("DND", "");
        SharedPreferences chatPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String uid = chatPreferences.getString("USER_ID", "");

        // Validate call ID
        if (!validateCallid(callid)) {
            // Invites with a malformed call id are dropped without any reply to the caller.
            return;
        }
        if (isUserLoggedOut()) {
            return;
        }

        if ("1".equals(dndFlag)) {
            actionreject(from, callid, "BUSY", uid);
            return;
        }

        // Allocation is requested before RINGING so the server can prepare while the callee is
        // alerted.
        requestAllocation(uid, callid);

        JSONObject ringing = new JSONObject();
        try {
            ringing.put("from", uid);
            ringing.put("action", "RINGING");
            ringing.put("callid", callid);
            ringing.put("to", from);
            // If sending throws, including when getInstance returns null, the method returns and
            // no notification is shown.
            SignallingClient.getInstance().sendMessage(ringing.toString());
        } catch (Exception ex) {
            String localStackTraceString = ex.toString();
            return;
        }


        try {
            IncomingCallNotifier n = notifier;
            // Creates the notifier on demand when startup creation failed or has not happened yet.
            if (n == null) {
                n = new IncomingCallNotifier();
                notifier = n;
            }
            n.showNF(from, action, callid, relayport, video, appv, bundleMax, mediaTs);
        } catch (Throwable t) {
            String localStackTraceString = t.toString();
            // On a notification failure the partial notification, ringer and audio mode are undone
            // before the caller receives BUSY, so nothing is left ringing.
            try {
                IncomingCallNotifier n = notifier;
                if (n != null) n.dismissIncomingNF(callid, false);
            } catch (Throwable ignored) {}
            try { CallRinger.stopRingingForced(); } catch (Throwable ignored) {}
            try { CallRinger.resetAudioModeIfIdle(getApplicationContext()); } catch (Throwable ignored) {}
            actionreject(from, callid, "BUSY", uid);
        }

    }


    /**
     * Parameters go into the JSON by position: the fourth becomes from, the first to, the third
     * action and the second callid. The invite handler's call actionreject(from, callid, "BUSY",
     * uid) therefore sends from=uid, to=caller, action=BUSY, callid=callid.
     */
    public void actionreject(String from,String to,String call,String callid) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("from", callid);
            obj.put("to", from);
            obj.put("action", call);
            obj.put("callid", to);
            // Returns before sending when no signalling client exists.
            if (SignallingClient.getInstance() == null) {
                return;
            }
        } catch (JSONException e2) {
            String localStackTraceString = e2.toString();
            return;
        }
        try {
            SignallingClient.getInstance().sendMessage(obj.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Accepts exactly three non-empty runs of digits separated by dashes after trimming:
     * "12-34-56" passes, while "12--56", "12-34" and "1a-2-3" fail.
     */
    public static boolean validateCallid(String callid) {
        if (callid == null) return false;

        String trimmed = callid.trim();
        if (trimmed.isEmpty()) return false;

        String[] parts = trimmed.split("-");
        if (parts.length != 3) return false;

        for (String p : parts) {
            if (p.isEmpty()) return false;
            for (int i = 0; i < p.length(); i++) {
                if (!Character.isDigit(p.charAt(i))) return false;
            }
        }
        return true;
    }


    /**
     * Sends a HEAD request to a fixed health endpoint with 3-second connect and read timeouts. Any
     * HTTP response, even an error code, counts as reachable; only an exception counts as
     * unreachable. It blocks, so it must run off the main thread.
     */
    public static boolean isMyServerUnreachable(String serverIP) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL("https://api.voiceapp.example/createacc/health/");
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setInstanceFollowRedirects(true);

            int resp = connection.getResponseCode();

            return false;
        } catch (Exception e) {
            String errMsg = e.getMessage();
            return true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The single keep-alive manager, replaced or cleared only by startKeepAlive and stopkeepAlive.
     */
    public static KeepAliveManagerUDP kaum;


    /**
     * Returns the port for values 1 to 65535 and -1 otherwise: "7000" gives 7000, "70000" gives
     * -1, and null is parsed as an empty string and gives -1.
     */
    private static int parseUdpPort(String port) {
        try {
            int parsed = Integer.parseInt(port == null ? "" : port.trim());
            return parsed > 0 && parsed <= 65535 ? parsed : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * A running manager on the same port is reused, with its socket rebuilt and keep-alives
     * restarted. For a new port, or a stopped manager, the old one is stopped before a new one is
     * created. An invalid port changes nothing.
     */
    public static synchronized void startKeepAlive(String port) {
        int udpPort = parseUdpPort(port);
        if (udpPort <= 0) return;
        if (kaum != null && !kaum.isStopped() && kaum.getServerPort() == udpPort) {
            kaum.rebuildSocketForActiveNetworkIfNeeded();
            kaum.startOrRestartKeepAlives();
            return;
        }
        if (kaum != null) {
            kaum.stopSendingKeepAlives();
            kaum = null;
        }
        kaum = new KeepAliveManagerUDP(udpPort);
    }

    /**
     * Synchronized with startKeepAlive so a start and a stop cannot interleave and leave two
     * managers sending.
     */
    public static synchronized void stopkeepAlive() {
        if (kaum == null) return;
        kaum.stopSendingKeepAlives();
        kaum = null;
    }

}
