/*
 * Forwards clicks on the language selection screen to its static handlers, passing the activity
 * and the clicked view: action 0 is next, 1 is back, and every other value goes to the option
 * handler.
 */
package com.evvoro.app;

import android.view.View;

public final class LanguageClickListener implements View.OnClickListener {
    public final int action;
    public final LanguageSelectionActivity activity;

    public LanguageClickListener(LanguageSelectionActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                LanguageSelectionActivity.onNextClicked(this.activity, v);
                return;
            case 1:
                LanguageSelectionActivity.onBackClicked(this.activity, v);
                return;
            default:
                LanguageSelectionActivity.onOptionClicked(this.activity, v);
                return;
        }
    }
}
