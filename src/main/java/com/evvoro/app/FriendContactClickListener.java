/*
 * Handles the contact button on a friend's row. It stores the friend's name, picture, id and flags
 * on the adapter and asks for the wallet. The call menu opens later through pendingCallMenu, once
 * the fetch answers. showCallMenu picks popupcall when videoEnabled is "1" and popupcall1 when it
 * is "0"; the two static handlers turn a chosen item into makeAudioCall, makeVideoCall or chat on
 * the adapter.
 */
package com.evvoro.app;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * FriendsAdapter's contact button on a friend's row: it records the friend as the adapter's
 * current buddy, fetches the wallet and opens the call menu that fits the friend's video flag.
 */
final class FriendContactClickListener implements View.OnClickListener {
    final FriendsAdapter adapter;
    final Friend friend;
    final Person person;

    FriendContactClickListener(FriendsAdapter adapter, Friend friend, Person person) {
        this.adapter = adapter;
        this.friend = friend;
        this.person = person;
    }

    @Override
    public void onClick(View v) {
        adapter.buddy_name = friend.getFname();
        adapter.buddy_pic = friend.getFpic();
        // A null, "0" or empty picture falls back to the bundled userprofile drawable, given as an
        // android.resource URI.
        if (adapter.buddy_pic==null || "0".equals(adapter.buddy_pic) || adapter.buddy_pic.isEmpty()){
            adapter.buddy_pic="android.resource://com.evvoro.app/"+ R.drawable.userprofile;
        }
        // vip and videoEnabled come from person, not friend; showCallMenu later chooses the menu
        // from this videoEnabled value.
        adapter.finalP = person;
        adapter.vip = adapter.finalP.get_vip();
        adapter.videoEnabled = adapter.finalP.get_video_enabled();
        String friendId = friend.Fid;
        adapter.buddy_id = friendId;
        // The menu opens once the wallet fetch has answered, so the balance check reads the
        // refreshed walletInFloat.
        adapter.pendingCallMenu = () -> showCallMenu(v);
        adapter.requestWallet(adapter.my_id);
    }

    void showCallMenu(View v) {
        // The wallet answer can arrive after the row was recycled or the screen was left; a
        // detached anchor shows no menu.
        if (!v.isAttachedToWindow()) return;
        // Only "1" and "0" open a menu; any other value, null included, shows nothing.
        if ("1".equals(adapter.videoEnabled)) {
            PopupMenu popup = new PopupMenu(adapter.context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popupcall, popup.getMenu());
            // Force the popup to show menu icons via its internal helper.
            try {
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                // forName on the helper's own class name gives that same class back, and getMethod
                // finds setForceShowIcon only while it stays public.
                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                Method setForceIconsMethod = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                setForceIconsMethod.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                // Ignore - still works without icons.
            }
            // The int given to FriendsMenuItemListener tells the two menus apart: 0 for popupcall
            // here, 1 for popupcall1 below.
            popup.setOnMenuItemClickListener(new FriendsMenuItemListener(this, 0));
            popup.show();
        }else if ("0".equals(adapter.videoEnabled)){
            PopupMenu popup = new PopupMenu(adapter.context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popupcall1, popup.getMenu());
            try {
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                Method setForceIconsMethod = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                setForceIconsMethod.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                // Ignore - still works without icons.
            }
            popup.setOnMenuItemClickListener(new FriendsMenuItemListener(this, 1));
            popup.show();
        }
    }

    /**
     * Returns true only for an item it acted on; null, id 0 and unknown ids return false, so the
     * popup treats the click as unhandled.
     */
    static boolean handleFullMenuItem(FriendContactClickListener owner, MenuItem item) {
        if (item == null) {
            return false;
        }
        int id = item.getItemId();
        if (id == 0) {
            return false;
        }
        if (id == R.id.audio) {
            owner.adapter.makeAudioCall();
            return true;
        }
        if (id == R.id.video) {
            owner.adapter.makeVideoCall();
            return true;
        }
        if (id == R.id.message) {
            owner.adapter.chat();
            return true;
        }
        return false;
    }

    /**
     * Same as handleFullMenuItem but with no video entry, so a video item id returns false here.
     */
    static boolean handleShortMenuItem(FriendContactClickListener owner, MenuItem item) {
        if (item == null) {
            return false;
        }
        int id = item.getItemId();
        if (id == 0) {
            return false;
        }
        if (id == R.id.audio) {
            owner.adapter.makeAudioCall();
            return true;
        }
        if (id == R.id.message) {
            owner.adapter.chat();
            return true;
        }
        return false;
    }
}
