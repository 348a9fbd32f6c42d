/*
 * Gives typed access to the activity_acceptance layout through eleven public view fields, one of
 * which, main, is the ConstraintLayout root itself; the sender image is a CircleImageView from the
 * de.hdodenhof library. Both inflate overloads end in bind, which resolves the ten child IDs one
 * after another. bind then passes those results, plus the root cast as main, to the private
 * constructor. The first child that cannot be found stops the chain and is named in a
 * NullPointerException, so a returned binding never holds null fields.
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

/**
 * View binding for the activity_acceptance layout.
 */
public final class ActivityAcceptanceBinding {
  /**
   * Holds the same object as main, since bind passes the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton acceptanceAcceptbutton;

  @NonNull
  public final TextView acceptanceFromText;

  @NonNull
  public final TextView acceptanceGiftcost;

  @NonNull
  public final TextView acceptanceGiftname;

  @NonNull
  public final NestedScrollView acceptanceScroll;

  @NonNull
  public final CircleImageView acceptanceSenderimage;

  @NonNull
  public final TextView acceptanceSendername;

  @NonNull
  public final ImageView acceptedgift;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBaracceptance;

  @NonNull
  public final Toolbar toolbaracceptance;

  /**
   * Private so that bind is the only path to an instance, and bind calls it only once all ten
   * lookups have succeeded.
   */
  private ActivityAcceptanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton acceptanceAcceptbutton, @NonNull TextView acceptanceFromText,
      @NonNull TextView acceptanceGiftcost, @NonNull TextView acceptanceGiftname,
      @NonNull NestedScrollView acceptanceScroll,
      @NonNull CircleImageView acceptanceSenderimage,
      @NonNull TextView acceptanceSendername, @NonNull ImageView acceptedgift,
      @NonNull ConstraintLayout main, @NonNull ProgressBar progressBaracceptance,
      @NonNull Toolbar toolbaracceptance) {
    this.rootView = rootView;
    this.acceptanceAcceptbutton = acceptanceAcceptbutton;
    this.acceptanceFromText = acceptanceFromText;
    this.acceptanceGiftcost = acceptanceGiftcost;
    this.acceptanceGiftname = acceptanceGiftname;
    this.acceptanceScroll = acceptanceScroll;
    this.acceptanceSenderimage = acceptanceSenderimage;
    this.acceptanceSendername = acceptanceSendername;
    this.acceptedgift = acceptedgift;
    this.main = main;
    this.progressBaracceptance = progressBaracceptance;
    this.toolbaracceptance = toolbaracceptance;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAcceptanceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes from the XML are not turned into layout
    // parameters, and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAcceptanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout parameters suited to
    // that parent without adding the view; addView then attaches it, and that call needs parent to
    // be non-null.
    View root = inflater.inflate(R.layout.activity_acceptance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAcceptanceBinding bind(@NonNull View rootView) {
    // Lookups run in the order the fields are declared; each success leads into the next, and each
    // failure leaves id on the ID that just failed.
    int id = R.id.acceptance_acceptbutton;
    AppCompatButton acceptanceAcceptbutton = ChildViewLookup.findView(id, rootView);
    if (acceptanceAcceptbutton != null) {
      id = R.id.acceptance_from_text;
      TextView acceptanceFromText = ChildViewLookup.findView(id, rootView);
      if (acceptanceFromText != null) {
        id = R.id.acceptance_giftcost;
        TextView acceptanceGiftcost = ChildViewLookup.findView(id, rootView);
        if (acceptanceGiftcost != null) {
          id = R.id.acceptance_giftname;
          TextView acceptanceGiftname = ChildViewLookup.findView(id, rootView);
          if (acceptanceGiftname != null) {
            id = R.id.acceptance_scroll;
            NestedScrollView acceptanceScroll = ChildViewLookup.findView(id, rootView);
            if (acceptanceScroll != null) {
              id = R.id.acceptance_senderimage;
              CircleImageView acceptanceSenderimage = ChildViewLookup.findView(id, rootView);
              if (acceptanceSenderimage != null) {
                id = R.id.acceptance_sendername;
                TextView acceptanceSendername = ChildViewLookup.findView(id, rootView);
                if (acceptanceSendername != null) {
                  id = R.id.acceptedgift;
                  ImageView acceptedgift = ChildViewLookup.findView(id, rootView);
                  if (acceptedgift != null) {
                    // main is the root itself, cast rather than found, and sits in the chain just
                    // before the progress bar; a root that is not a ConstraintLayout throws
                    // ClassCastException here.
                    ConstraintLayout main = (ConstraintLayout) rootView;
                    id = R.id.progressBaracceptance;
                    ProgressBar progressBaracceptance = ChildViewLookup.findView(id, rootView);
                    if (progressBaracceptance != null) {
                      id = R.id.toolbaracceptance;
                      Toolbar toolbaracceptance = ChildViewLookup.findView(id, rootView);
                      if (toolbaracceptance != null) {
                        // The root is cast a second time for the private rootView field, so
                        // rootView and main end up the same object.
                        return new ActivityAcceptanceBinding((ConstraintLayout) rootView,
                            acceptanceAcceptbutton, acceptanceFromText, acceptanceGiftcost,
                            acceptanceGiftname, acceptanceScroll, acceptanceSenderimage,
                            acceptanceSendername, acceptedgift, main, progressBaracceptance,
                            toolbaracceptance);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Example: if acceptedgift is missing, the earlier seven lookups succeed and id is
    // R.id.acceptedgift, so the exception message is the fixed prefix followed by that ID's full
    // resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
