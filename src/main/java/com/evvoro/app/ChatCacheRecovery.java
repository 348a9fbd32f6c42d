package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Repair of the chat cache after its database was found corrupt and deleted. Each repair has an
 * epoch, a number that only grows; work that snapshots the epoch stops writing when it changes.
 * The repair lasts until ChatSyncManager has resynced the new cache and completes that epoch.
 * Epoch and repair flag are kept in preferences, so a repair cut short by the process ending is
 * taken up again on the next start.
 */
final class ChatCacheRecovery {
    private static final String PREFERENCES = "karma_chat_cache_recovery";
    private static final String KEY_EPOCH = "epoch";
    private static final String KEY_REPAIRING = "repairing";
    private static final Object LOCK = new Object();
    private static final ExecutorService HANDOFF = Executors.newSingleThreadExecutor();
    /** The epoch already handed to ChatSyncManager; 0 while none is. */
    private static long handedOff;

    private ChatCacheRecovery() {
    }

    /** Starts a new epoch unless a repair is already running. */
    public static void begin(Context context) {
        long epoch;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            if (prefs.getBoolean(KEY_REPAIRING, false)) return;
            epoch = prefs.getLong(KEY_EPOCH, 0L) + 1L;
            prefs.edit().putLong(KEY_EPOCH, epoch).putBoolean(KEY_REPAIRING, true).commit();
            handedOff = 0L;
        }
        EventBus.getDefault().post(new Events.ChatCacheRecoveryEvent(epoch, true));
    }

    public static boolean isRepairing(Context context) {
        synchronized (LOCK) {
            return prefs(context).getBoolean(KEY_REPAIRING, false);
        }
    }

    public static long currentEpoch(Context context) {
        synchronized (LOCK) {
            return prefs(context).getLong(KEY_EPOCH, 0L);
        }
    }

    /**
     * True once per repair: the first time a store operation succeeds on the new cache. The
     * resync of the new cache is then started for this epoch, off the caller's thread.
     */
    public static boolean cacheIsReadableAgain(Context context) {
        long epoch;
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            epoch = prefs.getLong(KEY_EPOCH, 0L);
            if (!prefs.getBoolean(KEY_REPAIRING, false) || handedOff == epoch) return false;
            handedOff = epoch;
        }
        Context app = appContext(context);
        HANDOFF.execute(() -> ChatSyncManager.cacheRecreated(app, epoch));
        return true;
    }

    /** The resync could not start: the next readable operation hands this epoch off again. */
    public static void retryWhenCacheIsReadable(Context context, long epoch) {
        synchronized (LOCK) {
            if (handedOff == epoch) handedOff = 0L;
        }
    }

    /** Ends the repair of this epoch. A stale epoch, or no repair, changes nothing. */
    public static void complete(Context context, long epoch) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            if (!prefs.getBoolean(KEY_REPAIRING, false) || prefs.getLong(KEY_EPOCH, 0L) != epoch) {
                return;
            }
            prefs.edit().putBoolean(KEY_REPAIRING, false).commit();
            handedOff = 0L;
        }
        EventBus.getDefault().post(new Events.ChatCacheRecoveryEvent(epoch, false));
    }

    private static SharedPreferences prefs(Context context) {
        return appContext(context).getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app == null ? context : app;
    }
}
