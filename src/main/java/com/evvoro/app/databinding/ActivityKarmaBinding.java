/*
 * Gives typed access to a layout whose root is a ConstraintLayout and which holds a recycler list,
 * a progress bar, a retry button, a toolbar and a group of state views: a title, a body, a
 * divider, an icon container and a guideline. The inflate overloads create the view tree and pass
 * its root to bind. bind checks eleven ids in a fixed order and only then calls the private
 * constructor, so no field of a finished binding is null. The root appears twice, as main and as
 * the private rootView returned by getRoot.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityKarmaBinding {
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ConstraintLayout notransaction;

  @NonNull
  public final RecyclerView passbookRecyclerView;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FrameLayout transactionContent;

  @NonNull
  public final AppCompatButton transactionRetry;

  @NonNull
  public final Guideline transactionStateAnchor;

  @NonNull
  public final TextView transactionStateBody;

  /**
   * Typed as plain View, so bind stores the lookup result without a cast and accepts whatever view
   * class the layout uses for this id.
   */
  @NonNull
  public final View transactionStateDivider;

  @NonNull
  public final FrameLayout transactionStateIconContainer;

  @NonNull
  public final TextView transactionStateTitle;

  /**
   * Same object as main, since bind passes the cast root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Private so that instances come only from bind after every lookup has succeeded.
   */
  private ActivityKarmaBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout main,
      @NonNull ConstraintLayout notransaction, @NonNull RecyclerView passbookRecyclerView,
      @NonNull ProgressBar progressBar2, @NonNull Toolbar toolbar,
      @NonNull FrameLayout transactionContent, @NonNull AppCompatButton transactionRetry,
      @NonNull Guideline transactionStateAnchor, @NonNull TextView transactionStateBody,
      @NonNull View transactionStateDivider, @NonNull FrameLayout transactionStateIconContainer,
      @NonNull TextView transactionStateTitle) {
    this.rootView = rootView;
    this.main = main;
    this.notransaction = notransaction;
    this.passbookRecyclerView = passbookRecyclerView;
    this.progressBar2 = progressBar2;
    this.toolbar = toolbar;
    this.transactionContent = transactionContent;
    this.transactionRetry = transactionRetry;
    this.transactionStateAnchor = transactionStateAnchor;
    this.transactionStateBody = transactionStateBody;
    this.transactionStateDivider = transactionStateDivider;
    this.transactionStateIconContainer = transactionStateIconContainer;
    this.transactionStateTitle = transactionStateTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityKarmaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityKarmaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the returned view the layout root, while the parent, when given, still supplies
    // layout params. Attaching happens through the explicit addView.
    View root = inflater.inflate(R.layout.activity_karma, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityKarmaBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id always holds the id of the step being tried, so a break leaves it naming the first view
    // that was missing. Later ids are not checked once a break happens.
    missingId: {
      // The root cast comes before any lookup here. A root of another class therefore throws
      // ClassCastException before any id is searched.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.notransaction;
      ConstraintLayout notransaction = (ConstraintLayout) ChildViewLookup.find(id, rootView);
      if (notransaction == null) {
        break missingId;
      }

      id = R.id.passbookRecyclerView;
      RecyclerView passbookRecyclerView = (RecyclerView) ChildViewLookup.find(id, rootView);
      if (passbookRecyclerView == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = (ProgressBar) ChildViewLookup.find(id, rootView);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.find(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.transaction_content;
      FrameLayout transactionContent = (FrameLayout) ChildViewLookup.find(id, rootView);
      if (transactionContent == null) {
        break missingId;
      }

      id = R.id.transaction_retry;
      AppCompatButton transactionRetry = (AppCompatButton) ChildViewLookup.find(id, rootView);
      if (transactionRetry == null) {
        break missingId;
      }

      id = R.id.transaction_state_anchor;
      Guideline transactionStateAnchor = (Guideline) ChildViewLookup.find(id, rootView);
      if (transactionStateAnchor == null) {
        break missingId;
      }

      id = R.id.transaction_state_body;
      TextView transactionStateBody = (TextView) ChildViewLookup.find(id, rootView);
      if (transactionStateBody == null) {
        break missingId;
      }

      id = R.id.transaction_state_divider;
      // No cast is needed because the field is a plain View, so only the null check can stop this
      // step.
      View transactionStateDivider = ChildViewLookup.find(id, rootView);
      if (transactionStateDivider == null) {
        break missingId;
      }

      id = R.id.transaction_state_icon_container;
      FrameLayout transactionStateIconContainer = (FrameLayout) ChildViewLookup.find(id, rootView);
      if (transactionStateIconContainer == null) {
        break missingId;
      }

      id = R.id.transaction_state_title;
      TextView transactionStateTitle = (TextView) ChildViewLookup.find(id, rootView);
      if (transactionStateTitle == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeeded. The root is passed both as rootView and
      // as main.
      return new ActivityKarmaBinding((ConstraintLayout) rootView, main, notransaction,
          passbookRecyclerView, progressBar2, toolbar, transactionContent, transactionRetry,
          transactionStateAnchor, transactionStateBody, transactionStateDivider,
          transactionStateIconContainer, transactionStateTitle);
    }
    // Turns the failed id into its full resource name for the message. Resources.NotFoundException
    // is thrown instead if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
