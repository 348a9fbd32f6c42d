/*
 * Turns a video URL into a local Uri for playback: URLs that are not http or https are passed back
 * unchanged, while web URLs are downloaded on a two-thread pool into cache/video_cache. Each file
 * is named by the SHA-256 of the URL plus a path extension, and an existing non-empty file is
 * reused without any network call. A download is written to a uniquely named temp file, checked,
 * then renamed into place under a class-wide lock. Results are posted to a main-looper handler;
 * the notify methods instead call the callback directly and swallow its exceptions.
 */
package com.evvoro.app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Downloads a remote video to app-private cache and hands callbacks a local file URI. */
final class CachedVideoFile {
    private static final String TAG = "CachedVideoFile";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * At most two downloads run at once; further resolve calls queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    public interface Callback {
        void onReady(Uri uri);
        void onError(Throwable t);
    }

    private CachedVideoFile() {}

    public static void resolve(final Context context, final String url, final Callback callback) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            postReady(callback, uri);
            return;
        }

        // Only the application context reaches the worker task.
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override public void run() {
                resolveWork(appContext, url, callback);
            }
        });
    }

    private static void resolveWork(Context context, String url, Callback callback) {
        try {
            File file = getOrDownload(context, url);
            postReady(callback, Uri.fromFile(file));
        } catch (Throwable t) {
            // Any Throwable from the download, including runtime exceptions, becomes an onError
            // post.
            postError(callback, t);
        }
    }

    private static File getOrDownload(Context context, String url) throws IOException {
        File cacheRoot = context.getCacheDir();
        if (cacheRoot == null) throw new IOException("Cache directory unavailable");

        File dir = new File(cacheRoot, "video_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Unable to create video cache directory");
        }

        File target = new File(dir, sha256(url) + extensionFrom(url));
        // A zero-length file counts as a miss and is downloaded again.
        if (target.isFile() && target.length() > 0L) return target;

        // The nanoTime suffix gives concurrent downloads of the same URL separate temp files.
        File tmp = new File(dir, target.getName() + "." + System.nanoTime() + ".tmp");
        if (tmp.exists() && !tmp.delete()) throw new IOException("Unable to clear stale temp video");

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(true);

            int code = connection.getResponseCode();
            // Only 2xx passes; a 304 or 404 throws even though caching is enabled.
            if (code < 200 || code >= 300) {
                throw new IOException("Video download failed with HTTP " + code);
            }

            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } catch (IOException e) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
                // The partial temp file is removed before the I/O error propagates.
                throw e;
            }

            if (tmp.length() <= 0L) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
                throw new IOException("Downloaded video was empty");
            }

            // Two workers that fetched the same URL can both reach here; the second finds the
            // target present and discards its own temp file.
            synchronized (CachedVideoFile.class) {
                if (target.isFile() && target.length() > 0L) {
                    //noinspection ResultOfMethodCallIgnored
                    tmp.delete();
                } else {
                    if (target.exists() && !target.delete()) {
                        throw new IOException("Unable to replace cached video");
                    }
                    if (!tmp.renameTo(target)) {
                        throw new IOException("Unable to promote cached video");
                    }
                }
            }
            return target;
        } finally {
            // The connection is disconnected on success and on every thrown exception.
            if (connection != null) connection.disconnect();
        }
    }

    private static String extensionFrom(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Uri.getPath excludes the query, so "clip.mov?t=3" yields ".mov".
        if (path == null) return ".mp4";
        int dot = path.lastIndexOf('.');
        // Uses the last dot in the path, so "/a/clip.webm" gives ".webm"; no dot in the file name,
        // a trailing dot, or more than 8 characters falls back to ".mp4".
        if (dot < 0 || dot < path.lastIndexOf('/') || dot == path.length() - 1) return ".mp4";
        String ext = path.substring(dot);
        // The 8-character limit counts the leading dot.
        return ext.length() <= 8 ? ext : ".mp4";
    }

    private static String sha256(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xF after the shift removes sign extension, so byte 0xAB (-85)
                // gives "a" then "b".
                out.append(Character.forDigit((b >> 4) & 0xF, 16));
                out.append(Character.forDigit(b & 0xF, 16));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException ignored) {
            // Without SHA-256 the name falls back to the string hash in hex, at most eight
            // characters.
            return Integer.toHexString(value.hashCode());
        }
    }

    private static void postReady(final Callback callback, final Uri uri) {
        MAIN.post(new DispatchRunnable2(0, callback, uri));
    }

    private static void postError(final Callback callback, final Throwable t) {
        MAIN.post(new DispatchRunnable2(1, callback, t));
    }

    /**
     * Runs the download on the calling thread with no scheme check and no application-context
     * swap; results are still posted to the main handler, and Android rejects network calls on the
     * main thread.
     */
    public static void resolveOnWorker(final Context context, final String url, final Callback callback) {
        resolveWork(context, url, callback);
    }

    public static void notifyReady(final Callback callback, final Uri uri) {
        // Calls the callback on the current thread instead of posting it.
        deliverReady(callback, uri);
    }

    public static void notifyError(final Callback callback, final Throwable t) {
        deliverError(callback, t);
    }

    /**
     * A null callback throws NullPointerException, which is caught and ignored here.
     */
    private static void deliverReady(Callback callback, Uri uri) {
        try {
            callback.onReady(uri);
        } catch (Throwable ignored) {
            // Failures thrown by the callback are ignored.
        }
    }

    private static void deliverError(Callback callback, Throwable t) {
        try {
            callback.onError(t);
        } catch (Throwable ignored) {
            // Failures thrown by the callback are ignored.
        }
    }
}
