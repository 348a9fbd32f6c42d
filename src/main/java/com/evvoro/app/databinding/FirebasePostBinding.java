/*
 * Keeps typed references to the views of the firebase_post layout, whose root is a LinearLayout.
 * Both inflate overloads create the layout and pass its root to bind, which looks up each required
 * child by id and builds the holder; bind can also be given a view inflated elsewhere. If any
 * required child is missing, bind throws instead of returning, so no field of a returned holder is
 * null.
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
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class FirebasePostBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateMsg;

  @NonNull
  public final LinearLayout karmaChatBubble;

  /**
   * Not found by id: bind stores the root view here, so mainLayout and getRoot() return the same
   * object.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView textView12fire;

  @NonNull
  public final ImageView tick;

  @NonNull
  public final LinearLayout tickLnt;

  @NonNull
  public final TextView time;

  /**
   * Three of the arguments are TextViews, so a swapped argument in the call from bind would
   * compile yet bind the wrong views.
   */
  private FirebasePostBinding(@NonNull LinearLayout rootView, @NonNull TextView dateMsg,
      @NonNull LinearLayout karmaChatBubble, @NonNull LinearLayout mainLayout,
      @NonNull TextView textView12fire, @NonNull ImageView tick, @NonNull LinearLayout tickLnt,
      @NonNull TextView time) {
    this.rootView = rootView;
    this.dateMsg = dateMsg;
    this.karmaChatBubble = karmaChatBubble;
    this.mainLayout = mainLayout;
    this.textView12fire = textView12fire;
    this.tick = tick;
    this.tickLnt = tickLnt;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FirebasePostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirebasePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can derive layout parameters for the root;
    // attaching happens just below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.firebase_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirebasePostBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; a break leaves the block with id still set to the view that
    // came back null.
    int id;
    missingId: {
      id = R.id.date_msg;
      TextView dateMsg = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (dateMsg == null) {
        break missingId;
      }

      id = R.id.karma_chat_bubble;
      LinearLayout karmaChatBubble = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
      if (karmaChatBubble == null) {
        break missingId;
      }

      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.textView12fire;
      TextView textView12fire = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (textView12fire == null) {
        break missingId;
      }

      id = R.id.tick;
      ImageView tick = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (tick == null) {
        break missingId;
      }

      id = R.id.tick_lnt;
      LinearLayout tickLnt = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
      if (tickLnt == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (time == null) {
        break missingId;
      }

      return new FirebasePostBinding((LinearLayout) rootView, dateMsg, karmaChatBubble, mainLayout,
          textView12fire, tick, tickLnt, time);
    }
    // Example: if date_msg is found but karma_chat_bubble is not, the message names
    // karma_chat_bubble and the later lookups are skipped.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
