/*
 * Checks and requests the microphone and camera runtime permissions for audio and video calls, and
 * judges the results. Every request goes through requestPermissions. That method drops a repeat of
 * the same activity class, code and permission list made within 5 seconds, using a shared
 * timestamp map guarded by its own lock. It then posts the real prompt to the main thread. The
 * request code used when asking decides how handlePermissionResult judges the answer and which
 * label describes it, so callers must pass the same code to both.
 */
package com.evvoro.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PermissionManager {
    
    /**
     * handlePermissionResult calls exactly one of these for an audio or video code and neither for
     * any other code.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    public static final int REQUEST_RECORD_AUDIO_PERMISSION = 1001;
    public static final int REQUEST_AUDIO_CALL_PERMISSION = 1001;
    public static final int REQUEST_VIDEO_CALL_PERMISSION = 1002;
    public static final int REQUEST_NOTIFICATION_PERMISSION = 1003;
    /**
     * Bound to the main looper so prompts are raised on the UI thread whatever thread calls
     * requestPermissions.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long DUPLICATE_REQUEST_SUPPRESS_MS = 5000L;
    private static final long REQUEST_HISTORY_PRUNE_MS = 60000L;
    /**
     * Maps a request key to the uptimeMillis value when it was last posted; it is shared across
     * threads and touched only inside a block synchronized on the map itself.
     */
    private static final Map<String, Long> RECENT_PERMISSION_REQUESTS = new HashMap<>();

    public static boolean hasAudioCallPermissions(Context context) {
        return isPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
    }
    
    public static boolean hasVideoCallPermissions(Context context) {
        return isPermissionGranted(context, Manifest.permission.RECORD_AUDIO)
                && isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any code other than the video code, unknown codes included, asks for the microphone alone.
     */
    public static boolean requestCallPermissions(Activity activity, int requestCode) {
        if (isVideoCallPermissionRequest(requestCode)) {
            return requestVideoCallPermissions(activity);
        }
        return requestAudioCallPermissions(activity);
    }
    
    /**
     * Request audio-only call permissions.
     */
    public static boolean requestAudioCallPermissions(Activity activity) {
        return requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_CALL_PERMISSION);
    }
    
    /**
     * Request video call permissions.
     */
    public static boolean requestVideoCallPermissions(Activity activity) {
        return requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, REQUEST_VIDEO_CALL_PERMISSION);
    }
    
    /**
     * Request a single permission.
     */
    public static boolean requestPermission(Activity activity, String permission) {
        // Uses the audio-call code, so handlePermissionResult treats the answer as granted only
        // when every returned result is granted.
        return requestPermissions(activity, new String[]{permission}, REQUEST_AUDIO_CALL_PERMISSION);
    }

    /**
     * Posts the permission prompt to the main thread, ignoring an identical request made within the last few seconds.
     */
    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return false;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        // For a video request the key is the activity's class name followed by
        // ":1002:[android.permission.RECORD_AUDIO, android.permission.CAMERA]"; the array order is
        // part of the key, so the same permissions in another order count as a different request.
        String requestKey = activity.getClass().getName() + ":" + requestCode + ":" + Arrays.toString(permissions);
        // uptimeMillis is monotonic, so changing the wall clock cannot shorten or stretch the
        // suppression window.
        long now = SystemClock.uptimeMillis();
        synchronized (RECENT_PERMISSION_REQUESTS) {
            pruneOldRequestsLocked(now);
            Long lastPosted = RECENT_PERMISSION_REQUESTS.get(requestKey);
            // Example: posted at 10,000 ms, a repeat at 14,999 is dropped (4,999 < 5,000), while
            // one at 15,000 goes through and resets the timestamp.
            if (lastPosted != null && now - lastPosted < DUPLICATE_REQUEST_SUPPRESS_MS) {
                return false;
            }
            // Recorded before posting, so a prompt that requestPermissionsNow later skips still
            // blocks repeats for 5 seconds.
            RECENT_PERMISSION_REQUESTS.put(requestKey, now);
        }

        // True only means the prompt was queued, not that it was shown or granted.
        MAIN.post(new MultiArgRunnable2(activity, permissions, requestCode, 4));
        return true;
    }

    /**
     * Checks again because the activity may have finished between posting and running on the main
     * thread.
     */
    static void requestPermissionsNow(Activity activity, String[] permissions, int requestCode) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Must be called with the map's lock held; dropping entries older than 60 seconds keeps the
     * map from holding one key for every request ever made.
     */
    private static void pruneOldRequestsLocked(long now) {
        Iterator<Map.Entry<String, Long>> iterator = RECENT_PERMISSION_REQUESTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            if (now - entry.getValue() > REQUEST_HISTORY_PRUNE_MS) {
                iterator.remove();
            }
        }
    }

    /**
     * True when the system suggests an explanation for the microphone or, for a video request, for
     * either permission.
     */
    public static boolean shouldShowCallPermissionRationale(Activity activity, int requestCode) {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
        if (isVideoCallPermissionRequest(requestCode)) {
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        }
        return showRationale;
    }

    public static boolean isVideoCallPermissionRequest(int requestCode) {
        return requestCode == REQUEST_VIDEO_CALL_PERMISSION;
    }

    /**
     * An audio code needs at least one result and a video code at least two, and every result must
     * be granted. An empty array, which arrives when the request is interrupted, counts as denied.
     * Example: video with {GRANTED, DENIED} is denied, and audio with {GRANTED} is granted.
     */
    public static void handlePermissionResult(int requestCode, int[] grantResults, PermissionCallback callback) {
        if (requestCode == REQUEST_AUDIO_CALL_PERMISSION || requestCode == REQUEST_VIDEO_CALL_PERMISSION) {
            boolean requiredAllGranted = grantResults.length > 0;
            if (requestCode == REQUEST_VIDEO_CALL_PERMISSION) {
                requiredAllGranted = grantResults.length >= 2;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    requiredAllGranted = false;
                    break;
                }
            }
            if (requiredAllGranted) {
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            } else {
                if (callback != null) {
                    callback.onPermissionDenied();
                }
            }
        }
    }
    
    public static String callPermissionLabel(int requestCode) {
        return isVideoCallPermissionRequest(requestCode) ? "camera and microphone" : "microphone";
    }

    public static String callPermissionSettingsLabel(int requestCode) {
        return isVideoCallPermissionRequest(requestCode) ? "Camera and Microphone" : "Microphone";
    }
}
