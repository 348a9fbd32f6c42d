/*
 * Holds typed references to the views of the activity_edit_profile layout, so callers reach each
 * control through a field instead of looking it up by id. The inflate overloads build the view
 * tree from that layout and hand its root to bind. bind fetches each required child by id, casts
 * it to its declared widget type and passes all of them to the private constructor in one call. If
 * any lookup yields null, bind throws instead of returning a partly filled object, so every public
 * field of a returned instance is set. The root must be a FrameLayout.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Instances can only be created through bind, since the constructor is private and both inflate
 * overloads end in bind; once built, every field is final.
 */
public final class ActivityEditProfileBinding {
  /**
   * Top of the bound tree, kept private and exposed through getRoot; it is the same object as the
   * public main field.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView callAudioUsageHelper;

  @NonNull
  public final TextView callAudioUsageLabel;

  @NonNull
  public final LinearLayout callAudioUsageRow;

  @NonNull
  public final TextView callAudioUsageValue;

  @NonNull
  public final LinearLayout changeRingtone;

  @NonNull
  public final TextView decoderLabel;

  @NonNull
  public final SwitchMaterial decoderToggle;

  @NonNull
  public final AppCompatButton deleteAccount;

  @NonNull
  public final TextView editlocation;

  @NonNull
  public final TextView languageHelper;

  @NonNull
  public final LinearLayout languageRow;

  @NonNull
  public final TextView languageValue;

  /**
   * Set in bind from the root view itself rather than from a child lookup, so it can never trigger
   * the missing-view error and always equals getRoot().
   */
  @NonNull
  public final FrameLayout main;

  @NonNull
  public final ProgressBar pbEdit;

  @NonNull
  public final LinearLayout profileGenderRow;

  @NonNull
  public final TextView profileGenderValue;

  @NonNull
  public final ScrollView profileSettingsScroll;

  @NonNull
  public final TextView ringtoneValue;

  @NonNull
  public final AppCompatButton save;

  @NonNull
  public final LinearLayout switchrl;

  @NonNull
  public final TextInputLayout textInputLayout1;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputEditText username;

  @NonNull
  public final SwitchMaterial vibrate;

  @NonNull
  public final TextView vibration;

  @NonNull
  public final SwitchMaterial videoCallT;

  @NonNull
  public final TextView videocall;

  /**
   * Takes one argument per field, in the order the fields are declared; bind passes the root, cast
   * to FrameLayout, as both rootView and main.
   */
  private ActivityEditProfileBinding(@NonNull FrameLayout rootView,
      @NonNull TextView callAudioUsageHelper, @NonNull TextView callAudioUsageLabel,
      @NonNull LinearLayout callAudioUsageRow, @NonNull TextView callAudioUsageValue,
      @NonNull LinearLayout changeRingtone, @NonNull TextView decoderLabel,
      @NonNull SwitchMaterial decoderToggle, @NonNull AppCompatButton deleteAccount,
      @NonNull TextView editlocation, @NonNull TextView languageHelper,
      @NonNull LinearLayout languageRow, @NonNull TextView languageValue,
      @NonNull FrameLayout main, @NonNull ProgressBar pbEdit,
      @NonNull LinearLayout profileGenderRow, @NonNull TextView profileGenderValue,
      @NonNull ScrollView profileSettingsScroll, @NonNull TextView ringtoneValue,
      @NonNull AppCompatButton save, @NonNull LinearLayout switchrl,
      @NonNull TextInputLayout textInputLayout1, @NonNull Toolbar toolbar,
      @NonNull TextInputEditText username, @NonNull SwitchMaterial vibrate, @NonNull TextView vibration,
      @NonNull SwitchMaterial videoCallT, @NonNull TextView videocall) {
    this.rootView = rootView;
    this.callAudioUsageHelper = callAudioUsageHelper;
    this.callAudioUsageLabel = callAudioUsageLabel;
    this.callAudioUsageRow = callAudioUsageRow;
    this.callAudioUsageValue = callAudioUsageValue;
    this.changeRingtone = changeRingtone;
    this.decoderLabel = decoderLabel;
    this.decoderToggle = decoderToggle;
    this.deleteAccount = deleteAccount;
    this.editlocation = editlocation;
    this.languageHelper = languageHelper;
    this.languageRow = languageRow;
    this.languageValue = languageValue;
    this.main = main;
    this.pbEdit = pbEdit;
    this.profileGenderRow = profileGenderRow;
    this.profileGenderValue = profileGenderValue;
    this.profileSettingsScroll = profileSettingsScroll;
    this.ringtoneValue = ringtoneValue;
    this.save = save;
    this.switchrl = switchrl;
    this.textInputLayout1 = textInputLayout1;
    this.toolbar = toolbar;
    this.username = username;
    this.vibrate = vibrate;
    this.vibration = vibration;
    this.videoCallT = videoCallT;
    this.videocall = videocall;
  }

  /**
   * Returns the top view of the bound layout, the same instance that inflate created or that was
   * handed to bind.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout params from a container and
   * placing it is left to the caller.
   */
  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while a non-null parent is still used to
    // build layout params for the root; the explicit addView below does the attaching when asked.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both overloads funnel into bind, so a layout lacking one of the required ids fails right
    // after inflation.
    return bind(root);
  }

  /**
   * The root passed in must be a FrameLayout containing every id looked up below, and each found
   * view must match the type it is cast to; otherwise a ClassCastException escapes instead of the
   * missing-view error.
   */
  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first view that is missing.
    int id;
    // Lookups run in field order, call_audio_usage_helper first and videocall last, so when
    // several views are absent only the earliest one in this sequence is named in the error.
    missingId: {
      id = R.id.call_audio_usage_helper;
      // A null result is treated as the id not being present under rootView; the cast assumes the
      // view with this id is a TextView.
      TextView callAudioUsageHelper = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (callAudioUsageHelper == null) {
        break missingId;
      }

      id = R.id.call_audio_usage_label;
      TextView callAudioUsageLabel = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (callAudioUsageLabel == null) {
        break missingId;
      }

      id = R.id.call_audio_usage_row;
      LinearLayout callAudioUsageRow = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (callAudioUsageRow == null) {
        break missingId;
      }

      id = R.id.call_audio_usage_value;
      TextView callAudioUsageValue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (callAudioUsageValue == null) {
        break missingId;
      }

      id = R.id.changeRingtone;
      LinearLayout changeRingtone = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (changeRingtone == null) {
        break missingId;
      }

      id = R.id.decoder_label;
      TextView decoderLabel = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (decoderLabel == null) {
        break missingId;
      }

      id = R.id.decoder_toggle;
      SwitchMaterial decoderToggle = (SwitchMaterial) ChildViewLookup.findChildViewById(id, rootView);
      if (decoderToggle == null) {
        break missingId;
      }

      id = R.id.deleteAccount;
      AppCompatButton deleteAccount = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.editlocation;
      TextView editlocation = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (editlocation == null) {
        break missingId;
      }

      id = R.id.language_helper;
      TextView languageHelper = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (languageHelper == null) {
        break missingId;
      }

      id = R.id.language_row;
      LinearLayout languageRow = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (languageRow == null) {
        break missingId;
      }

      id = R.id.language_value;
      TextView languageValue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (languageValue == null) {
        break missingId;
      }

      // main needs no lookup because it is the root itself, so id still holds language_value's id
      // and no break can follow this step.
      FrameLayout main = (FrameLayout) rootView;

      id = R.id.pb_edit;
      ProgressBar pbEdit = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (pbEdit == null) {
        break missingId;
      }

      id = R.id.profile_gender_row;
      LinearLayout profileGenderRow = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (profileGenderRow == null) {
        break missingId;
      }

      id = R.id.profile_gender_value;
      TextView profileGenderValue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (profileGenderValue == null) {
        break missingId;
      }

      id = R.id.profile_settings_scroll;
      ScrollView profileSettingsScroll = (ScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (profileSettingsScroll == null) {
        break missingId;
      }

      id = R.id.ringtone_value;
      TextView ringtoneValue = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (ringtoneValue == null) {
        break missingId;
      }

      id = R.id.save;
      AppCompatButton save = (AppCompatButton) ChildViewLookup.findChildViewById(id, rootView);
      if (save == null) {
        break missingId;
      }

      id = R.id.switchrl;
      LinearLayout switchrl = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (switchrl == null) {
        break missingId;
      }

      id = R.id.textInputLayout1;
      TextInputLayout textInputLayout1 = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (textInputLayout1 == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputEditText username = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (username == null) {
        break missingId;
      }

      id = R.id.vibrate;
      SwitchMaterial vibrate = (SwitchMaterial) ChildViewLookup.findChildViewById(id, rootView);
      if (vibrate == null) {
        break missingId;
      }

      id = R.id.vibration;
      TextView vibration = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (vibration == null) {
        break missingId;
      }

      id = R.id.video_call_t;
      SwitchMaterial videoCallT = (SwitchMaterial) ChildViewLookup.findChildViewById(id, rootView);
      if (videoCallT == null) {
        break missingId;
      }

      id = R.id.videocall;
      TextView videocall = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (videocall == null) {
        break missingId;
      }

      // Reached only when all 26 lookups returned non-null; rootView goes in twice, once as the
      // private root and once as main.
      return new ActivityEditProfileBinding((FrameLayout) rootView, callAudioUsageHelper,
          callAudioUsageLabel, callAudioUsageRow, callAudioUsageValue, changeRingtone, decoderLabel,
          decoderToggle, deleteAccount, editlocation, languageHelper, languageRow, languageValue,
          main, pbEdit, profileGenderRow, profileGenderValue, profileSettingsScroll, ringtoneValue,
          save, switchrl, textInputLayout1, toolbar, username, vibrate, vibration, videoCallT,
          videocall);
    }
    // Only a break reaches here, so id holds the first missing view's id; getResourceName turns it
    // into a package:type/entry name, so a missing save button gives a message ending in id/save.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning a binding with null fields keeps the @NonNull promise on
    // every field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
