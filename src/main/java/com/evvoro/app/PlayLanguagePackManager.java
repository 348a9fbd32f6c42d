/*
 * Downloads on-demand language resources through Play Feature Delivery and reports progress and
 * outcome to a Callback. request consults the catalog and the installed languages, then registers
 * one session listener and starts an install. handleState turns session states into progress,
 * ready or failure calls. onDownloadFailed handles an install that fails to start. Every final
 * outcome unregisters the listener first, and only one listener is held at a time.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;

import java.util.Locale;
import java.util.Set;

public final class PlayLanguagePackManager {

    public interface Callback {
        void onReady();

        void onProgress(int downloadedBytes, int totalBytes);

        void onFailure(String message);
    }

    private static final String TAG = "LanguagePack";
    /** The confirmation's outcome comes back as a state update, so no result is read. */
    private static final int CONFIRMATION_REQUEST_CODE = 1;

    private final Context context;
    /** The screen that can ask the user to confirm a download; null when built without one. */
    private final Activity activity;
    private final SplitInstallManager manager;
    private SplitInstallStateUpdatedListener listener;

    public PlayLanguagePackManager(Context context) {
        // The application context backs the installer and the installer-source check; the original
        // context is kept separately only when it is an Activity, which the confirmation dialog
        // needs.
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.manager = SplitInstallManagerFactory.create(applicationContext);
    }

    /**
     * Makes newly installed split resources usable by this context; any error is ignored, so
     * callers never fail here.
     */
    public static void installSplitCompat(Context context) {
        try {
            SplitCompat.install(context);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isPlayInstalledBuild(Context context) {
        try {
            String installer = context.getPackageManager()
                    .getInstallerPackageName(context.getPackageName());
            // Only an install recorded as coming from the Play Store package counts; any other or
            // missing installer, or an exception, returns false.
            return "com.android.vending".equals(installer);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Unknown tags and English count as installed, so request reports them ready without a
     * download; a match on either the base language or the full tag is enough, so "pt-BR" is
     * satisfied by an installed "pt".
     */
    public boolean isInstalled(String localeTag) {
        KarmaLanguageCatalog.Entry entry = KarmaLanguageCatalog.find(localeTag);
        if (entry == null || "en".equals(entry.tag)) {
            return true;
        }
        String language = Locale.forLanguageTag(entry.tag).getLanguage();
        Set<String> installed = manager.getInstalledLanguages();
        return installed.contains(language) || installed.contains(entry.tag);
    }

    public void request(String localeTag, Callback callback) {
        KarmaLanguageCatalog.Entry entry = KarmaLanguageCatalog.find(localeTag);
        // These early outcomes call the callback at once on the caller's thread, before any
        // listener is registered.
        if (entry == null) {
            callback.onFailure("Unsupported language");
            return;
        }
        if (isInstalled(entry.tag)) {
            callback.onReady();
            return;
        }
        // Detaches any earlier request's listener, so only this callback receives session updates
        // from here on.
        unregister();
        listener = new LanguagePackCallbackHolder(this, callback);
        manager.registerListener(listener);

        // A successful start is not handled here; progress and completion come through the
        // registered listener.
        manager.startInstall(SplitInstallRequest.newBuilder()
                        .addLanguage(Locale.forLanguageTag(entry.tag)).build())
                .addOnFailureListener(new KarmaTaskCallback(this, entry, callback, 0));
    }

    void onDownloadFailed(KarmaLanguageCatalog.Entry entry, Callback callback, Exception e) {
        unregister();
        // Builds not installed from Play treat a failed download as ready.
        if (!isPlayInstalledBuild(context)) {
            callback.onReady();
            return;
        }
        // A failure without a message is reported with a fixed text, so onFailure never receives
        // null.
        callback.onFailure(e.getMessage() == null ? "Download unavailable" : e.getMessage());
    }

    public void unregister() {
        if (listener == null) {
            return;
        }
        try {
            manager.unregisterListener(listener);
        } catch (Throwable ignored) {
        }
        // Cleared so later calls, and the unregister at the start of the next request, do nothing.
        listener = null;
    }

    void handleState(SplitInstallSessionState state, Callback callback) {
        int status = state.status();
        if (status == SplitInstallSessionStatus.DOWNLOADING) {
            // Byte counts are longs and are clamped before the cast, so 3,000,000,000 is reported
            // as 2,147,483,647.
            callback.onProgress(
                    (int) Math.min(Integer.MAX_VALUE, state.bytesDownloaded()),
                    (int) Math.min(Integer.MAX_VALUE, state.totalBytesToDownload()));
            return;
        }
        if (status == SplitInstallSessionStatus.INSTALLED) {
            // Refreshes split resources before onReady so the new language can be used right away.
            installSplitCompat(context);
            unregister();
            callback.onReady();
            return;
        }
        if (status == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION && activity != null) {
            // Play asks the user first; a refusal arrives as CANCELED.
            try {
                // True means the dialog was launched; the listener stays registered and a later
                // state update carries the outcome.
                if (manager.startConfirmationDialogForResult(state, activity, CONFIRMATION_REQUEST_CODE)) {
                    return;
                }
            } catch (IntentSender.SendIntentException ignored) {
            }
        }
        // REQUIRES_USER_CONFIRMATION reaches this point only when there is no Activity, the dialog
        // did not start, or launching it threw, and each of these ends as failure; other statuses,
        // such as PENDING, INSTALLING or DOWNLOADED, are ignored while the listener waits.
        if (status == SplitInstallSessionStatus.FAILED || status == SplitInstallSessionStatus.CANCELED
                || status == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION
                || status == SplitInstallSessionStatus.CANCELING) {
            unregister();
            callback.onFailure("Language download did not finish");
        }
    }
}
