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
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import androidx.preference.PreferenceManager;

import b4.k_2;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.text.internal.zzn;

import d8.e7_2;
import d8.ja_2;
import d8.ma_2;
import d8.pa_2;

import app.codec.qg;
import app.codec.sg;

import eb.r_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import q0.e2_2;
import q0.h0_2;
import q0.u0_2;

/**
 * Direct receipt submission from gallery/share.
 */
public class ReceiptShareActivity extends AppCompatActivity {
    /**
     * Tag shared by every upload request so onDestroy can cancel any that are still pending.
     */
    private static final String VOLLEY_TAG = "ReceiptShareActivity";
    /**
     * Longest edge, in pixels, that a decoded preview may have on the ImageDecoder path.
     */
    private static final int MAX_PREVIEW_EDGE = 1600;

    private final ExecutorService imageExec = Executors.newSingleThreadExecutor();
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private final AtomicBoolean submitInProgress = new AtomicBoolean(false);

    private ImageView preview;
    private ProgressBar progress;
    private TextView status;
    private Bitmap receiptBitmap;
    private Uri receiptUri;
    private String userId = "0";

    /**
     * The recharge check runs before any layout is inflated. When it fails, the user is redirected
     * and nothing below runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AddPointsTheme);
        super.onCreate(savedInstanceState);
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
        WeakHashMap viewCompatState = u0_2.a;
        q0.j0_2.u(root, (v, insets) -> padForSystemInsets(v, insets));
        h0_2.c(root);

        Toolbar toolbar = findViewById(R.id.receipt_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> navigateBackFromClick(view));

        preview = findViewById(R.id.receipt_preview);
        progress = findViewById(R.id.receipt_progress);
        status = findViewById(R.id.receipt_status);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userId = prefs.getString("USER_ID", "0");
        receiptUri = extractImageUri(getIntent());

        // The back callback is registered before the validation returns below, so back still goes
        // through navigateBack on the error screens.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                navigateBack();
            }
        });

        // The user id is checked before the image, so a bad id is reported even when no image was
        // shared.
        if (!isValidUserId(userId)) {
            updateStatus(R.string.karma_receipt_user_error, true);
            return;
        }

        if (receiptUri == null) {
            updateStatus(R.string.karma_receipt_missing_image, true);
            return;
        }

        loadPreview(receiptUri);
    }

    @Override
    public void onDestroy() {
        // Setting destroyed first lets decode results and network callbacks that arrive late see
        // the activity as dead. Shutting down the executor also interrupts any decode in progress.
        destroyed.set(true);
        MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
        imageExec.shutdownNow();
        // Detaches the current receipt bitmap and recycles it last, after nothing else can use it.
        replaceReceiptBitmap(null);
        super.onDestroy();
    }

    private void applySystemBars() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.karma_plum));
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        q0.z_2 decorViewController = new q0.z_2(decorView);
        int sdk = Build.VERSION.SDK_INT;
        e2_2 insets;
        // Pick the bar appearance controller that matches the platform level.
        if (sdk >= 30) {
            insets = new e2_2(window.getInsetsController(), decorViewController);
            insets.b = window;
        } else if (sdk >= 26) {
            insets = new q0.f2_2(window, decorViewController);
        } else {
            insets = new e2_2(window, decorViewController);
        }
        insets.c(false);
        insets.a(false);
    }

    /**
     * The insets are returned unchanged so child views still receive them.
     */
    private static q0.d2_2 padForSystemInsets(View v, q0.d2_2 insets) {
        h0.c_2 bars = insets.a.f(7);
        v.setPadding(bars.a, bars.b, bars.c, bars.d);
        return insets;
    }

    /**
     * Toolbar navigation and system back share the same in-progress guard.
     */
    private void navigateBackFromClick(View view) {
        navigateBack();
    }

    /**
     * While a submission is running, back only shows a toast and stays on this screen.
     */
    private void navigateBack() {
        if (submitInProgress.get()) {
            SafeToast.makeText(this, R.string.please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        BackNavigation.finishOrHome(this);
    }

    private void loadPreview(Uri uri) {
        setBusy(true);
        updateStatus(R.string.karma_receipt_loading, false);
        try {
            // Decoding runs off the main thread. The executor rejects work once onDestroy has shut
            // it down.
            imageExec.execute(() -> loadReceiptBitmap(uri));
        } catch (RejectedExecutionException ignored) {
            setBusy(false);
            updateStatus(R.string.karma_receipt_load_error, true);
        }
    }

    private static void onPreviewLoaded(ReceiptShareActivity activity, Bitmap bitmap) {
        activity.applyPreviewBitmap(bitmap);
    }

    /**
     * Any decode failure turns into a null bitmap, which the UI thread reports as a load error.
     */
    private void loadReceiptBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = decodeBitmap(uri);
        } catch (Exception ignored) {
        }
        final Bitmap finalBitmap = bitmap;
        runOnUiThread(() -> onPreviewLoaded(this, finalBitmap));
    }

    /**
     * If the activity died during decoding, the new bitmap is recycled here. It never became
     * receiptBitmap, so recycle frees it.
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
        // A successful preview starts the submission straight away, with no confirmation step.
        replaceReceiptBitmap(bitmap);
        preview.setImageBitmap(receiptBitmap);
        submitReceipt();
    }

    /**
     * On API 28+ the image is downscaled while decoding. The BitmapFactory path decodes at full
     * size.
     */
    private Bitmap decodeBitmap(Uri uri) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), uri);
            return ImageDecoder.decodeBitmap(source, ReceiptShareActivity::configureDecoder);
        }
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            return input == null ? null : BitmapFactory.decodeStream(input);
        }
    }

    private static void configureDecoder(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        int width = info.getSize().getWidth();
        int height = info.getSize().getHeight();
        // The scale is capped at 1, so only images larger than the limit shrink. Example:
        // 4000x3000 gives scale 0.4, so the target is 1600x1200. Max(1, ...) stops a thin image
        // from rounding to zero.
        float scale = Math.min(1f, MAX_PREVIEW_EDGE / (float) Math.max(width, height));
        if (scale < 1f) {
            decoder.setTargetSize(
                    Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale))
            );
        }
        o0.e_2.A(decoder);
        // Returning true keeps a partially decoded image instead of failing the whole decode.
        decoder.setOnPartialImageListener(ignoreDecodeException -> true);
    }

    /**
     * Only intents whose MIME type starts with "image/" are accepted. For SEND, EXTRA_STREAM is
     * tried first and then the first ClipData item. For SEND_MULTIPLE, only the first URI is used.
     * Every other action yields null.
     */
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
     * Any exception while reading ClipData is treated as "no URI".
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
     * Items without a URI are skipped, so the list can be empty while ClipData is present.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return (Uri) a2.c_2.q(intent);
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
                return a2.c_2.r(intent);
            }
            return intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private void setBusy(boolean busy) {
        progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    private void submitReceipt() {
        // compareAndSet lets only one submission run at a time. Every early exit below must clear
        // the flag again.
        if (!submitInProgress.compareAndSet(false, true)) {
            return;
        }
        if (receiptBitmap == null || !isValidUserId(userId)) {
            submitInProgress.set(false);
            updateStatus(R.string.karma_receipt_not_ready, true);
            return;
        }

        setBusy(true);
        updateStatus(R.string.karma_receipt_reading, false);

        // Build the input image and log its construction at most once every 30 seconds.
        Bitmap bitmap = receiptBitmap;
        long startedAt = SystemClock.elapsedRealtime();
        pc.a_2 image = new pc.a_2(bitmap);
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int allocationByteCount = bitmap.getAllocationByteCount();
        Class<pa_2> registryClass = pa_2.class;
        ma_2 eventLogger;
        synchronized (registryClass) {
            byte setFlags = (byte) ((byte) 1 | 2);
            if (setFlags != 3) {
                StringBuilder missing = new StringBuilder();
                if ((setFlags & 1) == 0) {
                    missing.append(" enableFirelog");
                }
                if ((setFlags & 2) == 0) {
                    missing.append(" firelogEventType");
                }
                String message = "Missing required properties:".concat(missing.toString());
                throw new IllegalStateException(message);
            }
            ja_2 loggerOptions = new ja_2();
            synchronized (registryClass) {
                if (pa_2.a == null) {
                    pa_2.a = new c8.u_2(1);
                }
                eventLogger = (ma_2) pa_2.a.b(loggerOptions);
            }
        }
        long constructionMillis = SystemClock.elapsedRealtime() - startedAt;
        d8.j7 event = d8.j7.INPUT_IMAGE_CONSTRUCTION;
        Task eventTask = eventLogger.e;
        long now = SystemClock.elapsedRealtime();
        HashMap lastLogTimes = eventLogger.i;
        // Values from lastLogTimes are unboxed only after the null check. The first event for a
        // key is always logged.
        if (lastLogTimes.get(event) == null || now - (Long) lastLogTimes.get(event) > TimeUnit.SECONDS.toMillis(30L)) {
            lastLogTimes.put(event, now);
            m.f3_2 imageInfoBuilder = new m.f3_2();
            imageInfoBuilder.c = d8.y6_2.BITMAP;
            imageInfoBuilder.b = d8.d7_2.BITMAP;
            // Masking clears the sign bit, so the recorded sizes and time are never negative.
            imageInfoBuilder.d = allocationByteCount & 0x7fffffff;
            imageInfoBuilder.f = height & 0x7fffffff;
            imageInfoBuilder.e = width & 0x7fffffff;
            imageInfoBuilder.a = constructionMillis & 0x7fffffffffffffffL;
            imageInfoBuilder.i = 0;
            e7_2 imageInfo = new e7_2(imageInfoBuilder);
            k_2 eventWrapper = new k_2(17, false);
            eventWrapper.d = imageInfo;
            com.google.android.gms.internal.firebase_auth_api.k3_2 eventRecord =
                    new com.google.android.gms.internal.firebase_auth_api.k3_2(eventWrapper);
            String eventValue = eventTask.isSuccessful() ? (String) eventTask.getResult() : g7.i.c.a(eventLogger.g);
            nc.n_2.INSTANCE.execute(new ca.f_2(eventLogger, eventRecord, eventValue));
        }

        tc.a_2 options = tc.a_2.c;
        sc.e_2 recognizerFactory = (sc.e_2) nc.h.c().a(sc.e_2.class);
        sc.a_2 textDetector = (sc.a_2) recognizerFactory.a.b(options);
        nc.d_2 executorSelector = recognizerFactory.b;
        Executor executor = (Executor) executorSelector.a.get();
        qg optionsLogger = sg.a(options.b());
        zzn recognizer = new zzn(textDetector, executor, optionsLogger, options);

        // Run recognition only while the detector is open and the image is at least 32x32.
        Task<rc.d_2> task;
        synchronized (recognizer) {
            if (recognizer.a.get()) {
                task = Tasks.forException(new jc.a_2("This detector is already closed!", 14));
            } else if (image.b >= 32 && image.c >= 32) {
                task = recognizer.b.a(recognizer.d, new r_2(recognizer, image), recognizer.c.getToken());
            } else {
                task = Tasks.forException(new jc.a_2("InputImage width and height should be at least 32!", 3));
            }
        }
        // The detector is closed after both success and failure, because the complete listener
        // runs in either case.
        task.addOnSuccessListener(result -> handleOcrText(result))
                .addOnFailureListener(exception -> handleOcrError(exception))
                .addOnCompleteListener(completed -> closeDetector(recognizer, completed));
    }

    private static void closeDetector(zzn recognizer, Task<rc.d_2> task) {
        closeOcrDetector(recognizer, task);
    }

    private void handleOcrText(@Nullable rc.d_2 result) {
        String text = result != null ? result.a : "";
        uploadReceipt(text);
    }

    /**
     * A recognition failure still uploads the receipt, sending the error message in place of the
     * recognized text.
     */
    private void handleOcrError(Exception exception) {
        uploadReceipt("OCR failed: " + exception.getMessage());
    }

    /**
     * Errors from close are swallowed so cleanup cannot crash the completion callback.
     */
    private static void closeOcrDetector(zzn recognizer, Task<rc.d_2> task) {
        try {
            recognizer.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Nothing is sent once the activity is gone. Note that submitInProgress is left set in that
     * case.
     */
    private void uploadReceipt(String ocrText) {
        if (!isUiAlive()) {
            return;
        }
        updateStatus(R.string.karma_receipt_submitting, false);
        JSONObject object = new JSONObject();
        try {
            // The amount is always sent as "0", and the server receives only text and the user id.
            object.put("amount", "0");
            object.put("text", ocrText);
            object.put("userid", userId);
        } catch (JSONException ignored) {
        }

        Request<JSONObject> request = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.service.example/createacc/storeutr/",
                object,
                r -> finishUpload(r),
                e -> finishUploadWithError(e)
        );
        // This tag must match VOLLEY_TAG so the request is cancelled in onDestroy.
        request.setTag(VOLLEY_TAG);
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * The alive check comes before touching views. A response arriving after destroy is dropped.
     */
    private void finishUpload(JSONObject response) {
        if (!isUiAlive()) {
            return;
        }
        submitInProgress.set(false);
        setBusy(false);
        SafeToast.makeText(this, R.string.karma_receipt_received, Toast.LENGTH_SHORT).show();
        MyApplication.openHome(this);
    }

    private void finishUploadWithError(VolleyError error) {
        if (!isUiAlive()) {
            return;
        }
        submitInProgress.set(false);
        setBusy(false);
        updateStatus(R.string.karma_receipt_submit_error, true);
    }

    private void updateStatus(int resId, boolean isError) {
        if (status == null) return;
        status.setText(resId);
        status.setTextColor(ContextCompat.getColor(
                this, isError ? R.color.karma_danger : R.color.karma_ink_muted));
    }

    /**
     * The id must parse as a positive long after trimming. " 42 " passes. The "0" default, "-5"
     * and non-numeric text fail.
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
     * The field is reassigned before recycling, because recycle refuses to free whatever
     * receiptBitmap currently holds.
     */
    private void replaceReceiptBitmap(@Nullable Bitmap replacement) {
        Bitmap old = receiptBitmap;
        receiptBitmap = replacement;
        recycle(old);
    }

    /**
     * The current receipt bitmap and bitmaps that are already recycled are left alone.
     */
    private void recycle(@Nullable Bitmap bitmap) {
        if (bitmap != null && bitmap != receiptBitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
