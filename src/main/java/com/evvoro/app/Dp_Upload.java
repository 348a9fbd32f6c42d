/*
 * Lets the user pick an image, shrinks it to at most 900 pixels on its longer side, re-encodes it
 * as a JPEG under a byte cap, and posts it as a multipart request with the user id and a stored
 * token. The image URL from the response is then kept in preferences. onCreate registers a
 * GetContent picker. The picked Uri goes through handlePickedImage and handleImageSelection, which
 * shows a non-cancelable progress dialog and starts a worker thread. Results come back through
 * runOnUiThread, and the static report methods hide the dialog, show a toast and navigate back.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class Dp_Upload extends AppCompatActivity {

    /**
     * Set at the start of onDestroy and read by isUiAlive, so results that arrive after teardown
     * skip their dialog, toast and navigation steps.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    /**
     * Comes from the "myid" intent extra. onCreate leaves early when it is null or blank, so any
     * picker or upload runs with a real value, which is sent as a form field and used in the
     * uploaded file name.
     */
    private String my_id;
    private AlertDialog progressDialog;

    /**
     * Compression starts at quality 80 and drops by 5 per try down to 40. That allows at most nine
     * encodes (80, 75, ..., 40) against the 1,800,000-byte cap.
     */
    static final int JPEG_QUALITY = 80;
    private static final int JPEG_QUALITY_STEP = 5;
    static final long MAX_COMPRESSED_BYTES = 1800000L;
    static final int MAX_DIMENSION = 900;
    private static final int MIN_JPEG_QUALITY = 40;

    // ===================== LIFECYCLE =====================
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme must be applied before super.onCreate and setContentView so the inflated views
        // use it.
        setTheme(R.style.CustomTheme);
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_dp_upload);

        View mainLayout = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, new GenericCallback(18));

        my_id = getIntent().getStringExtra("myid");

        // A null or blank id stops here: a toast is shown and the activity navigates back before
        // the picker is registered or launched.
        if (my_id == null || my_id.trim().isEmpty()) {
            SafeToast.makeText(
                    this,
                                   R.string.karma_legacy_unable_to_upload_please_try_again,
                    Toast.LENGTH_SHORT
            ).show();
            goBackToProfile();
            return;
        }

        // Registration has to happen during onCreate, before the activity is started. On a fresh
        // start the picker is launched immediately afterwards.
        ActivityResultLauncher<String> imageLauncher =
                registerForActivityResult(new ActivityResultContracts.GetContent(),
                        new CallbackDispatcher(this, 11));

        // A null bundle means a first start. After recreation, such as a rotation, the picker is
        // not opened again, and a pending result goes to the callback registered above.
        if (savedInstanceState == null) {
            imageLauncher.launch("image/*");
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override public void handleOnBackPressed() { goBackToProfile(); }
        });
    }

    /**
     * Pads the view by the system bar insets so edge-to-edge content is not drawn under the status
     * or navigation bars, and returns the same insets object.
     */
    static WindowInsetsCompat applySystemBarPadding(View v, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onDestroy() {
        // The flag is set before the dialog is dismissed and before super.onDestroy, so any later
        // main-thread callback sees isUiAlive as false. The dialog is dismissed so it does not
        // outlive its window, and an exception from dismiss is ignored.
        destroyed.set(true);
        if (progressDialog != null) {
            try { progressDialog.dismiss(); } catch (Exception ignored) {}
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * True only while onDestroy has not run and the activity is neither finishing nor destroyed.
     * Each report method checks it first, so a result that arrives after the user has left is
     * dropped.
     */
    private boolean isUiAlive() {
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    private void goBackToProfile() {
        // Returns without navigating once the UI is gone. Otherwise
        // BackNavigation.finishOrFallback receives this activity and My_Profile.class.
        if (!isUiAlive()) return;
        BackNavigation.finishOrFallback(this, My_Profile.class);
    }

    // ===================== IMAGE HANDLING =====================
    static void handlePickedImage(Dp_Upload upload, Uri uri) {
        if (!upload.isUiAlive()) return;

        // GetContent delivers a null Uri when the user backs out without choosing. In that case a
        // toast is shown and no work starts.
        if (uri == null) {
            SafeToast.makeText(
                    upload,
                    R.string.karma_legacy_no_image_selected,
                    Toast.LENGTH_SHORT
            ).show();
            upload.goBackToProfile();
            return;
        }

        upload.handleImageSelection(uri);
    }

    private void handleImageSelection(Uri imageUri) {
        if (!isUiAlive()) return;

        // The dialog is shown on the main thread before the worker starts, so it is already up
        // when any result arrives to hide it.
        showProgress();

        // Decoding, compressing and uploading run off the main thread
        Runnable startupRunnable = new DispatchRunnable2(20, this, imageUri);
        Thread startupThread = new Thread(startupRunnable);
        startupThread.start();
    }

    /**
     * Decode and save failures, including a null bitmap or a cache file that was not written,
     * become exceptions. They are caught below and posted to the main thread with the activity.
     * Errors inside uploadProfilePhoto's own try block are handled there instead.
     */
    void decodeAndUploadImage(Uri imageUri) {
        try {
            Bitmap bitmap = decodeScaledBitmap(imageUri);
            if (bitmap == null) {
                throw new RuntimeException("Failed to decode image");
            }
            File file;
            try {
                file = saveBitmapToCache(bitmap);
            } finally {
                bitmap.recycle();
            }
            if (!file.exists()) {
                throw new RuntimeException("Failed to save compressed image");
            }
            uploadProfilePhoto(file, getApplicationContext());
        } catch (Exception e) {
            runOnUiThread(new DispatchRunnable2(19, Dp_Upload.this, e));
        }
    }

    /**
     * Sizes the decode so the longer side is at most MAX_DIMENSION, keeping the aspect ratio. A
     * 4000x3000 image gives scale 4000/900 ≈ 4.44 and a target of 900x675. A 600x400 image gives
     * scale 1, since the max with 1f prevents upscaling. Each side stays at least 1 pixel. The
     * software allocator keeps the pixels in ordinary memory rather than in a hardware bitmap.
     */
    static void setScaledTargetSize(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source src) {

        int w = info.getSize().getWidth();
        int h = info.getSize().getHeight();

        float scale = Math.max(1f, (float) Math.max(w, h) / MAX_DIMENSION);

        decoder.setTargetSize(
                Math.max(1, Math.round(w / scale)),
                Math.max(1, Math.round(h / scale))
        );

        decoder.setAllocator(
                ImageDecoder.ALLOCATOR_SOFTWARE
        );
    }

    private Bitmap decodeScaledBitmap(Uri uri) throws IOException {

        int targetMax = MAX_DIMENSION;
        Bitmap bitmap = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            ImageDecoder.Source source =
                    ImageDecoder.createSource(getContentResolver(), uri);

            bitmap = ImageDecoder.decodeBitmap(source, new ImageHeaderListener(0));

        } else {

            // This first pass reads only the dimensions and allocates no pixels. The stream is
            // opened again for the real decode because this pass consumes it.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }

            int w = bounds.outWidth;
            int h = bounds.outHeight;

            // Doubles the sample size until the subsampled longer side fits. For 4000x3000: 4000
            // at 1, 2000 at 2, 1000 at 4, then 500 at 8 stops, so the decode is about 500x375. A
            // non-positive size from a failed bounds read skips the loop and leaves sample at 1.
            int sample = 1;
            int maxDim = Math.max(w, h);

            while (maxDim / sample > targetMax) sample *= 2;

            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            decode.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, decode);
            }

            // Integer division in the loop can stop early. For a 1801-pixel side, 1801/2 = 900, so
            // sample 2 is kept even though half of 1801 is 900.5. Any bitmap whose longer side
            // still exceeds MAX_DIMENSION is scaled down exactly here. The original is recycled
            // only when createScaledBitmap returned a new object.
            if (bitmap != null) {
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();

                int bMax = Math.max(bw, bh);
                if (bMax > targetMax) {
                    float scale = (float) bMax / targetMax;
                    int nw = Math.max(1, Math.round(bw / scale));
                    int nh = Math.max(1, Math.round(bh / scale));
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
                    if (scaled != bitmap) bitmap.recycle();
                    bitmap = scaled;
                }
            }
        }
        return bitmap;
    }

    private File saveBitmapToCache(Bitmap bitmap) throws IOException {
        // Always uses the same cache path, so a new pick replaces the file left by an earlier one.
        File file = new File(getCacheDir(), "compressed_dp.jpg");
        compressJpegWithinLimit(new MultiTargetListener(0, file, bitmap));
        return file;
    }

    @FunctionalInterface
    public interface CompressionAttempt {
        long compress(int quality) throws IOException;
    }

    /**
     * Returns the first quality whose output is at most MAX_COMPRESSED_BYTES. For example, if 80
     * gives 2,100,000 bytes and 75 gives 1,700,000, it returns 75 after two calls. If even 40 is
     * over the cap, it throws IOException. An exception from an attempt propagates at once,
     * without trying lower qualities.
     */
    public static int compressJpegWithinLimit(CompressionAttempt attempt) throws IOException {
        for (int quality = JPEG_QUALITY; quality >= MIN_JPEG_QUALITY; quality -= JPEG_QUALITY_STEP) {
            long compressedBytes = attempt.compress(quality);
            if (compressedBytes <= MAX_COMPRESSED_BYTES) {
                return quality;
            }
        }
        throw new IOException("Compressed image is too large");
    }

    static long compressBitmapToFile(File file, Bitmap bitmap, int quality) throws IOException {
        // Overwrite mode makes each quality attempt replace the previous bytes, so the returned
        // length counts only this encode. The stream is closed before the length is read.
        try (FileOutputStream out = new FileOutputStream(file, false)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new RuntimeException("Compression failed");
            }
            out.flush();
        }
        return file.length();
    }

    private void showProgress() {
        if (!isUiAlive() || (progressDialog != null && progressDialog.isShowing())) return;

        View v = LayoutInflater.from(this)
                .inflate(R.layout.progress_dialog, null);

        // The dialog is non-cancelable, so back presses and outside taps cannot close it while the
        // worker runs. Only hideProgress and onDestroy dismiss it.
        progressDialog = new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .create();

        progressDialog.show();
    }

    private void hideProgress() {
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // ===================== UPLOAD =====================
    private void uploadProfilePhoto(File imageFile, Context context) {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        String token = sharedPreferences.getString("TOKEN_1", "");
        // A missing or blank TOKEN_1 ends the upload before any connection is opened. The outcome
        // is posted to the main thread along with the given context.
        if (token == null || token.trim().isEmpty()) {
            runOnUiThread(new DispatchRunnable2(21, Dp_Upload.this, context));
            return;
        }
        HttpURLConnection connection = null;

        try{
            // The boundary includes the current time so it differs between uploads. The header
            // carries it without the two leading dashes that each delimiter adds.
            String boundary="----KarmaProfile"+System.currentTimeMillis();
            connection=(HttpURLConnection)new URL("https://api.appservice.example/createacc/upload/").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type","multipart/form-data; boundary="+boundary);
            // The body holds the my_id and token text parts, then the JPEG part named after the
            // user id, then the closing delimiter with trailing dashes. The stream closes before
            // getResponseCode.
            try(DataOutputStream out=new DataOutputStream(connection.getOutputStream())){
                writeFormField(out,boundary,"my_id",my_id);
                writeFormField(out,boundary,"token",token);
                writeFileField(out,boundary,"image",my_id+"_dp.jpg","image/jpeg",imageFile);
                writeLine(out,"--"+boundary+"--");
            }

            // A status outside 200–299 fails before parsing. A 2xx body must be a JSON object
            // whose status or message is a success word, and its image_url, after
            // ProfileImages.withCacheVersion, must be non-blank. Any exception here, including
            // JSON errors and timeouts, posts the failure runnable instead of the success one.
            int responseCode=connection.getResponseCode();
            String responseText=readResponse(connection,responseCode);
            if(responseCode<200||responseCode>=300) throw new IOException("Upload failed with status "+responseCode);

            JSONObject response=new JSONObject(responseText);
            if(!isSuccessfulUploadResponse(response)) throw new IOException("Upload failed");

            String photoUrl=ProfileImages.withCacheVersion(response.optString("image_url",""),System.currentTimeMillis());
            if(photoUrl.trim().isEmpty()) throw new IOException("Upload response missing image URL");

            // The URL is saved under PROFILE_PIC before the success runnable is posted.
            rememberProfilePhoto(photoUrl);
            runOnUiThread(new UploadRunnable(this, 0));
        }catch(Exception e){
            runOnUiThread(new UploadRunnable(this, 1));
        }finally{
            if(connection!=null) connection.disconnect();
        }

    }

    private void postProfileUriUpdate(String photoUri, String token) throws IOException, JSONException {
        JSONObject payload = new JSONObject();
        payload.put("my_id", my_id);
        payload.put("p_pic", photoUri);
        payload.put("token", token);
        byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("https://api.appservice.example/createacc/inserturi/").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            try (OutputStream out = new DataOutputStream(connection.getOutputStream())) {
                out.write(body);
            }
            int responseCode = connection.getResponseCode();
            String responseText = readResponse(connection, responseCode);
            if (responseCode < 200 || responseCode >= 300) {
                throw new IOException("Profile update failed with status " + responseCode);
            }
            if (!isSuccessfulProfileUpdateResponse(responseText)) {
                throw new IOException("Profile update rejected");
            }
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void rememberProfilePhoto(String photoUrl) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString("PROFILE_PIC", photoUrl)
                .apply();
    }

    /**
     * Writes one text part: the delimiter, the Content-Disposition header, a blank line, then the
     * value. The value's trailing CRLF is the line break that must come before the next delimiter.
     * A null value is sent as an empty string.
     */
    private static void writeFormField(DataOutputStream out, String boundary, String name,
                                       String value) throws IOException {
        writeLine(out,"--"+boundary);
        writeLine(out,"Content-Disposition: form-data; name=\""+name+"\"");
        writeLine(out,"");
        writeLine(out,value==null?"":value);
    }

    /**
     * Works like writeFormField but adds filename and Content-Type headers, and streams the file
     * in 16 KB chunks instead of loading it whole.
     */
    private static void writeFileField(DataOutputStream out, String boundary, String name,
                                       String fileName, String contentType, File file) throws IOException {
        writeLine(out,"--"+boundary);
        writeLine(out,"Content-Disposition: form-data; name=\""+name+"\"; filename=\""+fileName+"\"");
        writeLine(out,"Content-Type: "+contentType);
        writeLine(out,"");
        byte[] buffer=new byte[16384];
        try(FileInputStream input=new FileInputStream(file)){
            int read;
            while((read=input.read(buffer))!=-1) out.write(buffer,0,read);
        }
        writeLine(out,"");
    }

    private static void writeLine(DataOutputStream out,String value) throws IOException {
        out.write((value+"\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the input stream for 2xx codes and the error stream otherwise. A null error stream
     * yields an empty string. readLine drops line breaks, so a multi-line body is joined into one
     * line, which still parses as JSON.
     */
    private static String readResponse(HttpURLConnection connection,int responseCode) throws IOException {
        InputStream stream=responseCode>=200&&responseCode<300?connection.getInputStream():connection.getErrorStream();
        if(stream==null) return "";
        try(BufferedReader reader=new BufferedReader(new InputStreamReader(stream,StandardCharsets.UTF_8))){
            StringBuilder response=new StringBuilder();
            String line;
            while((line=reader.readLine())!=null) response.append(line);
            return response.toString();
        }
    }

    /**
     * Accepts "success" or "successful", ignoring case and surrounding spaces. For example, "
     * Success " passes, while "ok" and null do not.
     */
    private static boolean isSuccessValue(String value){
        if(value==null) return false;
        String normalized=value.trim();
        return "success".equalsIgnoreCase(normalized)||"successful".equalsIgnoreCase(normalized);
    }

    // ===================== HELPERS =====================

    static void reportImageError(Dp_Upload activity, Exception e){
        // Each report method runs the same steps in order: return if the UI is gone, dismiss the
        // dialog, show a toast, then navigate back. Here the toast includes the exception message.
        if(!activity.isUiAlive()) return;
        activity.hideProgress();
        SafeToast.makeText(activity,activity.getString(R.string.karma_legacy_error_detail,e.getMessage()),Toast.LENGTH_LONG).show();
        activity.goBackToProfile();
    }

    static void reportUploadRetry(Dp_Upload activity, Context context){
        if(!activity.isUiAlive()) return;
        activity.hideProgress();
        SafeToast.makeText(context,R.string.karma_legacy_please_try_again,Toast.LENGTH_SHORT).show();
        activity.goBackToProfile();
    }

    static void reportUploadSuccess(Dp_Upload activity){
        if(!activity.isUiAlive()) return;
        activity.hideProgress();
        SafeToast.makeText(activity.getApplicationContext(),R.string.karma_legacy_profile_pic_uploaded_successfully,Toast.LENGTH_SHORT).show();
        activity.goBackToProfile();
    }

    static void reportUploadFailure(Dp_Upload activity){
        if(!activity.isUiAlive()) return;
        activity.hideProgress();
        SafeToast.makeText(activity.getApplicationContext(),R.string.karma_legacy_upload_failed_please_try_again,Toast.LENGTH_SHORT).show();
        activity.goBackToProfile();
    }

    /**
     * Passes when the whole body is a success word, or when it is a JSON object whose status or
     * message is one. A null body is parsed as empty, which fails and returns false, as does other
     * non-JSON text. For example, {"status":"Successful"} passes.
     */
    public static boolean isSuccessfulProfileUpdateResponse(String responseText){
        if(isSuccessValue(responseText)) return true;
        try{
            JSONObject response=new JSONObject(responseText==null?"":responseText);
            return isSuccessValue(response.optString("status",""))||isSuccessValue(response.optString("message",""));
        }catch(Exception e){
            return false;
        }
    }

    public static boolean isSuccessfulUploadResponse(JSONObject response){
        if(response==null) return false;
        return isSuccessValue(response.optString("status",""))||isSuccessValue(response.optString("message",""));
    }

}
