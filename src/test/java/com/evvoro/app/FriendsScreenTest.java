/*
 * Runs the friends screen against the backend through ScreenDriver. The test signs in, makes a
 * creator a friend on the server and stores that person locally, then opens Favourite and waits
 * for the synced row. It opens the row's contact menu, waits until the adapter's wallet has
 * loaded, and chooses "message", which must start the chat for that friend. It then unfriends
 * through the confirmation dialog and waits until both the local friend record and the server's
 * friend list no longer have the friend. The helpers search the popup for its ListView, read the
 * adapter's private wallet by reflection, and fetch the server list as text.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The friends screen: the synced list, a friend's contact menu and wallet, and unfriending. */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreenTest {

    /**
     * Clears the local database after each test, so stored people and friends don't carry over
     * into the next test.
     */
    @After
    public void closeDatabase() throws Exception {
        ScreenDriver.forgetDatabase();
    }

    @Test
    public void syncedFriendsContactMenuOpensTheChatAndRemovalUnfriends() throws Exception {
        JSONObject me = ScreenDriver.signIn("Asha");
        JSONObject creator = ScreenDriver.creator(4);
        String friendId = creator.getString("user_id");
        // The friendship is created on the server, so the row can only appear once the screen
        // syncs it.
        ScreenDriver.post(ALL_URL.URL_FRIENDS_SET, new JSONObject()
                .put("token", me.getString("token")).put("friend_id", friendId).put("is_friend", true));
        // Stores the friend's id and profile name locally.
        ScreenDriver.storePerson(friendId, creator.getString("profile_name"));

        Favourite friends = ScreenDriver.open(Favourite.class);
        RecyclerView list = friends.findViewById(R.id.recycler_view_fav);
        // The wait also needs a laid-out child, because getChildAt(0) below reads a view, not
        // adapter data.
        ScreenDriver.await("the synced friend", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);

        // Clicking the call icon shows the contact menu and loads the friend's wallet. The wallet
        // reaches the private walletInFloat field, whose value must be 10.
        list.getChildAt(0).findViewById(R.id.calliv).performClick();
        FriendsAdapter adapter = (FriendsAdapter) list.getAdapter();
        ScreenDriver.await("the wallet over UDP", () -> wallet(adapter) == 10f);
        // The friend's video flag, synced from the server, picks the short menu (audio, message).
        chooseMenuItem(R.id.message);
        Intent chat = shadowOf(friends).getNextStartedActivity();
        assertEquals(".MyChat", chat.getComponent().getShortClassName());
        assertEquals(friendId, chat.getStringExtra("U_ID"));

        // The removal needs two steps: the row's unfriend button, then the positive button of the
        // confirmation dialog.
        list.getChildAt(0).findViewById(R.id.unfriendbutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has idled, the adapter is already empty. The server removal finishes
        // later, so it is polled below.
        assertEquals(0, adapter.getItemCount());
        // The server check is a substring search on the whole response text.
        ScreenDriver.await("the removal on the server", () -> !FriendSyncManager.isFriend(friends, friendId)
                && !serverFriends(me).contains(friendId));
    }

    /** Clicks the item with this id in the popup menu shown last. */
    private static void chooseMenuItem(int id) {
        // Takes the popup that Robolectric saw opened last on the application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findList(popup.getContentView());
        int index = 0;
        while (((MenuItem) items.getAdapter().getItem(index)).getItemId() != id) index++;
        items.performItemClick(items.getChildAt(index), index, items.getItemIdAtPosition(index));
        shadowOf(Looper.getMainLooper()).idle();
        // The popup must close once an item is chosen.
        assertFalse(popup.isShowing());
    }

    /**
     * Searches the views depth-first and returns the first ListView it finds, or null if there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * walletInFloat is private, so it is read by reflection. A renamed or inaccessible field turns
     * into an AssertionError, which fails the test.
     */
    private static float wallet(FriendsAdapter adapter) {
        try {
            java.lang.reflect.Field wallet = FriendsAdapter.class.getDeclaredField("walletInFloat");
            wallet.setAccessible(true);
            return (float) wallet.get(adapter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the whole friend-list response as a string, so the caller can check for an id with
     * contains.
     */
    private static String serverFriends(JSONObject me) {
        try {
            return ScreenDriver.post(ALL_URL.URL_FRIENDS_LIST,
                    new JSONObject().put("token", me.getString("token"))).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
