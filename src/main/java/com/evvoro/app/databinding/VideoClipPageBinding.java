/*
 * Holds typed references to the views of the video clip page: the player, thumbnail, caption,
 * creator details, like and comment counts, and the action buttons, so callers do not repeat id
 * lookups. Either inflate overload inflates R.layout.video_clip_page and passes the root to bind.
 * bind looks up all twenty required child views by id and throws if any is absent. bind can also
 * be called on a view that was inflated elsewhere. Every field is final and set only in the
 * private constructor, so a binding always matches the one root it was built from.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class VideoClipPageBinding {
  /**
   * The layout root, exposed only through getRoot; bind casts the given view to FrameLayout, so a
   * root of any other class fails at that cast.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton videoAudioCall;

  @NonNull
  public final TextView videoCaption;

  @NonNull
  public final PlayerView videoClipPlayer;

  @NonNull
  public final ImageView videoClipThumbnail;

  @NonNull
  public final TextView videoCommentCount;

  @NonNull
  public final ImageButton videoComments;

  @NonNull
  public final LinearLayout videoControlRail;

  /**
   * Typed as a plain View, so bind takes it without a cast and accepts any view class that the
   * layout places under this id.
   */
  @NonNull
  public final View videoCreatorAvailabilityDot;

  @NonNull
  public final CircleImageView videoCreatorDp;

  @NonNull
  public final FrameLayout videoCreatorDpTarget;

  @NonNull
  public final LinearLayout videoCreatorMetadata;

  @NonNull
  public final TextView videoCreatorName;

  @NonNull
  public final ImageView videoCreatorYoutube;

  @NonNull
  public final ImageView videoDoubleTapHeart;

  @NonNull
  public final ImageButton videoLike;

  @NonNull
  public final TextView videoLikeCount;

  @NonNull
  public final ImageButton videoMute;

  @NonNull
  public final ImageButton videoPlayPause;

  @NonNull
  public final ImageButton videoReport;

  @NonNull
  public final ImageButton videoVideoCall;

  /**
   * Private, so instances come only from inflate or bind, and each argument has passed a non-null
   * lookup first.
   */
  private VideoClipPageBinding(@NonNull FrameLayout rootView, @NonNull ImageButton videoAudioCall,
      @NonNull TextView videoCaption, @NonNull PlayerView videoClipPlayer,
      @NonNull ImageView videoClipThumbnail, @NonNull TextView videoCommentCount,
      @NonNull ImageButton videoComments, @NonNull LinearLayout videoControlRail,
      @NonNull View videoCreatorAvailabilityDot, @NonNull CircleImageView videoCreatorDp,
      @NonNull FrameLayout videoCreatorDpTarget, @NonNull LinearLayout videoCreatorMetadata,
      @NonNull TextView videoCreatorName, @NonNull ImageView videoCreatorYoutube,
      @NonNull ImageView videoDoubleTapHeart, @NonNull ImageButton videoLike,
      @NonNull TextView videoLikeCount, @NonNull ImageButton videoMute,
      @NonNull ImageButton videoPlayPause, @NonNull ImageButton videoReport,
      @NonNull ImageButton videoVideoCall) {
    this.rootView = rootView;
    this.videoAudioCall = videoAudioCall;
    this.videoCaption = videoCaption;
    this.videoClipPlayer = videoClipPlayer;
    this.videoClipThumbnail = videoClipThumbnail;
    this.videoCommentCount = videoCommentCount;
    this.videoComments = videoComments;
    this.videoControlRail = videoControlRail;
    this.videoCreatorAvailabilityDot = videoCreatorAvailabilityDot;
    this.videoCreatorDp = videoCreatorDp;
    this.videoCreatorDpTarget = videoCreatorDpTarget;
    this.videoCreatorMetadata = videoCreatorMetadata;
    this.videoCreatorName = videoCreatorName;
    this.videoCreatorYoutube = videoCreatorYoutube;
    this.videoDoubleTapHeart = videoDoubleTapHeart;
    this.videoLike = videoLike;
    this.videoLikeCount = videoLikeCount;
    this.videoMute = videoMute;
    this.videoPlayPause = videoPlayPause;
    this.videoReport = videoReport;
    this.videoVideoCall = videoVideoCall;
  }

  /**
   * Returns the same object that was handed to bind, typed as FrameLayout; this is the view to
   * attach or display, not any of the public child fields.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and LayoutInflater
   * ignores its layout_* attributes; use the three-argument form when the eventual parent is
   * known.
   */
  @NonNull
  public static VideoClipPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoClipPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater would otherwise return the parent
    // instead of the inflated root that bind needs; parent is still passed so the root's layout
    // params are generated from it.
    View root = inflater.inflate(R.layout.video_clip_page, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up views in the order written and stops at the first null; e.g. if video_audio_call is
   * found but video_caption is not, id holds R.id.video_caption and the message ends with its
   * resource name, such as com.evvoro.app:id/video_caption. Each found view is cast to its field
   * type, so a view of another class under a listed id raises ClassCastException instead of the
   * missing-view error.
   */
  @NonNull
  public static VideoClipPageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.video_audio_call;
      ImageButton videoAudioCall = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoAudioCall == null) {
        break missingId;
      }

      id = R.id.video_caption;
      TextView videoCaption = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCaption == null) {
        break missingId;
      }

      id = R.id.video_clip_player;
      PlayerView videoClipPlayer = (PlayerView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoClipPlayer == null) {
        break missingId;
      }

      id = R.id.video_clip_thumbnail;
      ImageView videoClipThumbnail = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoClipThumbnail == null) {
        break missingId;
      }

      id = R.id.video_comment_count;
      TextView videoCommentCount = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentCount == null) {
        break missingId;
      }

      id = R.id.video_comments;
      ImageButton videoComments = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoComments == null) {
        break missingId;
      }

      id = R.id.video_control_rail;
      LinearLayout videoControlRail = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (videoControlRail == null) {
        break missingId;
      }

      id = R.id.video_creator_availability_dot;
      View videoCreatorAvailabilityDot = ChildViewLookup.findChildViewById(id, rootView);
      if (videoCreatorAvailabilityDot == null) {
        break missingId;
      }

      id = R.id.video_creator_dp;
      CircleImageView videoCreatorDp = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCreatorDp == null) {
        break missingId;
      }

      id = R.id.video_creator_dp_target;
      FrameLayout videoCreatorDpTarget = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCreatorDpTarget == null) {
        break missingId;
      }

      id = R.id.video_creator_metadata;
      LinearLayout videoCreatorMetadata = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCreatorMetadata == null) {
        break missingId;
      }

      id = R.id.video_creator_name;
      TextView videoCreatorName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCreatorName == null) {
        break missingId;
      }

      id = R.id.video_creator_youtube;
      ImageView videoCreatorYoutube = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCreatorYoutube == null) {
        break missingId;
      }

      id = R.id.video_double_tap_heart;
      ImageView videoDoubleTapHeart = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoDoubleTapHeart == null) {
        break missingId;
      }

      id = R.id.video_like;
      ImageButton videoLike = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoLike == null) {
        break missingId;
      }

      id = R.id.video_like_count;
      TextView videoLikeCount = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoLikeCount == null) {
        break missingId;
      }

      id = R.id.video_mute;
      ImageButton videoMute = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoMute == null) {
        break missingId;
      }

      id = R.id.video_play_pause;
      ImageButton videoPlayPause = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoPlayPause == null) {
        break missingId;
      }

      id = R.id.video_report;
      ImageButton videoReport = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoReport == null) {
        break missingId;
      }

      id = R.id.video_video_call;
      ImageButton videoVideoCall = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoVideoCall == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null; the root cast to FrameLayout is
      // the last check, made after every child has been found.
      return new VideoClipPageBinding((FrameLayout) rootView, videoAudioCall, videoCaption,
          videoClipPlayer, videoClipThumbnail, videoCommentCount, videoComments, videoControlRail,
          videoCreatorAvailabilityDot, videoCreatorDp, videoCreatorDpTarget, videoCreatorMetadata,
          videoCreatorName, videoCreatorYoutube, videoDoubleTapHeart, videoLike, videoLikeCount,
          videoMute, videoPlayPause, videoReport, videoVideoCall);
    }
    // Runs only after a break, so id is the first missing view; getResourceName turns the integer
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
