/*
 * Provides typed references to the views of one tile inflated from R.layout.creator_discover_tile,
 * whose root is a MaterialCardView. The views are a media3 PlayerView, a thumbnail, name and
 * presence texts, a caption row, an availability view and play, sound and youtube image buttons.
 * inflate builds the tree and hands it to bind. bind finds the nine children in field order and
 * throws, naming the first absent ID, or else returns a holder of final references.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import com.google.android.material.card.MaterialCardView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class CreatorDiscoverTileBinding {
  /**
   * Private; getRoot returns it as a MaterialCardView, the class bind casts the root to.
   */
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Plain View, so bind accepts any class under this ID; only a missing view fails.
   */
  @NonNull
  public final View creatorDiscoverAvailability;

  @NonNull
  public final LinearLayout creatorDiscoverCaption;

  @NonNull
  public final TextView creatorDiscoverName;

  @NonNull
  public final ImageButton creatorDiscoverPlay;

  /**
   * bind only finds this view and sets no player on it.
   */
  @NonNull
  public final PlayerView creatorDiscoverPlayer;

  @NonNull
  public final TextView creatorDiscoverPresence;

  @NonNull
  public final ImageButton creatorDiscoverSound;

  @NonNull
  public final ImageView creatorDiscoverThumbnail;

  @NonNull
  public final ImageButton creatorDiscoverYoutube;

  private CreatorDiscoverTileBinding(@NonNull MaterialCardView rootView,
      @NonNull View creatorDiscoverAvailability, @NonNull LinearLayout creatorDiscoverCaption,
      @NonNull TextView creatorDiscoverName, @NonNull ImageButton creatorDiscoverPlay,
      @NonNull PlayerView creatorDiscoverPlayer, @NonNull TextView creatorDiscoverPresence,
      @NonNull ImageButton creatorDiscoverSound, @NonNull ImageView creatorDiscoverThumbnail,
      @NonNull ImageButton creatorDiscoverYoutube) {
    this.rootView = rootView;
    this.creatorDiscoverAvailability = creatorDiscoverAvailability;
    this.creatorDiscoverCaption = creatorDiscoverCaption;
    this.creatorDiscoverName = creatorDiscoverName;
    this.creatorDiscoverPlay = creatorDiscoverPlay;
    this.creatorDiscoverPlayer = creatorDiscoverPlayer;
    this.creatorDiscoverPresence = creatorDiscoverPresence;
    this.creatorDiscoverSound = creatorDiscoverSound;
    this.creatorDiscoverThumbnail = creatorDiscoverThumbnail;
    this.creatorDiscoverYoutube = creatorDiscoverYoutube;
  }

  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorDiscoverTileBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the card's own layout attributes have no parent to apply to
    // until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorDiscoverTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater; a non-null parent only supplies layout params
    // for the card.
    View root = inflater.inflate(R.layout.creator_discover_tile, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorDiscoverTileBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.creator_discover_availability;
      View creatorDiscoverAvailability = ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverAvailability == null) {
        break missingId;
      }

      id = R.id.creator_discover_caption;
      LinearLayout creatorDiscoverCaption = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverCaption == null) {
        break missingId;
      }

      id = R.id.creator_discover_name;
      TextView creatorDiscoverName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverName == null) {
        break missingId;
      }

      id = R.id.creator_discover_play;
      ImageButton creatorDiscoverPlay = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverPlay == null) {
        break missingId;
      }

      id = R.id.creator_discover_player;
      // A ClassCastException here means a view exists under this ID but is not a media3
      // PlayerView.
      PlayerView creatorDiscoverPlayer = (PlayerView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverPlayer == null) {
        break missingId;
      }

      id = R.id.creator_discover_presence;
      TextView creatorDiscoverPresence = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverPresence == null) {
        break missingId;
      }

      id = R.id.creator_discover_sound;
      ImageButton creatorDiscoverSound = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverSound == null) {
        break missingId;
      }

      id = R.id.creator_discover_thumbnail;
      ImageView creatorDiscoverThumbnail = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverThumbnail == null) {
        break missingId;
      }

      id = R.id.creator_discover_youtube;
      ImageButton creatorDiscoverYoutube = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorDiscoverYoutube == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a MaterialCardView, and
      // only after all nine lookups have passed.
      return new CreatorDiscoverTileBinding((MaterialCardView) rootView,
          creatorDiscoverAvailability, creatorDiscoverCaption, creatorDiscoverName,
          creatorDiscoverPlay, creatorDiscoverPlayer, creatorDiscoverPresence,
          creatorDiscoverSound, creatorDiscoverThumbnail, creatorDiscoverYoutube);
    }
    // id names the first lookup that returned null. If only the last view is absent, the message
    // ends in "com.evvoro.app:id/creator_discover_youtube".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
