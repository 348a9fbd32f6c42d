/*
 * Binds the ten views of the fan_discover_tile card layout, rooted in a MaterialCardView: name,
 * location and presence text, a presence dot, two image views (fanDiscoverImage and
 * fanDiscoverPaid), a media frame, and audio, video and notify buttons. inflate inflates the
 * layout and delegates to bind, which looks up all ten ids one after another and builds the
 * binding only when none came back null. A missing view stops the lookups at once and raises a
 * NullPointerException with that view's resource name, so later views are never looked up.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class FanDiscoverTileBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton fanDiscoverAudio;

  @NonNull
  public final ImageView fanDiscoverImage;

  @NonNull
  public final TextView fanDiscoverLocation;

  /**
   * Typed as FrameLayout, the only ViewGroup among the bound child views, so callers can place
   * child views inside it.
   */
  @NonNull
  public final FrameLayout fanDiscoverMedia;

  @NonNull
  public final TextView fanDiscoverName;

  @NonNull
  public final ImageButton fanDiscoverNotify;

  @NonNull
  public final ImageView fanDiscoverPaid;

  @NonNull
  public final TextView fanDiscoverPresence;

  /**
   * Typed only as View, so the binding puts no constraint on what kind of view carries
   * fan_discover_presence_dot in the layout.
   */
  @NonNull
  public final View fanDiscoverPresenceDot;

  @NonNull
  public final ImageButton fanDiscoverVideo;

  /**
   * Takes the ten views in alphabetical field order, which is also the order bind looks them up.
   */
  private FanDiscoverTileBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton fanDiscoverAudio, @NonNull ImageView fanDiscoverImage,
      @NonNull TextView fanDiscoverLocation, @NonNull FrameLayout fanDiscoverMedia,
      @NonNull TextView fanDiscoverName, @NonNull ImageButton fanDiscoverNotify,
      @NonNull ImageView fanDiscoverPaid, @NonNull TextView fanDiscoverPresence,
      @NonNull View fanDiscoverPresenceDot, @NonNull ImageButton fanDiscoverVideo) {
    this.rootView = rootView;
    this.fanDiscoverAudio = fanDiscoverAudio;
    this.fanDiscoverImage = fanDiscoverImage;
    this.fanDiscoverLocation = fanDiscoverLocation;
    this.fanDiscoverMedia = fanDiscoverMedia;
    this.fanDiscoverName = fanDiscoverName;
    this.fanDiscoverNotify = fanDiscoverNotify;
    this.fanDiscoverPaid = fanDiscoverPaid;
    this.fanDiscoverPresence = fanDiscoverPresence;
    this.fanDiscoverPresenceDot = fanDiscoverPresenceDot;
    this.fanDiscoverVideo = fanDiscoverVideo;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FanDiscoverTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FanDiscoverTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fan_discover_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FanDiscoverTileBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Ten lookups in the same order as the constructor's parameters; for example, if only
    // fan_discover_paid is absent, the first six succeed, the seventh breaks out, and
    // fan_discover_presence through fan_discover_video are never looked up.
    missingId: {
      id = R.id.fan_discover_audio;
      ImageButton fanDiscoverAudio = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverAudio == null) {
        break missingId;
      }

      id = R.id.fan_discover_image;
      ImageView fanDiscoverImage = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverImage == null) {
        break missingId;
      }

      id = R.id.fan_discover_location;
      TextView fanDiscoverLocation = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverLocation == null) {
        break missingId;
      }

      id = R.id.fan_discover_media;
      FrameLayout fanDiscoverMedia = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverMedia == null) {
        break missingId;
      }

      id = R.id.fan_discover_name;
      TextView fanDiscoverName = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverName == null) {
        break missingId;
      }

      id = R.id.fan_discover_notify;
      ImageButton fanDiscoverNotify = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverNotify == null) {
        break missingId;
      }

      id = R.id.fan_discover_paid;
      ImageView fanDiscoverPaid = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverPaid == null) {
        break missingId;
      }

      id = R.id.fan_discover_presence;
      TextView fanDiscoverPresence = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverPresence == null) {
        break missingId;
      }

      id = R.id.fan_discover_presence_dot;
      View fanDiscoverPresenceDot = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverPresenceDot == null) {
        break missingId;
      }

      id = R.id.fan_discover_video;
      ImageButton fanDiscoverVideo = ChildViewLookup.findChild(id, rootView);
      if (fanDiscoverVideo == null) {
        break missingId;
      }

      // Reached only after all ten lookups returned non-null; the unchecked cast means a root
      // other than a MaterialCardView throws ClassCastException instead of the missing-view error.
      return new FanDiscoverTileBinding((MaterialCardView) rootView, fanDiscoverAudio,
          fanDiscoverImage, fanDiscoverLocation, fanDiscoverMedia, fanDiscoverName,
          fanDiscoverNotify, fanDiscoverPaid, fanDiscoverPresence, fanDiscoverPresenceDot,
          fanDiscoverVideo);
    }
    // id here is the one whose lookup failed; getResourceName gives its full name, which the
    // message appends after the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
