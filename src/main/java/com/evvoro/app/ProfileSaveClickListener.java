package com.evvoro.app;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.atomic.AtomicBoolean;

/** "Save" button inside setting about text. */
public final class ProfileSaveClickListener implements View.OnClickListener {
    public final com.evvoro.app.My_Profile activity;
    public final BottomSheetDialog dialog;
    public final TextInputLayout layout;
    public final TextInputEditText edit;
    public final Button saveBtn;
    public final Button cancelBtn;
    public final ProgressBar progress;
    public final String initial;
    public final boolean isStatus;
    /**
     * Passed by reference to saveAbout, so the caller holding the same instance sees any
     * change; this listener never reads or sets it.
     */
    public final AtomicBoolean saveInProgress;

    /**
     * Argument order differs from both the field order and saveAbout's order, so match by
     * name, not position, when editing.
     */
    public ProfileSaveClickListener(
            Button saveBtn,
            Button cancelBtn,
            ProgressBar progress,
            TextInputEditText edit,
            TextInputLayout layout,
            com.evvoro.app.My_Profile activity,
            String initial,
            AtomicBoolean saveInProgress,
            BottomSheetDialog dialog,
            boolean isStatus){
        this.activity       = activity;
        this.dialog         = dialog;
        this.layout         = layout;
        this.edit           = edit;
        this.saveBtn        = saveBtn;
        this.cancelBtn      = cancelBtn;
        this.progress       = progress;
        this.initial        = initial;
        this.isStatus       = isStatus;
        this.saveInProgress = saveInProgress;
    }

    /**
     * Every value is captured at construction and handed on unchanged.
     */
    @Override public final void onClick(View v) {
            activity.saveAbout(
                    dialog,
                    layout,
                    edit,
                    cancelBtn,
                    saveBtn,
                    progress,
                    initial,
                    isStatus,
                    saveInProgress);
    }
}
