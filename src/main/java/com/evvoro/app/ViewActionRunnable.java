/*
 * Runs one deferred action on a stored view: resetting its scale, dismissing a toast view, fading
 * it out or hiding it. kind chooses which static helper gets the view.
 */
package com.evvoro.app;

import android.view.View;

public final class ViewActionRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ViewActionRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 5 and any unmatched value run hideHint rather than hideView.
        switch (this.kind) {
            case 0:
                FanDiscoverAdapter.resetScale(this.view);
                return;
            case 1:
                SafeToast.dismissView(this.view);
                return;
            case 2:
                CallActivityDeep.invokeFadeOut(this.view);
                return;
            case 3:
                CallDirectoryAdapter.resetCallButtonScale(this.view);
                return;
            case 4:
                CreatorFeedActivity.hideView(this.view);
                return;
            default:
                CreatorFeedActivity.hideHint(this.view);
                return;
        }
    }
}
