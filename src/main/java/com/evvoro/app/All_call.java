/*
 * Shows the stored call history as a vertical list and offers a delete-all action behind a
 * confirmation dialog. onCreate styles the system bars, applies insets, binds the bottom
 * navigation and back handling, reads blocked user ids from default preferences, then loads
 * history from DatabaseHandler and gives the list and the blocked ids to All_call_adapt. The
 * activity and the adapter share the same historyList object, so onDeleteAllConfirmed clears it in
 * place and reports the removed range. updateEmptyState then switches between the list and the
 * empty message.
 */
package com.evvoro.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class All_call extends AppCompatActivity {

    private TextView emptyState;
    private ImageButton deleteAllButton;
    private List<History> historyList;
    private RecyclerView recyclerView;
    private All_call_adapt adapter;   // ✅ class-level adapter

    /**
     * Holds only normalized ids that ChatPaths.isUsableUserId accepted. It is filled once in
     * onCreate, before the adapter is created, and is passed to the adapter.
     */
    private final List<String> block_list = new ArrayList<String>();

    private void applyCallHistorySystemBarAppearance() {
        int color = ContextCompat.getColor(this, R.color.karma_plum);
        getWindow().setStatusBarColor(color);
        getWindow().setNavigationBarColor(color);
        Window window = getWindow();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    void navigateToCallDirectoryActivity() {
        MyApplication.openHome(this);
    }

    // MARK: - Activity Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(R.style.CallHistoryTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_call);
        applyCallHistorySystemBarAppearance();
        // Pad the root view by the system bar insets, leaving the bottom edge unpadded
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new GenericCallback(7));
        // Asks for insets to be dispatched again, so the listener also pads the root when insets
        // were already delivered before it was attached.
        ViewCompat.requestApplyInsets(findViewById(R.id.main));
        KarmaBottomNavigation.bind(this,
                findViewById(R.id.karma_bottom_navigation),
                R.id.bottom_calls);
        // The callback is enabled from the start, so Back never simply finishes this screen and
        // always goes through MyApplication.openHome.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateToCallDirectoryActivity();
            }
        });

        recyclerView = findViewById(R.id.historyrecyclerview);
        deleteAllButton = findViewById(R.id.deleteallcall_btn);
        emptyState = findViewById(R.id.call_history_empty_state);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new AllCallClickListener(this, 0));

        deleteAllButton.setOnClickListener(new AllCallClickListener(this, 1));

        // Ids are stored joined by dashes: "u1-u2" splits into "u1" and "u2", and each is
        // normalized and checked. An empty preference is skipped entirely.
        String blockerString = prefs.getString("BLOCKER", "");
        if (!blockerString.isEmpty()) {
            String[] ids = blockerString.split("-");
            for (String id : ids) {
                String uid = ChatPaths.normalizeUserId(id);
                if (ChatPaths.isUsableUserId(uid)) {
                    block_list.add(uid);
                }
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // getHistory assigns the field itself. This list object is the one the adapter keeps, so
        // later clear() calls are visible to it.
        historyList = getHistory();   // ✅ store reference
        adapter = new All_call_adapt(historyList, All_call.this, block_list);
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * The insets are returned unconsumed, so child views still receive them after the root is
     * padded.
     */
    static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
        return insets;
    }

    @Override
    public void onDestroy() {
        // Later calls such as updateEmptyState and onDeleteAllConfirmed check historyList for
        // null, so clearing it here does not make them throw.
        recyclerView = null;
        historyList = null;
        super.onDestroy();
    }

    // MARK: - Delete All Calls

    public void deleteallcall(View view) {

        // Does nothing when there is nothing to delete, or when the activity is going away,
        // because showing a dialog on a finishing or destroyed window can fail.
        if (historyList == null || historyList.isEmpty() || isFinishing() || isDestroyed()) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.karma_call_history_delete_all_title)
                .setMessage(R.string.karma_call_history_delete_all_message)
                .setPositiveButton(R.string.karma_call_history_delete_all_confirm,
                        new DialogOptionListener(this, 8))
                .setNegativeButton(R.string.karma_call_history_cancel, null)
                .show();
    }

    void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        DatabaseHandler db =
                DatabaseHandler.getInstance(getApplicationContext());

        db.deleteallcall();

        // The size is taken before clear(), because afterwards it would be 0. With 5 rows, the
        // adapter gets notifyItemRangeRemoved(0, 5).
        int oldSize = historyList != null ? historyList.size() : 0;

        if (historyList != null) {
            historyList.clear();
        }

        // With no rows, no removal is reported, which avoids sending the adapter an empty range.
        if (adapter != null && oldSize > 0) {
            adapter.notifyItemRangeRemoved(0, oldSize);
        }

        updateEmptyState();
    }

    // MARK: - Load History

    public List<History> getHistory() {

        DatabaseHandler db =
                DatabaseHandler.getInstance(getApplicationContext());

        historyList = db.getAllHistory();
        // Reverses in place the order that getAllHistory returned, and that reversed order is what
        // the list shows.
        Collections.reverse(historyList);

        return historyList;
    }

    private void updateEmptyState() {

        if (emptyState == null || deleteAllButton == null) {
            return;
        }

        boolean hasItems = historyList != null && !historyList.isEmpty();
        emptyState.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        deleteAllButton.setEnabled(hasItems);
        // When the list is empty, the button is both disabled and dimmed to 38% opacity, so its
        // look matches its state.
        deleteAllButton.setAlpha(hasItems ? 1f : 0.38f);
    }

    //---> Runtime Permission
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Denial handling, with its rationale or settings dialogs, is delegated to AllCallPermissionCallback for
        // this request code.
        com.evvoro.app.PermissionManager.handlePermissionResult(
                requestCode,
                grantResults,
                new AllCallPermissionCallback(this, requestCode)
        );
    }
    //<--- Runtime Permission

}
