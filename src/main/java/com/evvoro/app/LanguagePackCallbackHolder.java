package com.evvoro.app;

/** Holds a {@link PlayLanguagePackManager} together with its callback. */
public final class LanguagePackCallbackHolder implements ba.e_2 {
    public final PlayLanguagePackManager manager;
    /**
     * Both fields are final and only stored; this class adds no behaviour of its own.
     */
    public final PlayLanguagePackManager.Callback callback;

    public LanguagePackCallbackHolder(PlayLanguagePackManager manager, PlayLanguagePackManager.Callback callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
