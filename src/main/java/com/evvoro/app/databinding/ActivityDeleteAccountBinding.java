/*
 * Binds the delete account layout. inflate builds the view tree and passes it to bind, which finds
 * four child views by id in order and pairs them with the root. The first id for which
 * ChildViewLookup.findView returns null ends the search and is named in a thrown
 * NullPointerException. A returned binding therefore has no null fields.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Instances come only from bind, once all four lookups have succeeded, because the constructor is
 * private.
 */
public final class ActivityDeleteAccountBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button daaccept;

  @NonNull
  public final TextView dacc3;

  @NonNull
  public final Button dadeny;

  @NonNull
  public final LinearLayout deleteAccountContent;

  @NonNull
  public final ConstraintLayout main;

  private ActivityDeleteAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button daaccept, @NonNull TextView dacc3, @NonNull Button dadeny,
      @NonNull LinearLayout deleteAccountContent, @NonNull ConstraintLayout main) {
    this.rootView = rootView;
    this.daaccept = daaccept;
    this.dacc3 = dacc3;
    this.dadeny = dadeny;
    this.deleteAccountContent = deleteAccountContent;
    this.main = main;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeleteAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // Fails fast: if daaccept is missing, id is R.id.daaccept at the break, and dacc3, dadeny and
    // delete_account_content are never looked up.
    missingId: {
      id = R.id.daaccept;
      Button daaccept = ChildViewLookup.findView(id, rootView);
      if (daaccept == null) {
        break missingId;
      }

      id = R.id.dacc3;
      TextView dacc3 = ChildViewLookup.findView(id, rootView);
      if (dacc3 == null) {
        break missingId;
      }

      id = R.id.dadeny;
      Button dadeny = ChildViewLookup.findView(id, rootView);
      if (dadeny == null) {
        break missingId;
      }

      id = R.id.delete_account_content;
      LinearLayout deleteAccountContent = ChildViewLookup.findView(id, rootView);
      if (deleteAccountContent == null) {
        break missingId;
      }

      // main is the root cast to ConstraintLayout. A root of any other class throws a
      // ClassCastException here, not the missing-view exception.
      ConstraintLayout main = (ConstraintLayout) rootView;

      return new ActivityDeleteAccountBinding((ConstraintLayout) rootView, daaccept, dacc3, dadeny,
          deleteAccountContent, main);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
