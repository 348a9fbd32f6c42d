/*
 * Binds the creator page layout, whose only required child is a ViewPager2. inflate creates
 * video_creator_page, and bind looks up the pager and wraps it together with the FrameLayout root.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class VideoCreatorPageBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 videoCreatorHorizontalPager;

  private VideoCreatorPageBinding(@NonNull FrameLayout rootView,
      @NonNull ViewPager2 videoCreatorHorizontalPager) {
    this.rootView = rootView;
    this.videoCreatorHorizontalPager = videoCreatorHorizontalPager;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCreatorPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoCreatorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root, not the parent, reaches bind; a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.video_creator_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCreatorPageBinding bind(@NonNull View rootView) {
    // With a single required view, no labeled block is needed; a null result throws straight away
    // with the pager's resource name.
    int id = R.id.video_creator_horizontal_pager;
    ViewPager2 videoCreatorHorizontalPager = (ViewPager2) ChildViewLookup.findChildViewById(id, rootView);
    if (videoCreatorHorizontalPager == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }
    // The root must be a FrameLayout, or this cast throws after the pager has already been found.
    return new VideoCreatorPageBinding((FrameLayout) rootView, videoCreatorHorizontalPager);
  }
}
