/*
 * Binds the views of the dialog_edit_about layout: a text input inside its TextInputLayout, save
 * and cancel buttons, and a progress bar, all under a NestedScrollView root. inflate inflates the
 * layout and calls bind, which looks up five views by id and throws a NullPointerException naming
 * the first missing one. The sixth field, aboutSheetRoot, is not looked up but is the root itself.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class DialogEditAboutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton aboutCancel;

  @NonNull
  public final TextInputEditText aboutInput;

  @NonNull
  public final TextInputLayout aboutInputLayout;

  @NonNull
  public final AppCompatButton aboutSave;

  @NonNull
  public final ProgressBar aboutSaveProgress;

  /**
   * Holds the same object as rootView, so the root is reachable both through this field and
   * through getRoot().
   */
  @NonNull
  public final NestedScrollView aboutSheetRoot;

  private DialogEditAboutBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton aboutCancel, @NonNull TextInputEditText aboutInput,
      @NonNull TextInputLayout aboutInputLayout, @NonNull AppCompatButton aboutSave,
      @NonNull ProgressBar aboutSaveProgress, @NonNull NestedScrollView aboutSheetRoot) {
    this.rootView = rootView;
    this.aboutCancel = aboutCancel;
    this.aboutInput = aboutInput;
    this.aboutInputLayout = aboutInputLayout;
    this.aboutSave = aboutSave;
    this.aboutSaveProgress = aboutSaveProgress;
    this.aboutSheetRoot = aboutSheetRoot;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the NestedScrollView itself rather than parent, so the casts in
    // bind see the layout's own root.
    View root = inflater.inflate(R.layout.dialog_edit_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditAboutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Five lookups run in order cancel, input, input layout, save, progress; if only the save
    // button is absent, the first three checks pass and the exception names about_save.
    missingId: {
      id = R.id.about_cancel;
      AppCompatButton aboutCancel = ChildViewLookup.findChild(id, rootView);
      if (aboutCancel == null) {
        break missingId;
      }

      id = R.id.about_input;
      TextInputEditText aboutInput = ChildViewLookup.findChild(id, rootView);
      if (aboutInput == null) {
        break missingId;
      }

      id = R.id.about_input_layout;
      TextInputLayout aboutInputLayout = ChildViewLookup.findChild(id, rootView);
      if (aboutInputLayout == null) {
        break missingId;
      }

      id = R.id.about_save;
      AppCompatButton aboutSave = ChildViewLookup.findChild(id, rootView);
      if (aboutSave == null) {
        break missingId;
      }

      id = R.id.about_save_progress;
      ProgressBar aboutSaveProgress = ChildViewLookup.findChild(id, rootView);
      if (aboutSaveProgress == null) {
        break missingId;
      }

      // No lookup and no null check: the root view is taken as aboutSheetRoot directly, so this
      // step cannot break to the throw; a root that is not a NestedScrollView fails here with
      // ClassCastException.
      NestedScrollView aboutSheetRoot = (NestedScrollView) rootView;

      return new DialogEditAboutBinding((NestedScrollView) rootView, aboutCancel, aboutInput,
          aboutInputLayout, aboutSave, aboutSaveProgress, aboutSheetRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
