/*
 * Gives typed access to the views of the activity_report_abuse layout: an AppCompatButton, four
 * AppCompatRadioButtons and a RadioGroup, an AppCompatEditText, two TextViews, a footer
 * ConstraintLayout, a NestedScrollView, a ProgressBar and a Toolbar. Both inflate overloads
 * inflate the layout detached and hand its root to bind. bind resolves each child by ID in a fixed
 * order and stops at the first that is missing, throwing with that ID's resource name. Otherwise
 * it fills every field once through the private constructor. The root itself is exposed twice, as
 * getRoot and as the field main.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityReportAbuseBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final AppCompatButton btnReports;
    @NonNull
    public final ConstraintLayout main;
    @NonNull
    public final AppCompatRadioButton opt1;
    @NonNull
    public final AppCompatRadioButton opt2;
    @NonNull
    public final AppCompatRadioButton opt3;
    @NonNull
    public final AppCompatRadioButton opt4;
    @NonNull
    public final TextView reportCharacterCount;
    @NonNull
    public final ConstraintLayout reportFooter;
    @NonNull
    public final TextView reportReasonError;
    @NonNull
    public final NestedScrollView reportScroll;
    @NonNull
    public final ProgressBar reportSubmitProgress;
    @NonNull
    public final RadioGroup reports;
    @NonNull
    public final AppCompatEditText rtext;
    @NonNull
    public final Toolbar toolbar;

    private ActivityReportAbuseBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnReports,
            @NonNull ConstraintLayout main,
            @NonNull AppCompatRadioButton opt1,
            @NonNull AppCompatRadioButton opt2,
            @NonNull AppCompatRadioButton opt3,
            @NonNull AppCompatRadioButton opt4,
            @NonNull TextView reportCharacterCount,
            @NonNull ConstraintLayout reportFooter,
            @NonNull TextView reportReasonError,
            @NonNull NestedScrollView reportScroll,
            @NonNull ProgressBar reportSubmitProgress,
            @NonNull RadioGroup reports,
            @NonNull AppCompatEditText rtext,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.btnReports = btnReports;
        this.main = main;
        this.opt1 = opt1;
        this.opt2 = opt2;
        this.opt3 = opt3;
        this.opt4 = opt4;
        this.reportCharacterCount = reportCharacterCount;
        this.reportFooter = reportFooter;
        this.reportReasonError = reportReasonError;
        this.reportScroll = reportScroll;
        this.reportSubmitProgress = reportSubmitProgress;
        this.reports = reports;
        this.rtext = rtext;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityReportAbuseBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for a detached inflate; the caller is then responsible for putting getRoot()
        // into a view hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityReportAbuseBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is left to addView below because an attaching inflate would return the parent
        // instead of this layout's root, and bind needs the root.
        View root = inflater.inflate(R.layout.activity_report_abuse, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it without
        // a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityReportAbuseBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup, so when any lookup returns null and breaks out of
        // this block, id already names that view for the error message after it.
        missingId: {
        id = R.id.btn_reports;
        // The cast trusts that the view found under this ID is an AppCompatButton; a view of
        // another type raises ClassCastException here rather than the missing-view exception.
        AppCompatButton btnReports = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
        if (btnReports == null) {
            break missingId;
        }

        // The root is cast after the button lookup, so a missing button is reported before a root
        // that is not a ConstraintLayout would fail this cast.
        ConstraintLayout main = (ConstraintLayout) rootView;

        id = R.id.opt1;
        AppCompatRadioButton opt1 = (AppCompatRadioButton) ChildViewLookup.findChildViewById(id, rootView);
        if (opt1 == null) {
            break missingId;
        }

        id = R.id.opt2;
        AppCompatRadioButton opt2 = (AppCompatRadioButton) ChildViewLookup.findChildViewById(id, rootView);
        if (opt2 == null) {
            break missingId;
        }

        id = R.id.opt3;
        AppCompatRadioButton opt3 = (AppCompatRadioButton) ChildViewLookup.findChildViewById(id, rootView);
        if (opt3 == null) {
            break missingId;
        }

        id = R.id.opt4;
        AppCompatRadioButton opt4 = (AppCompatRadioButton) ChildViewLookup.findChildViewById(id, rootView);
        if (opt4 == null) {
            break missingId;
        }

        id = R.id.report_character_count;
        TextView reportCharacterCount = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (reportCharacterCount == null) {
            break missingId;
        }

        id = R.id.report_footer;
        ConstraintLayout reportFooter = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
        if (reportFooter == null) {
            break missingId;
        }

        id = R.id.report_reason_error;
        TextView reportReasonError = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (reportReasonError == null) {
            break missingId;
        }

        id = R.id.report_scroll;
        NestedScrollView reportScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
        if (reportScroll == null) {
            break missingId;
        }

        id = R.id.report_submit_progress;
        ProgressBar reportSubmitProgress = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
        if (reportSubmitProgress == null) {
            break missingId;
        }

        id = R.id.reports;
        // The group and the four options are each looked up by their own ID; bind does not check
        // how they are nested.
        RadioGroup reports = (RadioGroup) ChildViewLookup.findChildViewById(id, rootView);
        if (reports == null) {
            break missingId;
        }

        id = R.id.rtext;
        AppCompatEditText rtext = (AppCompatEditText) ChildViewLookup.findChildViewById(id, rootView);
        if (rtext == null) {
            break missingId;
        }

        id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
        if (toolbar == null) {
            break missingId;
        }

        // Only reached after all thirteen lookups succeed; the same root object is passed both as
        // rootView and as main.
        return new ActivityReportAbuseBinding(
                (ConstraintLayout) rootView,
                btnReports,
                main,
                opt1,
                opt2,
                opt3,
                opt4,
                reportCharacterCount,
                reportFooter,
                reportReasonError,
                reportScroll,
                reportSubmitProgress,
                reports,
                rtext,
                toolbar);
        }
        // Example: if every lookup succeeds except R.id.toolbar, id holds R.id.toolbar when the
        // block is left, and the message ends with that ID's package:type/entry name. Lookups
        // after the first miss are never made, so a layout missing several views reports only the
        // earliest one in this order.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
