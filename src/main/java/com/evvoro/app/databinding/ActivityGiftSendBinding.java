/*
 * Holds typed references to the views of the gift-sending layout, rooted at a ConstraintLayout.
 * These include a CircleImageView, AppCompat text, image and button views, two Guidelines, a
 * NestedScrollView, a ProgressBar and a Toolbar. inflate builds the tree from
 * R.layout.activity_gift_send and hands it to bind, which looks up thirteen children by id in a
 * fixed order and throws NullPointerException naming the first one it cannot find. Instances come
 * only from inflate or bind, since the constructor is private and every field is final.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class ActivityGiftSendBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView giftReceiverImg;

  @NonNull
  public final ConstraintLayout giftSendActionArea;

  /**
   * Guideline is a ConstraintLayout helper that takes part in layout but is not drawn; keeping
   * typed references to it and to giftSendButtonStart lets callers read or change their layout
   * params at run time.
   */
  @NonNull
  public final Guideline giftSendButtonEnd;

  @NonNull
  public final Guideline giftSendButtonStart;

  @NonNull
  public final TextView giftSendError;

  @NonNull
  public final NestedScrollView giftSendScroll;

  @NonNull
  public final AppCompatTextView giftcost;

  @NonNull
  public final AppCompatImageView giftimage;

  @NonNull
  public final AppCompatTextView giftreceivername;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBargiftsend;

  @NonNull
  public final AppCompatButton sendgiftbutton;

  @NonNull
  public final AppCompatTextView sendthisgiftto;

  @NonNull
  public final Toolbar toolbargiftsend;

  /**
   * Parameter order must match the call in bind exactly: several parameters share a type (two
   * ConstraintLayouts, two Guidelines, three AppCompatTextViews), so swapping two of them would
   * still compile but put the wrong views in the fields.
   */
  private ActivityGiftSendBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView giftReceiverImg, @NonNull ConstraintLayout giftSendActionArea,
      @NonNull Guideline giftSendButtonEnd, @NonNull Guideline giftSendButtonStart,
      @NonNull TextView giftSendError, @NonNull NestedScrollView giftSendScroll,
      @NonNull AppCompatTextView giftcost, @NonNull AppCompatImageView giftimage,
      @NonNull AppCompatTextView giftreceivername, @NonNull ConstraintLayout main,
      @NonNull ProgressBar progressBargiftsend, @NonNull AppCompatButton sendgiftbutton,
      @NonNull AppCompatTextView sendthisgiftto, @NonNull Toolbar toolbargiftsend) {
    this.rootView = rootView;
    this.giftReceiverImg = giftReceiverImg;
    this.giftSendActionArea = giftSendActionArea;
    this.giftSendButtonEnd = giftSendButtonEnd;
    this.giftSendButtonStart = giftSendButtonStart;
    this.giftSendError = giftSendError;
    this.giftSendScroll = giftSendScroll;
    this.giftcost = giftcost;
    this.giftimage = giftimage;
    this.giftreceivername = giftreceivername;
    this.main = main;
    this.progressBargiftsend = progressBargiftsend;
    this.sendgiftbutton = sendgiftbutton;
    this.sendthisgiftto = sendthisgiftto;
    this.toolbargiftsend = toolbargiftsend;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGiftSendBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGiftSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only uses parent for the root's layout params; the
    // root is added by hand below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_gift_send, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGiftSendBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id.
    int id;
    // Every lookup writes its id into id before searching; on a null result the break skips the
    // constructor and lands on the throw below with id still naming that view, so at most one
    // missing view is reported per call.
    missingId: {
      id = R.id.gift_receiver_img;
      // Casting null succeeds in Java, so a missing view reaches the null check; a view found
      // under this id but of another class fails here with ClassCastException instead.
      CircleImageView giftReceiverImg = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftReceiverImg == null) {
        break missingId;
      }

      id = R.id.gift_send_action_area;
      ConstraintLayout giftSendActionArea = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (giftSendActionArea == null) {
        break missingId;
      }

      id = R.id.gift_send_button_end;
      Guideline giftSendButtonEnd = (Guideline) ChildViewLookup.findChildViewById(id, rootView);
      if (giftSendButtonEnd == null) {
        break missingId;
      }

      id = R.id.gift_send_button_start;
      Guideline giftSendButtonStart = (Guideline) ChildViewLookup.findChildViewById(id, rootView);
      if (giftSendButtonStart == null) {
        break missingId;
      }

      id = R.id.gift_send_error;
      TextView giftSendError = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftSendError == null) {
        break missingId;
      }

      id = R.id.gift_send_scroll;
      NestedScrollView giftSendScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftSendScroll == null) {
        break missingId;
      }

      id = R.id.giftcost;
      AppCompatTextView giftcost = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftcost == null) {
        break missingId;
      }

      id = R.id.giftimage;
      AppCompatImageView giftimage = (AppCompatImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftimage == null) {
        break missingId;
      }

      id = R.id.giftreceivername;
      AppCompatTextView giftreceivername = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftreceivername == null) {
        break missingId;
      }

      // main is the root itself cast to ConstraintLayout, so it never fails a null check and is
      // the same object getRoot returns.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBargiftsend;
      ProgressBar progressBargiftsend = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBargiftsend == null) {
        break missingId;
      }

      id = R.id.sendgiftbutton;
      AppCompatButton sendgiftbutton = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (sendgiftbutton == null) {
        break missingId;
      }

      id = R.id.sendthisgiftto;
      AppCompatTextView sendthisgiftto = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (sendthisgiftto == null) {
        break missingId;
      }

      id = R.id.toolbargiftsend;
      Toolbar toolbargiftsend = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbargiftsend == null) {
        break missingId;
      }

      return new ActivityGiftSendBinding((ConstraintLayout) rootView, giftReceiverImg,
          giftSendActionArea, giftSendButtonEnd, giftSendButtonStart, giftSendError, giftSendScroll,
          giftcost, giftimage, giftreceivername, main, progressBargiftsend, sendgiftbutton,
          sendthisgiftto, toolbargiftsend);
    }
    // Example: if the layout lacks sendgiftbutton, lookups one to ten succeed and the eleventh
    // returns null. id then equals R.id.sendgiftbutton, and the message reads "Missing required
    // view with ID: " plus its name in the form package:id/sendgiftbutton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
