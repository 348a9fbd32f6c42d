/*
 * Carries a bottom sheet's widgets and state across a Volley request so that, on success,
 * My_Profile.onAboutSaved can update the same dialog that sent the save. It has no error path;
 * only a successful JSONObject reply reaches it.
 */
package com.evvoro.app;

import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ProfileUpdateResponseHandler implements Response.Listener<JSONObject> {
    public final My_Profile profile;
    public final BottomSheetDialog helper;
    public final boolean enabled;
    public final String phoneNumber;
    /**
     * Holds the same AtomicBoolean reference the caller passed in, so onAboutSaved and the code
     * that started the request see one shared flag.
     */
    public final AtomicBoolean inProgress;
    public final TextInputEditText inputField;
    public final Button submitButton;
    public final Button cancelButton;
    public final ProgressBar progressBar;
    public final TextInputLayout inputLayout;

    public ProfileUpdateResponseHandler(Button submitButton, Button cancelButton, ProgressBar progressBar,
            TextInputEditText inputField, TextInputLayout inputLayout, My_Profile profile, String phoneNumber,
            AtomicBoolean inProgress, BottomSheetDialog helper, boolean enabled) {
        this.profile = profile;
        this.helper = helper;
        this.enabled = enabled;
        this.phoneNumber = phoneNumber;
        this.inProgress = inProgress;
        this.inputField = inputField;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
        this.progressBar = progressBar;
        this.inputLayout = inputLayout;
    }

    @Override
    public final void onResponse(JSONObject obj) {
        // The argument order differs from the constructor: onAboutSaved takes the dialog, flag,
        // phone number and in-progress flag first, and cancelButton before submitButton.
        profile.onAboutSaved(helper, enabled, phoneNumber, inProgress, inputField, cancelButton, submitButton, progressBar, inputLayout, obj);
    }
}
