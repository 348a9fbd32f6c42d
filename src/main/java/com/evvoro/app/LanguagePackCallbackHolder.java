package com.evvoro.app;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

/** Holds a {@link PlayLanguagePackManager} together with its callback. */
public final class LanguagePackCallbackHolder implements SplitInstallStateUpdatedListener {
    public final PlayLanguagePackManager manager;
    /**
     * Both fields are final and only stored; each state update goes to the manager with this
     * callback.
     */
    public final PlayLanguagePackManager.Callback callback;

    public LanguagePackCallbackHolder(PlayLanguagePackManager manager, PlayLanguagePackManager.Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onStateUpdate(SplitInstallSessionState state) {
        manager.handleState(state, callback);
    }
}
