/*
 * Lists the user's friends by reading locally stored friend ids, looking each one up as a Person
 * in DatabaseHandler and rebuilding friendsList, the list handed to FriendsAdapter. onCreate fills
 * the list from local data first and then starts FriendSyncManager.syncNow. onFriendsSynced
 * rebuilds the list again while the activity is still alive. renderFriendsState switches between
 * the list and the empty state and updates the count label. A denied call permission leads to a
 * non-cancelable dialog that offers either a retry or the app's system settings page.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Favourite extends AppCompatActivity {
    /**
     * Final and rebuilt in place by prepareFriendsData, so the list handed to FriendsAdapter is
     * cleared and refilled, never replaced.
     */
    private final List<Friend> friendsList = new ArrayList<>();
    private RecyclerView recyclerView;
    private FriendsAdapter mAdapter;
    private View friendsEmptyState;
    private TextView friendsCount;
    private final List<String> block_list = new ArrayList<>();

    private void applyFriendsSystemBarAppearance() {
        // Status and navigation bars share the plum color, and light appearance is turned off so
        // the bar icons are drawn light.
        int color = ContextCompat.getColor(this, R.color.karma_plum);
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        WindowInsetsControllerCompat controller =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    // Pads the content for the system bars, except at the bottom
    static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Bottom padding is set to zero, and the insets are returned unconsumed so child views
        // still receive them.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, 0);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so it applies to the views inflated by
        // setContentView.
        setTheme(R.style.FriendsTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), Favourite::applyWindowInsets);
        applyFriendsSystemBarAppearance();
        // Requests a fresh inset pass so the listener installed above runs even if insets were
        // already dispatched.
        ViewCompat.requestApplyInsets(findViewById(R.id.main));
        KarmaBottomNavigation.bind(this, findViewById(R.id.karma_bottom_navigation), R.id.bottom_friends);

        recyclerView = findViewById(R.id.recycler_view_fav);
        friendsEmptyState = findViewById(R.id.friends_empty_state);
        friendsCount = findViewById(R.id.friends_count);
        Toolbar toolbar = findViewById(R.id.toolbarfav);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ItemClickListener(this, 9));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new FriendsAdapter(friendsList, this, block_list, new DispatchRunnable(this, 14));
        recyclerView.setAdapter(mAdapter);
        // The list is filled from local data before the sync starts, so the screen does not wait
        // for the sync.
        prepareFriendsData();
        FriendSyncManager.syncNow(getApplicationContext(), new CompletionForwarder(this, 0));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is routed to MyApplication.openHome instead of the default behaviour.
                MyApplication.openHome(Favourite.this);
            }
        });
    }

    void onFriendsSynced(boolean changed) {
        // The sync can finish after the user has left, so a finishing or destroyed activity skips
        // the rebuild.
        if (!isFinishing() && !isDestroyed()) prepareFriendsData();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void prepareFriendsData() {
        // Clearing first means a rebuild after sync replaces the earlier entries instead of adding
        // duplicates.
        friendsList.clear();
        Collection<String> ids = FriendSyncManager.localFriendIds(getApplicationContext());
        DatabaseHandler handler = DatabaseHandler.getInstance(getApplicationContext());
        try {
            DatabaseHandler finalHandler = handler;
            for (String fid : ids) {
                Friend friend = new Friend();
                // Null or empty ids, ids that fail Integer.parseInt and ids with no stored Person
                // are all skipped. For example, ids "5", "x" and "" give at most one friend, for
                // 5.
                if (fid != null && !fid.isEmpty()) {
                    Person person;
                    try {
                        person = finalHandler.getPerson(Integer.parseInt(fid));
                    } catch (Exception e) {
                        person = null;
                    }
                    if (person == null) continue;
                    // Every friend gets the fixed call rate "2", and the other fields are copied
                    // from the stored Person.
                    friend.setFcallrate("2");
                    friend.setFid(fid);
                    friend.setFpic(person.get_pic());
                    friend.setFstar(person.get_rating());
                    friend.setFname(person.get_name());
                    friendsList.add(friend);
                }
            }
        } catch (Exception e) {
        }
        // The list was rebuilt in place, so a full-data notification is used, followed by the
        // count and empty-state refresh.
        mAdapter.notifyDataSetChanged();
        renderFriendsState();
    }

    void renderFriendsState() {
        int count = friendsList.size();
        if (friendsCount != null) {
            // The count is passed twice, once to choose the plural form and once as the format
            // argument.
            friendsCount.setText(getResources().getQuantityString(R.plurals.karma_friends_count, count, count));
        }
        boolean empty = count == 0;
        // Zero friends shows the empty state and hides the list. The null checks let this run even
        // if a view is missing from the layout.
        if (friendsEmptyState != null) friendsEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (recyclerView != null) recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant needs no follow-up here, and only a denial opens the dialog, keyed by the same
        // request code.
        PermissionManager.handlePermissionResult(requestCode, grantResults, new PermissionManager.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                showCallPermissionDeniedDialog(requestCode);
            }
        });
    }

    private void showCallPermissionDeniedDialog(int request_code) {
        // The request code decides whether the dialog text mentions the camera as well as the
        // microphone.
        boolean requiresCamera = PermissionManager.isVideoCallPermissionRequest(request_code);
        // When a rationale should be shown, the dialog offers to ask again, and otherwise it
        // points to the system settings page. Both dialogs are non-cancelable, so the user must
        // pick a button.
        if (PermissionManager.shouldShowCallPermissionRationale(this, request_code)) {
            new AlertDialog.Builder(this)
                    .setTitle(requiresCamera ? R.string.karma_legacy_camera_microphone_permissions_title : R.string.karma_legacy_microphone_permission_title)
                    .setMessage(requiresCamera ? R.string.karma_legacy_camera_microphone_permission_rationale : R.string.karma_legacy_microphone_permission_rationale)
                    .setPositiveButton(R.string.karma_gift_retry, new DialogClickListener(this, request_code, 2))
                    .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(10))
                    .setCancelable(false)
                    .show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.karma_legacy_permission_required)
                    .setMessage(requiresCamera ? R.string.karma_legacy_camera_microphone_settings_steps : R.string.karma_legacy_microphone_settings_steps)
                    .setPositiveButton(R.string.karma_legacy_go_to_settings, new DialogOptionListener(this, 10))
                    .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(11))
                    .setCancelable(false)
                    .show();
        }
    }

    static void retryCallPermission(Favourite favourite, int request_code, DialogInterface dialog, int which) {
        // Re-requests the permissions with the same request code that produced the denial.
        PermissionManager.requestCallPermissions(favourite, request_code);
    }

    static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void openAppSettings(Favourite favourite, DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a package:<this app's package name> URI, which the settings action uses to open
        // this app's details page.
        Uri uri = Uri.fromParts("package", favourite.getPackageName(), null);
        intent.setData(uri);
        favourite.startActivity(intent);
    }

    static void dismissDialogOnCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
