package com.evvoro.app;

import android.content.Context;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;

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
        lc.a_2 pool = new lc.a_2(5);
        com.android.volley.toolbox.a_2 stack = new com.android.volley.toolbox.a_2();
        a0.h network = new a0.h();
        network.a = pool;
        network.b = stack;
        // ------------------ Disk Cache Setup ------------------
        DiskBasedCache cache = new DiskBasedCache(new a0.h(appContext.getApplicationContext(), 23));
        // ------------------ Request Queue Setup ------------------
        RequestQueue queue = new RequestQueue(cache, network);
        // Any dispatcher threads already on the queue are interrupted before replacements are
        // created, so each slot ends with one started thread.
        CacheDispatcher cacheDispatcher = queue.i;
        if (cacheDispatcher != null) {
            cacheDispatcher.e = true;
            cacheDispatcher.interrupt();
        }
        for (NetworkDispatcher networkDispatcher : queue.h) {
            if (networkDispatcher != null) {
                networkDispatcher.e = true;
                networkDispatcher.interrupt();
            }
        }
        // Starts one cache dispatcher plus one network dispatcher per slot in the queue's array;
        // no separate start() call is needed.
        cacheDispatcher = new CacheDispatcher(queue.c, queue.d, queue.e, queue.g);
        queue.i = cacheDispatcher;
        cacheDispatcher.start();

        for (int i = 0; i < queue.h.length; i++) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(queue.d, queue.f, queue.e, queue.g);
            queue.h[i] = networkDispatcher;
            networkDispatcher.start();
        }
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
        requestQueue.a(req);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
