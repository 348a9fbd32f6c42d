/*
 * Gives typed access to the activity_splash_screen layout: an ImageView, a TextView and the
 * ConstraintLayout root. The inflate methods inflate the layout detached, attach it through
 * addView when asked, and then call bind. bind casts the root, looks up the two children by ID in
 * order, and throws naming the first one missing. The root is stored as both rootView and main.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivitySplashScreenBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout main;
    @NonNull
    public final ImageView splashLogo;
    @NonNull
    public final TextView splashTagline;

    private ActivitySplashScreenBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout main,
            @NonNull ImageView splashLogo,
            @NonNull TextView splashTagline) {
        this.rootView = rootView;
        this.main = main;
        this.splashLogo = splashLogo;
        this.splashTagline = splashTagline;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashScreenBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // An attaching inflate would return the parent, not this root, so attaching is done
        // separately; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_splash_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashScreenBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, and no break can occur before the first assignment, so the
        // message code after the block always has an ID to read.
        missingId: {
        // The cast comes before any lookup, so a wrong root type fails with ClassCastException
        // before a missing child is reported.
        ConstraintLayout main = (ConstraintLayout) rootView;

        id = R.id.splash_logo;
        ImageView splashLogo = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
        if (splashLogo == null) {
            break missingId;
        }

        id = R.id.splash_tagline;
        TextView splashTagline = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (splashTagline == null) {
            break missingId;
        }

        return new ActivitySplashScreenBinding(
                (ConstraintLayout) rootView,
                main,
                splashLogo,
                splashTagline);
        }
        // Example: if the logo is found but the tagline lookup returns null, id is
        // R.id.splash_tagline, and its package:type/entry name is appended to the message.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
