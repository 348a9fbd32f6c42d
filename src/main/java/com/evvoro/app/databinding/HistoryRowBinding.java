/*
 * Keeps typed references to the views of the history_row layout, whose root is a ConstraintLayout
 * that also serves as histonerow. Both inflate overloads create the layout and hand the root to
 * bind, which looks up 25 children by id in a fixed order, casts each to its declared field type
 * and passes all of them, with the root, to the private constructor. The labelled block and the
 * shared id variable let any failed lookup jump to one error path that reports the resource name
 * of the view not found, so a returned holder has no null field.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.evvoro.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.codec.ChildViewLookup;

public final class HistoryRowBinding implements ViewBinding {
  /**
   * The layout root; getRoot returns it and histonerow refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so bind accepts any view class under call_history_profile_action
   * without a cast.
   */
  @NonNull
  public final View callHistoryProfileAction;

  /**
   * Also a plain View, with no cast in bind.
   */
  @NonNull
  public final View callHistoryRowDivider;

  @NonNull
  public final ConstraintLayout callHistoryRowInfo;

  @NonNull
  public final LinearLayout callHistoryRowMetadata;

  @NonNull
  public final LinearLayoutCompat chargeLayout;

  @NonNull
  public final LinearLayout hcvll;

  /**
   * Not looked up by id: bind assigns the root view here.
   */
  @NonNull
  public final ConstraintLayout histonerow;

  @NonNull
  public final TextView historycallcharges;

  /**
   * A LinearLayoutCompat container rather than a TextView.
   */
  @NonNull
  public final LinearLayoutCompat historycallduration;

  @NonNull
  public final ImageView historycallincoming;

  @NonNull
  public final ImageView historycalloutgoing;

  @NonNull
  public final TextView historyearned;

  @NonNull
  public final TextView historyhours;

  @NonNull
  public final TextView historyid;

  @NonNull
  public final TextView historyminutes;

  @NonNull
  public final ImageView historymissedincoming;

  @NonNull
  public final ImageView historymissedoutgoing;

  @NonNull
  public final ImageView historymobile;

  @NonNull
  public final TextView historyname;

  @NonNull
  public final CircleImageView historypic;

  @NonNull
  public final TextView historypremium;

  @NonNull
  public final TextView historyremote;

  @NonNull
  public final TextView historyseconds;

  @NonNull
  public final TextView historytime;

  @NonNull
  public final TextView historytransaction;

  @NonNull
  public final TextView historyuac;

  /**
   * Takes 27 views positionally, 12 of them TextViews and 5 ImageViews; the call at the end of
   * bind must keep the same order, since swapping two same-typed arguments compiles but points
   * fields at the wrong views.
   */
  private HistoryRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View callHistoryProfileAction, @NonNull View callHistoryRowDivider,
      @NonNull ConstraintLayout callHistoryRowInfo, @NonNull LinearLayout callHistoryRowMetadata,
      @NonNull LinearLayoutCompat chargeLayout, @NonNull LinearLayout hcvll,
      @NonNull ConstraintLayout histonerow, @NonNull TextView historycallcharges,
      @NonNull LinearLayoutCompat historycallduration, @NonNull ImageView historycallincoming,
      @NonNull ImageView historycalloutgoing, @NonNull TextView historyearned,
      @NonNull TextView historyhours, @NonNull TextView historyid, @NonNull TextView historyminutes,
      @NonNull ImageView historymissedincoming, @NonNull ImageView historymissedoutgoing,
      @NonNull ImageView historymobile, @NonNull TextView historyname,
      @NonNull CircleImageView historypic, @NonNull TextView historypremium,
      @NonNull TextView historyremote, @NonNull TextView historyseconds,
      @NonNull TextView historytime, @NonNull TextView historytransaction,
      @NonNull TextView historyuac) {
    this.rootView = rootView;
    this.callHistoryProfileAction = callHistoryProfileAction;
    this.callHistoryRowDivider = callHistoryRowDivider;
    this.callHistoryRowInfo = callHistoryRowInfo;
    this.callHistoryRowMetadata = callHistoryRowMetadata;
    this.chargeLayout = chargeLayout;
    this.hcvll = hcvll;
    this.histonerow = histonerow;
    this.historycallcharges = historycallcharges;
    this.historycallduration = historycallduration;
    this.historycallincoming = historycallincoming;
    this.historycalloutgoing = historycalloutgoing;
    this.historyearned = historyearned;
    this.historyhours = historyhours;
    this.historyid = historyid;
    this.historyminutes = historyminutes;
    this.historymissedincoming = historymissedincoming;
    this.historymissedoutgoing = historymissedoutgoing;
    this.historymobile = historymobile;
    this.historyname = historyname;
    this.historypic = historypic;
    this.historypremium = historypremium;
    this.historyremote = historyremote;
    this.historyseconds = historyseconds;
    this.historytime = historytime;
    this.historytransaction = historytransaction;
    this.historyuac = historyuac;
  }

  /**
   * Returns the ConstraintLayout type rather than View, so callers need no cast to use it as that
   * layout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the returned root, and the root gets no
    // layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView makes the returned binding always wrap
    // the history_row root, not the parent; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.history_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryRowBinding bind(@NonNull View rootView) {
    // Set before each lookup; when a lookup returns null the break leaves the block with id still
    // holding that view's id for the message below.
    int id;
    missingId: {
      id = R.id.call_history_profile_action;
      // No cast here or at the divider lookup, matching the plain View field types.
      View callHistoryProfileAction = ChildViewLookup.findChildView(id, rootView);
      if (callHistoryProfileAction == null) {
        break missingId;
      }

      id = R.id.call_history_row_divider;
      View callHistoryRowDivider = ChildViewLookup.findChildView(id, rootView);
      if (callHistoryRowDivider == null) {
        break missingId;
      }

      id = R.id.call_history_row_info;
      // Each cast throws ClassCastException, not the missing-view error, if the layout puts a
      // different view class under the id.
      ConstraintLayout callHistoryRowInfo = (ConstraintLayout) ChildViewLookup.findChildView(id, rootView);
      if (callHistoryRowInfo == null) {
        break missingId;
      }

      id = R.id.call_history_row_metadata;
      LinearLayout callHistoryRowMetadata = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
      if (callHistoryRowMetadata == null) {
        break missingId;
      }

      id = R.id.charge_layout;
      LinearLayoutCompat chargeLayout = (LinearLayoutCompat) ChildViewLookup.findChildView(id, rootView);
      if (chargeLayout == null) {
        break missingId;
      }

      id = R.id.hcvll;
      LinearLayout hcvll = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
      if (hcvll == null) {
        break missingId;
      }

      // The root is cast without a lookup and without touching id; if it is not a
      // ConstraintLayout, the ClassCastException comes only after the six lookups above have
      // succeeded.
      ConstraintLayout histonerow = (ConstraintLayout) rootView;

      id = R.id.historycallcharges;
      TextView historycallcharges = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historycallcharges == null) {
        break missingId;
      }

      id = R.id.historycallduration;
      // Cast to LinearLayoutCompat, so the layout must declare historycallduration as that class
      // or a subclass.
      LinearLayoutCompat historycallduration = (LinearLayoutCompat) ChildViewLookup.findChildView(id, rootView);
      if (historycallduration == null) {
        break missingId;
      }

      id = R.id.historycallincoming;
      ImageView historycallincoming = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (historycallincoming == null) {
        break missingId;
      }

      id = R.id.historycalloutgoing;
      ImageView historycalloutgoing = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (historycalloutgoing == null) {
        break missingId;
      }

      id = R.id.historyearned;
      TextView historyearned = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyearned == null) {
        break missingId;
      }

      id = R.id.historyhours;
      TextView historyhours = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyhours == null) {
        break missingId;
      }

      id = R.id.historyid;
      TextView historyid = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyid == null) {
        break missingId;
      }

      id = R.id.historyminutes;
      TextView historyminutes = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyminutes == null) {
        break missingId;
      }

      id = R.id.historymissedincoming;
      ImageView historymissedincoming = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (historymissedincoming == null) {
        break missingId;
      }

      id = R.id.historymissedoutgoing;
      ImageView historymissedoutgoing = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (historymissedoutgoing == null) {
        break missingId;
      }

      id = R.id.historymobile;
      ImageView historymobile = (ImageView) ChildViewLookup.findChildView(id, rootView);
      if (historymobile == null) {
        break missingId;
      }

      id = R.id.historyname;
      TextView historyname = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyname == null) {
        break missingId;
      }

      id = R.id.historypic;
      // CircleImageView comes from the de.hdodenhof library; the view under historypic must be
      // that class or a subclass.
      CircleImageView historypic = (CircleImageView) ChildViewLookup.findChildView(id, rootView);
      if (historypic == null) {
        break missingId;
      }

      id = R.id.historypremium;
      TextView historypremium = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historypremium == null) {
        break missingId;
      }

      id = R.id.historyremote;
      TextView historyremote = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyremote == null) {
        break missingId;
      }

      id = R.id.historyseconds;
      TextView historyseconds = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyseconds == null) {
        break missingId;
      }

      id = R.id.historytime;
      TextView historytime = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historytime == null) {
        break missingId;
      }

      id = R.id.historytransaction;
      TextView historytransaction = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historytransaction == null) {
        break missingId;
      }

      id = R.id.historyuac;
      // Last lookup; getting past this check means all 25 children were found.
      TextView historyuac = (TextView) ChildViewLookup.findChildView(id, rootView);
      if (historyuac == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as histonerow, and the remaining arguments
      // follow the constructor's parameter order exactly.
      return new HistoryRowBinding((ConstraintLayout) rootView, callHistoryProfileAction,
          callHistoryRowDivider, callHistoryRowInfo, callHistoryRowMetadata, chargeLayout, hcvll,
          histonerow, historycallcharges, historycallduration, historycallincoming,
          historycalloutgoing, historyearned, historyhours, historyid, historyminutes,
          historymissedincoming, historymissedoutgoing, historymobile, historyname, historypic,
          historypremium, historyremote, historyseconds, historytime, historytransaction,
          historyuac);
    }
    // Only reached by a break, so lookups after the failing one never run; for example, a missing
    // historyearned is reported even if historyuac is also missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
