/*
 * Binds the activity_all_gift layout. inflate builds the view tree and passes its root to bind,
 * which looks up four child views by ID in a fixed order, casts each to its expected type, and
 * throws on the first one that is missing. The resulting object holds the root privately, exposes
 * it again as main, and keeps the children in final public fields.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityAllGiftBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llnogift;

  /**
   * Same object as rootView; bind takes it by casting the root, not by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBarallgifts;

  @NonNull
  public final RecyclerView recylerAllGift;

  @NonNull
  public final Toolbar toolbarallgifts;

  /**
   * Reachable only from bind, so once an instance exists every field has been checked as non-null.
   */
  private ActivityAllGiftBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout llnogift,
      @NonNull ConstraintLayout main, @NonNull ProgressBar progressBarallgifts,
      @NonNull RecyclerView recylerAllGift, @NonNull Toolbar toolbarallgifts) {
    this.rootView = rootView;
    this.llnogift = llnogift;
    this.main = main;
    this.progressBarallgifts = progressBarallgifts;
    this.recylerAllGift = recylerAllGift;
    this.toolbarallgifts = toolbarallgifts;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAllGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAllGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout's own root rather than the
    // parent. A given parent only provides layout params, and attaching happens on the next line
    // when requested.
    View root = inflater.inflate(R.layout.activity_all_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAllGiftBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw below while id still holds that view's ID. For example, if
    // llnogift is found but progressBarallgifts is not, the message names progressBarallgifts and
    // the last two lookups never run.
    missingId: {
      id = R.id.llnogift;
      LinearLayout llnogift = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (llnogift == null) {
        break missingId;
      }

      // The root view itself, cast, so it needs no lookup and can never be the view reported as
      // missing.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBarallgifts;
      ProgressBar progressBarallgifts = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBarallgifts == null) {
        break missingId;
      }

      id = R.id.recyler_all_gift;
      RecyclerView recylerAllGift = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (recylerAllGift == null) {
        break missingId;
      }

      id = R.id.toolbarallgifts;
      Toolbar toolbarallgifts = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbarallgifts == null) {
        break missingId;
      }

      return new ActivityAllGiftBinding((ConstraintLayout) rootView, llnogift, main,
          progressBarallgifts, recylerAllGift, toolbarallgifts);
    }
    // Reached only through a break, because every successful path returns inside the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
