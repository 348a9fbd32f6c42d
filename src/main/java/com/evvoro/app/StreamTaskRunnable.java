/*
 * Runnable whose untyped owner, payload and extra fields are cast according to mode, so one type
 * serves both an audio send-end task and a QR save completion.
 */
package com.evvoro.app;

import android.graphics.Bitmap;

import java.net.DatagramSocket;
import java.util.List;

public final class StreamTaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object payload;
    public final boolean flag;
    public final Object extra;

    public StreamTaskRunnable(int mode, Object owner, Object payload, Object extra, boolean flag) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Mode 0 needs an AudioStreamer and two DatagramSockets, any other value a Shortcut,
        // Bitmap and List, or the casts throw; in both calls flag is passed before extra.
        switch (mode) {
            case 0:
                AudioStreamer.runSendEnd((AudioStreamer) owner, (DatagramSocket) payload, flag, (DatagramSocket) extra);
                break;
            default:
                Shortcut.onQrSaveFinished((Shortcut) owner, (Bitmap) payload, flag, (List) extra);
                break;
        }
    }
}
