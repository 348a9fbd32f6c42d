/*
 * Wraps the activity_call_directory layout, whose FrameLayout root is the only view it references;
 * bind needs no child lookups, so it can fail only on a null or wrongly typed root.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evvoro.app.R;

public final class ActivityCallDirectoryBinding {
    private final FrameLayout rootView;

    public final FrameLayout callDirectoryRoot;

    private ActivityCallDirectoryBinding(FrameLayout rootView, FrameLayout callDirectoryRoot) {
        this.rootView = rootView;
        this.callDirectoryRoot = callDirectoryRoot;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityCallDirectoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCallDirectoryBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_call_directory, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityCallDirectoryBinding bind(View rootView) {
        // Explicit null check, since there is no lookup that would fail; the message names the
        // parameter.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Same object as the root, so callDirectoryRoot and getRoot always give one view; a root
        // that is not a FrameLayout throws ClassCastException here.
        FrameLayout callDirectoryRoot = (FrameLayout) rootView;

        return new ActivityCallDirectoryBinding((FrameLayout) rootView, callDirectoryRoot);
    }
}
