/*
 * Lets a creator pick or capture one photo or video, copies it into the app cache on a single
 * background executor, and queues a unique WorkManager upload whose record lives in
 * CreatorMediaUploadStore. The UI follows the upload by observing WorkManager's info list for the
 * unique work name. It compares the finished work's id with the stored record so that only that
 * record is cleared on success. Submission history comes from an authenticated Volley request
 * tagged with its URL. A main-thread handler re-fetches the history every few seconds while any
 * item is "validating", and onDestroy cancels the handler, the executor and the tagged request.
 */
package com.evvoro.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.evvoro.app.databinding.ActivityCreatorMediaUploadBinding;
import com.evvoro.app.databinding.CreatorSubmissionHistoryItemBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A creator submits a photo or a short video for review. The file comes from the device, the
 * camera or the camcorder; it is copied under cacheDir/creator_media/ and uploaded in chunks by
 * CreatorMediaUploadWorker, which survives this screen. The one upload in progress is kept in
 * CreatorMediaUploadStore, so the screen shows it again when reopened. Below, the creator's past
 * submissions and their review state are listed; while one is still being checked the list is
 * polled.
 */
public class CreatorMediaUploadActivity extends AppCompatActivity {
    /**
     * This is also used as the Volley request tag, which lets onDestroy cancel any history load
     * still in flight.
     */
    static final String HISTORY_URL = "https://api.media-upload.example/createacc/creator-media-submissions/";
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless the provider registered
     * under this authority covers the creator_media cache directory.
     */
    private static final String AUTHORITY = "com.evvoro.app.fileprovider";
    /**
     * The delay before the history is fetched again while any submission is in the "validating"
     * state.
     */
    private static final long HISTORY_POLL_MS = 5000L;

    private ActivityCreatorMediaUploadBinding binding;
    /**
     * There is one thread, so file copies run one at a time and off the main thread. onDestroy
     * shuts it down without interrupting a copy that is already running.
     */
    private final ExecutorService prepareExecutor = Executors.newSingleThreadExecutor();
    /**
     * This handler only carries history polls, which is why clearing all of its callbacks is
     * enough to stop polling.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityResultLauncher<Intent> pickerLauncher;
    private ActivityResultLauncher<Uri> photoLauncher;
    private ActivityResultLauncher<Intent> videoLauncher;
    private ActivityResultLauncher<String> cameraPermissionLauncher;

    /**
     * The value is either "photo" or "video". Starting as "photo" means the first
     * setMediaType("photo") call clears nothing.
     */
    private String mediaType = "photo";
    private Uri selectedUri;
    /**
     * Set to "file" or "camera" by select; it travels with the upload record as the source method.
     */
    private String selectedSource = "";
    /** The camera output waiting for its result. */
    private File captureFile;
    /**
     * Remembers which capture was asked for while the permission prompt is shown, so the grant
     * result can start the right one.
     */
    private boolean pendingVideoCapture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The capture path is restored so a camera result delivered to a recreated activity can
        // still find its file.
        if (savedInstanceState != null) {
            String capture = savedInstanceState.getString("capture_file");
            if (capture != null) captureFile = new File(capture);
            pendingVideoCapture = savedInstanceState.getBoolean("pending_video_capture");
        }
        binding = ActivityCreatorMediaUploadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, new GenericCallback(15));
        setSupportActionBar(binding.toolbar);
        binding.toolbar.setTitle(R.string.karma_creator_upload_screen_title);

        // Activity result launchers must be registered before the activity starts, which is why
        // all of them are set up here in onCreate.
        pickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new MediaUploadCallbackForwarder(this, 0));
        photoLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(),
                new MediaUploadCallbackForwarder(this, 1));
        videoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new MediaUploadCallbackForwarder(this, 2));
        cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new MediaUploadCallbackForwarder(this, 3));

        binding.toolbar.setNavigationOnClickListener(new MediaUploadClickForwarder(this, 0));
        binding.chooseFile.setOnClickListener(new MediaUploadClickForwarder(this, 1));
        binding.takePhoto.setOnClickListener(new MediaUploadClickForwarder(this, 2));
        binding.recordVideo.setOnClickListener(new MediaUploadClickForwarder(this, 3));
        binding.startUpload.setOnClickListener(new MediaUploadClickForwarder(this, 4));
        binding.cancelUpload.setOnClickListener(new MediaUploadClickForwarder(this, 5));
        binding.retryUpload.setOnClickListener(new MediaUploadClickForwarder(this, 6));
        binding.uploadTerms.setOnClickListener(new MediaUploadClickForwarder(this, 7));

        // The extra may be absent; the policy method turns it into the starting media type.
        setMediaType(CreatorMediaUploadPolicy.normalizeInitialMediaType(
                getIntent().getStringExtra("creator_media_initial_type")));
        binding.mediaTypeToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // Unchecking the other button also fires this listener with isChecked false, and that
            // call is ignored. setMediaType's own check() call arrives with the same type, so the
            // selection is not cleared.
            if (isChecked) setMediaType(checkedId == R.id.media_type_video ? "video" : "photo");
        });

        // The unique work name is also the tag. The LiveData is tied to this lifecycle, so updates
        // stop once the activity is destroyed.
        WorkManager.getInstance(this).getWorkInfosForUniqueWorkLiveData(CreatorMediaUploadWorker.TAG)
                .observe(this, new MediaUploadCallbackForwarder(this, 0));
        loadHistory();
    }

    /** The camera app, or the camera permission prompt, may outlive this instance. */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a capture still waiting for its result has a file to save; onCaptureDone sets
        // captureFile back to null.
        if (captureFile != null) outState.putString("capture_file", captureFile.getPath());
        outState.putBoolean("pending_video_capture", pendingVideoCapture);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // A copy in progress still finishes and posts to the UI thread; the isUiAlive checks in
        // the result handlers cover that case.
        prepareExecutor.shutdown();
        MyApplication.requestQueue().cancelAll(HISTORY_URL);
        super.onDestroy();
    }

    /**
     * Pads the root view by the system bar insets so content is not drawn under the status or
     * navigation bars.
     */
    static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Callbacks from the network, WorkManager or the executor can arrive after finish() or
     * destruction; every handler that touches views checks this first.
     */
    private boolean isUiAlive() {
        return !isFinishing() && !isDestroyed();
    }

    private void setMediaType(String type) {
        // A selection made for one media type is dropped when the type changes, since it would be
        // refused as a type mismatch.
        if (!type.equals(mediaType)) clearSelection();
        mediaType = type;
        boolean video = "video".equals(type);
        binding.mediaTypeToggle.check(video ? R.id.media_type_video : R.id.media_type_photo);
        binding.uploadIntro.setText(video ? R.string.karma_creator_upload_video_intro
                : R.string.karma_creator_upload_photo_intro);
        binding.chooseFile.setText(video ? R.string.karma_creator_upload_choose_video
                : R.string.karma_creator_upload_choose_photo);
        binding.takePhoto.setVisibility(video ? View.GONE : View.VISIBLE);
        binding.recordVideo.setVisibility(video ? View.VISIBLE : View.GONE);
    }

    private void clearSelection() {
        selectedUri = null;
        selectedSource = "";
        binding.selectionCard.setVisibility(View.GONE);
        binding.selectedFile.setText("");
        binding.selectedPreview.setImageDrawable(null);
        binding.startUpload.setEnabled(false);
    }

    /** A file whose name and type do not fit the chosen media type is refused at once. */
    private void select(Uri uri, String source) {
        // The code treats an empty kind as unrecognized. Any other kind must equal the current
        // mediaType to be accepted.
        String name = displayName(uri);
        String kind = CreatorMediaUploadPolicy.classify(name, getContentResolver().getType(uri));
        if (kind.isEmpty()) {
            toast(R.string.karma_creator_upload_invalid_selection);
            return;
        }
        if (!kind.equals(mediaType)) {
            toast(R.string.karma_creator_upload_type_mismatch);
            return;
        }
        selectedUri = uri;
        selectedSource = source;
        binding.selectionCard.setVisibility(View.VISIBLE);
        binding.selectedFile.setText(name);
        binding.selectedPreview.setContentDescription(getString(R.string.karma_creator_upload_selected_preview));
        Glide.with(this).load(uri).centerCrop().into(binding.selectedPreview);
        binding.startUpload.setEnabled(true);
    }

    private String displayName(Uri uri) {
        // The provider's display name is preferred. Provider errors are swallowed, and the
        // fallback is the URI's last path segment, or "" when there is none.
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0);
        } catch (RuntimeException ignored) {
        }
        String last = uri.getLastPathSegment();
        return last == null ? "" : last;
    }

    private File mediaDir() {
        File dir = new File(getCacheDir(), "creator_media");
        // Created on demand; camera captures and upload copies both live here.
        dir.mkdirs();
        return dir;
    }

    private void startCamera(boolean video) {
        // The random UUID keeps captures from overwriting each other. The extension is part of the
        // name that displayName and classify later see for this capture.
        captureFile = new File(mediaDir(), "capture-" + UUID.randomUUID() + (video ? ".mp4" : ".jpg"));
        // The camera app writes through this content URI, not the raw path.
        Uri output = FileProvider.getUriForFile(this, AUTHORITY, captureFile);
        if (video) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            videoLauncher.launch(intent);
        } else {
            photoLauncher.launch(output);
        }
    }

    private void requestCamera(boolean video) {
        // Stored before the permission check, because a denied-then-granted prompt resumes through
        // onCameraPermissionResult.
        pendingVideoCapture = video;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera(video);
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    private void onCaptureDone(boolean ok) {
        File file = captureFile;
        // Cleared first, so a second result for the same launch finds no file to select.
        captureFile = null;
        // A missing or zero-length file is treated as a failed capture and deleted, even if the
        // camera reported success.
        if (ok && file != null && file.length() > 0L) {
            select(FileProvider.getUriForFile(this, AUTHORITY, file), "camera");
        } else if (file != null) {
            file.delete();
        }
    }

    private void toast(int message) {
        SafeToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    // Upload progress

    /**
     * The record's own state (kept by the worker) says why a queued upload waits; WorkManager says
     * whether it runs, finished or failed.
     */
    private void render(WorkInfo info) {
        CreatorMediaUploadStore.Record record = CreatorMediaUploadStore.load(this);
        // Any state that is not finished (enqueued, running or blocked) counts as active. For
        // example, RUNNING with progress 40 shows the uploading text with 40, while ENQUEUED shows
        // the waiting-for-network text.
        boolean active = info != null && !info.getState().isFinished();
        boolean failed = info != null && info.getState() == WorkInfo.State.FAILED;
        boolean sent = info != null && info.getState() == WorkInfo.State.SUCCEEDED;
        binding.uploadProgressCard.setVisibility(active || failed || sent ? View.VISIBLE : View.GONE);
        binding.cancelUpload.setVisibility(active ? View.VISIBLE : View.GONE);
        // Retry is offered only if the stored record still exists, since onRetryUploadClicked
        // re-enqueues that record.
        binding.retryUpload.setVisibility(failed && record != null ? View.VISIBLE : View.GONE);
        binding.uploadProgress.setVisibility(active ? View.VISIBLE : View.GONE);
        // No new file can be chosen or started while an upload is active.
        binding.chooseFile.setEnabled(!active);
        binding.startUpload.setEnabled(!active && selectedUri != null);
        if (active) {
            int percent = info.getProgress().getInt(CreatorMediaUploadWorker.PROGRESS_PERCENT, 0);
            binding.uploadProgress.setProgress(percent);
            boolean waiting = info.getState() == WorkInfo.State.ENQUEUED
                    || (record != null && "waiting".equals(record.state));
            binding.uploadStatus.setText(waiting ? getString(R.string.karma_creator_upload_waiting_network)
                    : getString(R.string.karma_creator_upload_uploading, percent));
        } else if (failed) {
            // The worker's own message is shown when it gave one; otherwise a generic failure text
            // is shown.
            String message = info.getOutputData().getString(CreatorMediaUploadWorker.OUTPUT_MESSAGE);
            binding.uploadStatus.setText(message == null || message.isEmpty()
                    ? getString(R.string.karma_creator_upload_failed) : message);
        } else if (sent) {
            binding.uploadStatus.setText(R.string.karma_creator_upload_sent);
        }
    }

    static void renderWorkInfos(CreatorMediaUploadActivity activity, List<WorkInfo> infos) {
        if (!activity.isUiAlive()) return;
        // Only the last entry in the list is rendered; an empty or null list renders the idle
        // state.
        WorkInfo info = infos == null || infos.isEmpty() ? null : infos.get(infos.size() - 1);
        activity.render(info);
        CreatorMediaUploadStore.Record record = CreatorMediaUploadStore.load(activity);
        // Only the stored upload's own work may clear it.
        if (info != null && info.getState() == WorkInfo.State.SUCCEEDED
                && record != null && info.getId().toString().equals(record.workId)) {
            CreatorMediaUploadStore.clear(activity, true);
            activity.clearSelection();
            activity.loadHistory();
        }
    }

    /** Queues the upload; the worker waits for a network and backs off between attempts. */
    static void enqueueRecord(CreatorMediaUploadActivity activity, CreatorMediaUploadStore.Record record) {
        // Every field the worker needs comes from the record, including the idempotency key, so a
        // retry sends exactly the same input.
        Data input = new Data.Builder()
                .putString(CreatorMediaUploadWorker.KEY_FILE_PATH, record.filePath)
                .putString(CreatorMediaUploadWorker.KEY_FILENAME, record.filename)
                .putString(CreatorMediaUploadWorker.KEY_CONTENT_TYPE, record.contentType)
                .putString(CreatorMediaUploadWorker.KEY_MEDIA_TYPE, record.mediaType)
                .putString(CreatorMediaUploadWorker.KEY_SOURCE_METHOD, record.sourceMethod)
                .putString(CreatorMediaUploadWorker.KEY_TITLE, record.title)
                .putString(CreatorMediaUploadWorker.KEY_CAPTION, record.caption)
                .putString(CreatorMediaUploadWorker.KEY_IDEMPOTENCY, record.idempotencyKey)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CreatorMediaUploadWorker.class)
                .setInputData(input)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .addTag(CreatorMediaUploadWorker.TAG)
                .build();
        // The work id is saved before enqueueing so renderWorkInfos can match the success of this
        // exact request.
        record.workId = request.getId().toString();
        record.state = "queued";
        record.message = "";
        CreatorMediaUploadStore.save(activity, record);
        // REPLACE cancels any work already queued under the same name, leaving at most one upload,
        // the one the store now describes.
        WorkManager.getInstance(activity).enqueueUniqueWork(
                CreatorMediaUploadWorker.TAG, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Runs off the UI thread: copies the selection under creator_media/ and checks its type and
     * size, then hands the record to the UI thread to be queued.
     */
    static void prepareUploadFile(CreatorMediaUploadActivity activity, String sourceMethod, Uri uri) {
        try {
            // The kind is worked out from the name and type before copying, but it is only checked
            // after the copy, together with the size.
            String name = activity.displayName(uri);
            String contentType = activity.getContentResolver().getType(uri);
            String kind = CreatorMediaUploadPolicy.classify(name, contentType);
            File target = new File(activity.mediaDir(),
                    "upload-" + UUID.randomUUID() + "." + CreatorMediaUploadPolicy.extension(name));
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                if (in == null) throw new IllegalStateException("unreadable");
                byte[] buffer = new byte[64 * 1024];
                // Copies in 64 KiB blocks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            // The limit is checked against the length of the copied file, so it reflects the bytes
            // actually read.
            if (kind.isEmpty() || !CreatorMediaUploadPolicy.isWithinLimit(kind, target.length())) {
                // A refused copy is deleted before throwing, so it does not stay in the cache.
                target.delete();
                throw new IllegalStateException("refused");
            }
            CreatorMediaUploadStore.Record record = new CreatorMediaUploadStore.Record();
            // The new idempotency key is generated here, once per prepared file; retries reuse it
            // from the stored record.
            record.idempotencyKey = UUID.randomUUID().toString();
            record.filePath = target.getAbsolutePath();
            record.filename = name;
            record.contentType = contentType == null ? "" : contentType;
            record.mediaType = kind;
            record.sourceMethod = sourceMethod;
            record.title = text(activity.binding.mediaTitle.getText());
            record.caption = text(activity.binding.mediaCaption.getText());
            activity.runOnUiThread(new DispatchRunnable2(5, activity, record));
        } catch (Exception e) {
            activity.runOnUiThread(new MediaUploadRunnable(activity, 0));
        }
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString().trim();
    }

    static void onPrepareFailed(CreatorMediaUploadActivity activity) {
        if (!activity.isUiAlive()) return;
        // The start button is enabled again so the user can try another file.
        activity.binding.startUpload.setEnabled(true);
        activity.binding.uploadProgressCard.setVisibility(View.GONE);
        // The toast names the size limit of the current media type whatever the cause of the
        // failure was.
        activity.toast("video".equals(activity.mediaType)
                ? R.string.karma_creator_upload_video_too_large
                : R.string.karma_creator_upload_photo_too_large);
    }

    // Submission history

    private void loadHistory() {
        String token = KarmaCommunicationsApi.authToken(this);
        // Without an auth token the history is not requested, and the progress indicator is never
        // shown.
        if (token.isEmpty()) return;
        binding.historyProgress.setVisibility(View.VISIBLE);
        MediaUploadCallbackForwarder callback = new MediaUploadCallbackForwarder(this, 0);
        KarmaAuthenticatedJsonRequest request = new KarmaAuthenticatedJsonRequest(
                Request.Method.GET, HISTORY_URL, null, token, callback, callback);
        request.setTag(HISTORY_URL);
        MyApplication.requestQueue().add(request);
    }

    static void onHistoryLoaded(CreatorMediaUploadActivity activity, JSONObject response) {
        if (!activity.isUiAlive()) return;
        activity.binding.historyProgress.setVisibility(View.GONE);
        // The list is rebuilt from scratch on every response, so repeated polls do not add
        // duplicate rows.
        activity.binding.submissionHistory.removeAllViews();
        JSONArray items = response.optJSONArray("submissions");
        LayoutInflater inflater = activity.getLayoutInflater();
        boolean checking = false;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            String state = item.optString("state", "");
            // A single "validating" item is enough to schedule another poll after this response.
            checking |= "validating".equals(state);
            CreatorSubmissionHistoryItemBinding row = CreatorSubmissionHistoryItemBinding.inflate(
                    inflater, activity.binding.submissionHistory, false);
            row.submissionStatus.setText(CreatorMediaUploadPolicy.statusLabel(state));
            String type = activity.getString("video".equals(item.optString("media_type"))
                    ? R.string.karma_creator_upload_type_video : R.string.karma_creator_upload_type_photo);
            String title = item.optString("title", "").trim();
            // For example, a video titled "Sunset" shows the video type label, then " · Sunset";
            // with no title, only the type label is shown.
            row.submissionDetail.setText(title.isEmpty() ? type : type + " · " + title);
            String message = item.optString("message", "").trim();
            row.submissionMessage.setText(message);
            row.submissionMessage.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
            activity.binding.submissionHistory.addView(row.getRoot());
        }
        // This child count includes the rows just added, so the note appears only when no usable
        // item was found.
        if (activity.binding.submissionHistory.getChildCount() == 0) {
            activity.showHistoryNote(R.string.karma_creator_upload_no_history);
        }
        // Any earlier poll is removed first, so at most one poll is ever pending.
        activity.handler.removeCallbacksAndMessages(null);
        if (checking) activity.handler.postDelayed(new MediaUploadRunnable(activity, 1), HISTORY_POLL_MS);
    }

    static void onHistoryError(CreatorMediaUploadActivity activity, VolleyError error) {
        if (!activity.isUiAlive()) return;
        activity.binding.historyProgress.setVisibility(View.GONE);
        // No poll is scheduled on error, so polling stops until the history is loaded again.
        activity.binding.submissionHistory.removeAllViews();
        activity.showHistoryNote(R.string.karma_creator_upload_history_failed);
    }

    private void showHistoryNote(int message) {
        TextView note = new TextView(this);
        note.setText(message);
        binding.submissionHistory.addView(note);
    }

    /** A submission is still being checked: the list is fetched again until none is. */
    static void pollValidationHistory(CreatorMediaUploadActivity activity) {
        // Each poll leads to another one through onHistoryLoaded only while some item is still
        // "validating".
        if (activity.isUiAlive()) activity.loadHistory();
    }

    // Actions

    static void onCloseClicked(CreatorMediaUploadActivity activity, View view) {
        activity.finish();
    }

    static void onChooseFileClicked(CreatorMediaUploadActivity activity, View view) {
        boolean video = "video".equals(activity.mediaType);
        // The document picker is limited to MP4 for videos and any image type for photos.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(video ? "video/mp4" : "image/*");
        activity.pickerLauncher.launch(intent);
    }

    static void onTakePhotoClicked(CreatorMediaUploadActivity activity, View view) {
        activity.requestCamera(false);
    }

    static void onRecordVideoClicked(CreatorMediaUploadActivity activity, View view) {
        activity.requestCamera(true);
    }

    static void onPickerResult(CreatorMediaUploadActivity activity, ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick, or one that returned no URI, changes nothing.
        if (result.getResultCode() != RESULT_OK || data == null || data.getData() == null) return;
        activity.select(data.getData(), "file");
    }

    static void onCapturePhotoResult(CreatorMediaUploadActivity activity, Boolean saved) {
        // The TakePicture result may be null; only an explicit true counts as saved.
        activity.onCaptureDone(Boolean.TRUE.equals(saved));
    }

    static void onCaptureVideoResult(CreatorMediaUploadActivity activity, ActivityResult result) {
        activity.onCaptureDone(result.getResultCode() == RESULT_OK);
    }

    static void onCameraPermissionResult(CreatorMediaUploadActivity activity, Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            // pendingVideoCapture, possibly restored from the saved state, picks photo or video
            // here.
            activity.startCamera(activity.pendingVideoCapture);
        } else {
            activity.toast(R.string.karma_creator_upload_camera_denied);
        }
    }

    static void onStartUploadClicked(CreatorMediaUploadActivity activity, View view) {
        Uri uri = activity.selectedUri;
        if (uri == null) return;
        // Disabled until render or onPrepareFailed enables it again, which prevents a double start
        // while the copy runs.
        activity.binding.startUpload.setEnabled(false);
        activity.binding.uploadProgressCard.setVisibility(View.VISIBLE);
        activity.binding.uploadStatus.setText(R.string.karma_creator_upload_preparing);
        // The URI and source are captured now, so a selection change during the copy does not
        // affect what is uploaded.
        activity.prepareExecutor.execute(new MultiArgRunnable(6, activity, uri, activity.selectedSource));
    }

    static void onCancelUploadClicked(CreatorMediaUploadActivity activity, View view) {
        // The unique work is cancelled first, then the stored record is cleared, so the observer
        // no longer finds a record for that upload.
        WorkManager.getInstance(activity).cancelUniqueWork(CreatorMediaUploadWorker.TAG);
        CreatorMediaUploadStore.clear(activity, true);
        activity.binding.uploadProgressCard.setVisibility(View.GONE);
    }

    /** The same record and idempotency key go again, so the server resumes rather than duplicates. */
    static void onRetryUploadClicked(CreatorMediaUploadActivity activity, View view) {
        CreatorMediaUploadStore.Record record = CreatorMediaUploadStore.load(activity);
        // The copied file lives in the cache directory, which the system may clear, so a record
        // without its file cannot be retried.
        if (record == null || !new File(record.filePath).isFile()) {
            CreatorMediaUploadStore.clear(activity, false);
            activity.toast(R.string.karma_creator_upload_failed);
            return;
        }
        // enqueueRecord gives the record a new work id but keeps its idempotency key.
        enqueueRecord(activity, record);
    }

    static void onTermsClicked(CreatorMediaUploadActivity activity, View view) {
        // Opens the terms screen as a separate activity; this screen's state stays as it is.
        activity.startActivity(new Intent(activity, Terms_Condition.class));
    }
}
