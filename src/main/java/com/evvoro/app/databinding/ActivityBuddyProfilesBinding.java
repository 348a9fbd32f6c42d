/*
 * Binds the activity_buddy_profiles layout, the largest set here, with twenty-four looked-up views
 * besides the root. inflate creates the tree and passes the root to bind. bind looks up the
 * children one by one in field-declaration order, casts each to its field's type and jumps to a
 * single throw on the first null. main is never searched for: it is the root cast to
 * ConstraintLayout, the same object getRoot returns, and the object keeps no state beyond these
 * views.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

public final class ActivityBuddyProfilesBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton addfrnd;

  @NonNull
  public final ImageView buddyverified;

  @NonNull
  public final LinearLayout callChat;

  /**
   * bind casts to AppCompatImageButton, so a view under this ID that is only a plain ImageButton
   * fails with ClassCastException rather than the missing-view exception; the same holds for
   * chatkaro, gift and videocallkaro.
   */
  @NonNull
  public final AppCompatImageButton callkaro;

  @NonNull
  public final AppCompatImageButton chatkaro;

  @NonNull
  public final LinearLayout creatorIdentityPanel;

  @NonNull
  public final TextView creatorPhotoIndicator;

  /**
   * The cast in bind requires the view under creator_photo_pager to be a ViewPager2 or a subclass
   * of it.
   */
  @NonNull
  public final ViewPager2 creatorPhotoPager;

  @NonNull
  public final TextView creatorProfileAbout;

  @NonNull
  public final TextView creatorProfileAvailability;

  /**
   * Typed as plain View, so bind stores whatever view carries this ID without a narrowing cast;
   * any view class is accepted here.
   */
  @NonNull
  public final View creatorProfileAvailabilityDot;

  @NonNull
  public final ImageButton creatorProfileBack;

  @NonNull
  public final LinearLayout creatorProfileLoading;

  @NonNull
  public final TextView creatorProfileMeta;

  @NonNull
  public final TextView creatorProfileName;

  /**
   * Cast to MaterialButton in bind, so the layout must declare that class or a subclass under
   * creator_profile_retry.
   */
  @NonNull
  public final MaterialButton creatorProfileRetry;

  @NonNull
  public final RecyclerView creatorVideos;

  @NonNull
  public final TextView creatorVideosHeading;

  @NonNull
  public final LinearLayout creatorVideosPanel;

  @NonNull
  public final AppCompatImageButton gift;

  /**
   * Same object as rootView; bind assigns it by casting the root, not through an ID lookup.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final FrameLayout profilePhotoFrame;

  @NonNull
  public final ProgressBar progressBarbuddyprofile;

  @NonNull
  public final ImageButton report;

  @NonNull
  public final AppCompatImageButton videocallkaro;

  /**
   * Private constructor taking every view in field order; only bind calls it, after all null
   * checks pass. Several neighbouring parameters share a type (callkaro and chatkaro,
   * creatorProfileAbout and creatorProfileAvailability, creatorProfileMeta and
   * creatorProfileName), so a reordered call would still compile but wire views to the wrong
   * fields.
   */
  private ActivityBuddyProfilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton addfrnd, @NonNull ImageView buddyverified,
      @NonNull LinearLayout callChat, @NonNull AppCompatImageButton callkaro,
      @NonNull AppCompatImageButton chatkaro, @NonNull LinearLayout creatorIdentityPanel,
      @NonNull TextView creatorPhotoIndicator, @NonNull ViewPager2 creatorPhotoPager,
      @NonNull TextView creatorProfileAbout, @NonNull TextView creatorProfileAvailability,
      @NonNull View creatorProfileAvailabilityDot, @NonNull ImageButton creatorProfileBack,
      @NonNull LinearLayout creatorProfileLoading, @NonNull TextView creatorProfileMeta,
      @NonNull TextView creatorProfileName, @NonNull MaterialButton creatorProfileRetry,
      @NonNull RecyclerView creatorVideos, @NonNull TextView creatorVideosHeading,
      @NonNull LinearLayout creatorVideosPanel, @NonNull AppCompatImageButton gift,
      @NonNull ConstraintLayout main, @NonNull FrameLayout profilePhotoFrame,
      @NonNull ProgressBar progressBarbuddyprofile, @NonNull ImageButton report,
      @NonNull AppCompatImageButton videocallkaro) {
    this.rootView = rootView;
    this.addfrnd = addfrnd;
    this.buddyverified = buddyverified;
    this.callChat = callChat;
    this.callkaro = callkaro;
    this.chatkaro = chatkaro;
    this.creatorIdentityPanel = creatorIdentityPanel;
    this.creatorPhotoIndicator = creatorPhotoIndicator;
    this.creatorPhotoPager = creatorPhotoPager;
    this.creatorProfileAbout = creatorProfileAbout;
    this.creatorProfileAvailability = creatorProfileAvailability;
    this.creatorProfileAvailabilityDot = creatorProfileAvailabilityDot;
    this.creatorProfileBack = creatorProfileBack;
    this.creatorProfileLoading = creatorProfileLoading;
    this.creatorProfileMeta = creatorProfileMeta;
    this.creatorProfileName = creatorProfileName;
    this.creatorProfileRetry = creatorProfileRetry;
    this.creatorVideos = creatorVideos;
    this.creatorVideosHeading = creatorVideosHeading;
    this.creatorVideosPanel = creatorVideosPanel;
    this.gift = gift;
    this.main = main;
    this.profilePhotoFrame = profilePhotoFrame;
    this.progressBarbuddyprofile = progressBarbuddyprofile;
    this.report = report;
    this.videocallkaro = videocallkaro;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBuddyProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so there is no attachment and no parent layout params; the
    // caller must place getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBuddyProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed because an inflater told to attach returns the parent rather than the
    // inflated root, and bind needs the layout's root. Attaching, when requested, is done
    // separately on the next lines.
    View root = inflater.inflate(R.layout.activity_buddy_profiles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBuddyProfilesBinding bind(@NonNull View rootView) {
    // Tracks the lookup under way so the throw after the block can name the view that failed.
    int id;
    // Every lookup below follows one pattern: set id, fetch and cast, then break on null. With
    // twenty-four lookups, a failure at creator_videos means the sixteen before it succeeded and
    // the seven after it never ran.
    missingId: {
      id = R.id.addfrnd;
      ImageButton addfrnd = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (addfrnd == null) {
        break missingId;
      }

      id = R.id.buddyverified;
      ImageView buddyverified = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (buddyverified == null) {
        break missingId;
      }

      id = R.id.call_chat;
      LinearLayout callChat = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (callChat == null) {
        break missingId;
      }

      id = R.id.callkaro;
      AppCompatImageButton callkaro = (AppCompatImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (callkaro == null) {
        break missingId;
      }

      id = R.id.chatkaro;
      AppCompatImageButton chatkaro = (AppCompatImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (chatkaro == null) {
        break missingId;
      }

      id = R.id.creator_identity_panel;
      LinearLayout creatorIdentityPanel = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorIdentityPanel == null) {
        break missingId;
      }

      id = R.id.creator_photo_indicator;
      TextView creatorPhotoIndicator = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorPhotoIndicator == null) {
        break missingId;
      }

      id = R.id.creator_photo_pager;
      ViewPager2 creatorPhotoPager = (ViewPager2) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorPhotoPager == null) {
        break missingId;
      }

      id = R.id.creator_profile_about;
      TextView creatorProfileAbout = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileAbout == null) {
        break missingId;
      }

      id = R.id.creator_profile_availability;
      TextView creatorProfileAvailability = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileAvailability == null) {
        break missingId;
      }

      id = R.id.creator_profile_availability_dot;
      // No cast is needed because the field is a plain View, but the null check still applies like
      // the others.
      View creatorProfileAvailabilityDot = ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileAvailabilityDot == null) {
        break missingId;
      }

      id = R.id.creator_profile_back;
      ImageButton creatorProfileBack = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileBack == null) {
        break missingId;
      }

      id = R.id.creator_profile_loading;
      LinearLayout creatorProfileLoading = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileLoading == null) {
        break missingId;
      }

      id = R.id.creator_profile_meta;
      TextView creatorProfileMeta = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileMeta == null) {
        break missingId;
      }

      id = R.id.creator_profile_name;
      TextView creatorProfileName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileName == null) {
        break missingId;
      }

      id = R.id.creator_profile_retry;
      MaterialButton creatorProfileRetry = (MaterialButton) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorProfileRetry == null) {
        break missingId;
      }

      id = R.id.creator_videos;
      RecyclerView creatorVideos = (RecyclerView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorVideos == null) {
        break missingId;
      }

      id = R.id.creator_videos_heading;
      TextView creatorVideosHeading = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorVideosHeading == null) {
        break missingId;
      }

      id = R.id.creator_videos_panel;
      LinearLayout creatorVideosPanel = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (creatorVideosPanel == null) {
        break missingId;
      }

      id = R.id.gift;
      AppCompatImageButton gift = (AppCompatImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (gift == null) {
        break missingId;
      }

      // Sits between the gift and profile_photo_frame lookups but performs no lookup, so it cannot
      // cause a break. A root that is not a ConstraintLayout throws ClassCastException here, after
      // the first twenty lookups have already succeeded.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.profile_photo_frame;
      FrameLayout profilePhotoFrame = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (profilePhotoFrame == null) {
        break missingId;
      }

      id = R.id.progressBarbuddyprofile;
      ProgressBar progressBarbuddyprofile = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBarbuddyprofile == null) {
        break missingId;
      }

      id = R.id.report;
      ImageButton report = (ImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (report == null) {
        break missingId;
      }

      id = R.id.videocallkaro;
      AppCompatImageButton videocallkaro = (AppCompatImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (videocallkaro == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups returned non-null. The root goes in twice, once
      // as rootView and once as main, and both are the same object.
      return new ActivityBuddyProfilesBinding((ConstraintLayout) rootView, addfrnd, buddyverified,
          callChat, callkaro, chatkaro, creatorIdentityPanel, creatorPhotoIndicator,
          creatorPhotoPager, creatorProfileAbout, creatorProfileAvailability,
          creatorProfileAvailabilityDot, creatorProfileBack, creatorProfileLoading,
          creatorProfileMeta, creatorProfileName, creatorProfileRetry, creatorVideos,
          creatorVideosHeading, creatorVideosPanel, gift, main, profilePhotoFrame,
          progressBarbuddyprofile, report, videocallkaro);
    }
    // Converts the integer ID into its resource name, so the message reads, for example, as a name
    // ending in id/report rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception type and prefix serve all twenty-four checks; only the appended name
    // tells which view was missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
