package com.evvoro.app;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Process-wide holder of one Volley RequestQueue built on the application context.
 */
public class MySingleton {

    private static volatile MySingleton instance;

    private final RequestQueue requestQueue;

    private MySingleton(Context ctx) {
        // Always use the application context
        Context appContext = ctx.getApplicationContext();

        // ------------------ Network Stack ------------------
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // ------------------ Disk Cache Setup ------------------
        DiskBasedCache cache = new DiskBasedCache(() -> new File(appContext.getCacheDir(), "volley"));
        // ------------------ Request Queue Setup ------------------
        RequestQueue queue = new RequestQueue(cache, network);
        // start() interrupts any dispatcher threads already on the queue, then starts one cache
        // dispatcher plus one network dispatcher per slot.
        queue.start();
        requestQueue = queue;
    }

    // Singleton instance
    public static MySingleton getInstance(Context context) {
        // Double-checked locking over the volatile field builds the instance once; only the first
        // call's context is used, and later arguments are ignored.
        if (instance == null) {
            synchronized (MySingleton.class) {
                if (instance == null) {
                    instance = new MySingleton(context);
                }
            }
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        requestQueue.add(req);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
