/*
 * Ties the agent_item layout to typed, final view references, one per child id, with a
 * LinearLayout as root. inflate inflates the layout and hands its root to bind; bind looks up nine
 * child ids in order and either returns a populated instance or throws an exception naming the
 * first id that found no view. Unlike the withdrawal binding, no public field holds the root
 * itself; it is reached only through getRoot.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

/**
 * Holds references only; the text views start with whatever the layout defines until a caller sets
 * them.
 */
public final class AgentItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView agent15days;

  @NonNull
  public final TextView agent30days;

  @NonNull
  public final TextView agent7days;

  /**
   * The only field that is not a TextView, typed as the CircleImageView library class, so the
   * layout must declare that exact class or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final CircleImageView agentGirlImage;

  @NonNull
  public final TextView agentgirlid;

  @NonNull
  public final TextView agentgirlname;

  @NonNull
  public final TextView agenttoday;

  @NonNull
  public final TextView agenttotal;

  @NonNull
  public final TextView agentyesterday;

  /**
   * Private; bind is the only caller and passes nothing null.
   */
  private AgentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView agent15days,
      @NonNull TextView agent30days, @NonNull TextView agent7days,
      @NonNull CircleImageView agentGirlImage, @NonNull TextView agentgirlid,
      @NonNull TextView agentgirlname, @NonNull TextView agenttoday, @NonNull TextView agenttotal,
      @NonNull TextView agentyesterday) {
    this.rootView = rootView;
    this.agent15days = agent15days;
    this.agent30days = agent30days;
    this.agent7days = agent7days;
    this.agentGirlImage = agentGirlImage;
    this.agentgirlid = agentgirlid;
    this.agentgirlname = agentgirlname;
    this.agenttoday = agenttoday;
    this.agenttotal = agenttotal;
    this.agentyesterday = agentyesterday;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AgentItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent for layout params and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AgentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout's own root rather than parent;
    // attaching happens below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.agent_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first null lookup in the written order ends the search, so only that id is reported even
   * if later views are missing too. The root must be a LinearLayout or the cast at construction
   * throws ClassCastException.
   */
  @NonNull
  public static AgentItemBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.agent15days;
      TextView agent15days = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agent15days == null) {
        break missingId;
      }

      id = R.id.agent30days;
      TextView agent30days = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agent30days == null) {
        break missingId;
      }

      id = R.id.agent7days;
      TextView agent7days = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agent7days == null) {
        break missingId;
      }

      id = R.id.agent_girl_image;
      CircleImageView agentGirlImage = (CircleImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (agentGirlImage == null) {
        break missingId;
      }

      id = R.id.agentgirlid;
      TextView agentgirlid = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agentgirlid == null) {
        break missingId;
      }

      id = R.id.agentgirlname;
      TextView agentgirlname = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agentgirlname == null) {
        break missingId;
      }

      id = R.id.agenttoday;
      TextView agenttoday = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agenttoday == null) {
        break missingId;
      }

      id = R.id.agenttotal;
      TextView agenttotal = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agenttotal == null) {
        break missingId;
      }

      id = R.id.agentyesterday;
      TextView agentyesterday = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (agentyesterday == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null views.
      return new AgentItemBinding((LinearLayout) rootView, agent15days, agent30days, agent7days,
          agentGirlImage, agentgirlid, agentgirlname, agenttoday, agenttotal, agentyesterday);
    }
    // Converts the id still held from the failed lookup into its resource name, for example one
    // ending in id/agenttotal if that view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
