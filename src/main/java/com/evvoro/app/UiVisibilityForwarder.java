/*
 * Forwards each system UI visibility change to CallActivityDeep.invokeApplyImmersive, passing the
 * new flags and the view held here.
 */
package com.evvoro.app;

import android.view.View;

public final class UiVisibilityForwarder implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public UiVisibilityForwarder(View view) {
        this.view = view;
    }

    @Override // android.view.View.OnSystemUiVisibilityChangeListener
    public final void onSystemUiVisibilityChange(int visibility) {
        CallActivityDeep.invokeApplyImmersive(visibility, view);
    }
}
