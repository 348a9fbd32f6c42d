/*
 * Serves two unrelated owners through one flag: as a popup menu listener it treats owner as
 * All_call_adapt and passes the flag to the call popup handler, and as a Volley listener it treats
 * owner as VideoCommentsSheet and passes the flag with the JSONObject response.
 */
package com.evvoro.app;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.android.volley.Response;

import org.json.JSONObject;

public final class MenuClickCallback implements Response.Listener, PopupMenu.OnMenuItemClickListener {
    public final Object owner;
    public final boolean flag;

    public MenuClickCallback(Object owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        return ((All_call_adapt) this.owner).onCallPopupItemSelected(this.flag, menuItem);
    }

    @Override
    public final void onResponse(Object obj) {
        ((VideoCommentsSheet) this.owner).onLoadResponse(this.flag, (JSONObject) obj);
    }
}
