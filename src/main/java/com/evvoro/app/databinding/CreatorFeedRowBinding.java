/*
 * Gives typed access to the six views of the creator_feed_row layout, whose root is a
 * MaterialCardView. Both inflate overloads inflate that layout and pass its root to bind, and bind
 * can also be called on a row view inflated elsewhere. bind looks each view up by id and either
 * builds the binding or throws a NullPointerException naming the first id it could not find, so no
 * public field of a built instance is null.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class CreatorFeedRowBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView creatorBio;

  @NonNull
  public final TextView creatorName;

  @NonNull
  public final ImageView creatorThumbnail;

  @NonNull
  public final TextView creatorVideoTitle;

  @NonNull
  public final Button creatorWatch;

  @NonNull
  public final Button creatorYoutube;

  /**
   * Private, so an instance exists only after bind has found all six views.
   */
  private CreatorFeedRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView creatorBio,
      @NonNull TextView creatorName, @NonNull ImageView creatorThumbnail,
      @NonNull TextView creatorVideoTitle, @NonNull Button creatorWatch,
      @NonNull Button creatorYoutube) {
    this.rootView = rootView;
    this.creatorBio = creatorBio;
    this.creatorName = creatorName;
    this.creatorThumbnail = creatorThumbnail;
    this.creatorVideoTitle = creatorVideoTitle;
    this.creatorWatch = creatorWatch;
    this.creatorYoutube = creatorYoutube;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorFeedRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorFeedRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here, whatever attachToParent says, makes LayoutInflater return the layout's
    // own root rather than parent, which bind needs to cast to MaterialCardView, while parent
    // still supplies the root's layout params.
    View root = inflater.inflate(R.layout.creator_feed_row, parent, false);
    if (attachToParent) {
      // Attaching by hand afterwards leaves the row in the parent while root still points at the
      // row itself.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorFeedRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // A break from any check leaves this labeled block past the return and falls to the throw,
    // with id naming the view that failed; checks run in field order, so if both creator_bio and
    // creator_name are absent, creator_bio is reported.
    missingId: {
      id = R.id.creator_bio;
      TextView creatorBio = ChildViewLookup.findChild(id, rootView);
      if (creatorBio == null) {
        break missingId;
      }

      id = R.id.creator_name;
      TextView creatorName = ChildViewLookup.findChild(id, rootView);
      if (creatorName == null) {
        break missingId;
      }

      id = R.id.creator_thumbnail;
      ImageView creatorThumbnail = ChildViewLookup.findChild(id, rootView);
      if (creatorThumbnail == null) {
        break missingId;
      }

      id = R.id.creator_video_title;
      TextView creatorVideoTitle = ChildViewLookup.findChild(id, rootView);
      if (creatorVideoTitle == null) {
        break missingId;
      }

      id = R.id.creator_watch;
      Button creatorWatch = ChildViewLookup.findChild(id, rootView);
      if (creatorWatch == null) {
        break missingId;
      }

      id = R.id.creator_youtube;
      Button creatorYoutube = ChildViewLookup.findChild(id, rootView);
      if (creatorYoutube == null) {
        break missingId;
      }

      return new CreatorFeedRowBinding((MaterialCardView) rootView, creatorBio, creatorName,
          creatorThumbnail, creatorVideoTitle, creatorWatch, creatorYoutube);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
