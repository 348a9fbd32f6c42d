/*
 * Serves as both a popup menu listener and a Volley error callback for RatingDeep; mode picks the
 * menu handler, 0 for the callback menu and any other value for the call menu.
 */
package com.evvoro.app;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Popup menu listener and error callback forwarding to {@link RatingDeep}, chosen by {@code mode}. */
public final class RatingMenuListener
        implements PopupMenu.OnMenuItemClickListener,
        Response.ErrorListener {

    public final RatingDeep deep;
    public final int mode;

    public RatingMenuListener(RatingDeep deep, int mode) {
        this.deep = deep;
        this.mode = mode;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mode == 0
                ? deep.onCallbackMenuItemSelected(item)
                : deep.onCallMenuItemSelected(item);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors ignore mode and always go to the rating-save error handler.
        deep.onRatingSaveError(error);
    }
}
