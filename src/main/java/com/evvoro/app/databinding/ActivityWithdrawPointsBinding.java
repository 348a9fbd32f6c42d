/*
 * Ties the withdrawal screen's layout to typed, final view references so callers reach each view
 * as a field rather than by repeated id lookups. A caller either calls inflate, which inflates
 * R.layout.activity_withdraw_points and passes the new root to bind, or calls bind directly on a
 * root inflated elsewhere. bind looks up each child id in a fixed order and either returns a fully
 * populated instance or throws an exception naming the first id for which no view came back. Once
 * built, an instance holds only these references, and getRoot returns the same ConstraintLayout
 * that bind received.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Only holds references: nothing here sets text, listeners or visibility, so any configuration of
 * these views is up to the caller after bind returns.
 */
public final class ActivityWithdrawPointsBinding {
  /**
   * The same object as main, kept private and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each TextInputEditText field here has a TextInputLayout counterpart with the Layout suffix;
   * the two are separate views found by separate ids, so text is read from one and errors or hints
   * would go on the other.
   */
  @NonNull
  public final TextInputEditText accNo;

  @NonNull
  public final TextInputLayout accNoLayout;

  @NonNull
  public final TextView availableEarnings;

  @NonNull
  public final TextView bankDetailsStatus;

  @NonNull
  public final TextInputLayout bankNameLayout;

  @NonNull
  public final MaterialAutoCompleteTextView bankNameTxt;

  @NonNull
  public final TextInputEditText ifsc;

  @NonNull
  public final TextInputLayout ifscLayout;

  /**
   * Not found by id: bind casts the root view itself into this field, so main and getRoot() return
   * the same ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextInputEditText mobile;

  @NonNull
  public final TextInputLayout mobileLayout;

  @NonNull
  public final TextInputEditText money;

  @NonNull
  public final TextInputLayout moneyLayout;

  @NonNull
  public final AppCompatButton ok;

  @NonNull
  public final TextInputEditText personName;

  @NonNull
  public final TextInputLayout personNameLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout withdrawFooter;

  @NonNull
  public final NestedScrollView withdrawScroll;

  @NonNull
  public final ProgressBar withdrawSubmitProgress;

  /**
   * Private, so instances come only from bind, which reaches this call only after every lookup
   * returned a non-null view.
   */
  private ActivityWithdrawPointsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText accNo, @NonNull TextInputLayout accNoLayout,
      @NonNull TextView availableEarnings, @NonNull TextView bankDetailsStatus,
      @NonNull TextInputLayout bankNameLayout, @NonNull MaterialAutoCompleteTextView bankNameTxt,
      @NonNull TextInputEditText ifsc, @NonNull TextInputLayout ifscLayout,
      @NonNull ConstraintLayout main, @NonNull TextInputEditText mobile,
      @NonNull TextInputLayout mobileLayout, @NonNull TextInputEditText money,
      @NonNull TextInputLayout moneyLayout, @NonNull AppCompatButton ok,
      @NonNull TextInputEditText personName, @NonNull TextInputLayout personNameLayout,
      @NonNull Toolbar toolbar, @NonNull ConstraintLayout withdrawFooter,
      @NonNull NestedScrollView withdrawScroll, @NonNull ProgressBar withdrawSubmitProgress) {
    this.rootView = rootView;
    this.accNo = accNo;
    this.accNoLayout = accNoLayout;
    this.availableEarnings = availableEarnings;
    this.bankDetailsStatus = bankDetailsStatus;
    this.bankNameLayout = bankNameLayout;
    this.bankNameTxt = bankNameTxt;
    this.ifsc = ifsc;
    this.ifscLayout = ifscLayout;
    this.main = main;
    this.mobile = mobile;
    this.mobileLayout = mobileLayout;
    this.money = money;
    this.moneyLayout = moneyLayout;
    this.ok = ok;
    this.personName = personName;
    this.personNameLayout = personNameLayout;
    this.toolbar = toolbar;
    this.withdrawFooter = withdrawFooter;
    this.withdrawScroll = withdrawScroll;
    this.withdrawSubmitProgress = withdrawSubmitProgress;
  }

  /**
   * Returns exactly the view handed to bind, whether or not inflate attached it to a parent.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWithdrawPointsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWithdrawPointsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets LayoutInflater build layout params suited to
    // the parent without adding the view; attaching is done separately below because inflating
    // with attachToRoot true returns the parent, not the layout's root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_withdraw_points, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in the written order and stop at the first null, so if several views are missing
   * only the first in this order is named. Each cast throws ClassCastException if a view with that
   * id has another type, and the final cast of rootView requires the root to be a
   * ConstraintLayout.
   */
  @NonNull
  public static ActivityWithdrawPointsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first so that a missing view can be reported by name.
    int id;
    // Any break lands on the exception after this block with id still holding the lookup that
    // failed; the only other way out is the return at its end.
    missingId: {
      id = R.id.acc_no;
      TextInputEditText accNo = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (accNo == null) {
        break missingId;
      }

      id = R.id.acc_no_layout;
      TextInputLayout accNoLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (accNoLayout == null) {
        break missingId;
      }

      id = R.id.available_earnings;
      TextView availableEarnings = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (availableEarnings == null) {
        break missingId;
      }

      id = R.id.bank_details_status;
      TextView bankDetailsStatus = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (bankDetailsStatus == null) {
        break missingId;
      }

      id = R.id.bank_name_layout;
      TextInputLayout bankNameLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (bankNameLayout == null) {
        break missingId;
      }

      id = R.id.bank_name_txt;
      MaterialAutoCompleteTextView bankNameTxt =
          (MaterialAutoCompleteTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (bankNameTxt == null) {
        break missingId;
      }

      id = R.id.ifsc;
      TextInputEditText ifsc = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (ifsc == null) {
        break missingId;
      }

      id = R.id.ifsc_layout;
      TextInputLayout ifscLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (ifscLayout == null) {
        break missingId;
      }

      // No lookup and no null check: main is the root itself, so id keeps the value from the
      // previous lookup and this field can never be the one reported missing.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.mobile;
      TextInputEditText mobile = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (mobile == null) {
        break missingId;
      }

      id = R.id.mobile_layout;
      TextInputLayout mobileLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (mobileLayout == null) {
        break missingId;
      }

      id = R.id.money;
      TextInputEditText money = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (money == null) {
        break missingId;
      }

      id = R.id.money_layout;
      TextInputLayout moneyLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (moneyLayout == null) {
        break missingId;
      }

      id = R.id.ok;
      AppCompatButton ok = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (ok == null) {
        break missingId;
      }

      id = R.id.person_name;
      TextInputEditText personName = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (personName == null) {
        break missingId;
      }

      id = R.id.person_name_layout;
      TextInputLayout personNameLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (personNameLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.withdraw_footer;
      ConstraintLayout withdrawFooter = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (withdrawFooter == null) {
        break missingId;
      }

      id = R.id.withdraw_scroll;
      NestedScrollView withdrawScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (withdrawScroll == null) {
        break missingId;
      }

      id = R.id.withdraw_submit_progress;
      ProgressBar withdrawSubmitProgress = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (withdrawSubmitProgress == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups succeeded; the root is passed twice, once as
      // rootView and once as main.
      return new ActivityWithdrawPointsBinding((ConstraintLayout) rootView, accNo, accNoLayout,
          availableEarnings, bankDetailsStatus, bankNameLayout, bankNameTxt, ifsc, ifscLayout, main,
          mobile, mobileLayout, money, moneyLayout, ok, personName, personNameLayout, toolbar,
          withdrawFooter, withdrawScroll, withdrawSubmitProgress);
    }
    // getResourceName turns the numeric id into its full resource name of the form
    // package:id/entry, so a missing ifsc view produces a message ending in id/ifsc rather than a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Raised as NullPointerException, so code catching that type also catches a layout that lacks
    // a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
