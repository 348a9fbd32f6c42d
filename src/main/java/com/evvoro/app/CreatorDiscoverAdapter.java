/*
 * Shows creator tiles with a thumbnail, name, presence dot and play, sound and YouTube buttons,
 * and plays at most one short preview at a time through a single shared ExoPlayer. The playing
 * tile is tracked by activeHolder and activeProfileId: togglePreview sets them, and stopPreview
 * clears them. Recycling or detaching the active tile, replace and release all call stopPreview.
 * Player listener callbacks refresh the active tile's icons, and onBindViewHolder moves the player
 * onto whichever tile now shows the active item. Mute state persists in default shared
 * preferences, and the paging context travels with the profile intent.
 */
package com.evvoro.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

final class CreatorDiscoverAdapter extends RecyclerView.Adapter<CreatorDiscoverAdapter.Holder> {
    /**
     * Preferences key for the mute flag; it defaults to true, so previews start silent until the
     * user toggles sound.
     */
    private static final String PREF_PREVIEW_MUTED = "creator_discover_preview_muted";

    /**
     * Caches a tile's views and resizes its controls when the tile is narrow; boundProfileId lets
     * player callbacks check that the tile still shows the active item.
     */
    public static final class Holder extends RecyclerView.ViewHolder {
        /**
         * Tiles narrower than this many dp switch to compact sizing.
         */
        private static final float COMPACT_WIDTH_DP = 108f;
        final MaterialCardView card;
        final ImageView thumbnail;
        final PlayerView playerView;
        final ImageButton play;
        final ImageButton sound;
        final ImageButton youtube;
        final TextView name;
        final TextView presence;
        final View available;
        final ViewGroup caption;
        /**
         * Empty until bound and again after recycling.
         */
        String boundProfileId = "";
        /**
         * Starts false, so a first layout above the threshold changes nothing and the inflated
         * sizes stay in place.
         */
        private boolean compact;

        public Holder(@NonNull View itemView) {
            super(itemView);
            card = (MaterialCardView) itemView;
            thumbnail = itemView.findViewById(R.id.creator_discover_thumbnail);
            playerView = itemView.findViewById(R.id.creator_discover_player);
            play = itemView.findViewById(R.id.creator_discover_play);
            sound = itemView.findViewById(R.id.creator_discover_sound);
            youtube = itemView.findViewById(R.id.creator_discover_youtube);
            name = itemView.findViewById(R.id.creator_discover_name);
            presence = itemView.findViewById(R.id.creator_discover_presence);
            available = itemView.findViewById(R.id.creator_discover_availability);
            caption = itemView.findViewById(R.id.creator_discover_caption);
            // Re-evaluates compact sizing on every layout, so the tile follows its column width.
            itemView.addOnLayoutChangeListener(new LayoutChangeDispatcher(this, 0));
        }

        void onLayoutChanged(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Example: a tile 200 px wide at density 2.0 is 100 dp, below 108, so it becomes
            // compact.
            float widthDp = (right - left)
                    / v.getResources().getDisplayMetrics().density;
            setCompact(widthDp < COMPACT_WIDTH_DP);
        }

        private static void configureControl(
                ImageButton view, int size, int margin, int padding) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            // Margins are set only when the parent's params support them; otherwise only size and
            // padding change.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(
                        margin, margin, margin, margin);
            }
            // Reassigning the params requests a new layout with the changed size.
            view.setLayoutParams(layoutParams);
            view.setPadding(padding, padding, padding, padding);
        }

        private void setCompact(boolean value) {
            // Skipping unchanged states keeps each layout pass from resetting params and
            // requesting yet another layout.
            if (compact == value) return;
            compact = value;
            float density = itemView.getResources().getDisplayMetrics().density;
            // All sizes are dp converted to pixels; at density 2.0 compact gives a 64 px button,
            // 14 px margin and 16 px padding.
            int button = Math.round((compact ? 32f : 38f) * density);
            int margin = Math.round((compact ? 7f : 10f) * density);
            int padding = Math.round((compact ? 8f : 10f) * density);
            configureControl(play, button, margin, padding);
            // The sound and YouTube icons get one pixel less padding than play.
            configureControl(sound, button, margin, padding - 1);
            configureControl(youtube, button, margin, padding - 1);
            // The end padding reserves room for the button column plus a gap; compact at density
            // 2.0 gives 64 + 16 + 14 = 94 px.
            caption.setPadding(
                    Math.round((compact ? 8f : 12f) * density),
                    Math.round((compact ? 16f : 22f) * density),
                    button + Math.round((compact ? 8f : 12f) * density) + margin,
                    Math.round((compact ? 8f : 12f) * density));
            ViewGroup.LayoutParams params = available.getLayoutParams();
            params.width = params.height = Math.round((compact ? 7f : 9f) * density);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMarginEnd(
                        Math.round((compact ? 4f : 7f) * density));
            }
            available.setLayoutParams(params);
            // The single-argument setTextSize takes scaled pixels, so these sizes follow the
            // user's font scale.
            name.setTextSize(compact ? 13f : 15f);
            presence.setTextSize(compact ? 10f : 12f);
            card.setRadius(Math.round((compact ? 14f : 18f) * density));
        }
    }

    /**
     * Adapter positions index this list directly.
     */
    private final List<CreatorDiscoverItem> items = new ArrayList<>();
    /**
     * One player shared by every tile; the adapter owns it and frees it in release.
     */
    private final ExoPlayer previewPlayer;
    private final SharedPreferences preferences;

    /**
     * The tile currently holding the player, or null when no preview is active.
     */
    private Holder activeHolder;
    /**
     * Profile id of the item being previewed, empty when none; rebinding compares against it.
     */
    private String activeProfileId = "";
    private boolean muted;
    /**
     * Becomes true once the current media has drawn a frame, so a rebind can show the player at
     * full opacity without waiting for the fade.
     */
    private boolean previewFrameRendered;
    private String deckQuery = "";
    private String deckCursor = "";
    /**
     * True only when a non-blank cursor exists, so the profile screen has something to page from.
     */
    private boolean deckHasMore;

    public CreatorDiscoverAdapter(@NonNull View anchorView) {
        preferences = PreferenceManager.getDefaultSharedPreferences(
                anchorView.getContext().getApplicationContext());
        muted = preferences.getBoolean(PREF_PREVIEW_MUTED, true);
        previewPlayer = new ExoPlayer.Builder(anchorView.getContext()).build();
        // Volume is applied before any media is loaded, so the first preview already honours the
        // saved mute state.
        applySoundState();
        // With repeat off, a preview reaches STATE_ENDED and the tile returns to its thumbnail.
        previewPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        previewPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) stopPreview();
                else updateActiveControls();
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                updateActiveControls();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updateActiveControls();
            }

            @Override
            public void onRenderedFirstFrame() {
                previewFrameRendered = true;
                Holder holder = activeHolder;
                // Ignores a first frame that arrives after the preview stopped or the active tile
                // was rebound to another item.
                if (holder == null || !activeProfileId.equals(holder.boundProfileId)) return;
                // Fades in from the zero alpha set when the preview started, over 120 ms, so the
                // thumbnail is not covered by a blank surface.
                holder.playerView.animate().cancel();
                holder.playerView.setVisibility(View.VISIBLE);
                holder.playerView.animate().alpha(1f).setDuration(120).start();
            }
        });
        // Stable ids come from getItemId's numeric profile ids.
        setHasStableIds(true);
    }

    public void append(@Nullable List<CreatorDiscoverItem> newItems) {
        // Null or empty input is ignored; otherwise only the new range at the end is announced.
        if (newItems == null || newItems.isEmpty()) return;
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.creator_discover_tile, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CreatorDiscoverItem item = items.get(position);
        // Set first, so the active check and the first-frame callback both see the current item.
        holder.boundProfileId = item.profileId;
        holder.name.setText(KarmaNameTransliterator.forDisplay(
                holder.itemView.getContext(), item.creatorName));
        int presenceLabel = CreatorPresence.label(item.callableNow, item.recentlyActive);
        String presenceText =
                holder.itemView.getContext().getString(presenceLabel);
        holder.presence.setText(presenceLabel);
        holder.available.setBackgroundResource(
                CreatorPresence.discoverDot(item.callableNow, item.recentlyActive));
        holder.itemView.setContentDescription(
                holder.itemView.getContext().getString(
                        R.string.karma_creator_card_description, item.creatorName, presenceText));
        Glide.with(holder.thumbnail)
                .load(item.thumbnailUrl)
                .centerCrop()
                .placeholder(R.drawable.karma_home_video_bg)
                .into(holder.thumbnail);

        // When the active item's tile is rebound, possibly in a different holder, the player and
        // activeHolder follow it there.
        boolean active = item.profileId.equals(activeProfileId);
        if (active) {
            activeHolder = holder;
            holder.playerView.setPlayer(previewPlayer);
            holder.playerView.setVisibility(View.VISIBLE);
            // Full opacity if a frame is already drawn, otherwise hidden until
            // onRenderedFirstFrame fades it in.
            holder.playerView.setAlpha(previewFrameRendered ? 1f : 0f);
            renderPlaybackControls(holder, previewRequested());
        } else {
            // Non-active tiles drop the player, so a reused view never keeps showing another
            // item's video.
            holder.playerView.animate().cancel();
            holder.playerView.setAlpha(0f);
            holder.playerView.setPlayer(null);
            holder.playerView.setVisibility(View.INVISIBLE);
            renderPlaybackControls(holder, false);
        }

        // Fresh listeners capture this holder and item on each bind.
        holder.play.setOnClickListener(new ActionClickListener(this, holder, item, 0));
        holder.sound.setOnClickListener(new ItemClickListener(this, 0));
        holder.itemView.setOnClickListener(new RowClickListener(0, this, holder));
        renderPlaybackControls(holder, active && previewRequested());
        // A null link dims the button to 0.72 and switches its description to the coming-soon
        // text, while the button stays visible and enabled.
        Uri youtubeUri = CreatorFeedAdapter.safeYoutubeUri(item.youtubeChannelUrl);
        holder.youtube.setVisibility(View.VISIBLE);
        holder.youtube.setEnabled(true);
        holder.youtube.setAlpha(youtubeUri == null ? 0.72f : 1f);
        holder.youtube.setContentDescription(holder.itemView.getContext().getString(
                youtubeUri == null
                        ? R.string.karma_creator_youtube_coming_soon
                        : R.string.karma_creator_open_youtube));
        holder.youtube.setOnClickListener(new UriClickListener(youtubeUri, 0));
    }

    void onPlayClicked(@NonNull Holder holder, @NonNull CreatorDiscoverItem item, @NonNull View v) {
        togglePreview(holder, item);
    }

    void onSoundClicked(@NonNull View v) {
        toggleSound();
    }

    void onProfileClicked(@NonNull Holder holder, @NonNull View v) {
        // The position is read at click time, so taps still resolve after items shift; taps during
        // pending updates, which give NO_POSITION, are dropped.
        int adapterPosition = holder.getBindingAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) return;
        openProfile(v, adapterPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids must be numeric: "42" gives 42, while a non-numeric or null id gives NO_ID.
        try {
            return Long.parseLong(items.get(position).profileId);
        } catch (Exception ignored) {
            return RecyclerView.NO_ID;
        }
    }

    @Override
    public void onViewRecycled(@NonNull Holder holder) {
        // Only the active tile stops playback; other recycled tiles just reset.
        if (holder == activeHolder) stopPreview();
        holder.boundProfileId = "";
        holder.playerView.animate().cancel();
        holder.playerView.setAlpha(0f);
        holder.playerView.setPlayer(null);
        // Cancels any pending image load so a late result cannot land in the reused view.
        Glide.with(holder.thumbnail).clear(holder.thumbnail);
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        // Scrolling the active tile off screen ends its preview.
        if (holder == activeHolder) stopPreview();
        super.onViewDetachedFromWindow(holder);
    }

    public void replace(@Nullable List<CreatorDiscoverItem> newItems) {
        // Stops first because activeHolder and activeProfileId refer to items about to be removed.
        stopPreview();
        items.clear();
        if (newItems != null) items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setDeckPagingContext(@Nullable String query, @Nullable String cursor, boolean hasMore) {
        deckQuery = query == null ? "" : query.trim();
        // Values are trimmed: a cursor of "  " becomes empty, which also forces deckHasMore to
        // false.
        deckCursor = cursor == null ? "" : cursor.trim();
        deckHasMore = hasMore && !deckCursor.isEmpty();
    }

    public void release() {
        stopPreview();
        // Once released, the shared player cannot be used again, so no later preview can start.
        previewPlayer.release();
    }

    public void stopPreview() {
        // The fields are cleared before the player stops, so updateActiveControls finds no active
        // tile while the player goes idle.
        Holder holder = activeHolder;
        activeHolder = null;
        activeProfileId = "";
        previewPlayer.stop();
        // Removing the media item means a later prepare cannot replay the old preview.
        previewPlayer.clearMediaItems();
        previewFrameRendered = false;
        if (holder != null) {
            holder.playerView.animate().cancel();
            holder.playerView.setAlpha(0f);
            holder.playerView.setPlayer(null);
            holder.playerView.setVisibility(View.INVISIBLE);
            renderPlaybackControls(holder, false);
        }
    }

    private void togglePreview(@NonNull Holder holder, @NonNull CreatorDiscoverItem item) {
        // Items whose preview URL fails isKarmaMediaUrl ignore the tap.
        if (!CreatorFeedActivity.isKarmaMediaUrl(item.previewUrl)) return;
        // Tapping the tile that is already active toggles playWhenReady, or prepares again if the
        // player went idle. The media item is kept.
        if (item.profileId.equals(activeProfileId)) {
            if (previewPlayer.getPlaybackState() == Player.STATE_IDLE) {
                previewPlayer.prepare();
                previewPlayer.play();
            } else if (previewPlayer.getPlayWhenReady()) {
                previewPlayer.pause();
            } else {
                previewPlayer.play();
            }
            updateActiveControls();
            return;
        }

        // Switching tiles stops the old preview first, returning that tile to its thumbnail.
        stopPreview();
        activeHolder = holder;
        activeProfileId = item.profileId;
        previewFrameRendered = false;
        holder.playerView.setPlayer(previewPlayer);
        holder.playerView.animate().cancel();
        holder.playerView.setAlpha(0f);
        holder.playerView.setVisibility(View.VISIBLE);
        applySoundState();
        previewPlayer.setMediaItem(MediaItem.fromUri(item.previewUrl));
        previewPlayer.prepare();
        previewPlayer.play();
        updateActiveControls();
    }

    private void toggleSound() {
        muted = !muted;
        // apply writes the preference asynchronously; the in-memory flag takes effect at once.
        preferences.edit().putBoolean(PREF_PREVIEW_MUTED, muted).apply();
        applySoundState();
        updateActiveControls();
    }

    private void applySoundState() {
        previewPlayer.setVolume(muted ? 0f : 1f);
    }

    private void updateActiveControls() {
        Holder holder = activeHolder;
        if (holder != null) renderPlaybackControls(holder, previewRequested());
    }

    private void openProfile(@NonNull View sourceView, int position) {
        // Guards against a position made stale by replace.
        if (position < 0 || position >= items.size()) return;
        CreatorDiscoverItem item = items.get(position);
        if (item.profileId == null || item.profileId.trim().isEmpty()) return;
        // The deck keeps only non-blank trimmed ids, so its index can differ from the adapter
        // position: for items [A, blank, B], tapping B at position 2 gives deck [A, B] and index
        // 1.
        ArrayList<String> deckIds = new ArrayList<>(items.size());
        for (CreatorDiscoverItem deckItem : items) {
            if (deckItem != null && deckItem.profileId != null && !deckItem.profileId.trim().isEmpty()) {
                deckIds.add(deckItem.profileId.trim());
            }
        }
        int deckIndex = deckIds.indexOf(item.profileId.trim());
        Intent profileIntent = new Intent(sourceView.getContext(), Buddy_Profiles.class);
        profileIntent.putExtra("U_ID", item.profileId);
        profileIntent.putStringArrayListExtra("creator_deck_ids", deckIds);
        // Clamped to zero in case the id is not found.
        profileIntent.putExtra("creator_deck_index", Math.max(0, deckIndex));
        profileIntent.putExtra("creator_deck_query", deckQuery);
        profileIntent.putExtra("creator_deck_cursor", deckCursor);
        profileIntent.putExtra("creator_deck_has_more", deckHasMore);
        sourceView.getContext().startActivity(profileIntent);
    }

    /**
     * Buffering counts as playing, since only play-when-ready plus a state other than idle or
     * ended is required.
     */
    private boolean previewRequested() {
        int state = previewPlayer.getPlaybackState();
        return previewPlayer.getPlayWhenReady()
                && state != Player.STATE_IDLE
                && state != Player.STATE_ENDED;
    }

    private void renderPlaybackControls(@NonNull Holder holder, boolean playing) {
        holder.play.setImageResource(playing
                ? R.drawable.ic_karma_pause
                : R.drawable.ic_karma_play);
        holder.sound.setImageResource(muted
                ? R.drawable.ic_video_volume_off
                : R.drawable.ic_video_volume_on);
        holder.sound.setContentDescription(holder.itemView.getContext().getString(
                muted ? R.string.video_sound_off : R.string.video_sound_on));
        // The sound button is shown only while a preview is requested.
        holder.sound.setVisibility(playing ? View.VISIBLE : View.GONE);
    }

    /**
     * A null link shows the coming-soon toast; any failure to start the viewer, such as no app
     * handling the link, is swallowed.
     */
    static void openCreatorLink(@Nullable Uri uri, @NonNull View v) {
        if (uri == null) {
            Toast.makeText(v.getContext(), R.string.karma_creator_youtube_coming_soon,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception ignored) {
            // Failing to open the link is ignored.
        }
    }
}
