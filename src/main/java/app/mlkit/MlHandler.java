/*
 * Keeps one process-wide handler on a background HandlerThread named MLHandler, which the first
 * getInstance call creates with priority 9 under lock, so later calls return the same instance.
 * submitToMlThread wraps a Callable and a TaskCompletionSource in a CallableRunnable, passes it to
 * ModerateResponseHandler.INSTANCE and returns the source's task for the result.
 */
package app.mlkit;

import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import internal.LooperHandler;

import java.util.concurrent.Callable;

public final class MlHandler {

    public static final Object lock = new Object();

    public static MlHandler instance;

    public final LooperHandler handler;

    public MlHandler(Looper looper) {
        LooperHandler handler = new LooperHandler(looper, 0, false);
        Looper.getMainLooper();
        this.handler = handler;
    }

    public static MlHandler getInstance() {
        MlHandler current;
        synchronized (lock) {
            if (instance == null) {
                HandlerThread thread = new HandlerThread("MLHandler", 9);
                // The thread must be started before getLooper can return its looper.
                thread.start();
                Looper looper = thread.getLooper();
                instance = new MlHandler(looper);
            }
            current = instance;
        }
        return current;
    }

    public static Task submitToMlThread(Callable callable) {
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        CallableRunnable runnable = new CallableRunnable(0, callable, taskCompletionSource);
        ModerateResponseHandler.INSTANCE.execute(runnable);
        return taskCompletionSource.getTask();
    }
}
