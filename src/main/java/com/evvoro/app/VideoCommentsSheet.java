/*
 * Shows a bottom-sheet dialog that lists, pages through, posts and moderates comments for one
 * video, using Volley JSON POSTs that carry the stored token. show() builds the views, wires the
 * scroll pager and send button, and then calls load(true) for the first page; later pages come
 * from load(false) as the list nears its end. Response handlers update the adapter, the cursor and
 * the paging flags, and push the server's comment count into the video and the CountListener. All
 * requests share requestTag, so dismissing the dialog cancels whatever is in flight, and handlers
 * check alive() before touching views.
 */
package com.evvoro.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class VideoCommentsSheet implements VideoCommentsAdapter.Listener {
    public interface CountListener {
        void onCountChanged(int count);
    }

    private final Activity activity;

    private final SharedPreferences preferences;

    private final CreatorVideoItem video;

    private final CountListener countListener;

    private final VideoCommentsAdapter adapter = new VideoCommentsAdapter(this);

    /**
     * A private object used only as a Volley tag, so cancelAll cancels this sheet's requests and
     * no others.
     */
    private final Object requestTag = new Object();

    private BottomSheetDialog dialog;

    private ProgressBar progress;

    private TextView empty;

    private EditText input;

    private ImageButton send;

    /**
     * Empty means no cursor, in which case load sends no cursor field.
     */
    private String nextCursor = "";

    /**
     * True while a page request is in flight; it blocks further loads and also makes createComment
     * return early.
     */
    private boolean loading;

    /**
     * Set only when the last page reported has_more and also gave a non-empty cursor; load(false)
     * does nothing while it is false.
     */
    private boolean hasMore;

    public VideoCommentsSheet(
            Activity activity,
            CreatorVideoItem video,
            boolean viewerFollows,
            CountListener countListener) {
        this.activity = activity;
        this.video = video;
        this.countListener = countListener;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Callbacks can arrive after the sheet closes or the activity goes away, so handlers that
     * touch views check this first; it is false before show() creates the dialog.
     */
    private boolean alive() {
        return this.dialog != null
                && this.dialog.isShowing()
                && !this.activity.isFinishing()
                && !this.activity.isDestroyed();
    }

    /**
     * Every request body starts from here, with the saved TOKEN_1 value or an empty string when
     * none is stored; a failed put is ignored.
     */
    private JSONObject authenticatedBody() {
        JSONObject body = new JSONObject();

        try {
            body.put("token", this.preferences.getString("TOKEN_1", ""));
        } catch (Exception ignored) {
        }

        return body;
    }

    private static String clean(final String value) {
        return value == null ? "" : value.trim();
    }

    private void createComment() {
        final String body = this.input.getText().toString().trim();

        // Trimmed text of 1 to 500 characters is accepted; empty or longer input, or a tap while a
        // page is loading, is ignored without feedback.
        if (body.isEmpty() || body.length() > 500 || this.loading) {
            return;
        }

        // The button stays disabled until the success or error handler re-enables it, so one tap
        // sends at most one create request.
        this.send.setEnabled(false);
        final JSONObject requestBody = this.authenticatedBody();

        try {
            requestBody.put("video_id", this.video.id);
            requestBody.put("body", body);
        } catch (Exception ignored) {
        }

        VideoCommentsCallbacks callbacks = new VideoCommentsCallbacks(this, 1);
        // Method 1 is Volley's POST; the same callbacks object serves as both the response
        // listener and the error listener.
        Request<JSONObject> request = new JsonObjectRequest(
                1,
                "https://api.creators.example/profile/videos/comments/create/",
                requestBody,
                callbacks,
                callbacks);
        request.setShouldCache(false);
        request.setTag(this.requestTag);
        MyApplication.requestQueue().add(request);
    }

    /**
     * When the sheet is already gone, the button is left disabled and no toast is shown.
     */
    void handleCreateError(final VolleyError error) {
        if (!this.alive()) {
            return;
        }

        this.send.setEnabled(true);
        SafeToast.makeText(
                this.activity,
                R.string.video_comment_failed,
                Toast.LENGTH_SHORT).show();
    }

    void onCommentCreated(final JSONObject response) {
        if (!this.alive()) {
            return;
        }

        this.send.setEnabled(true);
        // If the returned comment fails parsing, nothing is prepended and the input keeps its
        // text, but the count below is still updated.
        VideoCommentItem item = this.parse(response.optJSONObject("comment"));

        if (item != null) {
            this.adapter.prepend(item);
            this.input.setText("");
            this.empty.setVisibility(View.GONE);
        }

        // A missing comment_count keeps the current count, and negative server values are clamped
        // to 0.
        this.video.commentCount = Math.max(0, response.optInt("comment_count", this.video.commentCount));
        this.countListener.onCountChanged(this.video.commentCount);
    }

    /**
     * replace is true for the first load from show() and false for each later page.
     */
    void onLoadResponse(final boolean replace, final JSONObject response) {
        if (!this.alive()) {
            return;
        }

        this.loading = false;
        this.progress.setVisibility(View.GONE);

        List<VideoCommentItem> comments = this.parse(response.optJSONArray("comments"));

        if (replace) {
            this.adapter.replace(comments);
        } else {
            this.adapter.append(comments);
        }

        this.nextCursor = clean(response.optString("next_cursor", ""));
        // An empty cursor ends paging even when has_more is true, because load would otherwise
        // send no cursor field.
        this.hasMore = response.optBoolean("has_more", false) && !this.nextCursor.isEmpty();
        this.video.commentCount = Math.max(0, response.optInt("comment_count", this.video.commentCount));
        this.countListener.onCountChanged(this.video.commentCount);
        this.empty.setVisibility(this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * loading is cleared even when the sheet is gone, so only the progress view update depends on
     * alive().
     */
    void handleLoadError(final VolleyError error) {
        this.loading = false;

        if (this.alive()) {
            this.progress.setVisibility(View.GONE);
        }
    }

    void onModerateResponse(final VideoCommentItem comment, final JSONObject response) {
        if (!this.alive()) {
            return;
        }

        // The row is removed locally only after the server answers, so it stays visible while the
        // delete or hide request runs.
        this.adapter.remove(comment.id);
        this.video.commentCount = Math.max(0, response.optInt("comment_count", this.video.commentCount));
        this.countListener.onCountChanged(this.video.commentCount);
        this.empty.setVisibility(this.adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only a toast is shown; the comment stays in the list.
     */
    void handleModerateError(final VolleyError error) {
        SafeToast.makeText(
                this.activity,
                R.string.karma_legacy_please_try_again,
                Toast.LENGTH_SHORT).show();
    }

    void onSendClicked(View ignored) {
        this.createComment();
    }

    void onDialogDismissed(DialogInterface dialogInterface) {
        MyApplication.requestQueue().cancelAll(this.requestTag);
    }

    @Override
    public void onDelete(VideoCommentItem comment) {
        this.moderate(
                comment,
                "https://api.creators.example/profile/videos/comments/delete/");
    }

    @Override
    public void onHide(VideoCommentItem comment) {
        this.moderate(
                comment,
                "https://api.creators.example/profile/videos/comments/hide/");
    }

    public void show() {
        // A second call builds a new dialog and replaces the view fields, while the adapter and
        // paging state carry over.
        if (this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }

        this.dialog = new BottomSheetDialog(this.activity);
        this.dialog.setContentView(R.layout.sheet_video_comments);

        if (this.dialog.getWindow() != null) {
            this.dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        this.progress = this.dialog.findViewById(R.id.video_comments_progress);
        this.empty = this.dialog.findViewById(R.id.video_comments_empty);
        this.input = this.dialog.findViewById(R.id.video_comment_input);
        this.send = this.dialog.findViewById(R.id.video_comment_send);
        RecyclerView list = this.dialog.findViewById(R.id.video_comments_list);

        // If the layout lacks any of these views, the dialog is neither shown nor loaded.
        if (this.progress == null
                || this.empty == null
                || this.input == null
                || this.send == null
                || list == null) {
            return;
        }

        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                this.activity, RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(this.adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls, and only while more pages exist, can trigger paging.
                if (dy <= 0 || !hasMore) {
                    return;
                }

                // With 30 rows loaded, position 26 becoming visible triggers the next page; load()
                // drops repeat calls while a request runs.
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // Load the next page when within four rows of the end
                if (lastVisible >= adapter.getItemCount() - 4) {
                    loadNextPage();
                }
            }
        });
        this.send.setOnClickListener(new ItemClickListener(this, 2));

        this.dialog.setOnShowListener(dialogInterface -> {
            View sheet = this.dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

            if (sheet != null) {
                ViewGroup.LayoutParams params = sheet.getLayoutParams();
                // The sheet is fixed at half the screen height, for example 1000 of 2000 pixels,
                // expanded and not draggable, so drag gestures scroll the list instead of moving
                // the sheet.
                params.height = Math.round(
                        this.activity.getResources().getDisplayMetrics().heightPixels * 0.50f);
                sheet.setLayoutParams(params);
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
                behavior.setDraggable(false);
            }
        });
        this.dialog.setOnDismissListener(this::onDialogDismissed);
        this.dialog.show();
        // The first page is requested after dialog.show(), so alive() is already true when its
        // response arrives.
        this.load(true);
    }

    private void loadNextPage() {
        this.load(false);
    }

    private void load(final boolean replace) {
        // A replacing load runs whenever no request is in flight; a next-page load also needs
        // hasMore.
        if (this.loading || (!replace && !this.hasMore)) {
            return;
        }

        this.loading = true;

        if (replace) {
            this.progress.setVisibility(View.VISIBLE);
        }

        final JSONObject body = this.authenticatedBody();

        try {
            body.put("video_id", this.video.id);
            // Pages hold up to 30 comments, and the cursor from the previous response is sent when
            // one is stored.
            body.put("limit", 30);

            if (!this.nextCursor.isEmpty()) {
                body.put("cursor", this.nextCursor);
            }
        } catch (Exception ignored) {
        }

        Request<JSONObject> request = new JsonObjectRequest(
                1,
                "https://api.creators.example/profile/videos/comments/",
                body,
                new MenuClickCallback(this, replace),
                new VideoCommentsCallbacks(this, 2));
        request.setShouldCache(false);
        request.setTag(this.requestTag);
        // Allows a 12-second timeout and one retry, with a backoff multiplier of 1.0, so the retry
        // keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(12000, 1, 1.0F));
        MyApplication.requestQueue().add(request);
    }

    /**
     * Delete and hide share this path and differ only in URL; the body carries the token and the
     * comment id.
     */
    private void moderate(final VideoCommentItem comment, final String url) {
        final JSONObject body = this.authenticatedBody();

        try {
            body.put("comment_id", comment.id);
        } catch (Exception ignored) {
        }

        Request<JSONObject> request = new JsonObjectRequest(
                1,
                url,
                body,
                new MultiTargetListener(6, this, comment),
                new VideoCommentsCallbacks(this, 0));
        request.setShouldCache(false);
        request.setTag(this.requestTag);
        MyApplication.requestQueue().add(request);
    }

    /**
     * Entries that are not objects or that fail the single-item parse are skipped, so the result
     * can be shorter than the array; a null array yields an empty list.
     */
    private List<VideoCommentItem> parse(JSONArray comments) {
        List<VideoCommentItem> parsed = new ArrayList<>();

        if (comments == null) {
            return parsed;
        }

        for (int index = 0; index < comments.length(); index++) {
            VideoCommentItem item = this.parse(comments.optJSONObject(index));

            if (item != null) {
                parsed.add(item);
            }
        }

        return parsed;
    }

    private VideoCommentItem parse(final JSONObject item) {
        // A missing, zero or negative id rejects the entry, since ids drive the adapter's stable
        // ids and removal.
        if (item == null || item.optLong("id", 0L) <= 0L) {
            return null;
        }

        // Missing fields fall back to Anonymous, empty strings, and no delete or hide permission.
        return new VideoCommentItem(
                item.optLong("id"),
                item.optString("author_name", "Anonymous"),
                item.optString("author_image_url", ""),
                item.optString("body", ""),
                item.optBoolean("can_delete", false),
                item.optBoolean("can_hide", false));
    }

}
