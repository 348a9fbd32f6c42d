/*
 * Ties the all_chat_new_adapter layout, rooted in a ConstraintLayout, to typed, final view
 * references. inflate creates the layout and passes its root to bind; bind looks up each child id
 * in a fixed order and returns a populated instance, or throws an exception naming the first id
 * that found no view. The root appears twice in the result: privately as rootView and publicly as
 * mainChatLayout.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

/**
 * Holds references only; no text, image or click handling is set up here.
 */
public final class AllChatNewAdapterBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView buddyImage;

  @NonNull
  public final TextView buddyMsg;

  @NonNull
  public final TextView buddyName;

  @NonNull
  public final LinearLayout chatOpen;

  @NonNull
  public final ImageButton delBtn;

  @NonNull
  public final LinearLayout delete;

  /**
   * Kept as a plain View, so bind does no cast for it and any view type under that id satisfies
   * the lookup.
   */
  @NonNull
  public final View karmaAllChatRowDivider;

  /**
   * Not found by id: bind stores the root itself here, so this field and getRoot() are the same
   * object.
   */
  @NonNull
  public final ConstraintLayout mainChatLayout;

  @NonNull
  public final TextView timeDate;

  @NonNull
  public final TextView unreadBadge;

  /**
   * Private; bind is the only caller, and it passes mainChatLayout and rootView as the same view.
   */
  private AllChatNewAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView buddyImage, @NonNull TextView buddyMsg, @NonNull TextView buddyName,
      @NonNull LinearLayout chatOpen, @NonNull ImageButton delBtn, @NonNull LinearLayout delete,
      @NonNull View karmaAllChatRowDivider, @NonNull ConstraintLayout mainChatLayout,
      @NonNull TextView timeDate, @NonNull TextView unreadBadge) {
    this.rootView = rootView;
    this.buddyImage = buddyImage;
    this.buddyMsg = buddyMsg;
    this.buddyName = buddyName;
    this.chatOpen = chatOpen;
    this.delBtn = delBtn;
    this.delete = delete;
    this.karmaAllChatRowDivider = karmaAllChatRowDivider;
    this.mainChatLayout = mainChatLayout;
    this.timeDate = timeDate;
    this.unreadBadge = unreadBadge;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllChatNewAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root carries no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllChatNewAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with attachToRoot false gives the root layout params for that parent while
    // keeping the returned view the layout root; attaching is done explicitly afterwards and then
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.all_chat_new_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first null in the written order, so only that id is reported. Each cast
   * throws ClassCastException on a type mismatch, and the root must be a ConstraintLayout.
   */
  @NonNull
  public static AllChatNewAdapterBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buddy_image;
      CircleImageView buddyImage = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (buddyImage == null) {
        break missingId;
      }

      id = R.id.buddy_msg;
      TextView buddyMsg = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (buddyMsg == null) {
        break missingId;
      }

      id = R.id.buddy_name;
      TextView buddyName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (buddyName == null) {
        break missingId;
      }

      id = R.id.chat_open;
      LinearLayout chatOpen = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (chatOpen == null) {
        break missingId;
      }

      id = R.id.del_btn;
      ImageButton delBtn = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (delBtn == null) {
        break missingId;
      }

      id = R.id.delete;
      LinearLayout delete = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (delete == null) {
        break missingId;
      }

      id = R.id.karma_all_chat_row_divider;
      View karmaAllChatRowDivider = ChildViewLookup.findChildViewById(id, rootView);
      if (karmaAllChatRowDivider == null) {
        break missingId;
      }

      // No lookup or null check here, so id keeps the value from the divider lookup; the root
      // itself can never be reported missing.
      ConstraintLayout mainChatLayout = (ConstraintLayout) rootView;

      id = R.id.time_date;
      TextView timeDate = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (timeDate == null) {
        break missingId;
      }

      id = R.id.unread_badge;
      TextView unreadBadge = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (unreadBadge == null) {
        break missingId;
      }

      // Reached only when all nine id lookups succeeded; the root goes in twice.
      return new AllChatNewAdapterBinding((ConstraintLayout) rootView, buddyImage, buddyMsg,
          buddyName, chatOpen, delBtn, delete, karmaAllChatRowDivider, mainChatLayout, timeDate,
          unreadBadge);
    }
    // Builds the message from the id of the lookup that failed, e.g. one ending in id/unread_badge
    // if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
