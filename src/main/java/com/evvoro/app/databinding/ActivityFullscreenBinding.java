/*
 * Holds typed references to the fullscreen layout's views: a FrameLayout root with a PlayerView
 * and a VideoView inside it. Both inflate overloads build the tree and pass it to bind. bind
 * checks each required child by id and either returns a filled binding or throws, naming the first
 * id it could not find.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityFullscreenBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout main;

  @NonNull
  public final PlayerView playerViewFs;

  @NonNull
  public final VideoView videoViewfs;

  private ActivityFullscreenBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout main,
      @NonNull PlayerView playerViewFs, @NonNull VideoView videoViewfs) {
    this.rootView = rootView;
    this.main = main;
    this.playerViewFs = playerViewFs;
    this.videoViewfs = videoViewfs;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root, so parent only lends layout
    // params; attachToParent true therefore needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_fullscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id.
    int id;
    // Each failed lookup leaves id holding the wanted view's id and breaks out to the throw, so
    // only the first missing view is reported; for example, a missing PlayerView gives a message
    // ending in a name of the form package:id/playerViewFs.
    missingId: {
      FrameLayout main = (FrameLayout) rootView;

      id = R.id.playerViewFs;
      PlayerView playerViewFs = (PlayerView) ChildViewLookup.findChildViewById(id, rootView);
      if (playerViewFs == null) {
        break missingId;
      }

      id = R.id.videoViewfs;
      VideoView videoViewfs = (VideoView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoViewfs == null) {
        break missingId;
      }

      return new ActivityFullscreenBinding((FrameLayout) rootView, main, playerViewFs, videoViewfs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
