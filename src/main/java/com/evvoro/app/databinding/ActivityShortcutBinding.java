/*
 * Gives typed access to the activity_shortcut layout, whose root is a LinearLayout, unlike the
 * ConstraintLayout roots of the neighbouring bindings. The inflate overloads inflate the layout
 * detached, attach it by hand when asked, and pass the root to bind. bind casts the root, then
 * looks up twelve children by ID in a fixed order. It throws at the first one not found, naming
 * it, and otherwise builds the object through the private constructor. The fields are final, so a
 * binding can't be pointed at another tree.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityShortcutBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout mainShortcut;
    @NonNull
    public final TextView shortcutAccountName;
    @NonNull
    public final TextView shortcutBrand;
    @NonNull
    public final TextView shortcutError;
    @NonNull
    public final Button shortcutGooglePlay;
    @NonNull
    public final TextView shortcutInstruction;
    @NonNull
    public final ImageButton shortcutNext;
    @NonNull
    public final Button shortcutPayNow;
    @NonNull
    public final ImageButton shortcutPrev;
    @NonNull
    public final ProgressBar shortcutProgress;
    @NonNull
    public final ImageView shortcutQr;
    @NonNull
    public final LinearLayout shortcutSchemeRows;
    @NonNull
    public final Toolbar shortcutToolbar;

    private ActivityShortcutBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout mainShortcut,
            @NonNull TextView shortcutAccountName,
            @NonNull TextView shortcutBrand,
            @NonNull TextView shortcutError,
            @NonNull Button shortcutGooglePlay,
            @NonNull TextView shortcutInstruction,
            @NonNull ImageButton shortcutNext,
            @NonNull Button shortcutPayNow,
            @NonNull ImageButton shortcutPrev,
            @NonNull ProgressBar shortcutProgress,
            @NonNull ImageView shortcutQr,
            @NonNull LinearLayout shortcutSchemeRows,
            @NonNull Toolbar shortcutToolbar) {
        this.rootView = rootView;
        this.mainShortcut = mainShortcut;
        this.shortcutAccountName = shortcutAccountName;
        this.shortcutBrand = shortcutBrand;
        this.shortcutError = shortcutError;
        this.shortcutGooglePlay = shortcutGooglePlay;
        this.shortcutInstruction = shortcutInstruction;
        this.shortcutNext = shortcutNext;
        this.shortcutPayNow = shortcutPayNow;
        this.shortcutPrev = shortcutPrev;
        this.shortcutProgress = shortcutProgress;
        this.shortcutQr = shortcutQr;
        this.shortcutSchemeRows = shortcutSchemeRows;
        this.shortcutToolbar = shortcutToolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityShortcutBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflate with no parent, leaving the caller to add getRoot() to a hierarchy.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityShortcutBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches, because an attaching inflate returns the parent instead of
        // the root that bind needs; attaching happens through addView below.
        View root = inflater.inflate(R.layout.activity_shortcut, parent, false);
        // With attachToParent true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityShortcutBinding bind(@NonNull View rootView) {
        int id;
        // Every break in this labeled block comes after id has been assigned, which Java's
        // definite-assignment rules need before the message code below can read id.
        missingId: {
        // The root is cast before any lookup, so a root that is not a LinearLayout fails with
        // ClassCastException before any missing child is checked.
        LinearLayout mainShortcut = (LinearLayout) rootView;

        id = R.id.shortcut_account_name;
        // A null result is treated as a missing view and ends the lookups; a found view of another
        // type fails the cast instead.
        TextView shortcutAccountName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutAccountName == null) {
            break missingId;
        }

        id = R.id.shortcut_brand;
        TextView shortcutBrand = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutBrand == null) {
            break missingId;
        }

        id = R.id.shortcut_error;
        TextView shortcutError = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutError == null) {
            break missingId;
        }

        id = R.id.shortcut_google_play;
        Button shortcutGooglePlay = (Button) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutGooglePlay == null) {
            break missingId;
        }

        id = R.id.shortcut_instruction;
        TextView shortcutInstruction = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutInstruction == null) {
            break missingId;
        }

        id = R.id.shortcut_next;
        ImageButton shortcutNext = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutNext == null) {
            break missingId;
        }

        id = R.id.shortcut_pay_now;
        Button shortcutPayNow = (Button) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutPayNow == null) {
            break missingId;
        }

        id = R.id.shortcut_prev;
        ImageButton shortcutPrev = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutPrev == null) {
            break missingId;
        }

        id = R.id.shortcut_progress;
        ProgressBar shortcutProgress = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutProgress == null) {
            break missingId;
        }

        id = R.id.shortcut_qr;
        ImageView shortcutQr = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutQr == null) {
            break missingId;
        }

        id = R.id.shortcut_scheme_rows;
        // The scheme rows container is itself a LinearLayout, looked up like any other child.
        LinearLayout shortcutSchemeRows = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutSchemeRows == null) {
            break missingId;
        }

        id = R.id.shortcut_toolbar;
        Toolbar shortcutToolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
        if (shortcutToolbar == null) {
            break missingId;
        }

        // Reached only when all twelve lookups returned non-null.
        return new ActivityShortcutBinding(
                (LinearLayout) rootView,
                mainShortcut,
                shortcutAccountName,
                shortcutBrand,
                shortcutError,
                shortcutGooglePlay,
                shortcutInstruction,
                shortcutNext,
                shortcutPayNow,
                shortcutPrev,
                shortcutProgress,
                shortcutQr,
                shortcutSchemeRows,
                shortcutToolbar);
        }
        // Example: if the lookup for R.id.shortcut_pay_now returns null, id holds that ID here,
        // and the lookups for prev, progress, qr, scheme rows and toolbar are never made, so only
        // pay_now is named in the message.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
