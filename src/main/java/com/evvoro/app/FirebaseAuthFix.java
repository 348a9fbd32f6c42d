/*
 * Removes Firebase Auth SharedPreferences files from the app's shared_prefs directory.
 * clearAuthPrefs deletes every file the filter lists. pruneAuthPrefs deletes only files that are
 * empty, unreadable, over 512 KiB, or do not parse with a map root, plus Store files whose
 * user-key mentions exceed the limits. Both resolve the application context and fall back to the
 * given one, list files through FileFilterDispatcher, and hand each deletion to deletePrefs. Every
 * error is swallowed, so callers get neither a result nor an exception.
 */
package com.evvoro.app;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;

/**
 * FirebaseAuth SharedPreferences cleanup.
 * Prunes corrupt or bloated auth SharedPreferences files, or clears all of them.
 */
public final class FirebaseAuthFix {
    private static final String TAG = "tanya";
    private static final String AUTH_PREFIX = "com.google.firebase.auth";
    private static final String FIREBASE_USER_KEY = "com.google.firebase.auth.FIREBASE_USER";
    /**
     * Static, so compareAndSet lets pruneAuthPrefs run at most once per process, even when it is
     * called repeatedly or from several threads; clearAuthPrefs does not check it.
     */
    private static final AtomicBoolean DID_PRUNE = new AtomicBoolean(false);

    /**
     * 512 * 1024 = 524288 bytes, which is both the size limit for pruning and the largest buffer
     * readSmall allocates.
     */
    private static final int MAX_READ_BYTES = 512 * 1024;
    private static final long MAX_SAFE_BYTES = MAX_READ_BYTES;

    private FirebaseAuthFix() {
    }

    public static void clearAuthPrefs(Context context) {
        Context c = null;
        // If getting the application context throws or yields null, the passed context is used; a
        // null context makes the method return without doing anything.
        try { c = context == null ? null : context.getApplicationContext(); } catch (Throwable ignored) { }
        if (c == null) c = context;
        if (c == null) return;

        try {
            File[] files = new File(c.getApplicationInfo().dataDir, "shared_prefs")
                    .listFiles(new FileFilterDispatcher(3));
            // listFiles returns null when the directory is missing or cannot be read.
            if (files == null) return;
            for (File f : files) {
                deletePrefs(c, f);
            }
        } catch (Throwable ignored) {
        }
    }

    public static void pruneAuthPrefs(Context context) {
        Context c = null;
        try { c = context == null ? null : context.getApplicationContext(); } catch (Throwable ignored) { }
        if (c == null) c = context;
        if (c == null) return;
        if (!DID_PRUNE.compareAndSet(false, true)) return;

        try {
            File dir = new File(c.getApplicationInfo().dataDir, "shared_prefs");
            File[] files = dir.listFiles(new FileFilterDispatcher(2));
            if (files == null || files.length == 0) return;

            for (File f : files) {
                // safeLen gives -1 on error, and File.length gives 0 for a file that vanished, so
                // both cases fall into the delete branch below.
                final long len = safeLen(f);
                final boolean isStore = isStoreFile(f.getName());

                // Empty, unreadable or oversized: delete.
                if (len <= 0 || len > MAX_SAFE_BYTES) {
                    deletePrefs(c, f);
                    continue;
                }

                // Validate XML structure (streaming scan).
                if (!isWellFormedSharedPrefsXml(f)) {
                    deletePrefs(c, f);
                    continue;
                }

                // Only for the main Store file, limit growth.
                if (isStore) {
                    // len is already known to be at most MAX_SAFE_BYTES here, so the int cast
                    // cannot overflow.
                    final String content = readSmall(f, (int) Math.min(len, MAX_SAFE_BYTES));
                    if (content != null) {
                        int userCount = count(content, FIREBASE_USER_KEY);
                        int totalUserMentions = count(content, "FIREBASE_USER");
                        // The full key contains "FIREBASE_USER", so totalUserMentions is never
                        // below userCount. The full key twice gives userCount 2; the full key once
                        // plus two more bare mentions gives a total of 3; either deletes the file.
                        if (userCount > 1 || totalUserMentions > 2) {
                            deletePrefs(c, f);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static long safeLen(File f) {
        try { return f.length(); } catch (Throwable ignored) { return -1L; }
    }

    /**
     * Gives "null" for a null file and "unknown" if getName throws.
     */
    private static String safeName(File f) {
        try { return f == null ? "null" : f.getName(); } catch (Throwable ignored) { return "unknown"; }
    }

    private static boolean isStoreFile(String name) {
        return name != null && name.contains(".api.Store");
    }

    /**
     * Accepts names that start with the auth prefix and end in .xml;
     * "com.google.firebase.auth.api.Store.x.xml" passes, while its ".xml.bak" backup does not.
     */
    static boolean isAuthXmlForPrune(File dir, String name) {
        if (name == null) return false;
        if (!name.startsWith(AUTH_PREFIX)) return false;
        return name.endsWith(".xml");
    }

    static boolean isAuthXmlForClear(File dir, String name) {
        if (name == null) return false;
        if (!name.startsWith(AUTH_PREFIX)) return false;
        return name.endsWith(".xml");
    }

    /**
     * Only the first start tag is checked against "map". Parsing still runs to END_DOCUMENT, so
     * malformed content later in the file throws and returns false, and a file with no elements
     * returns false.
     */
    private static boolean isWellFormedSharedPrefsXml(File f) {
        // Minimal validation: the document must parse and its root element must be <map>.
        try (FileInputStream fis = new FileInputStream(f)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, StandardCharsets.UTF_8.name());
            boolean seenRoot = false;
            int ev;
            while ((ev = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (ev == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if (!seenRoot) {
                        seenRoot = true;
                        // SharedPreferences XML uses <map> as root.
                        if (!"map".equals(tag)) return false;
                    }
                }
            }
            return seenRoot;
        } catch (Throwable t) {
            return false;
        }
    }

    // Counts non-overlapping occurrences of needle.
    private static int count(String content, String needle) {
        // Each search resumes after the previous match, so "aaaa" searched for "aa" counts 2.
        int c = 0;
        int idx = 0;
        while ((idx = content.indexOf(needle, idx)) >= 0) {
            c++;
            idx += needle.length();
        }
        return c;
    }

    /**
     * Decodes as UTF-8 whatever a single read call returns, up to maxBytes; it returns null when
     * nothing is read or any error occurs.
     */
    private static String readSmall(File file, int maxBytes) {
        if (maxBytes <= 0) return null;
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] buf = new byte[maxBytes];
            int read = fis.read(buf);
            if (read <= 0) return null;
            return new String(buf, 0, read, StandardCharsets.UTF_8);
        } catch (Throwable t) {
            return null;
        }
    }

    private static void deletePrefs(Context c, File f) {
        if (c == null || f == null) return;
        // Strips only a trailing ".xml" to get the preference name:
        // "com.google.firebase.auth.api.Store.x.xml" becomes
        // "com.google.firebase.auth.api.Store.x". The file itself and its ".xml.bak" backup are
        // then also deleted directly.
        String name = f.getName().replaceFirst("\\.xml$", "");
        try {
            c.deleteSharedPreferences(name);
        } catch (Throwable ignored) {
        }
        tryDelete(f);
        tryDelete(new File(f.getParentFile(), name + ".xml.bak"));
    }

    /**
     * A null or missing file is skipped; the result of delete is not checked.
     */
    private static void tryDelete(File f) {
        try {
            if (f == null) return;
            if (!f.exists()) return;
            f.delete();
        } catch (Throwable ignored) {
        }
    }
}
