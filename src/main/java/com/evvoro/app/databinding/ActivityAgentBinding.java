/*
 * Binds the activity_agent layout beside its ConstraintLayout root. It exposes a nested
 * ConstraintLayout, three LinearLayouts, two TextViews, a RecyclerView, a ProgressBar and a
 * Toolbar as typed fields. inflate builds the hierarchy, and bind checks each of the nine child
 * IDs in turn, returning an instance only when all nine resolve. Every one of these views is
 * required, so a layout lacking any of them cannot be bound.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * View binding for the activity_agent layout.
 */
public final class ActivityAgentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout distinct from the root: bind finds it by R.id.agent_content, while main is
   * the root itself.
   */
  @NonNull
  public final ConstraintLayout agentContent;

  @NonNull
  public final LinearLayout agentEmptyState;

  @NonNull
  public final TextView agentListHeading;

  @NonNull
  public final LinearLayout agentLoadingState;

  @NonNull
  public final LinearLayout agentOverviewCard;

  @NonNull
  public final TextView agentProfileCount;

  @NonNull
  public final RecyclerView agentrecycler;

  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBaragent;

  @NonNull
  public final Toolbar toolbaragent;

  /**
   * Called only from bind with views already null-checked, so no check is repeated here.
   */
  private ActivityAgentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout agentContent, @NonNull LinearLayout agentEmptyState,
      @NonNull TextView agentListHeading, @NonNull LinearLayout agentLoadingState,
      @NonNull LinearLayout agentOverviewCard, @NonNull TextView agentProfileCount,
      @NonNull RecyclerView agentrecycler, @NonNull ConstraintLayout main,
      @NonNull ProgressBar progressBaragent, @NonNull Toolbar toolbaragent) {
    this.rootView = rootView;
    this.agentContent = agentContent;
    this.agentEmptyState = agentEmptyState;
    this.agentListHeading = agentListHeading;
    this.agentLoadingState = agentLoadingState;
    this.agentOverviewCard = agentOverviewCard;
    this.agentProfileCount = agentProfileCount;
    this.agentrecycler = agentrecycler;
    this.main = main;
    this.progressBaragent = progressBaragent;
    this.toolbaragent = toolbaragent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAgentBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for an unattached binding with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAgentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater only takes layout parameters from the parent; when
    // attachToParent is true, addView does the attaching, and parent must not be null.
    View root = inflater.inflate(R.layout.activity_agent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAgentBinding bind(@NonNull View rootView) {
    // A chain of nine lookups, each gated on the one before; the shared id variable records how
    // far the chain reached, so the error can name the first gap.
    int id = R.id.agent_content;
    ConstraintLayout agentContent = ChildViewLookup.findView(id, rootView);
    if (agentContent != null) {
      id = R.id.agent_empty_state;
      LinearLayout agentEmptyState = ChildViewLookup.findView(id, rootView);
      if (agentEmptyState != null) {
        id = R.id.agent_list_heading;
        TextView agentListHeading = ChildViewLookup.findView(id, rootView);
        if (agentListHeading != null) {
          id = R.id.agent_loading_state;
          LinearLayout agentLoadingState = ChildViewLookup.findView(id, rootView);
          if (agentLoadingState != null) {
            id = R.id.agent_overview_card;
            LinearLayout agentOverviewCard = ChildViewLookup.findView(id, rootView);
            if (agentOverviewCard != null) {
              id = R.id.agent_profile_count;
              TextView agentProfileCount = ChildViewLookup.findView(id, rootView);
              if (agentProfileCount != null) {
                id = R.id.agentrecycler;
                RecyclerView agentrecycler = ChildViewLookup.findView(id, rootView);
                if (agentrecycler != null) {
                  // main comes from casting the root, so it is never null and needs no check, but
                  // a root that is not a ConstraintLayout throws ClassCastException here.
                  ConstraintLayout main = (ConstraintLayout) rootView;
                  id = R.id.progressBaragent;
                  ProgressBar progressBaragent = ChildViewLookup.findView(id, rootView);
                  if (progressBaragent != null) {
                    id = R.id.toolbaragent;
                    Toolbar toolbaragent = ChildViewLookup.findView(id, rootView);
                    if (toolbaragent != null) {
                      return new ActivityAgentBinding((ConstraintLayout) rootView, agentContent,
                          agentEmptyState, agentListHeading, agentLoadingState, agentOverviewCard,
                          agentProfileCount, agentrecycler, main, progressBaragent, toolbaragent);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Example: if the RecyclerView is missing, id is R.id.agentrecycler when control arrives here,
    // and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
