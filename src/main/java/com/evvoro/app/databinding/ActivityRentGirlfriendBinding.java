/*
 * Gives typed access to the views of the activity_rent_girlfriend layout, so callers reach them
 * without repeated lookups. Both inflate methods end in bind, and callers can also pass an already
 * inflated tree to bind directly. bind looks up ten children by ID in a fixed order and builds the
 * object only when every one is found; otherwise it throws, naming the first missing ID. All
 * fields are final and set once in the private constructor, so a binding stays tied to the tree it
 * was built from.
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
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityRentGirlfriendBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView a1;
    @NonNull
    public final ImageView a3;
    @NonNull
    public final ImageView a4;
    @NonNull
    public final Toolbar helpcenter;
    @NonNull
    public final LinearLayout i1;
    @NonNull
    public final LinearLayout i3;
    @NonNull
    public final LinearLayout i4;
    @NonNull
    public final TextView t1;
    @NonNull
    public final TextView t3;
    @NonNull
    public final TextView t4;

    private ActivityRentGirlfriendBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView a1,
            @NonNull ImageView a3,
            @NonNull ImageView a4,
            @NonNull Toolbar helpcenter,
            @NonNull LinearLayout i1,
            @NonNull LinearLayout i3,
            @NonNull LinearLayout i4,
            @NonNull TextView t1,
            @NonNull TextView t3,
            @NonNull TextView t4) {
        this.rootView = rootView;
        this.a1 = a1;
        this.a3 = a3;
        this.a4 = a4;
        this.helpcenter = helpcenter;
        this.i1 = i1;
        this.i3 = i3;
        this.i4 = i4;
        this.t1 = t1;
        this.t3 = t3;
        this.t4 = t4;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityRentGirlfriendBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root's layout attributes have no container to
        // build layout params from, so the caller must size the root when adding it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityRentGirlfriendBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never asked to attach, even when attachToParent is true, because an
        // attaching inflate returns the parent rather than the layout's root; attaching is done
        // below with addView so that bind always receives the layout's own root.
        View root = inflater.inflate(R.layout.activity_rent_girlfriend, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityRentGirlfriendBinding bind(@NonNull View rootView) {
        int id;
        // Each step stores its ID in id before the lookup, so a break out of this labeled block
        // leaves id naming the view that was not found; the code after the block relies on that.
        missingId: {
        id = R.id.a1;
        // A null result is treated as a missing view; a view found under this ID but of another
        // type fails this cast with a ClassCastException instead.
        ImageView icon1 = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
        if (icon1 == null) {
            break missingId;
        }

        id = R.id.a3;
        ImageView icon3 = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
        if (icon3 == null) {
            break missingId;
        }

        id = R.id.a4;
        ImageView icon4 = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
        if (icon4 == null) {
            break missingId;
        }

        id = R.id.helpcenter;
        Toolbar helpcenter = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
        if (helpcenter == null) {
            break missingId;
        }

        id = R.id.i1;
        LinearLayout item1 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
        if (item1 == null) {
            break missingId;
        }

        id = R.id.i3;
        LinearLayout item3 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
        if (item3 == null) {
            break missingId;
        }

        id = R.id.i4;
        LinearLayout item4 = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
        if (item4 == null) {
            break missingId;
        }

        id = R.id.t1;
        TextView label1 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (label1 == null) {
            break missingId;
        }

        id = R.id.t3;
        TextView label3 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (label3 == null) {
            break missingId;
        }

        id = R.id.t4;
        TextView label4 = (TextView) ChildViewLookup.findChildViewById(id, rootView);
        if (label4 == null) {
            break missingId;
        }

        // Reached only when all ten lookups returned non-null.
        return new ActivityRentGirlfriendBinding(
                (ConstraintLayout) rootView,
                icon1,
                icon3,
                icon4,
                helpcenter,
                item1,
                item3,
                item4,
                label1,
                label3,
                label4);
        }
        // Example: if the first three lookups succeed and the helpcenter lookup returns null, id
        // still holds R.id.helpcenter, and getResourceName turns it into the package:type/entry
        // form used in the message. Because the lookups stop at the first miss, only one missing
        // view is reported even when several are absent.
        String missingIdName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }
}
