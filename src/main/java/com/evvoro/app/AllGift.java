/*
 * Lists gifts and fetches them again from GiftClient each time the screen resumes. loadGifts shows
 * the progress bar and starts the fetch with a CallbackDispatcher for this activity. applyGifts
 * takes the result, replaces the list contents on success, and sets the empty-state view from
 * whatever the list then holds. isgiftrunning is true while the activity is created or resumed and
 * false after pause, stop or destroy. destroyed blocks results that arrive after teardown.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AllGift extends AppCompatActivity {

    public RecyclerView rvallgift;
    public Toolbar toolbarallgifts;
    public ProgressBar pb;
    public LinearLayout llnogift;
    public List<Gift> allgiftlist;
    public String myid;
    public boolean isgiftrunning = false;
    /**
     * Plain boolean set only in onDestroy; isUiAlive combines it with the framework's finishing
     * and destroyed checks.
     */
    private boolean destroyed = false;
    public All_gift_adapter adapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_gift);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat windowInsetsController =
            new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);

        View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, AllGift::applyInsetPadding);
        isgiftrunning = true;
        allgiftlist = new ArrayList<>();
        llnogift = findViewById(R.id.llnogift);

        pb = findViewById(R.id.progressBarallgifts);
        pb.setVisibility(View.VISIBLE);
        toolbarallgifts = findViewById(R.id.toolbarallgifts);
        toolbarallgifts.setNavigationOnClickListener(new ItemClickListener(this, 5));
        rvallgift = findViewById(R.id.recyler_all_gift);
        // In this class allgiftlist is only cleared and refilled, never reassigned, so the
        // instance given to the adapter here stays the one that is displayed.
        adapter = new All_gift_adapter(allgiftlist, this);
        rvallgift.setLayoutManager(new LinearLayoutManager(this));
        rvallgift.setAdapter(adapter);

        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Read once here; an absent USER_ID gives "0".
        myid = myPrefs.getString("USER_ID", "0");
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                BackNavigation.finishOrHome(AllGift.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        isgiftrunning = false;
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        isgiftrunning = true;
        // Runs on every resume, including the first one after onCreate, so returning to the screen
        // always fetches again.
        loadGifts();
    }

    @Override
    public void onPause() {
        isgiftrunning = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        isgiftrunning = false;
    }

    private boolean isUiAlive() {
        return !destroyed && !isFinishing() && !isDestroyed();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadGifts() {
        if (!isUiAlive()) {
            return;
        }
        // Shown again on every reload, not only on first entry; applyGifts hides it whether or not
        // the fetch succeeded.
        pb.setVisibility(View.VISIBLE);
        GiftClient.fetch(getApplicationContext(), new CallbackDispatcher(this, 9));
    }

    /**
     * On failure the previous list is kept. A failed first load leaves it empty and shows
     * llnogift, while a failed later fetch keeps the old rows visible.
     */
    void applyGifts(boolean success, List<Gift> gifts) {
        if (!isUiAlive()) {
            return;
        }
        if (success) {
            allgiftlist.clear();
            allgiftlist.addAll(gifts);
            // A whole-list refresh, since the contents are replaced wholesale rather than per
            // item.
            adapter.notifyDataSetChanged();
            GiftNoticeState.update(getApplicationContext(), false);
        }
        pb.setVisibility(View.GONE);
        llnogift.setVisibility(allgiftlist.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the insets unconsumed so child views still receive them.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat windowInsets) {
        Insets innerPadding = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(innerPadding.left, innerPadding.top, innerPadding.right, innerPadding.bottom);
        return windowInsets;
    }

    /**
     * Any exception thrown by finishOrHome is swallowed here.
     */
    void navigateBack(View view) {
        try {
            BackNavigation.finishOrHome(this);
        } catch (Exception ignored) {
        }
    }
}
