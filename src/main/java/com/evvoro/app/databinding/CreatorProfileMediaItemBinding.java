/*
 * Gives typed access to the play icon, thumbnail and title views of the creator_profile_media_item
 * layout, a card rooted in a MaterialCardView. inflate produces the layout and delegates to bind,
 * which resolves the three views by id and builds the binding only when all are found. Otherwise
 * it throws a NullPointerException carrying the resource name of the first id that came back null.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class CreatorProfileMediaItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageView creatorProfileMediaPlay;

  @NonNull
  public final ImageView creatorProfileMediaThumbnail;

  @NonNull
  public final TextView creatorProfileMediaTitle;

  private CreatorProfileMediaItemBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView creatorProfileMediaPlay,
      @NonNull ImageView creatorProfileMediaThumbnail,
      @NonNull TextView creatorProfileMediaTitle) {
    this.rootView = rootView;
    this.creatorProfileMediaPlay = creatorProfileMediaPlay;
    this.creatorProfileMediaThumbnail = creatorProfileMediaThumbnail;
    this.creatorProfileMediaTitle = creatorProfileMediaTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorProfileMediaItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has no container to build the root's layout params from, so
    // the card's own layout_ attributes are dropped until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorProfileMediaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.creator_profile_media_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorProfileMediaItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Three lookups run in order: play, thumbnail, title. If only the title is absent, the first
    // two succeed, id is left at creator_profile_media_title, and the break lands on the throw
    // with that name.
    missingId: {
      id = R.id.creator_profile_media_play;
      ImageView creatorProfileMediaPlay = ChildViewLookup.findChild(id, rootView);
      if (creatorProfileMediaPlay == null) {
        break missingId;
      }

      id = R.id.creator_profile_media_thumbnail;
      ImageView creatorProfileMediaThumbnail = ChildViewLookup.findChild(id, rootView);
      if (creatorProfileMediaThumbnail == null) {
        break missingId;
      }

      id = R.id.creator_profile_media_title;
      TextView creatorProfileMediaTitle = ChildViewLookup.findChild(id, rootView);
      if (creatorProfileMediaTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null; the root is cast without a check,
      // so a root other than a MaterialCardView throws ClassCastException here.
      return new CreatorProfileMediaItemBinding((MaterialCardView) rootView,
          creatorProfileMediaPlay, creatorProfileMediaThumbnail, creatorProfileMediaTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
