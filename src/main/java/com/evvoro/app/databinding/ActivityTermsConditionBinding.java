/*
 * Gives typed access to the activity_terms_condition layout: a NestedScrollView, a LinearLayout, a
 * Toolbar and the ConstraintLayout root. Both inflate methods inflate the layout without
 * attaching, add it to the parent by hand when asked, and pass the root to bind. bind casts the
 * root, then looks up the three children by ID in a fixed order. It throws at the first one not
 * found and otherwise builds the object with the root stored as both rootView and main.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityTermsConditionBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout main;
    @NonNull
    public final NestedScrollView termsScroll;
    @NonNull
    public final LinearLayout termsSections;
    @NonNull
    public final Toolbar toolbar;

    private ActivityTermsConditionBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout main,
            @NonNull NestedScrollView termsScroll,
            @NonNull LinearLayout termsSections,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.main = main;
        this.termsScroll = termsScroll;
        this.termsSections = termsSections;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityTermsConditionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityTermsConditionBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as this layout's root; attaching here would return
        // the parent, which bind cannot cast to this layout's root.
        View root = inflater.inflate(R.layout.activity_terms_condition, parent, false);
        // A true attachToParent requires a non-null parent, since addView is called on it without
        // a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityTermsConditionBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its ID in id first, so leaving this block by break tells the code
        // below which view was missing.
        missingId: {
        // The root is cast before any lookup, so a root that is not a ConstraintLayout fails here
        // before any child is checked.
        ConstraintLayout main = (ConstraintLayout) rootView;

        id = R.id.terms_scroll;
        NestedScrollView termsScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
        if (termsScroll == null) {
            break missingId;
        }

        id = R.id.terms_sections;
        LinearLayout termsSections = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
        if (termsSections == null) {
            break missingId;
        }

        // R.id.toolbar is the same constant ActivityReportAbuseBinding looks up; each bind passes
        // only its own root to the lookup.
        id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
        if (toolbar == null) {
            break missingId;
        }

        return new ActivityTermsConditionBinding(
                (ConstraintLayout) rootView,
                main,
                termsScroll,
                termsSections,
                toolbar);
        }
        // Example: if the scroll view is found but the sections LinearLayout is not, id is
        // R.id.terms_sections and the toolbar is never looked up.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
