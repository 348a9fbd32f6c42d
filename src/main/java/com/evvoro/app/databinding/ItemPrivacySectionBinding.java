/*
 * Keeps typed references to a title and a body TextView of the item_privacy_section layout under a
 * LinearLayout root. The inflate overloads create the layout and call bind, which looks up both
 * children and throws with the missing one's resource name instead of returning a partial holder.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ItemPrivacySectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView privacySectionBody;

  @NonNull
  public final TextView privacySectionTitle;

  /**
   * Both text arguments are TextViews, so swapping them in the call from bind would compile but
   * put the title in the body field.
   */
  private ItemPrivacySectionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView privacySectionBody, @NonNull TextView privacySectionTitle) {
    this.rootView = rootView;
    this.privacySectionBody = privacySectionBody;
    this.privacySectionTitle = privacySectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPrivacySectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPrivacySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_privacy_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPrivacySectionBinding bind(@NonNull View rootView) {
    int id;
    // The body is looked up before the title, so if both are missing the message names
    // privacy_section_body.
    missingId: {
      id = R.id.privacy_section_body;
      TextView privacySectionBody = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (privacySectionBody == null) {
        break missingId;
      }

      id = R.id.privacy_section_title;
      TextView privacySectionTitle = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (privacySectionTitle == null) {
        break missingId;
      }

      return new ItemPrivacySectionBinding((LinearLayout) rootView, privacySectionBody,
          privacySectionTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
