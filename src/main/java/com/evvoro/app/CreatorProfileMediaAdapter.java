/*
 * Shows a horizontal strip of creator photos or videos. Each row gets a fixed width scaled to the
 * screen, a Glide thumbnail, a play icon for videos and an optional title. The adapter owns its
 * list, which changes only through replace, which redraws everything, or append, which announces
 * just the new range. open takes a tapped item and either starts CreatorFeedActivity focused on
 * that video or shows the photo in a full-screen black dialog. It does nothing when
 * CreatorFeedActivity.isKarmaMediaUrl rejects the item's media URL.
 */
package com.evvoro.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class CreatorProfileMediaAdapter extends RecyclerView.Adapter<CreatorProfileMediaAdapter.Holder> {
    private static final String VIDEO_FOCUS_TAG = "CreatorVideoFocus";

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView play;
        final TextView title;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.creator_profile_media_thumbnail);
            play = view.findViewById(R.id.creator_profile_media_play);
            title = view.findViewById(R.id.creator_profile_media_title);
        }
    }

    /**
     * Set once at construction, this flag picks the row width. The play icon instead follows each
     * item's own video flag.
     */
    private final boolean videos;
    private final List<CreatorProfileMediaItem> items = new ArrayList<>();

    public CreatorProfileMediaAdapter(final boolean videos) {
        this.videos = videos;
        // Stable ids come from each item's id, which lets RecyclerView keep views matched to items
        // across data changes.
        setHasStableIds(true);
    }

    public int getItemCount() { return items.size(); }
    @Override
    public long getItemId(final int position) { return items.get(position).id; }

    public void replace(final List<CreatorProfileMediaItem> replacement) {
        items.clear();
        // A null replacement just empties the list.
        if (replacement != null) items.addAll(replacement);
        notifyDataSetChanged();
    }

    public void append(final List<CreatorProfileMediaItem> addition) {
        if (addition == null || addition.isEmpty()) return;
        final int start = items.size();
        items.addAll(addition);
        // Only the appended range is announced, so existing rows are not rebound. For example,
        // adding 5 items to 10 inserts positions 10 to 14.
        notifyItemRangeInserted(start, addition.size());
    }

    public Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creator_profile_media_item, parent, false);
        final ViewGroup.LayoutParams parameters = view.getLayoutParams();
        final float density = parent.getResources().getDisplayMetrics().density;
        // Rows are 136 dp wide in video strips and 112 dp in photo strips, converted to pixels. At
        // density 2.0 that is 272 or 224 px, and the height fills the strip.
        parameters.width = Math.round((videos ? 136 : 112) * density);
        parameters.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(parameters);
        return new Holder(view);
    }

    public void onBindViewHolder(final Holder holder, final int position) {
        final CreatorProfileMediaItem item = items.get(position);
        Glide.with(holder.image).load(item.thumbnailUrl).centerCrop()
                .placeholder(R.drawable.karma_home_video_bg).into(holder.image);
        holder.play.setVisibility(item.video ? View.VISIBLE : View.GONE);
        holder.title.setText(item.title);
        // An empty title hides the label entirely instead of leaving a blank text view.
        holder.title.setVisibility(item.title.isEmpty() ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(new ItemClickListener(item, 1));
    }

    public void onViewRecycled(final Holder holder) {
        // Clearing the Glide request stops a pending load from landing in a view that is being
        // reused for another item.
        Glide.with(holder.image).clear(holder.image);
        super.onViewRecycled(holder);
    }

    static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    static void open(final View view, final CreatorProfileMediaItem item) {
        if (!CreatorFeedActivity.isKarmaMediaUrl(item.mediaUrl)) return;
        if (item.video) {
            // Videos open in the creator feed, focused on the tapped item.
            final Intent intent = new Intent(view.getContext(), CreatorFeedActivity.class);
            intent.putExtra("creator_id", item.creatorId);
            intent.putExtra("focus_video_id", item.id);
            view.getContext().startActivity(intent);
        } else {
            // A photo opens in a dialog with no title whose only content is a black, fit-centered
            // ImageView filling the window.
            final Dialog photoDialog = new Dialog(view.getContext());
            photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final ImageView photoView = new ImageView(view.getContext());
            photoView.setBackgroundColor(Color.BLACK);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setOnClickListener(new DialogClickListener2(photoDialog, 0));
            photoDialog.setContentView(photoView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // getWindow() can return null, so it is checked first. The black window background
            // matches the image view.
            if (photoDialog.getWindow() != null) {
                photoDialog.getWindow().setBackgroundDrawableResource(android.R.color.black);
                photoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            Glide.with(photoView).load(item.mediaUrl).fitCenter().into(photoView);
            photoDialog.show();
            // The layout is applied again after show() so the window is still full-screen once the
            // dialog is displayed.
            if (photoDialog.getWindow() != null) {
                photoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }
}
