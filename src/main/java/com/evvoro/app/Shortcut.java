package com.evvoro.app;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.evvoro.app.databinding.ActivityShortcutBinding;
import com.evvoro.app.databinding.ItemSchemeBinding;
import com.evvoro.app.databinding.UpiAppChooserLayoutBinding;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Recharge by UPI: a QR code for one of the payee accounts the server lists (recommend8's
 * payment.upi, stored as UPI_STRING), which the user saves to the gallery and pays from a UPI
 * app's "scan from gallery". Points are credited from the shared receipt (ReceiptShareActivity).
 * MyApplication opens this screen only while PaymentMode.isExternalRechargeAllowed is true.
 */
public class Shortcut extends AppCompatActivity {
    private ActivityShortcutBinding binding;
    /**
     * A single thread, so gallery saves run one after another. It is shut down in onDestroy.
     */
    private final ExecutorService saver = Executors.newSingleThreadExecutor();
    /**
     * Only trimmed, non-blank entries, kept in the order they appear in the stored string.
     */
    private final List<String> accounts = new ArrayList<>();
    /**
     * An index into accounts. The previous and next handlers keep it in range with modulo
     * arithmetic.
     */
    private int accountIndex;
    /** Counts QR requests, so a late one for an account no longer shown is dropped. */
    private int qrGeneration;
    /**
     * Non-null only after the current account's QR has finished rendering. Pay Now reads it, and
     * showAccount clears it.
     */
    private Bitmap qrBitmap;
    /**
     * Set while the UPI app chooser is showing, and cleared by the dismiss handler.
     */
    private AlertDialog chooser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityShortcutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainShortcut, new GenericCallbackForwarder(18));
        binding.shortcutToolbar.setNavigationOnClickListener(new ShortcutClickForwarder(this, 1));
        binding.shortcutGooglePlay.setOnClickListener(new ShortcutClickForwarder(this, 0));
        binding.shortcutPrev.setOnClickListener(new ShortcutClickForwarder(this, 2));
        binding.shortcutNext.setOnClickListener(new ShortcutClickForwarder(this, 3));
        binding.shortcutPayNow.setOnClickListener(new ShortcutClickForwarder(this, 4));
        binding.shortcutInstruction.setText(R.string.karma_shortcut_qr_payment_help);
        showSchemes();

        String upi = PreferenceManager.getDefaultSharedPreferences(this).getString("UPI_STRING", "");
        // For "a@x, ,b@y," this gives [a@x, b@y]. An empty stored string splits to [""], which is
        // blank, so the list stays empty.
        for (String account : upi.split(",")) {
            if (!account.trim().isEmpty()) accounts.add(account.trim());
        }
        String preferred = PreferenceManager.getDefaultSharedPreferences(this).getString("UPI", "");
        // indexOf returns -1 when the preferred account is missing or not among the trimmed
        // entries, and Math.max turns that into 0. With accounts [a, b] and UPI "b" the index is
        // 1.
        accountIndex = Math.max(0, accounts.indexOf(preferred));
        showAccount();
    }

    @Override
    public void onDestroy() {
        // Queued work still finishes, but nothing new is accepted. onQrSaveFinished checks
        // isFinishing and isDestroyed, so a late result is ignored.
        saver.shutdown();
        // A dialog still open when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (chooser != null) chooser.dismiss();
        super.onDestroy();
    }

    /**
     * Pads the root by the system-bar insets and returns them unconsumed.
     */
    static WindowInsetsCompat applyInsetPadding(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
    }

    /** The point packs, one row each; the amount paid equals the points credited. */
    private void showSchemes() {
        for (String product : GooglePlayBillingRecovery.PRODUCT_IDS) {
            // A product id such as "100_points" gives points "100" and amount "₹100", matching the
            // one-to-one rate.
            String points = product.replace("_points", "");
            SchemesModel scheme = new SchemesModel("\u20B9" + points, points);
            ItemSchemeBinding row = ItemSchemeBinding.inflate(getLayoutInflater(), binding.shortcutSchemeRows, false);
            row.textView1.setText(scheme.getAmount());
            row.textView2.setText(scheme.getPoints());
            binding.shortcutSchemeRows.addView(row.getRoot());
        }
    }

    /**
     * Runs on every account change. Pay Now is disabled and the old bitmap dropped first, so the
     * previous account's QR cannot be saved while the new one renders.
     */
    private void showAccount() {
        boolean any = !accounts.isEmpty();
        // The arrows only work when there are at least two accounts to cycle through.
        binding.shortcutPrev.setEnabled(accounts.size() > 1);
        binding.shortcutNext.setEnabled(accounts.size() > 1);
        binding.shortcutPayNow.setEnabled(false);
        binding.shortcutQr.setImageDrawable(null);
        qrBitmap = null;
        if (!any) {
            // With no accounts, the error replaces the spinner and nothing is rendered, so Pay Now
            // stays disabled.
            showError(R.string.karma_legacy_unable_to_create_qr_use_google_play_recharge);
            binding.shortcutAccountName.setText("");
            return;
        }
        String account = accounts.get(accountIndex);
        binding.shortcutAccountName.setText(account);
        binding.shortcutError.setVisibility(View.GONE);
        binding.shortcutProgress.setVisibility(View.VISIBLE);
        String content = new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", account)
                .appendQueryParameter("pn", getString(R.string.app_name))
                .appendQueryParameter("cu", "INR")
                .build().toString();
        // Posted so the QR is drawn at the size the image view got from layout.
        binding.shortcutQr.post(new MultiArgRunnable2(this, ++qrGeneration, 5, content));
    }

    /**
     * Hides the spinner so the error is not shown underneath it.
     */
    private void showError(int message) {
        binding.shortcutProgress.setVisibility(View.GONE);
        binding.shortcutError.setVisibility(View.VISIBLE);
        binding.shortcutError.setText(message);
    }

    static void onQrContentReady(Shortcut shortcut, int generation, String content) {
        // If the user taps Next twice quickly, generations 2 and 3 are both posted; the run for 2
        // sees qrGeneration 3 and returns without drawing.
        if (generation != shortcut.qrGeneration || shortcut.isFinishing()) return;
        // Before layout, or for a small view, the width is below 512, so the QR is never smaller
        // than 512×512 pixels.
        int size = Math.max(shortcut.binding.shortcutQr.getWidth(), 512);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
            // One ARGB int per pixel, so a 512-pixel QR needs 262,144 entries.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The array is row-major, so row y starts at y*size. BitMatrix.get takes the
                    // column first.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            shortcut.qrBitmap = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            // Any encoding failure shows the error and returns, so Pay Now stays disabled as
            // showAccount left it.
            shortcut.showError(R.string.karma_legacy_unable_to_create_qr_use_google_play_recharge);
            return;
        }
        shortcut.binding.shortcutProgress.setVisibility(View.GONE);
        shortcut.binding.shortcutQr.setImageBitmap(shortcut.qrBitmap);
        shortcut.binding.shortcutPayNow.setEnabled(true);
    }

    /** Saves the QR to the gallery, then offers the UPI apps to pay it from. */
    static void onPayNowClick(Shortcut shortcut, View view) {
        // The bitmap is captured on the UI thread, so the worker saves this QR even if the account
        // changes during the save.
        Bitmap bitmap = shortcut.qrBitmap;
        if (bitmap == null) return;
        // Disabled to block double taps. onQrSaveFinished turns it back on.
        view.setEnabled(false);
        shortcut.saver.execute(() -> {
            boolean saved = shortcut.saveToGallery(bitmap);
            List<ResolveInfo> apps = shortcut.getPackageManager().queryIntentActivities(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), PackageManager.MATCH_DEFAULT_ONLY);
            // Views may only be touched on the UI thread, so the results are handed back there.
            shortcut.runOnUiThread(new StreamTaskRunnable(1, shortcut, bitmap, apps, saved));
        });
    }

    /**
     * Runs on the saver thread. A null row URI, a null stream, a failed compress or any exception
     * all give false.
     */
    private boolean saveToGallery(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // The millisecond timestamp gives each save its own file name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "upi-qr-" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) return false;
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                // PNG is lossless, so the quality value of 100 has no effect. Try-with-resources
                // closes the stream before returning.
                return out != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Exception e) {
            return false;
        }
    }

    static void onQrSaveFinished(Shortcut shortcut, Bitmap bitmap, boolean saved, List<ResolveInfo> apps) {
        // The save can finish after the activity has gone, and no dialog or toast may be shown
        // then.
        if (shortcut.isFinishing() || shortcut.isDestroyed()) return;
        shortcut.binding.shortcutPayNow.setEnabled(true);
        if (!saved) {
            shortcut.toast(R.string.karma_legacy_enable_storage_permission_to_save_qr_for_upi_payment);
            return;
        }
        if (apps.isEmpty()) {
            shortcut.toast(R.string.karma_legacy_no_upi_app_found_on_this_phone);
            return;
        }
        try {
            UpiAppChooserLayoutBinding chooserView = UpiAppChooserLayoutBinding.inflate(shortcut.getLayoutInflater());
            chooserView.upiAppGrid.setAdapter(new UpiApps(shortcut, apps));
            // The position indexes the same list the adapter shows, so each tap opens the app in
            // that cell.
            chooserView.upiAppGrid.setOnItemClickListener((parent, item, position, id) ->
                    shortcut.openUpiApp(apps.get(position)));
            shortcut.chooser = new AlertDialog.Builder(shortcut)
                    .setTitle(R.string.karma_shortcut_choose_upi_app)
                    .setMessage(R.string.karma_shortcut_upi_gallery_payment_steps)
                    .setView(chooserView.getRoot())
                    .setOnDismissListener(new DismissDispatcher(shortcut, 4))
                    .show();
        } catch (RuntimeException e) {
            shortcut.toast(R.string.karma_legacy_unable_to_show_upi_apps);
        }
    }

    private void openUpiApp(ResolveInfo app) {
        // This opens the app's launcher screen rather than a payment intent, where the user scans
        // the saved QR from the gallery.
        Intent launch = getPackageManager().getLaunchIntentForPackage(app.activityInfo.packageName);
        try {
            // A package without a launcher takes the same toast path as a failed start.
            if (launch == null) throw new IllegalStateException("no launcher");
            startActivity(launch);
            // The chooser closes only after the app started, so a failure leaves it open for
            // another choice.
            if (chooser != null) chooser.dismiss();
        } catch (RuntimeException e) {
            toast(R.string.karma_legacy_unable_to_open_selected_upi_app);
        }
    }

    static void onUpiAppChooserDismiss(Shortcut shortcut, DialogInterface dialog) {
        // Dropping the reference stops openUpiApp and onDestroy from dismissing a dialog that is
        // already gone.
        shortcut.chooser = null;
    }

    static void onGooglePlayRechargeClick(Shortcut shortcut, View view) {
        try {
            shortcut.startActivity(new Intent(shortcut, GPBilling.class));
        } catch (RuntimeException e) {
            shortcut.toast(R.string.karma_legacy_unable_to_open_google_play_recharge);
        }
    }

    static void onNavigateBackClick(Shortcut shortcut, View view) {
        BackNavigation.finishOrFallback(shortcut, KarmaAccount.class);
    }

    static void onPreviousAccountClick(Shortcut shortcut, View view) {
        if (shortcut.accounts.size() < 2) return;
        // Adding size keeps the sum non-negative before the modulo: index 0 of 3 gives (0+3-1)%3 =
        // 2, wrapping to the last account.
        shortcut.accountIndex = (shortcut.accountIndex + shortcut.accounts.size() - 1) % shortcut.accounts.size();
        shortcut.showAccount();
    }

    static void onNextAccountClick(Shortcut shortcut, View view) {
        if (shortcut.accounts.size() < 2) return;
        // Index 2 of 3 gives (2+1)%3 = 0, wrapping to the first account.
        shortcut.accountIndex = (shortcut.accountIndex + 1) % shortcut.accounts.size();
        shortcut.showAccount();
    }

    private void toast(int message) {
        // The application context lets the toast outlive this activity.
        SafeToast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** The UPI apps as icon-and-name cells. */
    private static final class UpiApps extends BaseAdapter {
        private final Shortcut shortcut;
        private final List<ResolveInfo> apps;

        UpiApps(Shortcut shortcut, List<ResolveInfo> apps) {
            this.shortcut = shortcut;
            this.apps = apps;
        }

        @Override public int getCount() { return apps.size(); }
        @Override public Object getItem(int position) { return apps.get(position); }
        @Override public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused only when it is a TextView. Otherwise a new cell is
            // created.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(shortcut);
            PackageManager pm = shortcut.getPackageManager();
            ResolveInfo app = apps.get(position);
            cell.setText(app.loadLabel(pm));
            // The icon is placed above the label, and the gravity below centres both in the cell.
            cell.setCompoundDrawablesWithIntrinsicBounds(null, app.loadIcon(pm), null, null);
            cell.setGravity(android.view.Gravity.CENTER);
            return cell;
        }
    }
}
