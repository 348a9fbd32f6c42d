/*
 * Feeds a looping photo carousel. With two or more URLs it reports Integer.MAX_VALUE items and
 * maps each adapter position back to a real photo with floorMod, so scrolling seems endless. Taps
 * pass the photo URL to the Listener given at construction.
 */
package com.evvoro.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class CreatorProfilePhotoAdapter extends RecyclerView.Adapter<CreatorProfilePhotoAdapter.Holder> {
    public interface Listener {
        void onPhotoClicked(String photoUrl);
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        public Holder(View view) {
            super(view);
            image = view.findViewById(R.id.creator_profile_photo);
        }
    }

    private final Listener listener;
    private final List<String> urls = new ArrayList<>();

    public CreatorProfilePhotoAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Zero or one photo gives a plain count with no looping.
     */
    public int getItemCount() { return urls.size() <= 1 ? urls.size() : Integer.MAX_VALUE; }

    public int photoCount() { return urls.size(); }

    public int centeredStartPosition() {
        if (urls.size() <= 1) return 0;
        int center = Integer.MAX_VALUE / 2;
        // Starts near the middle, but on a multiple of the photo count so the position maps to
        // photo 0. With 4 photos, the center 1,073,741,823 minus 3 gives 1,073,741,820.
        return center - Math.floorMod(center, urls.size());
    }

    public int logicalPosition(int adapterPosition) {
        // floorMod keeps the result within 0 to size-1, even for negative positions.
        return urls.isEmpty() ? 0 : Math.floorMod(adapterPosition, urls.size());
    }

    public void replace(List<String> replacement) {
        urls.clear();
        urls.addAll(replacement);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creator_profile_photo_slide, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int logicalPosition = logicalPosition(position);
        String url = urls.get(logicalPosition);
        // The description receives the 1-based position and the total, for example 2 and 4 for the
        // second of four photos.
        holder.image.setContentDescription(holder.image.getContext().getString(
                R.string.karma_creator_photo_position, logicalPosition + 1, urls.size()));
        // Show the photo as stored, without any transformation.
        Glide.with(holder.image).load(url).dontTransform().placeholder(R.drawable.userprofile)
                .into(holder.image);
        holder.itemView.setOnClickListener(new RowClickListener(1, this, url));
    }

    static void clickPhoto(CreatorProfilePhotoAdapter adapter, String url, View view) {
        adapter.listener.onPhotoClicked(url);
    }

    public void onViewRecycled(Holder holder) {
        Glide.with(holder.image).clear(holder.image);
        // Detaching the listener on recycle drops the reference to the old URL.
        holder.itemView.setOnClickListener(null);
        super.onViewRecycled(holder);
    }
}
