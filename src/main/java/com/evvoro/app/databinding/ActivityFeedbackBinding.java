/*
 * Binds the activity_feedback layout to typed fields, so callers reach its rating rows, faces,
 * labels, text box, button, footer and toolbar without their own id lookups. inflate builds the
 * tree from the layout and passes the root to bind. bind fetches each required child by id in
 * field order and stops at the first absent one, throwing with its resource name; otherwise it
 * hands every view to the private constructor. The root must be a ConstraintLayout and is stored
 * both as the private root and as main.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Immutable once built; the only way to get an instance is bind, called directly or through
 * inflate.
 */
public final class ActivityFeedbackBinding {
  /**
   * Same object as main; kept private and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bad;

  @NonNull
  public final AppCompatButton btnFeedback;

  @NonNull
  public final LinearLayout complaint;

  @NonNull
  public final AppCompatEditText feedback;

  @NonNull
  public final ImageView feedbackFaceBad;

  @NonNull
  public final ImageView feedbackFaceGood;

  @NonNull
  public final ImageView feedbackFaceGreat;

  @NonNull
  public final ImageView feedbackFaceOkay;

  @NonNull
  public final ImageView feedbackFaceTerrible;

  /**
   * A nested ConstraintLayout found by id, distinct from the root ConstraintLayout held in main.
   */
  @NonNull
  public final ConstraintLayout feedbackFooter;

  @NonNull
  public final TextView feedbackLabelBad;

  @NonNull
  public final TextView feedbackLabelGood;

  @NonNull
  public final TextView feedbackLabelGreat;

  @NonNull
  public final TextView feedbackLabelOkay;

  @NonNull
  public final TextView feedbackLabelTerrible;

  @NonNull
  public final TextView feedbackPrompt;

  @NonNull
  public final LinearLayout feedbackRatingRow;

  @NonNull
  public final NestedScrollView feedbackScroll;

  @NonNull
  public final TextView feedbackSupportText;

  @NonNull
  public final LinearLayout good;

  @NonNull
  public final LinearLayout great;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final LinearLayout okay;

  @NonNull
  public final TextView one;

  @NonNull
  public final LinearLayout terrible;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Argument order matches field order; bind passes the same root object for rootView and main, 27
   * arguments in all.
   */
  private ActivityFeedbackBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout bad,
      @NonNull AppCompatButton btnFeedback, @NonNull LinearLayout complaint,
      @NonNull AppCompatEditText feedback, @NonNull ImageView feedbackFaceBad,
      @NonNull ImageView feedbackFaceGood, @NonNull ImageView feedbackFaceGreat,
      @NonNull ImageView feedbackFaceOkay, @NonNull ImageView feedbackFaceTerrible,
      @NonNull ConstraintLayout feedbackFooter, @NonNull TextView feedbackLabelBad,
      @NonNull TextView feedbackLabelGood, @NonNull TextView feedbackLabelGreat,
      @NonNull TextView feedbackLabelOkay, @NonNull TextView feedbackLabelTerrible,
      @NonNull TextView feedbackPrompt, @NonNull LinearLayout feedbackRatingRow,
      @NonNull NestedScrollView feedbackScroll, @NonNull TextView feedbackSupportText,
      @NonNull LinearLayout good, @NonNull LinearLayout great, @NonNull ConstraintLayout main,
      @NonNull LinearLayout okay, @NonNull TextView one, @NonNull LinearLayout terrible,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bad = bad;
    this.btnFeedback = btnFeedback;
    this.complaint = complaint;
    this.feedback = feedback;
    this.feedbackFaceBad = feedbackFaceBad;
    this.feedbackFaceGood = feedbackFaceGood;
    this.feedbackFaceGreat = feedbackFaceGreat;
    this.feedbackFaceOkay = feedbackFaceOkay;
    this.feedbackFaceTerrible = feedbackFaceTerrible;
    this.feedbackFooter = feedbackFooter;
    this.feedbackLabelBad = feedbackLabelBad;
    this.feedbackLabelGood = feedbackLabelGood;
    this.feedbackLabelGreat = feedbackLabelGreat;
    this.feedbackLabelOkay = feedbackLabelOkay;
    this.feedbackLabelTerrible = feedbackLabelTerrible;
    this.feedbackPrompt = feedbackPrompt;
    this.feedbackRatingRow = feedbackRatingRow;
    this.feedbackScroll = feedbackScroll;
    this.feedbackSupportText = feedbackSupportText;
    this.good = good;
    this.great = great;
    this.main = main;
    this.okay = okay;
    this.one = one;
    this.terrible = terrible;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attach: the root gets no layout params from a container, and placing it is
   * left to the caller.
   */
  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater only uses a non-null parent to create layout params; the
    // explicit addView below attaches when requested.
    View root = inflater.inflate(R.layout.activity_feedback, parent, false);
    // addView is called on parent directly, so attachToParent true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both overloads end in bind, so a layout lacking one of the 25 required ids fails right after
    // inflation.
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout containing every id looked up below, and each found view
   * must match the type it is cast to, or a ClassCastException escapes instead of the missing-view
   * error.
   */
  @NonNull
  public static ActivityFeedbackBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Order runs from bad to toolbar, as the fields are declared; with both feedback_prompt and
    // toolbar absent, only feedback_prompt would be reported.
    missingId: {
      id = R.id.bad;
      LinearLayout bad = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (bad == null) {
        break missingId;
      }

      id = R.id.btn_feedback;
      AppCompatButton btnFeedback = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (btnFeedback == null) {
        break missingId;
      }

      id = R.id.complaint;
      LinearLayout complaint = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (complaint == null) {
        break missingId;
      }

      id = R.id.feedback;
      // Cast to AppCompatEditText, so the view with id feedback has to be that class or a subclass
      // of it.
      AppCompatEditText feedback = (AppCompatEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.feedback_face_bad;
      ImageView feedbackFaceBad = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackFaceBad == null) {
        break missingId;
      }

      id = R.id.feedback_face_good;
      ImageView feedbackFaceGood = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackFaceGood == null) {
        break missingId;
      }

      id = R.id.feedback_face_great;
      ImageView feedbackFaceGreat = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackFaceGreat == null) {
        break missingId;
      }

      id = R.id.feedback_face_okay;
      ImageView feedbackFaceOkay = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackFaceOkay == null) {
        break missingId;
      }

      id = R.id.feedback_face_terrible;
      ImageView feedbackFaceTerrible = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackFaceTerrible == null) {
        break missingId;
      }

      id = R.id.feedback_footer;
      ConstraintLayout feedbackFooter = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackFooter == null) {
        break missingId;
      }

      id = R.id.feedback_label_bad;
      TextView feedbackLabelBad = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackLabelBad == null) {
        break missingId;
      }

      id = R.id.feedback_label_good;
      TextView feedbackLabelGood = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackLabelGood == null) {
        break missingId;
      }

      id = R.id.feedback_label_great;
      TextView feedbackLabelGreat = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackLabelGreat == null) {
        break missingId;
      }

      id = R.id.feedback_label_okay;
      TextView feedbackLabelOkay = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackLabelOkay == null) {
        break missingId;
      }

      id = R.id.feedback_label_terrible;
      TextView feedbackLabelTerrible = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackLabelTerrible == null) {
        break missingId;
      }

      id = R.id.feedback_prompt;
      TextView feedbackPrompt = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackPrompt == null) {
        break missingId;
      }

      id = R.id.feedback_rating_row;
      LinearLayout feedbackRatingRow = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackRatingRow == null) {
        break missingId;
      }

      id = R.id.feedback_scroll;
      // Cast to the androidx NestedScrollView, so a platform ScrollView with this id would fail
      // the cast.
      NestedScrollView feedbackScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackScroll == null) {
        break missingId;
      }

      id = R.id.feedback_support_text;
      TextView feedbackSupportText = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (feedbackSupportText == null) {
        break missingId;
      }

      id = R.id.good;
      LinearLayout good = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (good == null) {
        break missingId;
      }

      id = R.id.great;
      LinearLayout great = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (great == null) {
        break missingId;
      }

      // No lookup for main because it is the root itself; id still holds great's id, which is
      // never reported since no break follows.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.okay;
      LinearLayout okay = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (okay == null) {
        break missingId;
      }

      id = R.id.one;
      TextView one = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (one == null) {
        break missingId;
      }

      id = R.id.terrible;
      LinearLayout terrible = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (terrible == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all 25 lookups return non-null, so the @NonNull promise on every field
      // holds.
      return new ActivityFeedbackBinding((ConstraintLayout) rootView, bad, btnFeedback, complaint,
          feedback, feedbackFaceBad, feedbackFaceGood, feedbackFaceGreat, feedbackFaceOkay,
          feedbackFaceTerrible, feedbackFooter, feedbackLabelBad, feedbackLabelGood,
          feedbackLabelGreat, feedbackLabelOkay, feedbackLabelTerrible, feedbackPrompt,
          feedbackRatingRow, feedbackScroll, feedbackSupportText, good, great, main, okay, one,
          terrible, toolbar);
    }
    // Only a break reaches here, leaving id at the first missing view; getResourceName turns it
    // into a package:type/entry name, so a missing terrible row gives a message ending in
    // id/terrible.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown rather than returning a partial binding, so callers can rely on every field being
    // set.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
