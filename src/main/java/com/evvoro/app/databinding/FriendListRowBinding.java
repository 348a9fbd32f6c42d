/*
 * Keeps typed references to the views of the friend_list_row layout, whose root is a LinearLayout.
 * The inflate overloads create the layout and delegate to bind, which finds six children by id in
 * a fixed order, casts each to its declared type and passes them to the private constructor. A
 * missing child ends bind with a NullPointerException naming its resource, so a returned holder
 * has every field set.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class FriendListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton calliv;

  @NonNull
  public final TextView fnametv;

  @NonNull
  public final CircleImageView fpiccv;

  @NonNull
  public final TextView friendStatus;

  @NonNull
  public final LinearLayout llfav;

  @NonNull
  public final AppCompatImageButton unfriendbutton;

  private FriendListRowBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageButton calliv,
      @NonNull TextView fnametv, @NonNull CircleImageView fpiccv, @NonNull TextView friendStatus,
      @NonNull LinearLayout llfav, @NonNull AppCompatImageButton unfriendbutton) {
    this.rootView = rootView;
    this.calliv = calliv;
    this.fnametv = fnametv;
    this.fpiccv = fpiccv;
    this.friendStatus = friendStatus;
    this.llfav = llfav;
    this.unfriendbutton = unfriendbutton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendListRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is supplied, so the root is inflated without container layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FriendListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps the returned root equal to
    // the layout root in both cases; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.friend_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendListRowBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, after a break, it names the first required child that
    // was not found; with calliv present and fnametv absent, the message reports fnametv.
    int id;
    missingId: {
      id = R.id.calliv;
      // The cast throws ClassCastException if the view under this id is some other class, which is
      // distinct from the missing-view error below.
      AppCompatImageButton calliv = (AppCompatImageButton) ChildViewLookup.findChildView(id, rootView);
      if (calliv == null) {
        break missingId;
      }

      id = R.id.fnametv;
      TextView fnametv = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (fnametv == null) {
        break missingId;
      }

      id = R.id.fpiccv;
      CircleImageView fpiccv = (CircleImageView) ChildViewLookup.findChildView(id, rootView);
      if (fpiccv == null) {
        break missingId;
      }

      id = R.id.friend_status;
      TextView friendStatus = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (friendStatus == null) {
        break missingId;
      }

      id = R.id.llfav;
      LinearLayout llfav = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
      if (llfav == null) {
        break missingId;
      }

      id = R.id.unfriendbutton;
      AppCompatImageButton unfriendbutton = (AppCompatImageButton) ChildViewLookup.findChildView(id, rootView);
      if (unfriendbutton == null) {
        break missingId;
      }

      // The root cast needs the view given to bind to be a LinearLayout.
      return new FriendListRowBinding((LinearLayout) rootView, calliv, fnametv, fpiccv,
          friendStatus, llfav, unfriendbutton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
