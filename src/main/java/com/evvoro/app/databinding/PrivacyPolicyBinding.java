/*
 * Binds a privacy policy view: two buttons, an inner LinearLayout and four text views become typed
 * fields. bind walks the seven child ids in a fixed order, stops at the first one not found and
 * reports it by resource name. The inflate overloads inflate the view and hand the root to bind,
 * so each path ends in the same checks.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class PrivacyPolicyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button disagreebtn;

  /**
   * A nested container found by id under the root, separate from rootView.
   */
  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final TextView privacypolicytv;

  @NonNull
  public final Button splashnext;

  @NonNull
  public final TextView termsofservicetv;

  @NonNull
  public final TextView textviewtos;

  @NonNull
  public final TextView welcometext;

  /**
   * Parameter order matches the field order and the argument order in bind. A change to one must
   * be made in the others too, because several arguments share a type and would swap silently.
   */
  private PrivacyPolicyBinding(@NonNull LinearLayout rootView, @NonNull Button disagreebtn,
      @NonNull LinearLayout linearLayout3, @NonNull TextView privacypolicytv,
      @NonNull Button splashnext, @NonNull TextView termsofservicetv,
      @NonNull TextView textviewtos, @NonNull TextView welcometext) {
    this.rootView = rootView;
    this.disagreebtn = disagreebtn;
    this.linearLayout3 = linearLayout3;
    this.privacypolicytv = privacypolicytv;
    this.splashnext = splashnext;
    this.termsofservicetv = termsofservicetv;
    this.textviewtos = textviewtos;
    this.welcometext = welcometext;
  }

  @NonNull
  public LinearLayout getRootLayout() {
    return rootView;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PrivacyPolicyBinding bind(@NonNull View rootView) {
    // id holds the first required view that turns out to be missing.
    int id;
    // Seven lookups run in declared order. A view missing only welcometext passes the first six,
    // breaks on the last and reports welcometext.
    missingId: {
      id = R.id.disagreebtn;
      Button disagreebtn = (Button) ChildViewLookup.findChildViewById(id, rootView);
      if (disagreebtn == null) {
        break missingId;
      }

      id = R.id.linearLayout3;
      // The found view is cast to LinearLayout, so an id reused on another view type fails with
      // ClassCastException before the null check.
      LinearLayout linearLayout3 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.privacypolicytv;
      TextView privacypolicytv = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (privacypolicytv == null) {
        break missingId;
      }

      id = R.id.splashnext;
      Button splashnext = (Button) ChildViewLookup.findChildViewById(id, rootView);
      if (splashnext == null) {
        break missingId;
      }

      id = R.id.termsofservicetv;
      TextView termsofservicetv = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (termsofservicetv == null) {
        break missingId;
      }

      id = R.id.textviewtos;
      TextView textviewtos = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (textviewtos == null) {
        break missingId;
      }

      id = R.id.welcometext;
      TextView welcometext = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (welcometext == null) {
        break missingId;
      }

      return new PrivacyPolicyBinding((LinearLayout) rootView, disagreebtn, linearLayout3,
          privacypolicytv, splashnext, termsofservicetv, textviewtos, welcometext);
    }
    // Reached only through a break, so id is always one of the seven ids assigned inside the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the returned view as the screen root rather
    // than the parent.
    View root = inflater.inflate(R.layout.privacy_policy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
