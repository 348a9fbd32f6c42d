/*
 * Inflates or adopts the creator media upload layout and gathers its root and twenty-two child
 * views into one holder object. Callers either use inflate, which turns the layout resource into a
 * view tree and passes it to bind, or call bind directly on a tree that already exists. bind looks
 * up each child by id in a fixed order, stops at the first lookup that returns null and throws a
 * NullPointerException naming that id. A returned binding therefore has every field filled. Its
 * fields are final and point at the same view objects that live in the caller's hierarchy.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Holds one reference per required view, and instances can only come from bind because the
 * constructor is private.
 */
public final class ActivityCreatorMediaUploadBinding {
  /**
   * This is the tree that bind was given, and getRoot returns it. It is the same object as main.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelUpload;

  @NonNull
  public final MaterialButton chooseFile;

  @NonNull
  public final ProgressBar historyProgress;

  /**
   * This field is not looked up by id: bind fills it with the root view itself, so main and
   * getRoot() are one object.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextInputEditText mediaCaption;

  @NonNull
  public final TextInputEditText mediaTitle;

  @NonNull
  public final MaterialButton mediaTypePhoto;

  @NonNull
  public final MaterialButtonToggleGroup mediaTypeToggle;

  @NonNull
  public final MaterialButton mediaTypeVideo;

  @NonNull
  public final MaterialButton recordVideo;

  @NonNull
  public final MaterialButton retryUpload;

  @NonNull
  public final TextView selectedFile;

  @NonNull
  public final ImageView selectedPreview;

  @NonNull
  public final MaterialCardView selectionCard;

  @NonNull
  public final MaterialButton startUpload;

  @NonNull
  public final LinearLayout submissionHistory;

  @NonNull
  public final MaterialButton takePhoto;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView uploadIntro;

  @NonNull
  public final ProgressBar uploadProgress;

  @NonNull
  public final MaterialCardView uploadProgressCard;

  @NonNull
  public final TextView uploadStatus;

  @NonNull
  public final TextView uploadTerms;

  /**
   * The constructor is private so that every instance is built by bind, after bind has already
   * checked each argument for null.
   */
  private ActivityCreatorMediaUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelUpload, @NonNull MaterialButton chooseFile,
      @NonNull ProgressBar historyProgress, @NonNull ConstraintLayout main,
      @NonNull TextInputEditText mediaCaption, @NonNull TextInputEditText mediaTitle,
      @NonNull MaterialButton mediaTypePhoto, @NonNull MaterialButtonToggleGroup mediaTypeToggle,
      @NonNull MaterialButton mediaTypeVideo, @NonNull MaterialButton recordVideo,
      @NonNull MaterialButton retryUpload, @NonNull TextView selectedFile,
      @NonNull ImageView selectedPreview, @NonNull MaterialCardView selectionCard,
      @NonNull MaterialButton startUpload, @NonNull LinearLayout submissionHistory,
      @NonNull MaterialButton takePhoto, @NonNull Toolbar toolbar, @NonNull TextView uploadIntro,
      @NonNull ProgressBar uploadProgress, @NonNull MaterialCardView uploadProgressCard,
      @NonNull TextView uploadStatus, @NonNull TextView uploadTerms) {
    this.rootView = rootView;
    this.cancelUpload = cancelUpload;
    this.chooseFile = chooseFile;
    this.historyProgress = historyProgress;
    this.main = main;
    this.mediaCaption = mediaCaption;
    this.mediaTitle = mediaTitle;
    this.mediaTypePhoto = mediaTypePhoto;
    this.mediaTypeToggle = mediaTypeToggle;
    this.mediaTypeVideo = mediaTypeVideo;
    this.recordVideo = recordVideo;
    this.retryUpload = retryUpload;
    this.selectedFile = selectedFile;
    this.selectedPreview = selectedPreview;
    this.selectionCard = selectionCard;
    this.startUpload = startUpload;
    this.submissionHistory = submissionHistory;
    this.takePhoto = takePhoto;
    this.toolbar = toolbar;
    this.uploadIntro = uploadIntro;
    this.uploadProgress = uploadProgress;
    this.uploadProgressCard = uploadProgressCard;
    this.uploadStatus = uploadStatus;
    this.uploadTerms = uploadTerms;
  }

  /**
   * Returns the top of the tree that bind received, which is the same object as main.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a container, and nothing is
   * attached.
   */
  @NonNull
  public static ActivityCreatorMediaUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreatorMediaUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call. Passing parent still lets the inflater build
    // layout params from it, while attaching is left to the step below.
    View root = inflater.inflate(R.layout.activity_creator_media_upload, parent, false);
    // When attachToParent is true, parent must not be null, or parent.addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs only after any attachment. If a child view is missing, the root has already been
    // added to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Throws a NullPointerException for a missing child. Throws a ClassCastException if rootView is
   * not a ConstraintLayout, because the root is cast both for main and for the constructor.
   */
  @NonNull
  public static ActivityCreatorMediaUploadBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be named in the exception.
    int id;
    // Every lookup that fails breaks out of this labelled block to the throw below. Only reaching
    // the end of the block returns a binding.
    missingId: {
      // The lookups run in a fixed order, and only the first missing id is reported. For example,
      // if cancel_upload is found but choose_file is not, id still holds R.id.choose_file at the
      // break, and the views after it are never searched.
      id = R.id.cancel_upload;
      MaterialButton cancelUpload = ChildViewLookup.findView(id, rootView);
      if (cancelUpload == null) {
        break missingId;
      }

      id = R.id.choose_file;
      MaterialButton chooseFile = ChildViewLookup.findView(id, rootView);
      if (chooseFile == null) {
        break missingId;
      }

      id = R.id.history_progress;
      ProgressBar historyProgress = ChildViewLookup.findView(id, rootView);
      if (historyProgress == null) {
        break missingId;
      }

      // The root itself serves as main, with no lookup and no null check. This cast is where a
      // root that is not a ConstraintLayout fails, after the three lookups above have passed.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.media_caption;
      TextInputEditText mediaCaption = ChildViewLookup.findView(id, rootView);
      if (mediaCaption == null) {
        break missingId;
      }

      id = R.id.media_title;
      TextInputEditText mediaTitle = ChildViewLookup.findView(id, rootView);
      if (mediaTitle == null) {
        break missingId;
      }

      id = R.id.media_type_photo;
      MaterialButton mediaTypePhoto = ChildViewLookup.findView(id, rootView);
      if (mediaTypePhoto == null) {
        break missingId;
      }

      id = R.id.media_type_toggle;
      MaterialButtonToggleGroup mediaTypeToggle = ChildViewLookup.findView(id, rootView);
      if (mediaTypeToggle == null) {
        break missingId;
      }

      id = R.id.media_type_video;
      MaterialButton mediaTypeVideo = ChildViewLookup.findView(id, rootView);
      if (mediaTypeVideo == null) {
        break missingId;
      }

      id = R.id.record_video;
      MaterialButton recordVideo = ChildViewLookup.findView(id, rootView);
      if (recordVideo == null) {
        break missingId;
      }

      id = R.id.retry_upload;
      MaterialButton retryUpload = ChildViewLookup.findView(id, rootView);
      if (retryUpload == null) {
        break missingId;
      }

      id = R.id.selected_file;
      TextView selectedFile = ChildViewLookup.findView(id, rootView);
      if (selectedFile == null) {
        break missingId;
      }

      id = R.id.selected_preview;
      ImageView selectedPreview = ChildViewLookup.findView(id, rootView);
      if (selectedPreview == null) {
        break missingId;
      }

      id = R.id.selection_card;
      MaterialCardView selectionCard = ChildViewLookup.findView(id, rootView);
      if (selectionCard == null) {
        break missingId;
      }

      id = R.id.start_upload;
      MaterialButton startUpload = ChildViewLookup.findView(id, rootView);
      if (startUpload == null) {
        break missingId;
      }

      id = R.id.submission_history;
      LinearLayout submissionHistory = ChildViewLookup.findView(id, rootView);
      if (submissionHistory == null) {
        break missingId;
      }

      id = R.id.take_photo;
      MaterialButton takePhoto = ChildViewLookup.findView(id, rootView);
      if (takePhoto == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ChildViewLookup.findView(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.upload_intro;
      TextView uploadIntro = ChildViewLookup.findView(id, rootView);
      if (uploadIntro == null) {
        break missingId;
      }

      id = R.id.upload_progress;
      ProgressBar uploadProgress = ChildViewLookup.findView(id, rootView);
      if (uploadProgress == null) {
        break missingId;
      }

      id = R.id.upload_progress_card;
      MaterialCardView uploadProgressCard = ChildViewLookup.findView(id, rootView);
      if (uploadProgressCard == null) {
        break missingId;
      }

      id = R.id.upload_status;
      TextView uploadStatus = ChildViewLookup.findView(id, rootView);
      if (uploadStatus == null) {
        break missingId;
      }

      id = R.id.upload_terms;
      TextView uploadTerms = ChildViewLookup.findView(id, rootView);
      if (uploadTerms == null) {
        break missingId;
      }

      // This is reached only when all twenty-two lookups returned non-null, so every @NonNull
      // field holds a real view.
      return new ActivityCreatorMediaUploadBinding((ConstraintLayout) rootView, cancelUpload,
          chooseFile, historyProgress, main, mediaCaption, mediaTitle, mediaTypePhoto,
          mediaTypeToggle, mediaTypeVideo, recordVideo, retryUpload, selectedFile, selectedPreview,
          selectionCard, startUpload, submissionHistory, takePhoto, toolbar, uploadIntro,
          uploadProgress, uploadProgressCard, uploadStatus, uploadTerms);
    }
    // id holds the lookup that failed, and getResourceName turns it into a readable
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
