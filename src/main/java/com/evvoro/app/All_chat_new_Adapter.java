/*
 * Keeps a filtered copy of the caller's conversation summaries and online ids, and binds one row
 * per summary. fill rebuilds both copies at construction and on replaceData. Opening a row starts
 * MyChat with the peer's raw name, normalized id and picture. Deleting first asks in a dialog,
 * then calls ChatClient.deleteThread, and onDeleteResult removes the row from this adapter's own
 * list on success.
 */
package com.evvoro.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evvoro.app.databinding.AllChatNewAdapterBinding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The chat inbox rows: one per conversation, newest first as the store returns them. Peers in the
 * block list are left out; peers in the online list get an online ring.
 */
public class All_chat_new_Adapter extends RecyclerView.Adapter<All_chat_new_Adapter.MyFirebaseAdpater> {
    /**
     * The host screen: it supplies strings and colors, starts MyChat, shows the dialogs, and is
     * checked for finishing before any UI is shown.
     */
    private final Activity activity;
    private final List<ChatThreadSummary> threads = new ArrayList<>();
    private final Set<String> online = new HashSet<>();

    public All_chat_new_Adapter(Activity activity, List<ChatThreadSummary> threads,
                                List<String> blockList, List<String> onlineList) {
        this.activity = activity;
        fill(threads, blockList, onlineList);
    }

    public static class MyFirebaseAdpater extends RecyclerView.ViewHolder {
        final AllChatNewAdapterBinding binding;

        MyFirebaseAdpater(AllChatNewAdapterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /** Copies the lists, so the caller may refill its own lists afterwards. */
    @SuppressLint("NotifyDataSetChanged")
    public void replaceData(List<ChatThreadSummary> threads, List<String> blockList, List<String> onlineList) {
        fill(threads, blockList, onlineList);
        notifyDataSetChanged();
    }

    private void fill(List<ChatThreadSummary> next, List<String> blockList, List<String> onlineList) {
        // A null list counts as empty, and the set gives a fast lookup inside the loop.
        Set<String> blocked = blockList == null ? new HashSet<>() : new HashSet<>(blockList);
        threads.clear();
        if (next != null) {
            for (ChatThreadSummary thread : next) {
                // Null entries are skipped and the input order is kept.
                if (thread != null && !blocked.contains(thread.peerId)) threads.add(thread);
            }
        }
        online.clear();
        // The online set is rebuilt from scratch as well, so a peer who went offline loses the
        // online ring on the next refresh.
        if (onlineList != null) online.addAll(onlineList);
    }

    @Override
    public int getItemCount() {
        return threads.size();
    }

    @NonNull
    @Override
    public MyFirebaseAdpater onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyFirebaseAdpater(AllChatNewAdapterBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyFirebaseAdpater holder, int position) {
        ChatThreadSummary thread = threads.get(position);
        AllChatNewAdapterBinding b = holder.binding;
        String name = displayName(thread);
        b.buddyName.setText(name);
        // A missing message shows as empty text.
        b.buddyMsg.setText(thread.lastMessageText == null ? "" : thread.lastMessageText.trim());
        b.timeDate.setText(formatTime(thread.lastMessageAtMs));
        b.unreadBadge.setVisibility(thread.isUnread() ? View.VISIBLE : View.GONE);
        // Counts above 99 are capped, so 150 shows as 99+.
        b.unreadBadge.setText(thread.unreadCount > 99 ? "99+" : String.valueOf(thread.unreadCount));
        // Online peers get the online color on the avatar border, everyone else the muted ink
        // color.
        b.buddyImage.setBorderColor(ContextCompat.getColor(activity,
                online.contains(thread.peerId) ? R.color.online : R.color.karma_ink_muted));
        // The same placeholder image shows while loading and after a failed load.
        Glide.with(b.buddyImage)
                .load(ProfileImages.preferredDisplayUrl(thread.peerPic, thread.peerId))
                .placeholder(R.drawable.userprofile)
                .error(R.drawable.userprofile)
                .into(b.buddyImage);
        // Both descriptions name the peer, so screen readers say whose row each control acts on.
        b.chatOpen.setContentDescription(activity.getString(R.string.karma_all_chat_row_open_description, name));
        b.delBtn.setContentDescription(activity.getString(R.string.karma_all_chat_row_delete_description, name));
        b.chatOpen.setOnClickListener(new RowClickListener(4, this, thread));
        // The listener gets the holder rather than a position, so the position can be read again
        // at click time.
        b.delBtn.setOnClickListener(new ActionClickListener(this, holder, thread.peerId, 3));
    }

    private String displayName(ChatThreadSummary thread) {
        String name = thread.peerName == null ? "" : thread.peerName.trim();
        // After trimming, a blank name or "anonymous" in any case shows the localized anonymous
        // label; any other name goes through KarmaNameTransliterator.
        return name.isEmpty() || "anonymous".equalsIgnoreCase(name)
                ? activity.getString(R.string.karma_all_chat_row_anonymous)
                : KarmaNameTransliterator.forDisplay(activity, name);
    }

    /** Today's messages show the time, older ones the day and month. 0 shows nothing. */
    private static String formatTime(long atMs) {
        if (atMs <= 0L) return "";
        // A new formatter is made per call and uses the device's default locale for month names
        // and AM/PM.
        String pattern = DateUtils.isToday(atMs) ? "hh:mm a" : "dd MMM";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(atMs));
    }

    static void onChatOpenClicked(All_chat_new_Adapter adapter, ChatThreadSummary thread, View view) {
        Intent chat = new Intent(adapter.activity, MyChat.class);
        // The raw peer name goes into the extra, not the transliterated display name.
        chat.putExtra("Chat_Name", thread.peerName);
        chat.putExtra("U_ID", ChatPaths.normalizeUserId(thread.peerId));
        chat.putExtra("USER_PIC", ProfileImages.preferredDisplayUrl(thread.peerPic, thread.peerId));
        adapter.activity.startActivity(chat);
    }

    /** Asks before the conversation is deleted for this user on every device. */
    static void onDeleteClicked(All_chat_new_Adapter adapter, MyFirebaseAdpater holder, String peerId, View view) {
        // The position is read at click time because earlier removals may have moved the row;
        // NO_POSITION means the holder is no longer bound.
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || adapter.activity.isFinishing()) return;
        // The thread is fetched at the current position, so the prompt names the row that was
        // tapped; peerId still comes from the last bind.
        ChatThreadSummary thread = adapter.threads.get(position);
        String name = adapter.displayName(thread);
        new AlertDialog.Builder(adapter.activity)
                .setTitle(R.string.karma_all_chat_row_delete_title)
                .setMessage(adapter.activity.getString(R.string.karma_all_chat_row_delete_message, name))
                .setPositiveButton(R.string.karma_all_chat_row_delete_confirm,
                        new DialogClickDispatcher(adapter, thread, peerId, 1))
                .setNegativeButton(R.string.karma_all_chat_row_delete_cancel, null)
                .show();
    }

    static void onDeleteConfirmed(All_chat_new_Adapter adapter, ChatThreadSummary thread, String peerId,
                                  DialogInterface dialog, int which) {
        // The thread object travels with the listener so the result can find its row again.
        ChatClient.deleteThread(adapter.activity.getApplicationContext(), peerId,
                new MultiTargetListener(0, adapter, thread));
    }

    /** The store drops the thread on success too; the row goes at once so the list stays in step. */
    static void onDeleteResult(All_chat_new_Adapter adapter, ChatThreadSummary thread, boolean success, String error) {
        // A result that arrives after the screen has gone shows nothing.
        if (adapter.activity.isFinishing() || adapter.activity.isDestroyed()) return;
        if (!success) {
            SafeToast.makeText(adapter.activity.getApplicationContext(), R.string.karma_legacy_try_again,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The row is found again with indexOf because its position may have shifted while the
        // delete ran. If replaceData has already dropped it, nothing happens.
        int position = adapter.threads.indexOf(thread);
        if (position < 0) return;
        adapter.threads.remove(position);
        // notifyItemRemoved updates only this row, and the other rows keep their bindings.
        adapter.notifyItemRemoved(position);
    }
}
