package com.evvoro.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Single entry point for starting {@link MyService}.
 */
public final class ServiceStarter {

    /**
     * Static helpers only.
     */
    private ServiceStarter() {}

    /**
     * Never throws on a failed service start.
     *
     * @param action a {@link MyService} action; "stop" stops the service instead of starting it.
     */
    public static void start(String action) {
        Context ctx = MyApplication.getAppContext();
        if (ctx == null) return;
        try {
            // "stop" is routed to stop() and never starts the service.
            if ("stop".equals(action)) {
                stop();
                return;
            }
            Intent intent = new Intent(ctx, MyService.class);
            intent.setAction(action);
            boolean promote = MyService.actionNeedsForegroundPromotion(action);
            // From Android O a background startService can be refused, so actions needing
            // promotion go through the foreground start path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (promote) {
                    PlatformHelper.startForeground(ctx, intent);
                } else {
                    ctx.startService(intent);
                }
            } else {
                ctx.startService(intent);
            }
        } catch (Exception ignored) {
            // Service start can be refused; the caller must not crash.
        }
    }

    /** Sends the "stop" action to {@link MyService}, falling back to stopService. */
    public static void stop() {
        Context ctx = MyApplication.getAppContext();
        if (ctx == null) return;
        try {
            Intent intent = new Intent(ctx, MyService.class);
            intent.setAction("stop");
            ctx.startService(intent);
        } catch (Exception e) {
            try {
                ctx.stopService(new Intent(ctx, MyService.class));
            } catch (Throwable ignored) {
            }
        }
    }
}
