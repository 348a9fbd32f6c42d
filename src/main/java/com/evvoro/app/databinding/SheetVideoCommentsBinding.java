/*
 * Binds a comments sheet view: an input, a send button, an empty-state text, a list, a progress
 * bar and the sheet root. bind looks up the five children in order and fails on the first absent
 * one. The inflate overloads inflate the sheet and then call bind, so every binding comes from a
 * checked tree.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class SheetVideoCommentsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText videoCommentInput;

  @NonNull
  public final ImageButton videoCommentSend;

  @NonNull
  public final TextView videoCommentsEmpty;

  @NonNull
  public final RecyclerView videoCommentsList;

  @NonNull
  public final ProgressBar videoCommentsProgress;

  /**
   * Same object as rootView. It is taken from the root itself rather than looked up by id, so bind
   * never checks it.
   */
  @NonNull
  public final LinearLayout videoCommentsSheetRoot;

  /**
   * Receives rootView twice, once as the private root and once as videoCommentsSheetRoot.
   */
  private SheetVideoCommentsBinding(@NonNull LinearLayout rootView,
      @NonNull EditText videoCommentInput, @NonNull ImageButton videoCommentSend,
      @NonNull TextView videoCommentsEmpty, @NonNull RecyclerView videoCommentsList,
      @NonNull ProgressBar videoCommentsProgress, @NonNull LinearLayout videoCommentsSheetRoot) {
    this.rootView = rootView;
    this.videoCommentInput = videoCommentInput;
    this.videoCommentSend = videoCommentSend;
    this.videoCommentsEmpty = videoCommentsEmpty;
    this.videoCommentsList = videoCommentsList;
    this.videoCommentsProgress = videoCommentsProgress;
    this.videoCommentsSheetRoot = videoCommentsSheetRoot;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetVideoCommentsBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // Only five children are checked here; the sheet root needs no lookup because it is the view
    // passed in. If video_comments_list is absent, the error names it even when the input and
    // button exist.
    missingId: {
      id = R.id.video_comment_input;
      EditText videoCommentInput = (EditText) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentInput == null) {
        break missingId;
      }

      id = R.id.video_comment_send;
      ImageButton videoCommentSend =
          (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentSend == null) {
        break missingId;
      }

      id = R.id.video_comments_empty;
      TextView videoCommentsEmpty = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentsEmpty == null) {
        break missingId;
      }

      id = R.id.video_comments_list;
      RecyclerView videoCommentsList =
          (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentsList == null) {
        break missingId;
      }

      id = R.id.video_comments_progress;
      ProgressBar videoCommentsProgress =
          (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCommentsProgress == null) {
        break missingId;
      }

      // The root itself serves as videoCommentsSheetRoot, so this cast and the one below apply to
      // the same view. Both fail together with ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout videoCommentsSheetRoot = (LinearLayout) rootView;

      return new SheetVideoCommentsBinding((LinearLayout) rootView, videoCommentInput,
          videoCommentSend, videoCommentsEmpty, videoCommentsList, videoCommentsProgress,
          videoCommentsSheetRoot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SheetVideoCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetVideoCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView so that bind gets the sheet root; inflating with attachment
    // would hand back parent.
    View root = inflater.inflate(R.layout.sheet_video_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
