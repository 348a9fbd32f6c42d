/*
 * Backs a RecyclerView of video comments with an in-memory list, binding each row's author, body
 * and Glide-loaded avatar. The owner changes the list through append, replace, prepend and remove,
 * and each pairs its change with the matching notify call so only affected rows update. A row's
 * overflow button opens a PopupMenu built from the item's canDelete and canHide flags. The chosen
 * entry is routed back to the Listener as a delete or a hide.
 */
package com.evvoro.app;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

final class VideoCommentsAdapter extends RecyclerView.Adapter<VideoCommentsAdapter.Holder> {
    public interface Listener {
        void onDelete(VideoCommentItem comment);

        void onHide(VideoCommentItem comment);
    }

    private final List<VideoCommentItem> items = new ArrayList<>();
    private final Listener listener;

    public VideoCommentsAdapter(Listener listener) {
        this.listener = listener;
        // Stable ids come from getItemId, which returns the comment id, so each comment id must be
        // unique within the list.
        setHasStableIds(true);
    }

    boolean onMenuItemSelected(View anchor, VideoCommentItem item, MenuItem menuItem) {
        // Matching is by title text because showMenu adds entries by string resource without item
        // ids; any title other than the delete string, the hide entry included, is treated as
        // hide.
        if (menuItem.getTitle().toString().equals(anchor.getContext().getString(R.string.video_comment_delete))) {
            this.listener.onDelete(item);
        } else {
            this.listener.onHide(item);
        }

        return true;
    }

    void showMenu(VideoCommentItem item, View anchor) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);

        // Entries are added only for allowed actions; a row with neither flag has its button
        // hidden in onBindViewHolder.
        if (item.canDelete) {
            menu.getMenu().add(R.string.video_comment_delete);
        }

        if (item.canHide) {
            menu.getMenu().add(R.string.video_comment_hide);
        }

        menu.setOnMenuItemClickListener(new VideoCommentMenuListener(anchor, item, this));
        menu.show();
    }

    public void append(List<VideoCommentItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }

        int start = items.size();
        items.addAll(newItems);
        // start is the old size, so new rows are reported at the tail; for example, 30 existing
        // plus 30 new reports an insert of 30 rows at position 30.
        notifyItemRangeInserted(start, newItems.size());
    }

    public void replace(List<VideoCommentItem> newItems) {
        items.clear();

        if (newItems != null) {
            items.addAll(newItems);
        }

        notifyDataSetChanged();
    }

    public void prepend(VideoCommentItem item) {
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * Only the first row with a matching id is removed and notified at its position; an unknown id
     * leaves the list unchanged.
     */
    public void remove(long commentId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == commentId) {
                items.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_comment_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoCommentItem item = items.get(position);

        holder.author.setText(item.authorName);
        holder.body.setText(item.body);

        com.bumptech.glide.Glide.with(holder.avatar)
                .load(item.authorImageUrl)
                .centerCrop()
                .placeholder(R.drawable.userprofile)
                .into(holder.avatar);

        boolean hasActions = item.canDelete || item.canHide;
        holder.more.setVisibility(hasActions ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.more.setOnClickListener(new RowClickListener(3, this, item));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView author;
        final TextView body;
        final ImageButton more;

        public Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.video_comment_avatar);
            author = itemView.findViewById(R.id.video_comment_author);
            body = itemView.findViewById(R.id.video_comment_body);
            more = itemView.findViewById(R.id.video_comment_more);
        }
    }
}
