/*
 * Gives typed access to the views of one row inflated from R.layout.blocked_list_row: a text, a
 * circular image and an image used for unblocking. Both inflate overloads build the tree and pass
 * it to bind. bind looks up each child by ID and either returns a holder of final references or
 * throws, naming the first absent view.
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

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class BlockedListRowBinding {
  /**
   * Private, so callers reach the top view only through getRoot; bind requires the root to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bnametv;

  @NonNull
  public final CircleImageView bpiccv;

  @NonNull
  public final ImageView unblockbutton;

  private BlockedListRowBinding(@NonNull LinearLayout rootView, @NonNull TextView bnametv,
      @NonNull CircleImageView bpiccv, @NonNull ImageView unblockbutton) {
    this.rootView = rootView;
    this.bnametv = bnametv;
    this.bpiccv = bpiccv;
    this.unblockbutton = unblockbutton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BlockedListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BlockedListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the parent only supplies layout params; the explicit addView
    // below does any attaching.
    View root = inflater.inflate(R.layout.blocked_list_row, parent, false);
    if (attachToParent) {
      // parent is nullable, but attachToParent true with a null parent throws NullPointerException
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlockedListRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.bnametv;
      TextView bnametv = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (bnametv == null) {
        break missingId;
      }

      id = R.id.bpiccv;
      CircleImageView bpiccv = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (bpiccv == null) {
        break missingId;
      }

      id = R.id.unblockbutton;
      ImageView unblockbutton = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (unblockbutton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, as do the casts
      // above if a child has another class.
      return new BlockedListRowBinding((LinearLayout) rootView, bnametv, bpiccv, unblockbutton);
    }
    // id still holds the lookup that failed, so the message reads like
    // "com.evvoro.app:id/bpiccv".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
