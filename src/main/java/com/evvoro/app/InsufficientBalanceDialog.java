/*
 * Builds and shows a modal alert for an insufficient balance. Its message and buttons depend on
 * whether PaymentMode reports recharge as available. With recharge it offers a recharge button and
 * a cancel button; without it, a single OK button. The static handlers, shaped like
 * DialogInterface click callbacks, open recharge, cancel the dialog or dismiss it.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Alert shown when the balance is too low, offering a recharge where it is available. */
final class InsufficientBalanceDialog {
    private InsufficientBalanceDialog() {}

    /**
     * A null context returns without showing anything. Without recharge, the caller's messageRes
     * is ignored and a fixed no-recharge text is shown.
     */
    public static void show(Context context, int messageRes) {
        if (context == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(!PaymentMode.isRechargeAvailable(context)
                ? R.string.karma_insufficient_balance_no_recharge : messageRes);
        // not cancelable by back press or outside touch
        builder.setCancelable(false);
        // Availability is queried again here rather than reused from the message choice. The
        // numbers passed to the listener constructors are interpreted by those classes.
        if (PaymentMode.isRechargeAvailable(context)) {
            builder.setPositiveButton(R.string.karma_legacy_recharge_now, new DialogOptionListener(context, 4))
                    .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, new DialogActionListener(5));
        } else {
            builder.setPositiveButton(R.string.ok, new DialogActionListener(6));
        }
        AlertDialog dialog = builder.create();
        // The title is set on the built dialog before show(), so it appears on first display.
        dialog.setTitle(R.string.app_name);
        dialog.show();
    }

    /**
     * dialog and which are unused; this opens recharge through MyApplication and does not close
     * the dialog itself.
     */
    static void onRechargeClick(Context context, DialogInterface dialog, int which) {
        MyApplication.openRecharge(context);
    }

    /**
     * cancel() also notifies any cancel listener before dismissing; onDismissClick only dismisses.
     */
    static void onCancelClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    static void onDismissClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
