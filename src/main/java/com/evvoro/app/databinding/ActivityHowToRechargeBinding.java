/*
 * Gives typed references to the views of the activity_how_to_recharge layout. inflate builds the
 * tree and hands its root to bind. bind uses the root itself as mainHowToRecharge and looks up
 * only the toolbar and the web view by ID.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityHowToRechargeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up: bind casts the root itself, so this is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout mainHowToRecharge;

  @NonNull
  public final Toolbar tbhtr;

  @NonNull
  public final WebView youTubeWebview;

  /**
   * Private; only bind constructs it, after both lookups succeed.
   */
  private ActivityHowToRechargeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout mainHowToRecharge, @NonNull Toolbar tbhtr,
      @NonNull WebView youTubeWebview) {
    this.rootView = rootView;
    this.mainHowToRecharge = mainHowToRecharge;
    this.tbhtr = tbhtr;
    this.youTubeWebview = youTubeWebview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHowToRechargeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHowToRechargeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; the view is added below if attachToParent asks for it,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_how_to_recharge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHowToRechargeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // mainHowToRecharge is taken before any id is set, so a failed cast there throws
    // ClassCastException and never reaches the message code.
    missingId: {
      ConstraintLayout mainHowToRecharge = (ConstraintLayout) rootView;

      id = R.id.tbhtr;
      Toolbar tbhtr = (Toolbar) ChildViewLookup.find(id, rootView);
      if (tbhtr == null) {
        break missingId;
      }

      id = R.id.youTube_webview;
      WebView youTubeWebview = (WebView) ChildViewLookup.find(id, rootView);
      if (youTubeWebview == null) {
        break missingId;
      }

      return new ActivityHowToRechargeBinding((ConstraintLayout) rootView, mainHowToRecharge, tbhtr,
          youTubeWebview);
    }
    // Only the two looked-up IDs can reach here; if tbhtr is absent, the message names it and the
    // web view is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
