/*
 * Holds typed references to the eight child views of the activities_view layout, plus its
 * LinearLayout root, so callers reach them as fields instead of repeating lookups. Both inflate
 * overloads build the hierarchy from R.layout.activities_view and pass the root to bind. bind is
 * the only place that finds each child by ID and constructs an instance. Once bind returns, every
 * field is non-null; a missing child, or a root that is not a LinearLayout, makes bind throw
 * instead.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * View binding for the activities_view layout.
 */
public final class ActivitiesViewBinding {
  /**
   * The view passed to bind, kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView money;

  @NonNull
  public final TextView moneyStatus;

  @NonNull
  public final TextView paymentStatus;

  @NonNull
  public final TextView time;

  @NonNull
  public final ConstraintLayout transactionCard;

  @NonNull
  public final ImageView transactionIcon;

  @NonNull
  public final FrameLayout transactionIconBackground;

  /**
   * Only bind calls this, after checking each argument, which is how the NonNull annotations on
   * the public fields are kept.
   */
  private ActivitiesViewBinding(@NonNull LinearLayout rootView, @NonNull TextView date,
      @NonNull TextView money, @NonNull TextView moneyStatus,
      @NonNull TextView paymentStatus, @NonNull TextView time,
      @NonNull ConstraintLayout transactionCard, @NonNull ImageView transactionIcon,
      @NonNull FrameLayout transactionIconBackground) {
    this.rootView = rootView;
    this.date = date;
    this.money = money;
    this.moneyStatus = moneyStatus;
    this.paymentStatus = paymentStatus;
    this.time = time;
    this.transactionCard = transactionCard;
    this.transactionIcon = transactionIcon;
    this.transactionIconBackground = transactionIconBackground;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitiesViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes from the XML are not turned into layout
    // parameters and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitiesViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // parameters here and the explicit addView below does the attaching; if attachToParent is
    // true, parent must be non-null or addView is called on null.
    View root = inflater.inflate(R.layout.activities_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitiesViewBinding bind(@NonNull View rootView) {
    // Each lookup reuses id, so when a check fails id still holds the ID that was not found, and
    // the nested ifs skip every later lookup; for example, if date is found but money is not,
    // control falls through with id equal to R.id.money.
    int id = R.id.date;
    TextView dateText = ChildViewLookup.findView(id, rootView);
    if (dateText != null) {
      id = R.id.money;
      TextView moneyText = ChildViewLookup.findView(id, rootView);
      if (moneyText != null) {
        id = R.id.money_status;
        TextView moneyStatusText = ChildViewLookup.findView(id, rootView);
        if (moneyStatusText != null) {
          id = R.id.payment_status;
          TextView paymentStatusText = ChildViewLookup.findView(id, rootView);
          if (paymentStatusText != null) {
            id = R.id.time;
            TextView timeText = ChildViewLookup.findView(id, rootView);
            if (timeText != null) {
              id = R.id.transaction_card;
              ConstraintLayout transactionCard = ChildViewLookup.findView(id, rootView);
              if (transactionCard != null) {
                id = R.id.transaction_icon;
                ImageView transactionIcon = ChildViewLookup.findView(id, rootView);
                if (transactionIcon != null) {
                  id = R.id.transaction_icon_background;
                  FrameLayout transactionIconBg = ChildViewLookup.findView(id, rootView);
                  if (transactionIconBg != null) {
                    // The root is cast rather than looked up, so binding a view that is not a
                    // LinearLayout throws ClassCastException instead of the missing-view error.
                    return new ActivitiesViewBinding((LinearLayout) rootView, dateText, moneyText,
                        moneyStatusText, paymentStatusText, timeText, transactionCard,
                        transactionIcon, transactionIconBg);
                  }
                }
              }
            }
          }
        }
      }
    }
    // getResourceName turns the failing ID into its full resource name, of the form
    // package:id/money for the example above, so the exception names the missing view rather than
    // a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
