/*
 * Binds a list of chat messages to RecyclerView rows that all use one layout. The adapter keeps
 * its own copy of the messages, and replaceMessages swaps in a whole new list. onBindViewHolder
 * styles each row from its message and the USER_ID stored in default shared preferences. It sets
 * the bubble side and colours, shows a date header only where the day changes, adds a time label,
 * and gives outgoing messages a delivery tick. Bubble text width is capped at a share of the row
 * width, and the cap is recomputed after layout if the row had no width yet.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Firebase_Adapter extends RecyclerView.Adapter<Firebase_Adapter.MyFirebaseAdpater> {

    /**
     * Receives a message whose delivery failed; when no listener is given, failed bubbles stay
     * unclickable.
     */
    public interface RetryListener {
        void onRetry(ChatMessage message);
    }

    /**
     * Owned by the adapter: constructors and replaceMessages copy entries into it, so later edits
     * to a caller's list show only after replaceMessages is called again.
     */
    private final List<ChatMessage> uploads = new ArrayList<>();
    private final Context context;
    private final RetryListener retryListener;

    /**
     * Builds an adapter without a retry listener.
     */
    public Firebase_Adapter(Context context, List<ChatMessage> uploads) {
        this(context, uploads, null);
    }

    public Firebase_Adapter(Context context, List<ChatMessage> uploads, RetryListener retryListener) {
        this.context = context;
        this.retryListener = retryListener;
        if (uploads != null) {
            this.uploads.addAll(uploads);
        }
    }

    /**
     * Full refresh: clears the copy, refills it from the new list (a null list leaves the adapter
     * empty), then rebinds every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void replaceMessages(List<ChatMessage> uploads) {
        this.uploads.clear();
        if (uploads != null) {
            this.uploads.addAll(uploads);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyFirebaseAdpater onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.firebase_post, parent, false);
        return new MyFirebaseAdpater(view);
    }

    @Override
    public void onBindViewHolder(MyFirebaseAdpater holder, int position) {
        // Guards against a stale position, and below against a null entry, by leaving the row as
        // it was.
        if (position < 0 || position >= uploads.size()) {
            return;
        }

        ChatMessage current = uploads.get(position);
        if (current == null) {
            return;
        }
        // Read on every bind; a missing value becomes "" and is compared with senderId to decide
        // whether the message is outgoing.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mid = preferences.getString("USER_ID", "");

        String dateTitle = formatDate(current.createdAtMs);
        // The first row always shows its date. Other rows show it only when their formatted day
        // differs from the previous row's: 11:50 PM on 3 Mar followed by 12:10 AM on 4 Mar shows a
        // header, and a null previous message counts as "", so the header appears.
        if (position == 0) {
            holder.msgDate.setVisibility(View.VISIBLE);
            RecyclerText.bindSingleLine(holder.msgDate, dateTitle, 20, "");
        } else {
            ChatMessage previous = uploads.get(position - 1);
            String previousDate = previous == null ? "" : formatDate(previous.createdAtMs);
            if (dateTitle.equals(previousDate)) {
                holder.msgDate.setVisibility(View.GONE);
            } else {
                holder.msgDate.setVisibility(View.VISIBLE);
                RecyclerText.bindSingleLine(holder.msgDate, dateTitle, 20, "");
            }
        }

        // Rows are recycled, so every property that a branch below may change is reset here: max
        // lines, ellipsis, click listener, clickability and tick alpha. Without this, a reused row
        // would keep an earlier message's truncation or retry handler.
        holder.text.setVisibility(View.VISIBLE);
        holder.text.setMaxLines(Integer.MAX_VALUE);
        holder.text.setEllipsize(null);
        holder.text.setText(ChatTextValidator.normalize(current.text));

        boolean outgoing = mid != null && mid.equals(current.senderId);
        LinearLayout.LayoutParams bubbleParams = (LinearLayout.LayoutParams) holder.bubble.getLayoutParams();
        bubbleParams.gravity = outgoing ? Gravity.END : Gravity.START;
        holder.bubble.setLayoutParams(bubbleParams);
        holder.bubble.setBackgroundResource(outgoing ? R.drawable.karma_chat_bubble_outgoing : R.drawable.karma_chat_bubble_incoming);
        holder.text.setTextColor(context.getColor(outgoing ? R.color.karma_ink : android.R.color.white));
        applyResponsiveBubbleWidth(holder);
        holder.tickLayout.setVisibility(View.VISIBLE);
        holder.timeMsg.setVisibility(View.VISIBLE);
        holder.bubble.setOnClickListener(null);
        holder.bubble.setClickable(false);
        holder.tick.setAlpha(1f);

        String timeText = formatTime(current.createdAtMs);

        RecyclerText.bindSingleLine(holder.timeMsg, timeText, 20, "");
        holder.timeMsg.setTextColor(context.getColor(outgoing
                ? R.color.karma_chat_outgoing_metadata
                : R.color.karma_chat_incoming_metadata));

        holder.tick.setVisibility(outgoing ? View.VISIBLE : View.GONE);
        if (outgoing) {
            // Delivery states: 0 = sending, 2 = failed, anything else = sent
            if (current.deliveryState == 0) {
                holder.tick.setImageResource(R.drawable.karma_chat_tick_sent);
                holder.tick.setAlpha(0.45f);
                holder.tick.setContentDescription(context.getString(R.string.karma_feedback_sending));
            } else if (current.deliveryState == 2) {
                holder.tick.setImageResource(R.drawable.karma_chat_tick_failed);
                holder.tick.setContentDescription(context.getString(R.string.karma_legacy_try_again));
                if (retryListener != null) {
                    holder.bubble.setClickable(true);
                    // Only a failed outgoing message, and only when a retry listener exists, turns
                    // its bubble into a clickable target.
                    holder.bubble.setOnClickListener(new RowClickListener(6, this, current));
                }
            } else {
                holder.tick.setImageResource(current.read
                        ? R.drawable.karma_chat_tick_read
                        : R.drawable.karma_chat_tick_sent);
                holder.tick.setContentDescription(context.getString(current.read
                        ? R.string.karma_chat_message_read
                        : R.string.karma_chat_message_sent));
            }
        } else {
            // Incoming rows have no tick, so any image or description left from a recycled
            // outgoing row is cleared.
            holder.tick.setImageDrawable(null);
            holder.tick.setContentDescription(null);
        }
    }

    /**
     * Hands the message to the listener given at construction; that listener must be non-null
     * whenever this is reached.
     */
    void handleRetryClick(ChatMessage message, View view) {
        retryListener.onRetry(message);
    }

    @Override
    public int getItemCount() {
        return uploads.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share the single firebase_post layout.
        return 0;
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does no further
     * findViewById calls.
     */
    public static class MyFirebaseAdpater extends RecyclerView.ViewHolder {
        TextView text;
        LinearLayout bubble;
        ImageView tick;
        LinearLayout tickLayout;
        TextView timeMsg;
        TextView msgDate;

        public MyFirebaseAdpater(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.textView12fire);
            bubble = itemView.findViewById(R.id.karma_chat_bubble);
            tick = itemView.findViewById(R.id.tick);
            tickLayout = itemView.findViewById(R.id.tick_lnt);
            timeMsg = itemView.findViewById(R.id.time);
            msgDate = itemView.findViewById(R.id.date_msg);
        }
    }

    /**
     * Picks the best width available: the row's own, then its parent's, then the screen width. A
     * first bind before layout still gets a plausible cap that way.
     */
    private void applyResponsiveBubbleWidth(MyFirebaseAdpater holder) {
        int rowWidth = holder.itemView.getWidth();
        ViewParent parent = holder.itemView.getParent();
        if (rowWidth <= 0 && parent instanceof View) {
            rowWidth = ((View) parent).getWidth();
        }
        if (rowWidth <= 0) {
            rowWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        updateBubbleMaxWidth(holder, rowWidth);
        // Row not measured yet: recompute once it has been laid out
        if (holder.itemView.getWidth() <= 0) {
            holder.itemView.post(new DispatchRunnable2(22, this, holder));
        }
    }

    /**
     * A width of zero is ignored, so a still-unmeasured row keeps the estimated cap.
     */
    void updateWidthOnLayout(MyFirebaseAdpater holder) {
        int width = holder.itemView.getWidth();
        if (width > 0) {
            updateBubbleMaxWidth(holder, width);
        }
    }

    /**
     * The cap is 78% of the row width minus row padding, minus the bubble's own padding, and never
     * below 64dp. Example: row 1080px with 16+16 padding gives 1048; 1048×0.78 rounds to 817;
     * minus bubble padding 24+24 gives 769; at density 3 the minimum is 192, so the cap is 769.
     */
    private void updateBubbleMaxWidth(MyFirebaseAdpater holder, int rowWidth) {
        int rowHorizontalChrome = holder.itemView.getPaddingLeft() + holder.itemView.getPaddingRight();
        int bubbleHorizontalChrome = holder.bubble.getPaddingLeft() + holder.bubble.getPaddingRight();
        int usableRowWidth = Math.max(0, rowWidth - rowHorizontalChrome);
        int responsiveMax = Math.round(usableRowWidth * 0.78f);
        int minimumTextWidth = Math.round(64f * context.getResources().getDisplayMetrics().density);
        int textMax = Math.max(minimumTextWidth, responsiveMax - bubbleHorizontalChrome);
        holder.text.setMaxWidth(textMax);
    }

    /**
     * A timestamp of zero or below falls back to the current time. The English locale fixes the
     * AM/PM text (for example "1:05 PM"), while the time zone is the device default.
     */
    private static String formatTime(long createdAtMs) {
        long timeMs = createdAtMs > 0 ? createdAtMs : System.currentTimeMillis();
        return new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(new Date(timeMs));
    }

    private static String formatDate(long createdAtMs) {
        // Uses the same fallback as formatTime, producing for example "4 Mar 2024";
        // onBindViewHolder compares these strings to decide on date headers.
        long timeMs = createdAtMs > 0 ? createdAtMs : System.currentTimeMillis();
        return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date(timeMs));
    }
}
