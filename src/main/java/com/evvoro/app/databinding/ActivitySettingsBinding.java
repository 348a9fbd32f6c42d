/*
 * Gives typed access to the activity_settings layout: a FragmentContainerView, a Toolbar and the
 * ConstraintLayout root. The inflate methods inflate the layout detached, optionally add it to a
 * parent, and then call bind. bind looks up the container, then the toolbar, by ID, and throws
 * naming the first one not found. The root is stored both as rootView and as settingsRoot.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivitySettingsBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final FragmentContainerView settingsContainer;
    @NonNull
    public final ConstraintLayout settingsRoot;
    @NonNull
    public final Toolbar settingsToolbar;

    private ActivitySettingsBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull FragmentContainerView settingsContainer,
            @NonNull ConstraintLayout settingsRoot,
            @NonNull Toolbar settingsToolbar) {
        this.rootView = rootView;
        this.settingsContainer = settingsContainer;
        this.settingsRoot = settingsRoot;
        this.settingsToolbar = settingsToolbar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the returned view as this layout's root; attaching through inflate
        // would return the parent instead.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        // parent must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup so that, after a break, it names the missing view for the
        // message below.
        missingId: {
        id = R.id.settings_container;
        FragmentContainerView settingsContainer =
                (FragmentContainerView) ChildViewLookup.findChildViewById(id, rootView);
        if (settingsContainer == null) {
            break missingId;
        }

        // Cast between the two lookups: a missing container is reported before a root that is not
        // a ConstraintLayout could fail here.
        ConstraintLayout settingsRoot = (ConstraintLayout) rootView;

        id = R.id.settings_toolbar;
        Toolbar settingsToolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
        if (settingsToolbar == null) {
            break missingId;
        }

        return new ActivitySettingsBinding(
                (ConstraintLayout) rootView,
                settingsContainer,
                settingsRoot,
                settingsToolbar);
        }
        // Example: if the container is found but the toolbar is not, id is R.id.settings_toolbar
        // and its resource name ends the exception message.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
