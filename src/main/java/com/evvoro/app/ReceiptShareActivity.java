/*
 * Takes one image shared into the app by ACTION_SEND or ACTION_SEND_MULTIPLE and submits it as a
 * receipt without any user tap. The image is decoded on a single background thread, shown as a
 * preview, and read by ML Kit Latin text recognition. The recognized text, or an OCR failure
 * message, is then posted as JSON with the stored user id through the shared Volley queue. On
 * success it opens home. When external recharge is not allowed, it sends the user to GPBilling and
 * finishes. The submitInProgress flag keeps one submission running and holds off back navigation.
 * The destroyed flag, read through isUiAlive, makes late results be dropped.
 */
package com.evvoro.app;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Direct receipt submission from gallery/share.
 */
public class ReceiptShareActivity extends AppCompatActivity {
    /**
     * Set on every upload request so onDestroy can cancel all of them with one cancelAll call.
     */
    private static final String VOLLEY_TAG = "ReceiptShareActivity";
    /**
     * Longest edge in pixels a decoded image may have on API 28 and above; a 4000x3000 photo is
     * scaled by 0.4 to 1600x1200.
     */
    private static final int MAX_PREVIEW_EDGE = 1600;

    /**
     * One worker thread, so decodes run one at a time off the UI thread; onDestroy shuts it down.
     */
    private final ExecutorService imageExec = Executors.newSingleThreadExecutor();
    /**
     * Set first thing in onDestroy; isUiAlive reads it so that decode, OCR and upload results
     * arriving afterwards are ignored.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Set when OCR starts and cleared by finishUpload or finishUploadWithError; while set, back
     * navigation is refused and onDestroy leaves the bitmap alone.
     */
    private final AtomicBoolean submitInProgress = new AtomicBoolean(false);

    private ImageView preview;
    private ProgressBar progress;
    private TextView status;
    /**
     * The bitmap owned by the activity; it is swapped only through replaceReceiptBitmap so the
     * previous one is recycled.
     */
    private Bitmap receiptBitmap;
    private Uri receiptUri;
    /**
     * The default "0" fails isValidUserId, so a missing preference stops the flow with an error
     * status.
     */
    private String userId = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it takes effect for the views inflated
        // later.
        setTheme(R.style.AddPointsTheme);
        super.onCreate(savedInstanceState);
        // On this path the activity finishes before setContentView, so none of the view fields are
        // assigned.
        if (!PaymentMode.isExternalRechargeAllowed(this)) {
            SafeToast.makeText(this, R.string.karma_legacy_use_google_play_recharge, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), GPBilling.class));
            finish();
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_receipt_share);
        applySystemBars();

        final View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new GenericCallbackForwarder(13));
        ViewCompat.requestApplyInsets(root);

        Toolbar toolbar = findViewById(R.id.receipt_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new ItemClickListener(this, 16));

        preview = findViewById(R.id.receipt_preview);
        progress = findViewById(R.id.receipt_progress);
        status = findViewById(R.id.receipt_status);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userId = prefs.getString("USER_ID", "0");
        receiptUri = extractImageUri(getIntent());

        // Registered before the validation returns below, so back presses go through navigateBack
        // in the error states too.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });

        // In either error case nothing is decoded and the screen only shows the error status.
        if (!isValidUserId(userId)) {
            updateStatus(R.string.karma_receipt_user_error, true);
            return;
        }

        if (receiptUri == null) {
            updateStatus(R.string.karma_receipt_missing_image, true);
            return;
        }

        // Starts the automatic chain: decode, then preview, then submitReceipt.
        loadPreview(receiptUri);
    }

    @Override
    public void onDestroy() {
        // The flag is set before the queue and executor are stopped, so any result still delivered
        // sees the UI as gone.
        destroyed.set(true);
        MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        // Stops the decode thread; a bitmap posted after this is recycled by applyPreviewBitmap
        // because isUiAlive is now false.
        imageExec.shutdownNow();
        // Detaches the current receipt bitmap and recycles it last, after nothing else can use it.
        // While a submission is running, text recognition may still read it, so it is left alone.
        if (!submitInProgress.get()) {
            replaceReceiptBitmap(null);
        }
        super.onDestroy();
    }

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        WindowInsetsControllerCompat insets =
                new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insets.setAppearanceLightStatusBars(false);
        insets.setAppearanceLightNavigationBars(false);
    }

    /**
     * Pads the view by the system-bar insets and returns the same insets, so child views still
     * receive them.
     */
    static WindowInsetsCompat padForSystemInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /**
     * Takes a View so it has the shape of a click handler; it does the same as navigateBack.
     */
    void navigateBackFromClick(View view) {
        navigateBack();
    }

    private void navigateBack() {
        // Leaving mid-submission is refused with a toast, so the activity is still there when the
        // OCR or upload result arrives.
        if (submitInProgress.get()) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        BackNavigation.finishOrHome(this);
    }

    /**
     * Shows the busy state before queuing the decode. A shut-down executor throws
     * RejectedExecutionException, which is turned into the load-error status.
     */
    private void loadPreview(Uri uri) {
        setBusy(true);
        updateStatus(R.string.karma_receipt_loading, false);
        try {
            imageExec.execute(new ReceiptShareRunnable(0, this, uri));
        } catch (RejectedExecutionException ignored) {
            setBusy(false);
            updateStatus(R.string.karma_receipt_load_error, true);
        }
    }

    static void onPreviewLoaded(ReceiptShareActivity activity, Bitmap bitmap) {
        activity.applyPreviewBitmap(bitmap);
    }

    /**
     * Does the blocking decode and always posts a result to the UI thread. Any exception becomes
     * null, which applyPreviewBitmap reports as a load error.
     */
    void loadReceiptBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeBitmap(uri);
        } catch (Exception ignored) {
        }
        final Bitmap finalBitmap = bitmap;
        runOnUiThread(new DispatchRunnable2(29, this, finalBitmap));
    }

    /**
     * Runs on the UI thread. If the activity is gone, the new bitmap is recycled; it is not yet
     * receiptBitmap, so recycle lets it go.
     */
    private void applyPreviewBitmap(Bitmap bitmap) {
        if (!isUiAlive()) {
            recycle(bitmap);
            return;
        }
        setBusy(false);
        if (bitmap == null) {
            updateStatus(R.string.karma_receipt_load_error, true);
            return;
        }
        // Stored before submitReceipt, because submitReceipt reads receiptBitmap and rejects null.
        replaceReceiptBitmap(bitmap);
        preview.setImageBitmap(receiptBitmap);
        submitReceipt();
    }

    /**
     * API 28 and above decode through ImageDecoder with downscaling. Older versions decode at full
     * size with BitmapFactory. Null is returned when the resolver gives no stream or the data
     * cannot be decoded.
     */
    private Bitmap decodeBitmap(Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
            return ImageDecoder.decodeBitmap(source, new ImageHeaderListener(1));
        }
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            return input == null ? null : BitmapFactory.decodeStream(input);
        }
    }

    /**
     * Takes the arguments ImageDecoder gives a header callback. For a 1200x900 image the scale is
     * min(1, 1600/1200) = 1, so the target size is left unchanged. The software allocator yields a
     * bitmap whose pixels can be read directly, which a hardware bitmap does not allow.
     */
    static void configureDecoder(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int width = info.getSize().getWidth();
        int height = info.getSize().getHeight();
        float scale = Math.min(1f, MAX_PREVIEW_EDGE / (float) Math.max(width, height));
        if (scale < 1f) {
            // Each side is held at least 1: for a 10000x2 image the scale is 0.16, and round(0.32)
            // would otherwise give 0.
            decoder.setTargetSize(
                    Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale))
            );
        }
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setOnPartialImageListener(new ReceiptPartialImageListener());
    }

    /**
     * Has the shape of ImageDecoder's partial-image callback, where returning true keeps a partly
     * decoded image instead of failing the decode.
     */
    static boolean ignoreDecodeException(ImageDecoder.DecodeException exception) {
        return true;
    }

    private Uri extractImageUri(Intent intent) {
        String type = intent.getType();
        if (type == null || !type.startsWith("image/")) {
            return null;
        }
        if (TextUtils.equals(Intent.ACTION_SEND, intent.getAction())) {
            Uri single = getStreamUri(intent);
            return single != null ? single : getFirstClipDataUri(intent);
        }
        if (TextUtils.equals(Intent.ACTION_SEND_MULTIPLE, intent.getAction())) {
            List<Uri> uris = getStreamUriList(intent);
            if (uris != null && !uris.isEmpty()) {
                return uris.get(0);
            }
            uris = getAllClipDataUris(intent);
            if (uris != null && !uris.isEmpty()) {
                return uris.get(0);
            }
        }
        return null;
    }

    /**
     * Any Throwable raised while reading the ClipData from another app yields null instead of a
     * crash.
     */
    @Nullable
    private Uri getFirstClipDataUri(Intent intent) {
        try {
            ClipData clipData = intent.getClipData();
            if (clipData == null || clipData.getItemCount() <= 0) {
                return null;
            }
            ClipData.Item item = clipData.getItemAt(0);
            return item != null ? item.getUri() : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Collects every item URI that is not null. The list may be empty; null is returned only when
     * there is no ClipData or reading it throws.
     */
    @Nullable
    private List<Uri> getAllClipDataUris(Intent intent) {
        try {
            ClipData clipData = intent.getClipData();
            if (clipData == null) {
                return null;
            }
            java.util.ArrayList<Uri> result = new java.util.ArrayList<>();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item != null && item.getUri() != null) {
                    result.add(item.getUri());
                }
            }
            return result;
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private Uri getStreamUri(Intent intent) {
        try {
            // Android 13 and above use the typed overload; older versions use the untyped,
            // deprecated one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
            }
            return intent.getParcelableExtra(Intent.EXTRA_STREAM);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Nullable
    private java.util.ArrayList<Uri> getStreamUriList(Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
            }
            return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    /**
     * All three must hold: the destroyed flag is clear, the activity is not finishing, and the
     * framework does not report it destroyed.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    private void submitReceipt() {
        // The compare-and-set lets only one submission start; a call made while one is running
        // returns silently.
        if (!submitInProgress.compareAndSet(false, true)) {
            return;
        }
        // The flag is cleared again so that a later call can still start a submission.
        if (receiptBitmap == null || !isValidUserId(userId)) {
            submitInProgress.set(false);
            updateStatus(R.string.karma_receipt_not_ready, true);
            return;
        }

        setBusy(true);
        updateStatus(R.string.karma_receipt_reading, false);

        // Build the input image; ML Kit logs its construction at most once every 30 seconds.
        Bitmap bitmap = receiptBitmap;
        // Rotation 0: the bitmap is passed to recognition exactly as decoded.
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        // A new recognizer is created for each submission.
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);

        // Recognition fails on a closed detector or an image under 32x32.
        Task<Text> task = recognizer.process(image);
        // One callbacks object is registered as both the success and the failure listener.
        ReceiptShareCallbacks callbacks = new ReceiptShareCallbacks(this);
        task.addOnSuccessListener(callbacks)
                .addOnFailureListener(callbacks)
                .addOnCompleteListener(new CallbackDispatcher(recognizer, 13));
    }

    /**
     * Has the shape of a completion callback. It closes the recognizer and ignores the task.
     */
    static void closeDetector(TextRecognizer recognizer, Task<Text> task) {
        closeOcrDetector(recognizer, task);
    }

    void handleOcrText(@Nullable Text result) {
        // A null result becomes empty text, which is still uploaded.
        String text = result != null ? result.getText() : "";
        uploadReceipt(text);
    }

    void handleOcrError(Exception exception) {
        // An OCR failure does not stop the upload; the message is sent as the text, and a null
        // message gives "OCR failed: null".
        uploadReceipt("OCR failed: " + exception.getMessage());
    }

    private static void closeOcrDetector(TextRecognizer recognizer, Task<Text> task) {
        try {
            recognizer.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * If the UI is gone, nothing is sent.
     */
    private void uploadReceipt(String ocrText) {
        if (!isUiAlive()) {
            return;
        }
        updateStatus(R.string.karma_receipt_submitting, false);
        JSONObject object = new JSONObject();
        try {
            // The payload always has amount "0", the OCR text and the user id as strings.
            object.put("amount", "0");
            object.put("text", ocrText);
            object.put("userid", userId);
        } catch (JSONException ignored) {
        }

        ReceiptShareCallbacks callbacks = new ReceiptShareCallbacks(this);
        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.service.example/createacc/storeutr/",
                object,
                callbacks,
                callbacks
        );
        // The tag lets onDestroy cancel this request if the activity is destroyed before the
        // reply.
        request.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The response body is not read. Success clears the flag, shows a toast and opens home.
     */
    void finishUpload(JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        submitInProgress.set(false);
        setBusy(false);
        SafeToast.makeText(this, R.string.karma_receipt_received, Toast.LENGTH_SHORT).show();
        MyApplication.openHome(this);
    }

    void finishUploadWithError(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        // Clearing the flag here allows back navigation again.
        submitInProgress.set(false);
        setBusy(false);
        updateStatus(R.string.karma_receipt_submit_error, true);
    }

    private void updateStatus(int resId, boolean isError) {
        // No-op when the status view was never bound.
        if (status == null) return;
        status.setText(resId);
        status.setTextColor(ContextCompat.getColor(
                this, isError ? R.color.karma_danger : R.color.karma_ink_muted));
    }

    /**
     * Accepts only values that parse, after trimming, to a positive long: " 42 " passes, while "",
     * "0", "-5" and "abc" fail.
     */
    private boolean isValidUserId(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            return Long.parseLong(value.trim()) > 0L;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * After the swap, the old bitmap is no longer receiptBitmap, so recycle frees it. Passing the
     * current bitmap again frees nothing.
     */
    private void replaceReceiptBitmap(@Nullable Bitmap replacement) {
        Bitmap old = receiptBitmap;
        receiptBitmap = replacement;
        recycle(old);
    }

    /**
     * Never recycles the current receiptBitmap or one already recycled; null is ignored.
     */
    private void recycle(@Nullable Bitmap bitmap) {
        if (bitmap != null && bitmap != receiptBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
