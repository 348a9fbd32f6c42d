/*
 * Seeds call history through DatabaseHandler and blocks through the server, then drives All_call
 * and BlockedUsers. History-row buttons open a profile or a call menu, the toolbar goes home, and
 * delete-all empties both the list and the database. An unblock removes a row; a rejected token or
 * a user already unblocked elsewhere brings a failure message. Each test signs in first and
 * forgets the database afterwards.
 */
package com.evvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The call history's rows and buttons, and the blocked users' unblock and its failures. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryScreensTest {

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void closeDatabase() throws Exception {
        ScreenDriver.forgetDatabase();
    }

    @Test
    public void historyRowOpensTheProfileFetchesTheWalletAndTheButtonsGoHomeOrDeleteAll() throws Exception {
        ScreenDriver.signIn("Asha");
        String creatorId = ScreenDriver.creator(3).getString("user_id");
        // The person and the history row use the same creator id; both history tests seed
        // identical rows.
        ScreenDriver.storePerson(creatorId, "Ria");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addHistory(new History("Ria", "", "1", "0",
                "2", "5", creatorId, "0", "7.0", "01 May 10:00 AM", "1-" + creatorId));
        All_call calls = ScreenDriver.open(All_call.class);
        RecyclerView list = calls.findViewById(R.id.historyrecyclerview);
        // The single seeded row is the list's first child.
        View row = list.getChildAt(0);

        row.findViewById(R.id.call_history_profile_action).performClick();
        assertEquals(".Buddy_Profiles", ScreenDriver.started(calls));
        // Tapping historymobile also starts a wallet fetch, read back through the adapter's
        // walletInFloat.
        row.findViewById(R.id.historymobile).performClick();
        All_call_adapt adapter = (All_call_adapt) list.getAdapter();
        ScreenDriver.await("the wallet over UDP", () -> adapter.walletInFloat == 10f);

        // Toolbar navigation goes to CallDirectoryActivity.
        ScreenDriver.clickNavigation(calls.findViewById(R.id.toolbar2));
        assertEquals(".CallDirectoryActivity", ScreenDriver.started(calls));
        // Delete-all asks first; the positive button confirms, and both the adapter and the
        // database must end up empty.
        calls.findViewById(R.id.deleteallcall_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenDriver.await("the emptied history", () -> adapter.getItemCount() == 0);
        assertTrue(DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).getAllHistory().isEmpty());
    }

    @Test
    public void anAudioCallPickedAsSoonAsTheRowsMenuShowsOpensTheCallScreen() throws Exception {
        // Recording is granted in the shadow application before sign-in; this test goes on to the
        // call screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScreenDriver.signIn("Asha");
        String creatorId = ScreenDriver.creator(3).getString("user_id");
        ScreenDriver.storePerson(creatorId, "Ria");
        DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).addHistory(new History("Ria", "", "1", "0",
                "2", "5", creatorId, "0", "7.0", "01 May 10:00 AM", "1-" + creatorId));
        All_call calls = ScreenDriver.open(All_call.class);
        RecyclerView list = calls.findViewById(R.id.historyrecyclerview);

        list.getChildAt(0).findViewById(R.id.historymobile).performClick();
        PopupWindow menu;
        // Polls up to 500 times, sleeping 20 ms and idling the main looper each round (about 10
        // s), until a popup window exists.
        for (int i = 0; (menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) == null && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView items = (ListView) menu.getContentView();
        // Position 0, the menu's first item, must start the call screen.
        items.performItemClick(items.getChildAt(0), 0, items.getItemIdAtPosition(0));
        assertEquals(".CallActivityDeep", ScreenDriver.started(calls));
    }

    @Test
    public void unblockRemovesTheRowAndRefusedUpdatesSayTheListWasNotUpdated() throws Exception {
        JSONObject me = ScreenDriver.signIn("Ravi");
        // Blocks creators 1 and 2 by zero-star ratings with block set, so the list starts with two
        // rows.
        for (int n = 1; n <= 2; n++) {
            ScreenDriver.post(ALL_URL.URL_SAVE_RATING, new JSONObject().put("token", me.getString("token"))
                    .put("remote", ScreenDriver.creator(n).getString("user_id")).put("stars", "0").put("block", "1"));
        }
        BlockedUsers blocked = ScreenDriver.open(BlockedUsers.class);
        RecyclerView list = blocked.findViewById(R.id.recycler_view_block);
        ScreenDriver.await("the block list", () -> list.getAdapter().getItemCount() == 2);

        list.getChildAt(0).findViewById(R.id.unblockbutton).performClick();
        ScreenDriver.await("the unblock", () -> list.getAdapter().getItemCount() == 1);

        // With a token the server rejects, both the unblock and the refresh must be refused and
        // the remaining row kept.
        PreferenceManager.getDefaultSharedPreferences(blocked).edit().putString("TOKEN_1", "not-a-token").commit();
        list.getChildAt(0).findViewById(R.id.unblockbutton).performClick();
        ScreenDriver.await("the refused unblock", () -> ScreenDriver.shows(blocked,
                R.string.karma_legacy_block_list_not_updated_on_server_try_again));
        // The first message is dismissed so that the check below sees the one raised by the
        // refresh.
        SafeToast.dismissActive();
        blocked.findViewById(R.id.refresh_blocklist).performClick();
        ScreenDriver.await("the refused refresh", () -> ScreenDriver.shows(blocked,
                R.string.karma_legacy_block_list_not_updated_on_server_try_again));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void unblockOfAUserNoLongerBlockedEndsTheSpinnerWithAMessage() throws Exception {
        JSONObject me = ScreenDriver.signIn("Ravi");
        String creatorId = ScreenDriver.creator(1).getString("user_id");
        ScreenDriver.post(ALL_URL.URL_SAVE_RATING, new JSONObject().put("token", me.getString("token"))
                .put("remote", creatorId).put("stars", "0").put("block", "1"));
        BlockedUsers blocked = ScreenDriver.open(BlockedUsers.class);
        RecyclerView list = blocked.findViewById(R.id.recycler_view_block);
        ScreenDriver.await("the block list", () -> list.getAdapter().getItemCount() == 1);
        // Unblocked meanwhile on another device.
        ScreenDriver.post(ALL_URL.URL_BLOCK, new JSONObject().put("token", me.getString("token")).put("bid", creatorId));

        // The server no longer lists this user, so the unblock must end with the failure message
        // and the progress bar gone.
        ScreenDriver.tap(list.getChildAt(0).findViewById(R.id.unblockbutton));
        ScreenDriver.await("the failure message", () -> ScreenDriver.shows(blocked,
                R.string.karma_legacy_block_list_not_updated_try_again_later));
        assertEquals(View.GONE, blocked.findViewById(R.id.progressBarblock).getVisibility());
    }
}
