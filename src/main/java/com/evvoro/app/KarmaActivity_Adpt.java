/*
 * Shows a list of karma transactions as rows inflated from the activities_view layout. Each row is
 * built from one KarmaActivity_List entry. Whether the entry is a withdrawal decides its label,
 * icon, amount colour and whether a payment-status chip appears. The date label is shown only on
 * the first row of a run of equal dates, by comparing each entry with the one before it, so the
 * list must keep rows of the same date next to each other. The adapter holds the caller's list by
 * reference, so changes to that list show up here, and it uses the given context for every string
 * and colour.
 */
package com.evvoro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class KarmaActivity_Adpt extends RecyclerView.Adapter<KarmaActivity_Adpt.Mypassbookadapter>
{
    private final Context context;
    private final List<KarmaActivity_List> passbookList;

    public KarmaActivity_Adpt(Context context, List<KarmaActivity_List> mydata)
    {
        this.context = context;
        this.passbookList = mydata;
    }

    /**
     * Turns null, blank or the literal text "null" in any letter case into "", and trims anything
     * else; for example "  NULL " gives "" and " 12 Mar " gives "12 Mar".
     */
    private static String clean(String value)
    {
        if (value == null) return "";
        String clean = value.trim();
        if ("null".equalsIgnoreCase(clean)) return "";
        return clean;
    }

    @Override
    public int getItemCount() {
        // The list is never null-checked, so the constructor must be given a non-null list.
        return passbookList.size();
    }

    /**
     * Finds each child view once per inflated row, so binding a recycled row does not search the
     * view tree again.
     */
    public static final class Mypassbookadapter extends RecyclerView.ViewHolder {
        final TextView money;
        final TextView moneyStatus;
        final TextView paymentStatus;
        final TextView date;
        final TextView time;
        final FrameLayout iconBackground;
        final ImageView icon;

        public Mypassbookadapter(View view) {
            super(view);
            this.money = view.findViewById(R.id.money);
            this.moneyStatus = view.findViewById(R.id.money_status);
            this.paymentStatus = view.findViewById(R.id.payment_status);
            this.date = view.findViewById(R.id.date);
            this.time = view.findViewById(R.id.time);
            this.iconBackground =
                    view.findViewById(R.id.transaction_icon_background);
            this.icon = view.findViewById(R.id.transaction_icon);
        }
    }

    @NonNull
    @Override
    public Mypassbookadapter onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params while
        // leaving it to RecyclerView to attach the row.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.activities_view,
                        parent,
                        false);
        return new Mypassbookadapter(view);
    }

    @Override
    public void onBindViewHolder(Mypassbookadapter mypassbookadapter, int position) {
        KarmaActivity_List item = passbookList.get(position);
        boolean withdrawal =
                TransactionDisplay.isWithdrawal(item.getMoneystatus());
        String type = context.getString(withdrawal
                ? R.string.karma_transaction_withdrawal
                : R.string.karma_transaction_points_added);
        String amount = TransactionDisplay.amount(item.getMoney());
        String amountLabel = context.getString(withdrawal
                ? R.string.karma_transaction_withdrawal_amount
                : R.string.karma_transaction_credit_amount, amount);
        String time = TransactionDisplay.compactTime(item.getTime_m());
        // Credits get an empty status, which hides the status chip further down.
        String status = withdrawal
                ? TransactionDisplay.status(item.getPayment_status()) : "";
        mypassbookadapter.moneyStatus.setText(type);
        mypassbookadapter.money.setText(amountLabel);
        mypassbookadapter.time.setText(time);
        // Both branches set the background, icon and colour because rows are recycled, and a row
        // that skipped one would keep the previous row's styling.
        if (withdrawal) {
            mypassbookadapter.iconBackground.setBackgroundResource(
                    R.drawable.karma_transaction_withdraw_icon_background);
            mypassbookadapter.icon.setImageResource(
                    R.drawable.karma_transaction_withdraw_icon);
            mypassbookadapter.money.setTextColor(
                    ContextCompat.getColor(context, R.color.karma_rose));
        } else {
            mypassbookadapter.iconBackground.setBackgroundResource(
                    R.drawable.karma_transaction_added_icon_background);
            mypassbookadapter.icon.setImageResource(
                    R.drawable.karma_transaction_added_icon);
            mypassbookadapter.money.setTextColor(
                    ContextCompat.getColor(context, R.color.karma_sage_action));
        }
        // Visibility is also set in both branches for the same recycling reason.
        if (status.isEmpty()) {
            mypassbookadapter.paymentStatus.setVisibility(View.GONE);
        } else {
            mypassbookadapter.paymentStatus.setVisibility(View.VISIBLE);
            mypassbookadapter.paymentStatus.setText(status);
            boolean completed =
                    TransactionDisplay.isCompletedStatus(item.getPayment_status());
            mypassbookadapter.paymentStatus.setBackgroundResource(completed
                    ? R.drawable.karma_transaction_status_completed
                    : R.drawable.karma_transaction_status_attention);
            mypassbookadapter.paymentStatus.setTextColor(
                    ContextCompat.getColor(context, completed
                            ? R.color.karma_sage_action
                            : R.color.karma_danger));
        }
        String date = clean(item.getDate_m());
        String previousDate =
                position > 0 ? clean(passbookList.get(position - 1).getDate_m()) : "";
        // An empty date is always hidden; otherwise the date shows at position 0 or when it
        // differs from the entry above, so dates "Mon", "Mon", "Tue" are shown, hidden and shown.
        boolean showDate = !date.isEmpty()
                && (position == 0 || !date.equals(previousDate));
        mypassbookadapter.date.setText(date);
        mypassbookadapter.date.setVisibility(
                showDate ? View.VISIBLE : View.GONE);
        // For accessibility the row is read as one sentence, which uses the payment status in
        // place of the time when there is one.
        mypassbookadapter.itemView.setContentDescription(
                context.getString(R.string.karma_transaction_row_description,
                        type,
                        amountLabel,
                        status.isEmpty() ? time : status,
                        date));
    }
}
