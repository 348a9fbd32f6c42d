package com.evvoro.app;

/**
 * The language pack callback of LanguageSelectionActivity. Play may
 * report from another thread, so every result is handed to the UI thread.
 */
final class LanguagePackCallback implements PlayLanguagePackManager.Callback {
    final LanguageSelectionActivity activity;

    LanguagePackCallback(LanguageSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReady() {
        activity.runOnUiThread(new DispatchRunnable(activity, 6));
    }

    @Override
    public void onProgress(int downloadedBytes, int totalBytes) {
        activity.runOnUiThread(() -> activity.onPackProgress(downloadedBytes, totalBytes));
    }

    @Override
    public void onFailure(String message) {
        activity.runOnUiThread(activity::onPackFailed);
    }

    /** Finishes the selection once the pack is installed. */
    static void runLanguageSelection(LanguageSelectionActivity activity) {
        activity.completeSelection();
    }
}
