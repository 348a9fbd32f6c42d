/*
 * Holds typed references to every view the analysis layout needs, rooted at a ConstraintLayout:
 * eighteen TextViews, four LinearLayouts, a FrameLayout, a ProgressBar and a Toolbar. Both inflate
 * overloads build the tree from R.layout.activity_girl_analysis and pass it to bind. bind looks up
 * the twenty-five children by id one at a time and stops at the first one not found, throwing
 * NullPointerException with that id's resource name. On success the private constructor stores all
 * views in final fields, so a binding stays tied to the one tree it was made from, reachable
 * through getRoot or main.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityGirlAnalysisBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields, constructor parameters and the lookups in bind all run in the same sequence, sorted by
   * name as text, which is why value15 and value30 come before value7; keeping the three in step
   * is what lets the positional constructor call in bind line up.
   */
  @NonNull
  public final LinearLayout girlAnalysisBestRankRow;

  @NonNull
  public final TextView girlAnalysisBestRankValue;

  @NonNull
  public final TextView girlAnalysisBestWeeklyValue;

  @NonNull
  public final FrameLayout girlAnalysisContent;

  @NonNull
  public final TextView girlAnalysisCurrentRank;

  @NonNull
  public final TextView girlAnalysisLastWeekRank;

  @NonNull
  public final TextView girlAnalysisLeader1;

  @NonNull
  public final TextView girlAnalysisLeader2;

  @NonNull
  public final TextView girlAnalysisLeader3;

  @NonNull
  public final LinearLayout girlAnalysisLoading;

  @NonNull
  public final TextView girlAnalysisNextRank;

  @NonNull
  public final TextView girlAnalysisNote;

  @NonNull
  public final LinearLayout girlAnalysisOtherGirlsCard;

  @NonNull
  public final TextView girlAnalysisPersonalRecord;

  @NonNull
  public final TextView girlAnalysisRankMovement;

  @NonNull
  public final LinearLayout girlAnalysisStandingCard;

  /**
   * main gets no lookup of its own: bind fills it with the root view, so it is the same object
   * held in rootView and returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBargirlanalysis;

  @NonNull
  public final TextView todayvalue;

  @NonNull
  public final Toolbar toolbargirl;

  @NonNull
  public final TextView value15;

  @NonNull
  public final TextView value30;

  @NonNull
  public final TextView value7;

  @NonNull
  public final TextView valuelifetime;

  @NonNull
  public final TextView weekearningvalue;

  @NonNull
  public final TextView yesterdayvalue;

  /**
   * Twenty-seven parameters, eighteen of them TextViews, are matched by position only, so swapping
   * two TextView arguments here or in the call from bind compiles without complaint yet puts the
   * wrong view in a field.
   */
  private ActivityGirlAnalysisBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout girlAnalysisBestRankRow,
      @NonNull TextView girlAnalysisBestRankValue,
      @NonNull TextView girlAnalysisBestWeeklyValue, @NonNull FrameLayout girlAnalysisContent,
      @NonNull TextView girlAnalysisCurrentRank, @NonNull TextView girlAnalysisLastWeekRank,
      @NonNull TextView girlAnalysisLeader1, @NonNull TextView girlAnalysisLeader2,
      @NonNull TextView girlAnalysisLeader3, @NonNull LinearLayout girlAnalysisLoading,
      @NonNull TextView girlAnalysisNextRank, @NonNull TextView girlAnalysisNote,
      @NonNull LinearLayout girlAnalysisOtherGirlsCard,
      @NonNull TextView girlAnalysisPersonalRecord, @NonNull TextView girlAnalysisRankMovement,
      @NonNull LinearLayout girlAnalysisStandingCard, @NonNull ConstraintLayout main,
      @NonNull ProgressBar progressBargirlanalysis, @NonNull TextView todayvalue,
      @NonNull Toolbar toolbargirl, @NonNull TextView value15, @NonNull TextView value30,
      @NonNull TextView value7, @NonNull TextView valuelifetime,
      @NonNull TextView weekearningvalue, @NonNull TextView yesterdayvalue) {
    this.rootView = rootView;
    this.girlAnalysisBestRankRow = girlAnalysisBestRankRow;
    this.girlAnalysisBestRankValue = girlAnalysisBestRankValue;
    this.girlAnalysisBestWeeklyValue = girlAnalysisBestWeeklyValue;
    this.girlAnalysisContent = girlAnalysisContent;
    this.girlAnalysisCurrentRank = girlAnalysisCurrentRank;
    this.girlAnalysisLastWeekRank = girlAnalysisLastWeekRank;
    this.girlAnalysisLeader1 = girlAnalysisLeader1;
    this.girlAnalysisLeader2 = girlAnalysisLeader2;
    this.girlAnalysisLeader3 = girlAnalysisLeader3;
    this.girlAnalysisLoading = girlAnalysisLoading;
    this.girlAnalysisNextRank = girlAnalysisNextRank;
    this.girlAnalysisNote = girlAnalysisNote;
    this.girlAnalysisOtherGirlsCard = girlAnalysisOtherGirlsCard;
    this.girlAnalysisPersonalRecord = girlAnalysisPersonalRecord;
    this.girlAnalysisRankMovement = girlAnalysisRankMovement;
    this.girlAnalysisStandingCard = girlAnalysisStandingCard;
    this.main = main;
    this.progressBargirlanalysis = progressBargirlanalysis;
    this.todayvalue = todayvalue;
    this.toolbargirl = toolbargirl;
    this.value15 = value15;
    this.value30 = value30;
    this.value7 = value7;
    this.valuelifetime = valuelifetime;
    this.weekearningvalue = weekearningvalue;
    this.yesterdayvalue = yesterdayvalue;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater has no ViewGroup to build layout params from, so the root
   * comes back unattached and without parent-supplied layout params.
   */
  @NonNull
  public static ActivityGirlAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGirlAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params; the root is added by hand
    // below, which is why attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_girl_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGirlAnalysisBinding bind(@NonNull View rootView) {
    // The first view that is not found breaks out with its id.
    int id;
    // id is overwritten before each search; a null result breaks out of this block to the throw
    // below with id still naming the view that was missing, so only the first missing view of the
    // twenty-five is reported and the rest are not checked.
    missingId: {
      id = R.id.girl_analysis_best_rank_row;
      // A null result passes the cast and is caught by the check below, while a view found under
      // this id but of another class throws ClassCastException here instead.
      LinearLayout girlAnalysisBestRankRow = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisBestRankRow == null) {
        break missingId;
      }

      id = R.id.girl_analysis_best_rank_value;
      TextView girlAnalysisBestRankValue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisBestRankValue == null) {
        break missingId;
      }

      id = R.id.girl_analysis_best_weekly_value;
      TextView girlAnalysisBestWeeklyValue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisBestWeeklyValue == null) {
        break missingId;
      }

      id = R.id.girl_analysis_content;
      FrameLayout girlAnalysisContent = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisContent == null) {
        break missingId;
      }

      id = R.id.girl_analysis_current_rank;
      TextView girlAnalysisCurrentRank = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisCurrentRank == null) {
        break missingId;
      }

      id = R.id.girl_analysis_last_week_rank;
      TextView girlAnalysisLastWeekRank = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisLastWeekRank == null) {
        break missingId;
      }

      id = R.id.girl_analysis_leader_1;
      TextView girlAnalysisLeader1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisLeader1 == null) {
        break missingId;
      }

      id = R.id.girl_analysis_leader_2;
      TextView girlAnalysisLeader2 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisLeader2 == null) {
        break missingId;
      }

      id = R.id.girl_analysis_leader_3;
      TextView girlAnalysisLeader3 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisLeader3 == null) {
        break missingId;
      }

      id = R.id.girl_analysis_loading;
      LinearLayout girlAnalysisLoading = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisLoading == null) {
        break missingId;
      }

      id = R.id.girl_analysis_next_rank;
      TextView girlAnalysisNextRank = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisNextRank == null) {
        break missingId;
      }

      id = R.id.girl_analysis_note;
      TextView girlAnalysisNote = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisNote == null) {
        break missingId;
      }

      id = R.id.girl_analysis_other_girls_card;
      LinearLayout girlAnalysisOtherGirlsCard = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisOtherGirlsCard == null) {
        break missingId;
      }

      id = R.id.girl_analysis_personal_record;
      TextView girlAnalysisPersonalRecord = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisPersonalRecord == null) {
        break missingId;
      }

      id = R.id.girl_analysis_rank_movement;
      TextView girlAnalysisRankMovement = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisRankMovement == null) {
        break missingId;
      }

      id = R.id.girl_analysis_standing_card;
      LinearLayout girlAnalysisStandingCard = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (girlAnalysisStandingCard == null) {
        break missingId;
      }

      // Casting the root cannot produce null, so main needs no check; a root that is not a
      // ConstraintLayout fails here with ClassCastException after the sixteen lookups before it
      // have run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBargirlanalysis;
      ProgressBar progressBargirlanalysis = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBargirlanalysis == null) {
        break missingId;
      }

      id = R.id.todayvalue;
      TextView todayvalue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (todayvalue == null) {
        break missingId;
      }

      id = R.id.toolbargirl;
      // The cast is to the AppCompat Toolbar, so the layout must declare that class under this id;
      // a platform android.widget.Toolbar is an unrelated type and would fail the cast.
      Toolbar toolbargirl = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbargirl == null) {
        break missingId;
      }

      id = R.id.value15;
      TextView value15 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (value15 == null) {
        break missingId;
      }

      id = R.id.value30;
      TextView value30 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (value30 == null) {
        break missingId;
      }

      id = R.id.value7;
      TextView value7 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (value7 == null) {
        break missingId;
      }

      id = R.id.valuelifetime;
      TextView valuelifetime = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (valuelifetime == null) {
        break missingId;
      }

      id = R.id.weekearningvalue;
      TextView weekearningvalue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (weekearningvalue == null) {
        break missingId;
      }

      id = R.id.yesterdayvalue;
      TextView yesterdayvalue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (yesterdayvalue == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups returned a view, so every @NonNull field of the
      // new binding really holds one; rootView and main are passed the same root.
      return new ActivityGirlAnalysisBinding((ConstraintLayout) rootView,
          girlAnalysisBestRankRow, girlAnalysisBestRankValue, girlAnalysisBestWeeklyValue,
          girlAnalysisContent, girlAnalysisCurrentRank, girlAnalysisLastWeekRank,
          girlAnalysisLeader1, girlAnalysisLeader2, girlAnalysisLeader3, girlAnalysisLoading,
          girlAnalysisNextRank, girlAnalysisNote, girlAnalysisOtherGirlsCard,
          girlAnalysisPersonalRecord, girlAnalysisRankMovement, girlAnalysisStandingCard, main,
          progressBargirlanalysis, todayvalue, toolbargirl, value15, value30, value7, valuelifetime,
          weekearningvalue, yesterdayvalue);
    }
    // Example: if the layout lacks todayvalue, the first seventeen lookups succeed and the
    // eighteenth returns null with id equal to R.id.todayvalue. The message then becomes "Missing
    // required view with ID: " followed by a name of the form package:id/todayvalue.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller either gets a binding with all
    // twenty-six public views set or no binding at all; getResourceName runs only on this failure
    // path.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
