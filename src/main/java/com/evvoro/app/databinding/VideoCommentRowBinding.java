/*
 * Binds one comment row layout, giving typed access to its author text, avatar, body text and
 * videoCommentMore button. inflate creates video_comment_row and passes the root to bind. bind
 * resolves the four views by id in a fixed order and throws NullPointerException naming the first
 * one that is absent. The root must be a ConstraintLayout, or the final cast fails.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class VideoCommentRowBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView videoCommentAuthor;

  @NonNull
  public final CircleImageView videoCommentAvatar;

  @NonNull
  public final TextView videoCommentBody;

  @NonNull
  public final ImageButton videoCommentMore;

  private VideoCommentRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView videoCommentAuthor, @NonNull CircleImageView videoCommentAvatar,
      @NonNull TextView videoCommentBody, @NonNull ImageButton videoCommentMore) {
    this.rootView = rootView;
    this.videoCommentAuthor = videoCommentAuthor;
    this.videoCommentAvatar = videoCommentAvatar;
    this.videoCommentBody = videoCommentBody;
    this.videoCommentMore = videoCommentMore;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCommentRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoCommentRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same pattern as the other bindings: parent supplies layout params, but attaching is left to
    // addView so that the returned view is the row root and not the parent.
    View root = inflater.inflate(R.layout.video_comment_row, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCommentRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookup order is author, avatar, body, then more button; e.g. if only the avatar is missing,
    // the author is found first and id ends as R.id.video_comment_avatar.
    missingId: {
      id = R.id.video_comment_author;
      TextView videoCommentAuthor = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentAuthor == null) {
        break missingId;
      }

      id = R.id.video_comment_avatar;
      CircleImageView videoCommentAvatar = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentAvatar == null) {
        break missingId;
      }

      id = R.id.video_comment_body;
      TextView videoCommentBody = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentBody == null) {
        break missingId;
      }

      id = R.id.video_comment_more;
      ImageButton videoCommentMore = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentMore == null) {
        break missingId;
      }

      // Runs once all four lookups succeed; the ConstraintLayout cast throws ClassCastException if
      // the layout's root has another type.
      return new VideoCommentRowBinding((ConstraintLayout) rootView, videoCommentAuthor,
          videoCommentAvatar, videoCommentBody, videoCommentMore);
    }
    // id still holds whichever lookup returned null, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
