/*
 * Wraps the single TopCropImageView of the creator_profile_photo_slide layout, rooted in a
 * FrameLayout, in a typed binding. inflate produces the layout and passes its root to bind, which
 * fails with a NullPointerException naming creator_profile_photo if that view cannot be found.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;
import com.evvoro.app.TopCropImageView;

import app.codec.ChildViewLookup;

public final class CreatorProfilePhotoSlideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TopCropImageView creatorProfilePhoto;

  private CreatorProfilePhotoSlideBinding(@NonNull FrameLayout rootView,
      @NonNull TopCropImageView creatorProfilePhoto) {
    this.rootView = rootView;
    this.creatorProfilePhoto = creatorProfilePhoto;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorProfilePhotoSlideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorProfilePhotoSlideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so root is the FrameLayout from the layout and not
    // parent; attaching, when asked, is done on the next lines.
    View root = inflater.inflate(R.layout.creator_profile_photo_slide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorProfilePhotoSlideBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.creator_profile_photo;
      TopCropImageView creatorProfilePhoto = ChildViewLookup.findChild(id, rootView);
      if (creatorProfilePhoto == null) {
        break missingId;
      }

      // bind accepts a plain View, but the FrameLayout cast here means it only works on roots
      // whose type is FrameLayout, such as the one from this layout.
      return new CreatorProfilePhotoSlideBinding((FrameLayout) rootView, creatorProfilePhoto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
