/*
 * Runnable that defers one of seven calls, each needing a target, an argument and an int. kind
 * picks the call, and run casts target and argument to the types that call needs. The two
 * constructors differ only in parameter order and in an Activity first parameter.
 */
package com.evvoro.app;

import android.app.Activity;
import android.net.Network;
import android.view.Surface;
import android.widget.ImageButton;

public final class MultiArgRunnable2 implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;
    public final int value;

    /**
     * Argument order here is target, value, kind, argument. Confusing it with the other
     * constructor swaps value and kind, both ints, with no compile error.
     */
    public MultiArgRunnable2(Object obj, int value, int kind, Object argument) {
        this.kind = kind;
        this.target = obj;
        this.value = value;
        this.argument = argument;
    }

    /**
     * Takes an Activity target, which case 4 needs for the permission request; argument stays
     * untyped.
     */
    public MultiArgRunnable2(Activity activity, Object obj, int value, int kind) {
        this.kind = kind;
        this.target = activity;
        this.argument = obj;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each kind needs a matching target and argument: 0 takes AudioStreamer and int[], 1 takes
        // CallActivityDeep and Surface, 2 takes CallActivityDeep and String, and 3 takes
        // CallActivityDeep and ImageButton. Kind 4 takes Activity and String[], 5 takes Shortcut
        // and String, and any other kind takes SmartNetworkReconnector and Network. A mismatch
        // throws ClassCastException when run.
        switch (this.kind) {
            case 0: {
                AudioStreamer audioStreamer = (AudioStreamer) this.target;
                int[] values = (int[]) this.argument;
                AudioStreamer.runStreamingLoop(audioStreamer, this.value, values);
                return;
            }
            case 1: {
                CallActivityDeep callActivityDeep = (CallActivityDeep) this.target;
                Surface surface = (Surface) this.argument;
                CallActivityDeep.invokeSetupDecoderPreview(callActivityDeep, surface, this.value);
                return;
            }
            case 2: {
                CallActivityDeep callActivityDeep = (CallActivityDeep) this.target;
                String str = (String) this.argument;
                // Unlike its neighbours, applyCallStatus takes value as its first parameter.
                CallActivityDeep.applyCallStatus(this.value, callActivityDeep, str);
                return;
            }
            case 3: {
                CallActivityDeep callActivityDeep = (CallActivityDeep) this.target;
                ImageButton imageButton = (ImageButton) this.argument;
                CallActivityDeep.invokeApplyVideoControlIconColor(callActivityDeep, imageButton, this.value);
                return;
            }
            case 4: {
                Activity activity = (Activity) this.target;
                String[] permissions = (String[]) this.argument;
                // value goes last here, after the activity and the permission names.
                PermissionManager.requestPermissionsNow(activity, permissions, this.value);
                return;
            }
            case 5: {
                Shortcut shortcut = (Shortcut) this.target;
                String str = (String) this.argument;
                Shortcut.onQrContentReady(shortcut, this.value, str);
                return;
            }
            default: {
                SmartNetworkReconnector smartNetworkReconnector = (SmartNetworkReconnector) this.target;
                Network network = (Network) this.argument;
                smartNetworkReconnector.performHttpPing(this.value, network);
                return;
            }
        }
    }
}
