/*
 * Binds the activity_receipt_share layout: a ConstraintLayout root holding an image preview, a
 * progress bar, a status text and a toolbar. The inflate overloads build the tree and pass it to
 * bind. Bind casts the root and looks up the four children by ID, building the binding only if all
 * are present. Otherwise it throws an exception naming the first missing ID.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityReceiptShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ImageView receiptPreview;

  @NonNull
  public final ProgressBar receiptProgress;

  @NonNull
  public final TextView receiptStatus;

  @NonNull
  public final Toolbar receiptToolbar;

  private ActivityReceiptShareBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout main, @NonNull ImageView receiptPreview,
      @NonNull ProgressBar receiptProgress, @NonNull TextView receiptStatus,
      @NonNull Toolbar receiptToolbar) {
    this.rootView = rootView;
    this.main = main;
    this.receiptPreview = receiptPreview;
    this.receiptProgress = receiptProgress;
    this.receiptStatus = receiptStatus;
    this.receiptToolbar = receiptToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReceiptShareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReceiptShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens separately, so a true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_receipt_share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReceiptShareBinding bind(@NonNull View rootView) {
    // The cast comes before the lookups, so a root of another type fails with a ClassCastException
    // before any child is checked.
    ConstraintLayout main = (ConstraintLayout) rootView;

    // Any required child view that is not found ends in an exception naming its ID.
    int id;
    // Children are checked in a fixed order: preview, progress, status, toolbar. The first null
    // leaves the block with id set to that view's ID.
    missingId: {
      id = R.id.receipt_preview;
      ImageView receiptPreview = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (receiptPreview == null) {
        break missingId;
      }

      id = R.id.receipt_progress;
      ProgressBar receiptProgress = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (receiptProgress == null) {
        break missingId;
      }

      id = R.id.receipt_status;
      TextView receiptStatus = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (receiptStatus == null) {
        break missingId;
      }

      id = R.id.receipt_toolbar;
      Toolbar receiptToolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (receiptToolbar == null) {
        break missingId;
      }

      return new ActivityReceiptShareBinding((ConstraintLayout) rootView, main, receiptPreview,
          receiptProgress, receiptStatus, receiptToolbar);
    }
    // For example, with preview and progress present but status missing, id is R.id.receipt_status
    // here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
