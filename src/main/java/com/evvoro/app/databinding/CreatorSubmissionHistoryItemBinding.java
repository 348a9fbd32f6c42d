/*
 * Binds the status, message and detail text views of the creator_submission_history_item card
 * layout. An instance comes from inflate, which inflates the layout and then binds it, or from
 * bind on an already inflated view. bind checks each of the three ids in turn and throws a
 * NullPointerException naming the first one missing, so the public fields are non-null whenever an
 * instance exists.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.card.MaterialCardView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class CreatorSubmissionHistoryItemBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView submissionDetail;

  @NonNull
  public final TextView submissionMessage;

  @NonNull
  public final TextView submissionStatus;

  /**
   * Fields are final and set only here, so a binding keeps pointing at the same three views for
   * its whole life.
   */
  private CreatorSubmissionHistoryItemBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView submissionDetail, @NonNull TextView submissionMessage,
      @NonNull TextView submissionStatus) {
    this.rootView = rootView;
    this.submissionDetail = submissionDetail;
    this.submissionMessage = submissionMessage;
    this.submissionStatus = submissionStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatorSubmissionHistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatorSubmissionHistoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.creator_submission_history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatorSubmissionHistoryItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run detail, message, status; the order only decides which id is named when more than
    // one is missing.
    missingId: {
      id = R.id.submission_detail;
      TextView submissionDetail = ChildViewLookup.findChild(id, rootView);
      if (submissionDetail == null) {
        break missingId;
      }

      id = R.id.submission_message;
      TextView submissionMessage = ChildViewLookup.findChild(id, rootView);
      if (submissionMessage == null) {
        break missingId;
      }

      id = R.id.submission_status;
      TextView submissionStatus = ChildViewLookup.findChild(id, rootView);
      if (submissionStatus == null) {
        break missingId;
      }

      return new CreatorSubmissionHistoryItemBinding((MaterialCardView) rootView, submissionDetail,
          submissionMessage, submissionStatus);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message, for
    // example a name ending in id/submission_status when that view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
