/*
 * Shows one creator's video clips as full-screen pages, one page per entry of that creator's video
 * list, and fills each page from the single CreatorFeedItem the adapter holds. Binding resets a
 * page to a still thumbnail with no player attached, then sets the creator's identity, presence,
 * caption, like and comment counts, and call buttons. Every tap, double tap and button press is
 * passed to the Listener, often with the page's Holder, so playback, likes, comments and calls are
 * handled there. The Holder records which clip it shows so that social updates for another clip
 * are ignored, plays the double-tap heart animation and keeps the control rail above the
 * navigation bar.
 */
package com.evvoro.app;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

final class CreatorVideoPagerAdapter extends RecyclerView.Adapter<CreatorVideoPagerAdapter.Holder> {

  /**
   * Callbacks that receive the page's creator, and often its clip and Holder, so the receiver can
   * change that page directly, for example by attaching a player or refreshing its counts.
   */
  public interface Listener {
    void onVideoSelected(CreatorFeedItem creator, CreatorVideoItem video, Holder holder);
    void onTogglePlayback();
    void onDoubleTapLike(CreatorFeedItem creator, CreatorVideoItem video, Holder holder);
    void onToggleLike(CreatorFeedItem creator, CreatorVideoItem video, Holder holder);
    void onOpenComments(CreatorFeedItem creator, CreatorVideoItem video, Holder holder);
    void onOpenProfile(CreatorFeedItem creator);
    void onAudioCall(CreatorFeedItem creator);
    void onVideoCall(CreatorFeedItem creator);
    void onSafety(CreatorFeedItem creator, CreatorVideoItem video, Holder holder);
    void onToggleMute(Holder holder);
  }

  /**
   * Supplies every page; its videos list is read on each call and not copied, so the page count
   * and order follow that list as it is at the moment of the call.
   */
  private final CreatorFeedItem creator;
  private final Listener listener;

  public CreatorVideoPagerAdapter(CreatorFeedItem creator, Listener listener) {
    this.creator = creator;
    this.listener = listener;
    // Item ids come from the video ids, so RecyclerView can keep pages matched to their clips when
    // the data changes; this needs the ids to be unique within the list.
    setHasStableIds(true);
  }

  @Override
  public int getItemCount() {
    return creator.videos.size();
  }

  @Override
  public long getItemId(int position) {
    return creator.videos.get(position).id;
  }

  @NonNull
  @Override
  public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.video_clip_page, parent, false);
    return new Holder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull Holder holder, int position) {
    CreatorVideoItem video = creator.videos.get(position);
    // Recorded before renderSocial runs below, because renderSocial does nothing unless this id
    // matches the clip it is given.
    holder.boundVideoId = video.id;
    // A reused page may still hold the previous clip's player, so it is detached and the thumbnail
    // covers the page until a player is attached again.
    holder.player.setPlayer(null);
    holder.player.setVisibility(View.INVISIBLE);
    holder.thumbnail.setVisibility(View.VISIBLE);
    holder.renderPlaybackControl(false);
    Glide.with(holder.thumbnail)
        .load(video.thumbnailUrl)
        .centerCrop()
        .placeholder(R.drawable.karma_home_video_bg)
        .into(holder.thumbnail);
    Glide.with(holder.creatorDp)
        .load(creator.profileImageUrl)
        .centerCrop()
        .placeholder(R.drawable.userprofile)
        .into(holder.creatorDp);
    holder.creatorDpTarget.setContentDescription(
        holder.itemView.getContext().getString(R.string.video_creator_profile,
            creator.creatorName));
    // The name line joins the creator's name with a presence label, chosen by CreatorPresence from
    // callableNow and recentlyActive; the dot beside it uses the same two flags.
    holder.name.setText(holder.itemView.getContext().getString(R.string.karma_creator_video_presence,
        creator.creatorName,
        holder.itemView.getContext().getString(CreatorPresence.label(
            creator.callableNow, creator.recentlyActive))));
    holder.availability.setBackgroundResource(CreatorPresence.videoDot(
        creator.callableNow, creator.recentlyActive));
    String cardCaption = video.visibleCaption(creator.creatorName);
    holder.caption.setText(cardCaption);
    // An empty caption hides the view so that it leaves no blank gap.
    holder.caption.setVisibility(cardCaption.isEmpty() ? View.GONE : View.VISIBLE);
    holder.renderSocial(video);
    // When the creator can't be called, the audio button is disabled, dimmed to 0.42 alpha and
    // given the "unavailable" description.
    holder.audio.setEnabled(creator.callableNow);
    holder.audio.setAlpha(creator.callableNow ? 1f : 0.42f);
    holder.audio.setContentDescription(holder.itemView.getContext().getString(
        creator.callableNow ? R.string.video_audio_call : R.string.karma_creator_audio_unavailable));
    // A video call needs both flags: with callableNow true and videoEnabled false, the button is
    // disabled and dimmed to 0.42.
    boolean videoEnabled = creator.callableNow && creator.videoEnabled;
    holder.video.setEnabled(videoEnabled);
    holder.video.setAlpha(videoEnabled ? 1f : 0.42f);
    holder.video.setContentDescription(holder.itemView.getContext().getString(
        videoEnabled ? R.string.video_video_call : R.string.karma_creator_video_unavailable));

    // The YouTube button stays visible even without a usable channel URI; it is then dimmed to
    // 0.72, and tapping it shows a "coming soon" message instead of opening a link.
    Uri youtube = CreatorFeedAdapter.safeYoutubeUri(creator.youtubeChannelUrl);
    holder.youtube.setVisibility(View.VISIBLE);
    holder.youtube.setAlpha(youtube == null ? 0.72f : 1f);
    holder.youtube.setContentDescription(holder.itemView.getContext().getString(youtube == null
        ? R.string.karma_creator_youtube_coming_soon : R.string.karma_creator_youtube_channel));
    // New click listeners are made on every bind, so each one captures this position's clip and
    // holder, not those of a page bound earlier.
    holder.youtube.setOnClickListener(new UriClickListener(youtube, 1));
    holder.creatorDpTarget.setOnClickListener(new CreatorVideoClickListener2(this, 3));
    holder.name.setOnClickListener(new CreatorVideoClickListener2(this, 2));
    holder.like.setOnClickListener(new CreatorVideoClickListener(this, video, holder, 0));
    holder.comments.setOnClickListener(new CreatorVideoClickListener(this, video, holder, 1));
    holder.audio.setOnClickListener(new CreatorVideoClickListener2(this, 1));
    holder.video.setOnClickListener(new CreatorVideoClickListener2(this, 0));
    holder.report.setOnClickListener(new CreatorVideoClickListener(this, video, holder, 2));
    holder.playPause.setOnClickListener(new CreatorVideoClickListener2(this, 4));
    holder.mute.setOnClickListener(new RowClickListener(2, this, holder));
    // One detector per bind captures this clip. onDown returns true so that the detector keeps
    // receiving the rest of the gesture. onSingleTapConfirmed fires only after the double-tap
    // window has passed, so a double tap likes the clip without also toggling playback.
    GestureDetector gestureDetector = new GestureDetector(holder.itemView.getContext(),
        new GestureDetector.SimpleOnGestureListener() {
          @Override public boolean onDown(MotionEvent event) { return true; }

          @Override public boolean onSingleTapConfirmed(MotionEvent event) {
            listener.onTogglePlayback();
            return true;
          }

          @Override public boolean onDoubleTap(MotionEvent event) {
            listener.onDoubleTapLike(creator, video, holder);
            return true;
          }
        });
    // The same detector is set on the player and the thumbnail, so taps work whichever of the two
    // is showing.
    holder.player.setOnTouchListener(new GestureTouchListener(gestureDetector, 1));
    holder.thumbnail.setOnTouchListener(new GestureTouchListener(gestureDetector, 0));
  }

  /**
   * Always returns true, whatever the detector reports, so every touch on the page is consumed
   * here.
   */
  static boolean bindPageTouch(GestureDetector gestureDetector, View view, MotionEvent event) {
    gestureDetector.onTouchEvent(event);
    return true;
  }

  /**
   * With no URI, a short message is shown. Otherwise an ACTION_VIEW intent is started, and if
   * starting it throws, for instance because no app can handle the link, the exception is dropped
   * with no message.
   */
  static void bindYoutubeClick(Uri youtube, View v) {
    if (youtube == null) {
      Toast.makeText(v.getContext(), R.string.karma_creator_youtube_coming_soon,
          Toast.LENGTH_SHORT).show();
      return;
    }
    try {
      v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, youtube));
    } catch (Exception ignored) {
    }
  }

  static void bindMuteClick(CreatorVideoPagerAdapter adapter, Holder holder, View v) {
    adapter.listener.onToggleMute(holder);
  }

  /**
   * Like the other bind helpers, this passes the adapter's creator together with the captured clip
   * and holder to the matching Listener method.
   */
  static void bindLikeClick(CreatorVideoPagerAdapter adapter, CreatorVideoItem video, Holder holder,
      View v) {
    adapter.listener.onToggleLike(adapter.creator, video, holder);
  }

  static void bindCommentsClick(CreatorVideoPagerAdapter adapter, CreatorVideoItem video,
      Holder holder, View v) {
    adapter.listener.onOpenComments(adapter.creator, video, holder);
  }

  static void bindSafetyClick(CreatorVideoPagerAdapter adapter, CreatorVideoItem video,
      Holder holder, View v) {
    adapter.listener.onSafety(adapter.creator, video, holder);
  }

  static void bindProfileClick(CreatorVideoPagerAdapter adapter, View v) {
    adapter.listener.onOpenProfile(adapter.creator);
  }

  static void bindAudioCallClick(CreatorVideoPagerAdapter adapter, View v) {
    adapter.listener.onAudioCall(adapter.creator);
  }

  static void bindVideoCallClick(CreatorVideoPagerAdapter adapter, View v) {
    adapter.listener.onVideoCall(adapter.creator);
  }

  static void bindPlayPauseClick(CreatorVideoPagerAdapter adapter, View v) {
    adapter.listener.onTogglePlayback();
  }

  /**
   * Detaches the player and cancels pending Glide loads, so that a late image can't land on a view
   * already reused for another clip.
   */
  @Override
  public void onViewRecycled(@NonNull Holder holder) {
    holder.player.setPlayer(null);
    Glide.with(holder.thumbnail).clear(holder.thumbnail);
    Glide.with(holder.creatorDp).clear(holder.creatorDp);
    super.onViewRecycled(holder);
  }

  public static final class Holder extends RecyclerView.ViewHolder {
    final PlayerView player;
    final ImageView thumbnail;
    final ImageView creatorDp;
    final ImageView youtube;
    final View creatorDpTarget;
    final View availability;
    final TextView name;
    final TextView caption;
    final ImageButton playPause;
    final ImageButton mute;
    final ImageButton report;
    final ImageButton like;
    final TextView likeCount;
    final ImageButton comments;
    final TextView commentCount;
    final ImageButton audio;
    final ImageButton video;
    final ImageView heart;
    /**
     * Id of the clip this page last showed; renderSocial compares against it to drop updates that
     * arrive after the page has moved to another clip.
     */
    long boundVideoId;
    /**
     * The heart shows in two phases: over 140 ms it pops in from scale 0.45 and alpha 0 to full
     * size, then over 260 ms it fades to alpha 0 while growing to 1.25.
     */
    private static final int HEART_FADE_DELAY = 140;
    private static final int HEART_FADE_DURATION = 260;
    private static final float HEART_SCALE_FROM = 0.45f;
    private static final float HEART_SCALE_TO = 1f;
    private static final float HEART_ALPHA_FROM = 0f;
    private static final float HEART_ALPHA_TO = 1f;
    private static final float HEART_FADE_SCALE = 1.25f;

    public Holder(@NonNull View view) {
      super(view);
      player = view.findViewById(R.id.video_clip_player);
      thumbnail = view.findViewById(R.id.video_clip_thumbnail);
      creatorDp = view.findViewById(R.id.video_creator_dp);
      youtube = view.findViewById(R.id.video_creator_youtube);
      creatorDpTarget = view.findViewById(R.id.video_creator_dp_target);
      availability = view.findViewById(R.id.video_creator_availability_dot);
      name = view.findViewById(R.id.video_creator_name);
      caption = view.findViewById(R.id.video_caption);
      playPause = view.findViewById(R.id.video_play_pause);
      mute = view.findViewById(R.id.video_mute);
      report = view.findViewById(R.id.video_report);
      like = view.findViewById(R.id.video_like);
      likeCount = view.findViewById(R.id.video_like_count);
      comments = view.findViewById(R.id.video_comments);
      commentCount = view.findViewById(R.id.video_comment_count);
      audio = view.findViewById(R.id.video_audio_call);
      video = view.findViewById(R.id.video_video_call);
      heart = view.findViewById(R.id.video_double_tap_heart);

      // Not every layout may be expected to have a rail, but the call reads the rail's layout
      // params, so the layout must contain it.
      applyNavigationInsetToBottomMargin(view.findViewById(R.id.video_control_rail));
    }

    // Keeps the control rail above the navigation bar by adding its inset to the layout margin.
    private static void applyNavigationInsetToBottomMargin(View rail) {
      // The XML margin is read once and kept, so each inset pass sets base + inset and never adds
      // the inset again on top of a margin already raised.
      final int baseBottomMargin = ((ViewGroup.MarginLayoutParams) rail.getLayoutParams()).bottomMargin;
      ViewCompat.setOnApplyWindowInsetsListener(rail, new InsetsListener(baseBottomMargin, 0));
      // Asks for insets now, so the listener also runs for a view attached after insets were last
      // dispatched.
      ViewCompat.requestApplyInsets(rail);
    }

    static WindowInsetsCompat computeNavigationInset(
        int baseBottomMargin, View view, WindowInsetsCompat insets) {
      Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      // Example: a base of 16 px with a 48 px navigation bar gives 64 px. When the margin already
      // equals this, setLayoutParams is skipped, which avoids asking for another layout pass.
      int newBottomMargin = baseBottomMargin + systemBars.bottom;
      if (params.bottomMargin != newBottomMargin) {
        params.bottomMargin = newBottomMargin;
        view.setLayoutParams(params);
      }
      // The insets are returned unconsumed, so the rail's children still receive them.
      return insets;
    }

    public void animateHeart() {
      // Cancelling first makes a quick second double tap restart the heart from the start values
      // instead of from midway through.
      heart.animate().cancel();
      heart.setVisibility(View.VISIBLE);
      heart.setAlpha(HEART_ALPHA_FROM);
      heart.setScaleX(HEART_SCALE_FROM);
      heart.setScaleY(HEART_SCALE_FROM);
      heart.animate()
          .alpha(HEART_ALPHA_TO)
          .scaleX(HEART_SCALE_TO)
          .scaleY(HEART_SCALE_TO)
          .setDuration(HEART_FADE_DELAY)
          .withEndAction(new HolderRunnable(this, 0))
          .start();
    }

    void fadeOutHeart() {
      heart.animate()
          .alpha(0f)
          .scaleX(HEART_FADE_SCALE)
          .scaleY(HEART_FADE_SCALE)
          .setDuration(HEART_FADE_DURATION)
          .withEndAction(new HolderRunnable(this, 1))
          .start();
    }

    void setHeartGone() {
      heart.setVisibility(View.GONE);
    }

    public void renderPlaybackControl(boolean playerPaused) {
      // The icon is always "play", because the button is only visible while playback is paused and
      // then means "resume".
      playPause.setImageResource(R.drawable.ic_karma_play);
      playPause.setContentDescription(itemView.getContext().getString(R.string.video_resume_playback));
      playPause.setVisibility(playerPaused ? View.VISIBLE : View.GONE);
    }

    public void renderSocial(CreatorVideoItem video) {
      // Stale updates are dropped: if the page has since been bound to another clip, its like
      // state and counts are left as they are.
      if (boundVideoId != video.id) return;
      like.setImageResource(video.liked ? R.drawable.ic_video_like_filled : R.drawable.ic_video_like);
      like.setContentDescription(itemView.getContext().getString(
          video.liked ? R.string.video_unlike : R.string.video_like));
      // Counts are shortened by VideoCountFormatter.compact before they are shown.
      likeCount.setText(VideoCountFormatter.compact(video.likeCount));
      commentCount.setText(VideoCountFormatter.compact(video.commentCount));
    }
  }
}
