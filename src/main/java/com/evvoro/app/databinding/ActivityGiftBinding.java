/*
 * Holds typed references to the gift layout's views, rooted at a ConstraintLayout: a Toolbar, a
 * ProgressBar, a RecyclerView, an AppCompatButton, TextViews and several container layouts.
 * inflate builds the tree from R.layout.activity_gift and passes it to bind. bind looks up nine
 * children by id in a fixed order and throws on the first one it cannot find. The fields are final
 * and set once in the private constructor, so instances come only from inflate or bind.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityGiftBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout giftCatalogue;

  @NonNull
  public final ConstraintLayout giftContent;

  @NonNull
  public final TextView giftRecipientContext;

  @NonNull
  public final AppCompatButton giftRetry;

  @NonNull
  public final LinearLayout giftState;

  @NonNull
  public final TextView giftStateMessage;

  /**
   * main and the private rootView are the same object, the root cast to ConstraintLayout, so
   * either reaches the whole screen.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBarGift;

  @NonNull
  public final RecyclerView recyclerGift;

  @NonNull
  public final Toolbar toolbargifts;

  private ActivityGiftBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout giftCatalogue, @NonNull ConstraintLayout giftContent,
      @NonNull TextView giftRecipientContext, @NonNull AppCompatButton giftRetry,
      @NonNull LinearLayout giftState, @NonNull TextView giftStateMessage,
      @NonNull ConstraintLayout main, @NonNull ProgressBar progressBarGift,
      @NonNull RecyclerView recyclerGift, @NonNull Toolbar toolbargifts) {
    this.rootView = rootView;
    this.giftCatalogue = giftCatalogue;
    this.giftContent = giftContent;
    this.giftRecipientContext = giftRecipientContext;
    this.giftRetry = giftRetry;
    this.giftState = giftState;
    this.giftStateMessage = giftStateMessage;
    this.main = main;
    this.progressBarGift = progressBarGift;
    this.recyclerGift = recyclerGift;
    this.toolbargifts = toolbargifts;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGiftBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, so parent only supplies layout params for the root; the
    // root is added by hand afterwards, which means attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_gift, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGiftBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id.
    int id;
    // A lookup that returns null leaves id at that view's id and breaks out of this block, so the
    // code below reports only the first missing view in the order listed here.
    missingId: {
      id = R.id.gift_catalogue;
      FrameLayout giftCatalogue = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (giftCatalogue == null) {
        break missingId;
      }

      id = R.id.gift_content;
      ConstraintLayout giftContent = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (giftContent == null) {
        break missingId;
      }

      id = R.id.gift_recipient_context;
      TextView giftRecipientContext = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftRecipientContext == null) {
        break missingId;
      }

      id = R.id.gift_retry;
      AppCompatButton giftRetry = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (giftRetry == null) {
        break missingId;
      }

      id = R.id.gift_state;
      LinearLayout giftState = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (giftState == null) {
        break missingId;
      }

      id = R.id.gift_state_message;
      TextView giftStateMessage = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (giftStateMessage == null) {
        break missingId;
      }

      // Unlike the lookups, main cannot be missing: it is the root cast, which throws
      // ClassCastException instead if the root is not a ConstraintLayout, after the six lookups
      // above have run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBarGift;
      ProgressBar progressBarGift = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBarGift == null) {
        break missingId;
      }

      id = R.id.recycler_gift;
      RecyclerView recyclerGift = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (recyclerGift == null) {
        break missingId;
      }

      id = R.id.toolbargifts;
      Toolbar toolbargifts = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbargifts == null) {
        break missingId;
      }

      return new ActivityGiftBinding((ConstraintLayout) rootView, giftCatalogue, giftContent,
          giftRecipientContext, giftRetry, giftState, giftStateMessage, main, progressBarGift,
          recyclerGift, toolbargifts);
    }
    // getResourceName turns the int id into a readable name; for example, a layout without
    // gift_retry ends here with id equal to R.id.gift_retry and the message "Missing required view
    // with ID: " followed by a name of the form package:id/gift_retry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
