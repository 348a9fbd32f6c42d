/*
 * Holds typed references to the views of the activity_call_deep layout so callers can use them
 * without repeated id lookups. inflate builds the view tree from the layout resource, optionally
 * adds it to a parent, and passes the root to bind. bind resolves every required child id and
 * constructs the immutable holder. It fails fast with a NullPointerException naming the first id
 * it cannot find, so an instance exists only when every view was found. The root must be a
 * ConstraintLayout, and it is stored both as rootView and as main1.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityCallDeepBinding {
    /**
     * Root of the bound tree, the same ConstraintLayout every child field was resolved under; it
     * is exposed only through getRoot.
     */
    private final ConstraintLayout rootView;

    public final ImageButton ShowPreview1;

    public final ImageButton bluetooth1;

    public final TextView callstatus;

    public final ImageView callverified1;

    public final ImageButton cameraFlip;

    public final LinearLayoutCompat cameraFlipGroup;

    public final Chronometer chronometer1;

    public final ImageView india1;

    public final ImageView international1;

    public final LinearLayoutCompat lower;

    /**
     * Not looked up by id: bind assigns it by casting the root itself, so it is always the same
     * object as rootView.
     */
    public final ConstraintLayout main1;

    public final ImageButton mute1;

    public final ImageButton muteon1;

    public final ProgressBar pbdeep;

    public final TextView peername;

    public final TextView premium1;

    public final LinearLayoutCompat previewToggleGroup;

    public final ImageView remotepic1;

    public final LinearLayoutCompat rightSideControls;

    public final ImageButton speaker1;

    public final ImageButton speakeron1;

    public final ImageButton startaudiocall;

    public final ImageButton startvideocall;

    public final ImageButton stopcall;

    public final TextureView tv;

    public final TextureView tvmain;

    public final LinearLayoutCompat upper;

    public final TextView videoBillingNotice;

    public final ImageButton videoBluetooth1;

    public final LinearLayoutCompat videoBluetoothGroup;

    public final TextView videoBluetoothLabel;

    /**
     * Private so that instances come only from bind, which has already checked every argument for
     * null; the constructor just stores them.
     */
    private ActivityCallDeepBinding(ConstraintLayout rootView, ImageButton ShowPreview1,
            ImageButton bluetooth1, TextView callstatus, ImageView callverified1, ImageButton cameraFlip,
            LinearLayoutCompat cameraFlipGroup, Chronometer chronometer1, ImageView india1,
            ImageView international1, LinearLayoutCompat lower, ConstraintLayout main1,
            ImageButton mute1, ImageButton muteon1, ProgressBar pbdeep, TextView peername,
            TextView premium1, LinearLayoutCompat previewToggleGroup, ImageView remotepic1,
            LinearLayoutCompat rightSideControls, ImageButton speaker1, ImageButton speakeron1,
            ImageButton startaudiocall, ImageButton startvideocall, ImageButton stopcall,
            TextureView tv, TextureView tvmain, LinearLayoutCompat upper,
            TextView videoBillingNotice, ImageButton videoBluetooth1,
            LinearLayoutCompat videoBluetoothGroup, TextView videoBluetoothLabel) {
        this.rootView = rootView;
        this.ShowPreview1 = ShowPreview1;
        this.bluetooth1 = bluetooth1;
        this.callstatus = callstatus;
        this.callverified1 = callverified1;
        this.cameraFlip = cameraFlip;
        this.cameraFlipGroup = cameraFlipGroup;
        this.chronometer1 = chronometer1;
        this.india1 = india1;
        this.international1 = international1;
        this.lower = lower;
        this.main1 = main1;
        this.mute1 = mute1;
        this.muteon1 = muteon1;
        this.pbdeep = pbdeep;
        this.peername = peername;
        this.premium1 = premium1;
        this.previewToggleGroup = previewToggleGroup;
        this.remotepic1 = remotepic1;
        this.rightSideControls = rightSideControls;
        this.speaker1 = speaker1;
        this.speakeron1 = speakeron1;
        this.startaudiocall = startaudiocall;
        this.startvideocall = startvideocall;
        this.stopcall = stopcall;
        this.tv = tv;
        this.tvmain = tvmain;
        this.upper = upper;
        this.videoBillingNotice = videoBillingNotice;
        this.videoBluetooth1 = videoBluetooth1;
        this.videoBluetoothGroup = videoBluetoothGroup;
        this.videoBluetoothLabel = videoBluetoothLabel;
    }

    /**
     * Returns the view that bind received; after inflate(inflater) this view has no parent until
     * the caller attaches it.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflating with no parent; without a parent the inflater has nothing to build
     * the root's layout parameters from, so they come from whichever container the root is later
     * added to.
     */
    public static ActivityCallDeepBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always inflates with attachToRoot false and then adds the root by hand, so inflater.inflate
     * returns the layout root itself rather than parent, which is what bind needs; passing parent
     * still lets layout parameters for the root be generated for that parent.
     */
    public static ActivityCallDeepBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_call_deep, parent, false);
        // parent must be non-null when attachToParent is true, otherwise addView throws a
        // NullPointerException; the root is added before binding, so a failed bind still leaves it
        // attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves each required child id under rootView in a fixed order and stops at the first one
     * missing. It can be called on a tree inflated elsewhere, provided its root is a
     * ConstraintLayout and it contains all thirty listed ids.
     */
    public static ActivityCallDeepBinding bind(View rootView) {
        // Records the id being looked up at each step; after a break it still holds the id that
        // failed, which the error message below reports.
        int id;
        // Labeled block used as a forward jump: any break lands after the block at the throw,
        // skipping the constructor call, so there is one error path instead of thirty.
        missingId: {
            id = R.id.ShowPreview1;
            // A null result counts as a missing view; if a view with this id exists but is not an
            // ImageButton, the cast throws ClassCastException here instead of the missing-view
            // error.
            ImageButton ShowPreview1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (ShowPreview1 == null) {
                break missingId;
            }

            id = R.id.bluetooth1;
            ImageButton bluetooth1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (bluetooth1 == null) {
                break missingId;
            }

            id = R.id.callstatus;
            TextView callstatus = (TextView) ChildViewLookup.findViewChildById(id, rootView);
            if (callstatus == null) {
                break missingId;
            }

            id = R.id.callverified1;
            ImageView callverified1 = (ImageView) ChildViewLookup.findViewChildById(id, rootView);
            if (callverified1 == null) {
                break missingId;
            }

            id = R.id.cameraFlip;
            ImageButton cameraFlip = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (cameraFlip == null) {
                break missingId;
            }

            id = R.id.cameraFlipGroup;
            LinearLayoutCompat cameraFlipGroup = (LinearLayoutCompat) ChildViewLookup.findViewChildById(id, rootView);
            if (cameraFlipGroup == null) {
                break missingId;
            }

            id = R.id.chronometer1;
            Chronometer chronometer1 = (Chronometer) ChildViewLookup.findViewChildById(id, rootView);
            if (chronometer1 == null) {
                break missingId;
            }

            id = R.id.india1;
            ImageView india1 = (ImageView) ChildViewLookup.findViewChildById(id, rootView);
            if (india1 == null) {
                break missingId;
            }

            id = R.id.international1;
            ImageView international1 = (ImageView) ChildViewLookup.findViewChildById(id, rootView);
            if (international1 == null) {
                break missingId;
            }

            id = R.id.lower;
            LinearLayoutCompat lower = (LinearLayoutCompat) ChildViewLookup.findViewChildById(id, rootView);
            if (lower == null) {
                break missingId;
            }

            // The root is cast here instead of looked up, so this step cannot break out; a root
            // that is not a ConstraintLayout throws ClassCastException at this point, after the
            // first ten lookups have already succeeded.
            ConstraintLayout main1 = (ConstraintLayout) rootView;

            id = R.id.mute1;
            ImageButton mute1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (mute1 == null) {
                break missingId;
            }

            id = R.id.muteon1;
            ImageButton muteon1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (muteon1 == null) {
                break missingId;
            }

            id = R.id.pbdeep;
            ProgressBar pbdeep = (ProgressBar) ChildViewLookup.findViewChildById(id, rootView);
            if (pbdeep == null) {
                break missingId;
            }

            id = R.id.peername;
            TextView peername = (TextView) ChildViewLookup.findViewChildById(id, rootView);
            if (peername == null) {
                break missingId;
            }

            id = R.id.premium1;
            TextView premium1 = (TextView) ChildViewLookup.findViewChildById(id, rootView);
            if (premium1 == null) {
                break missingId;
            }

            id = R.id.previewToggleGroup;
            LinearLayoutCompat previewToggleGroup = (LinearLayoutCompat) ChildViewLookup.findViewChildById(id, rootView);
            if (previewToggleGroup == null) {
                break missingId;
            }

            id = R.id.remotepic1;
            ImageView remotepic1 = (ImageView) ChildViewLookup.findViewChildById(id, rootView);
            if (remotepic1 == null) {
                break missingId;
            }

            id = R.id.rightSideControls;
            LinearLayoutCompat rightSideControls = (LinearLayoutCompat) ChildViewLookup.findViewChildById(id, rootView);
            if (rightSideControls == null) {
                break missingId;
            }

            id = R.id.speaker1;
            ImageButton speaker1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (speaker1 == null) {
                break missingId;
            }

            id = R.id.speakeron1;
            ImageButton speakeron1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (speakeron1 == null) {
                break missingId;
            }

            id = R.id.startaudiocall;
            ImageButton startaudiocall = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (startaudiocall == null) {
                break missingId;
            }

            id = R.id.startvideocall;
            ImageButton startvideocall = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (startvideocall == null) {
                break missingId;
            }

            id = R.id.stopcall;
            ImageButton stopcall = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (stopcall == null) {
                break missingId;
            }

            id = R.id.tv;
            TextureView tv = (TextureView) ChildViewLookup.findViewChildById(id, rootView);
            if (tv == null) {
                break missingId;
            }

            id = R.id.tvmain;
            TextureView tvmain = (TextureView) ChildViewLookup.findViewChildById(id, rootView);
            if (tvmain == null) {
                break missingId;
            }

            id = R.id.upper;
            LinearLayoutCompat upper = (LinearLayoutCompat) ChildViewLookup.findViewChildById(id, rootView);
            if (upper == null) {
                break missingId;
            }

            id = R.id.videoBillingNotice;
            TextView videoBillingNotice = (TextView) ChildViewLookup.findViewChildById(id, rootView);
            if (videoBillingNotice == null) {
                break missingId;
            }

            id = R.id.videoBluetooth1;
            ImageButton videoBluetooth1 = (ImageButton) ChildViewLookup.findViewChildById(id, rootView);
            if (videoBluetooth1 == null) {
                break missingId;
            }

            id = R.id.videoBluetoothGroup;
            LinearLayoutCompat videoBluetoothGroup = (LinearLayoutCompat) ChildViewLookup.findViewChildById(id, rootView);
            if (videoBluetoothGroup == null) {
                break missingId;
            }

            // Last lookup; getting past it means all thirty ids were found.
            id = R.id.videoBluetoothLabel;
            TextView videoBluetoothLabel = (TextView) ChildViewLookup.findViewChildById(id, rootView);
            if (videoBluetoothLabel == null) {
                break missingId;
            }

            // Only reached when every lookup succeeded, so no constructor argument is null;
            // rootView is cast again for the rootView field, which cannot fail here because main1
            // already took the same cast.
            return new ActivityCallDeepBinding((ConstraintLayout) rootView, ShowPreview1, bluetooth1,
                    callstatus, callverified1, cameraFlip, cameraFlipGroup, chronometer1, india1,
                    international1, lower, main1, mute1, muteon1, pbdeep, peername, premium1,
                    previewToggleGroup, remotepic1, rightSideControls, speaker1, speakeron1,
                    startaudiocall, startvideocall, stopcall, tv, tvmain, upper, videoBillingNotice,
                    videoBluetooth1, videoBluetoothGroup, videoBluetoothLabel);
        }
        // Turns the failing numeric id into its resource name for a readable message; for example,
        // if bluetooth1 is absent, id is still R.id.bluetooth1 and the message ends with that id's
        // name in package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // NullPointerException signals that a required view came back null, whether the layout
        // lacks the id or the root passed to bind belongs to another layout.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
