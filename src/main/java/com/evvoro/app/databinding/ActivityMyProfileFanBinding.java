/*
 * Gives typed, ready-made access to the views of the activity_my_profile_fan layout. Callers use
 * one of the inflate methods or call bind directly. inflate builds the view tree from the layout
 * resource, optionally adds it to a parent, and hands the root to bind. bind fetches every
 * required child by id and passes them all to the private constructor. The resulting object only
 * stores references, keeps no other state and does no work after construction, and bind throws
 * rather than return a partly filled object when any required id is not found under the root.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * Instances come only from bind, since the constructor is private, and every field is final, so
 * the set of views a binding points to never changes after it is built.
 */
public final class ActivityMyProfileFanBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind stores the very same object in main as well,
   * so the two always refer to one view.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field here, non-null is guaranteed by bind, which refuses to construct the
   * binding while any lookup has returned null.
   */
  @NonNull
  public final ConstraintLayout aboutCard;

  @NonNull
  public final TextView aboutLabel;

  /**
   * Both addProfilePhoto and editDp have this type, so only their ids tell them apart in bind.
   */
  @NonNull
  public final FloatingActionButton addProfilePhoto;

  @NonNull
  public final AppCompatImageButton editAbout;

  @NonNull
  public final FloatingActionButton editDp;

  @NonNull
  public final AppCompatImageButton editNameAction;

  @NonNull
  public final MaterialCardView fanActionsCard;

  @NonNull
  public final LinearLayout fanIdentityFacts;

  @NonNull
  public final LinearLayout fanLocationRow;

  @NonNull
  public final TextInputEditText fanNameInput;

  @NonNull
  public final TextInputLayout fanNameInputLayout;

  @NonNull
  public final ConstraintLayout fanNameRow;

  @NonNull
  public final MaterialCardView fanProfileCard;

  @NonNull
  public final NestedScrollView fanProfileScroll;

  @NonNull
  public final ConstraintLayout heroIdentityOverlay;

  @NonNull
  public final ImageView heroLocationIcon;

  @NonNull
  public final BottomNavigationView karmaBottomNavigation;

  /**
   * Unlike the other fields, main is not looked up by id: bind fills it by casting the root view
   * itself, so it is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final MaterialButton myAddPoints;

  @NonNull
  public final TextView myCallingPoints;

  @NonNull
  public final LinearLayout myChat;

  @NonNull
  public final TextView myChatLabel;

  @NonNull
  public final LinearLayout myGifts;

  @NonNull
  public final TextView myProfileAgeState;

  @NonNull
  public final TextView myProfileRoleBadge;

  @NonNull
  public final LinearLayout mySettings;

  @NonNull
  public final MaterialCardView myWalletCard;

  @NonNull
  public final TextView myWalletDetails;

  @NonNull
  public final TextView myid;

  @NonNull
  public final FrameLayout nameActionContainer;

  @NonNull
  public final ProgressBar nameSaveProgress;

  @NonNull
  public final TextView personCity;

  @NonNull
  public final TextView personName;

  @NonNull
  public final TextView personStatus;

  @NonNull
  public final ImageView profileImg;

  @NonNull
  public final MaterialCardView profilePhotoCard;

  @NonNull
  public final FrameLayout profilePhotoPlaceholder;

  @NonNull
  public final AppCompatTextView profilePhotoPlaceholderTitle;

  @NonNull
  public final LinearLayout profileRating;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final TextView rateStar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Takes one argument per field in declaration order; many share a type, such as the TextView
   * parameters, so a swapped pair in the call from bind would still compile yet attach each field
   * to the wrong view.
   */
  private ActivityMyProfileFanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout aboutCard, @NonNull TextView aboutLabel,
      @NonNull FloatingActionButton addProfilePhoto, @NonNull AppCompatImageButton editAbout,
      @NonNull FloatingActionButton editDp, @NonNull AppCompatImageButton editNameAction,
      @NonNull MaterialCardView fanActionsCard, @NonNull LinearLayout fanIdentityFacts,
      @NonNull LinearLayout fanLocationRow, @NonNull TextInputEditText fanNameInput,
      @NonNull TextInputLayout fanNameInputLayout, @NonNull ConstraintLayout fanNameRow,
      @NonNull MaterialCardView fanProfileCard, @NonNull NestedScrollView fanProfileScroll,
      @NonNull ConstraintLayout heroIdentityOverlay, @NonNull ImageView heroLocationIcon,
      @NonNull BottomNavigationView karmaBottomNavigation, @NonNull ConstraintLayout main,
      @NonNull MaterialButton myAddPoints, @NonNull TextView myCallingPoints,
      @NonNull LinearLayout myChat, @NonNull TextView myChatLabel, @NonNull LinearLayout myGifts,
      @NonNull TextView myProfileAgeState, @NonNull TextView myProfileRoleBadge,
      @NonNull LinearLayout mySettings, @NonNull MaterialCardView myWalletCard,
      @NonNull TextView myWalletDetails, @NonNull TextView myid,
      @NonNull FrameLayout nameActionContainer, @NonNull ProgressBar nameSaveProgress,
      @NonNull TextView personCity, @NonNull TextView personName, @NonNull TextView personStatus,
      @NonNull ImageView profileImg, @NonNull MaterialCardView profilePhotoCard,
      @NonNull FrameLayout profilePhotoPlaceholder,
      @NonNull AppCompatTextView profilePhotoPlaceholderTitle, @NonNull LinearLayout profileRating,
      @NonNull ProgressBar progressBar2, @NonNull TextView rateStar, @NonNull Toolbar toolbar) {
    // Plain one-to-one copies with no checks, since bind has already rejected any null view before
    // calling here.
    this.rootView = rootView;
    this.aboutCard = aboutCard;
    this.aboutLabel = aboutLabel;
    this.addProfilePhoto = addProfilePhoto;
    this.editAbout = editAbout;
    this.editDp = editDp;
    this.editNameAction = editNameAction;
    this.fanActionsCard = fanActionsCard;
    this.fanIdentityFacts = fanIdentityFacts;
    this.fanLocationRow = fanLocationRow;
    this.fanNameInput = fanNameInput;
    this.fanNameInputLayout = fanNameInputLayout;
    this.fanNameRow = fanNameRow;
    this.fanProfileCard = fanProfileCard;
    this.fanProfileScroll = fanProfileScroll;
    this.heroIdentityOverlay = heroIdentityOverlay;
    this.heroLocationIcon = heroLocationIcon;
    this.karmaBottomNavigation = karmaBottomNavigation;
    this.main = main;
    this.myAddPoints = myAddPoints;
    this.myCallingPoints = myCallingPoints;
    this.myChat = myChat;
    this.myChatLabel = myChatLabel;
    this.myGifts = myGifts;
    this.myProfileAgeState = myProfileAgeState;
    this.myProfileRoleBadge = myProfileRoleBadge;
    this.mySettings = mySettings;
    this.myWalletCard = myWalletCard;
    this.myWalletDetails = myWalletDetails;
    this.myid = myid;
    this.nameActionContainer = nameActionContainer;
    this.nameSaveProgress = nameSaveProgress;
    this.personCity = personCity;
    this.personName = personName;
    this.personStatus = personStatus;
    this.profileImg = profileImg;
    this.profilePhotoCard = profilePhotoCard;
    this.profilePhotoPlaceholder = profilePhotoPlaceholder;
    this.profilePhotoPlaceholderTitle = profilePhotoPlaceholderTitle;
    this.profileRating = profileRating;
    this.progressBar2 = progressBar2;
    this.rateStar = rateStar;
    this.toolbar = toolbar;
  }

  /**
   * Fulfils the ViewBinding contract by handing back the outer ConstraintLayout, the same view
   * held in main.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent: the root's layout parameters from the XML are not
   * resolved against any container, and nothing is attached.
   */
  @NonNull
  public static ActivityMyProfileFanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the attach branch in the full
    // overload is never taken from here.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_my_profile_fan and binds it in one call; passing attachToParent as true
   * requires a non-null parent, since the method calls addView on it directly.
   */
  @NonNull
  public static ActivityMyProfileFanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // parent; parent is still passed so the root gets layout parameters that suit that container.
    View root = inflater.inflate(R.layout.activity_my_profile_fan, parent, false);
    if (attachToParent) {
      // Attaching by hand keeps the returned value pointing at the inflated root, whichever way
      // attachToParent is set.
      parent.addView(root);
    }
    // Binding runs after any attach, so if a required view is missing the exception is thrown with
    // the root already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that holds all the ids below, whether inflated here or elsewhere;
   * rootView must itself be a ConstraintLayout, since bind casts it to one.
   */
  @NonNull
  public static ActivityMyProfileFanBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the error below.
    int id;
    // Each failed check breaks out of this labelled block to the throw after it; the block ends in
    // a return, so control reaches the throw only through a break, and id then holds the id that
    // was not found.
    missingId: {
      // Lookups run in the order the fields are declared and stop at the first null, so when
      // several views are absent only the first in this order is reported, for instance about_card
      // ahead of toolbar.
      id = R.id.about_card;
      // The cast is checked at run time: a view that carries this id but is not a ConstraintLayout
      // fails with ClassCastException, not with the missing-view error below.
      ConstraintLayout aboutCard = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (aboutCard == null) {
        break missingId;
      }

      id = R.id.about_label;
      TextView aboutLabel = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (aboutLabel == null) {
        break missingId;
      }

      id = R.id.add_profile_photo;
      FloatingActionButton addProfilePhoto = (FloatingActionButton) ChildViewLookup.findChildViewById(id, rootView);
      if (addProfilePhoto == null) {
        break missingId;
      }

      id = R.id.edit_about;
      AppCompatImageButton editAbout = (AppCompatImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (editAbout == null) {
        break missingId;
      }

      id = R.id.edit_dp;
      FloatingActionButton editDp = (FloatingActionButton) ChildViewLookup.findChildViewById(id, rootView);
      if (editDp == null) {
        break missingId;
      }

      id = R.id.edit_name_action;
      AppCompatImageButton editNameAction = (AppCompatImageButton) ChildViewLookup.findChildViewById(id, rootView);
      if (editNameAction == null) {
        break missingId;
      }

      id = R.id.fan_actions_card;
      MaterialCardView fanActionsCard = (MaterialCardView) ChildViewLookup.findChildViewById(id, rootView);
      if (fanActionsCard == null) {
        break missingId;
      }

      id = R.id.fan_identity_facts;
      LinearLayout fanIdentityFacts = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (fanIdentityFacts == null) {
        break missingId;
      }

      id = R.id.fan_location_row;
      LinearLayout fanLocationRow = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (fanLocationRow == null) {
        break missingId;
      }

      id = R.id.fan_name_input;
      // The text field and its TextInputLayout wrapper are fetched as two separate lookups, each
      // with its own id and its own null check.
      TextInputEditText fanNameInput = (TextInputEditText) ChildViewLookup.findChildViewById(id, rootView);
      if (fanNameInput == null) {
        break missingId;
      }

      id = R.id.fan_name_input_layout;
      TextInputLayout fanNameInputLayout = (TextInputLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (fanNameInputLayout == null) {
        break missingId;
      }

      id = R.id.fan_name_row;
      ConstraintLayout fanNameRow = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (fanNameRow == null) {
        break missingId;
      }

      id = R.id.fan_profile_card;
      MaterialCardView fanProfileCard = (MaterialCardView) ChildViewLookup.findChildViewById(id, rootView);
      if (fanProfileCard == null) {
        break missingId;
      }

      id = R.id.fan_profile_scroll;
      NestedScrollView fanProfileScroll = (NestedScrollView) ChildViewLookup.findChildViewById(id, rootView);
      if (fanProfileScroll == null) {
        break missingId;
      }

      id = R.id.hero_identity_overlay;
      ConstraintLayout heroIdentityOverlay = (ConstraintLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (heroIdentityOverlay == null) {
        break missingId;
      }

      id = R.id.hero_location_icon;
      ImageView heroLocationIcon = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (heroLocationIcon == null) {
        break missingId;
      }

      id = R.id.karma_bottom_navigation;
      BottomNavigationView karmaBottomNavigation = (BottomNavigationView) ChildViewLookup.findChildViewById(id, rootView);
      if (karmaBottomNavigation == null) {
        break missingId;
      }

      // No lookup is needed for main, which is the root itself, so id is left unchanged and this
      // step can never trigger the break.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.my_add_points;
      MaterialButton myAddPoints = (MaterialButton) ChildViewLookup.findChildViewById(id, rootView);
      if (myAddPoints == null) {
        break missingId;
      }

      id = R.id.my_calling_points;
      TextView myCallingPoints = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (myCallingPoints == null) {
        break missingId;
      }

      id = R.id.my_chat;
      LinearLayout myChat = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (myChat == null) {
        break missingId;
      }

      id = R.id.my_chat_label;
      TextView myChatLabel = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (myChatLabel == null) {
        break missingId;
      }

      id = R.id.my_gifts;
      LinearLayout myGifts = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (myGifts == null) {
        break missingId;
      }

      id = R.id.my_profile_age_state;
      TextView myProfileAgeState = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (myProfileAgeState == null) {
        break missingId;
      }

      id = R.id.my_profile_role_badge;
      TextView myProfileRoleBadge = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (myProfileRoleBadge == null) {
        break missingId;
      }

      id = R.id.my_settings;
      LinearLayout mySettings = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (mySettings == null) {
        break missingId;
      }

      id = R.id.my_wallet_card;
      MaterialCardView myWalletCard = (MaterialCardView) ChildViewLookup.findChildViewById(id, rootView);
      if (myWalletCard == null) {
        break missingId;
      }

      id = R.id.my_wallet_details;
      TextView myWalletDetails = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (myWalletDetails == null) {
        break missingId;
      }

      id = R.id.myid;
      TextView myid = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (myid == null) {
        break missingId;
      }

      id = R.id.name_action_container;
      FrameLayout nameActionContainer = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (nameActionContainer == null) {
        break missingId;
      }

      id = R.id.name_save_progress;
      ProgressBar nameSaveProgress = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (nameSaveProgress == null) {
        break missingId;
      }

      id = R.id.person_city;
      TextView personCity = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (personCity == null) {
        break missingId;
      }

      id = R.id.person_name;
      TextView personName = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (personName == null) {
        break missingId;
      }

      id = R.id.person_status;
      TextView personStatus = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (personStatus == null) {
        break missingId;
      }

      id = R.id.profile_img;
      ImageView profileImg = (ImageView) ChildViewLookup.findChildViewById(id, rootView);
      if (profileImg == null) {
        break missingId;
      }

      id = R.id.profile_photo_card;
      MaterialCardView profilePhotoCard = (MaterialCardView) ChildViewLookup.findChildViewById(id, rootView);
      if (profilePhotoCard == null) {
        break missingId;
      }

      id = R.id.profile_photo_placeholder;
      FrameLayout profilePhotoPlaceholder = (FrameLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (profilePhotoPlaceholder == null) {
        break missingId;
      }

      id = R.id.profile_photo_placeholder_title;
      // The view found here must be an AppCompatTextView or a subclass, a narrower type than the
      // plain TextView casts used for the other labels.
      AppCompatTextView profilePhotoPlaceholderTitle = (AppCompatTextView) ChildViewLookup.findChildViewById(id, rootView);
      if (profilePhotoPlaceholderTitle == null) {
        break missingId;
      }

      id = R.id.profile_rating;
      LinearLayout profileRating = (LinearLayout) ChildViewLookup.findChildViewById(id, rootView);
      if (profileRating == null) {
        break missingId;
      }

      id = R.id.progressBar2;
      ProgressBar progressBar2 = (ProgressBar) ChildViewLookup.findChildViewById(id, rootView);
      if (progressBar2 == null) {
        break missingId;
      }

      id = R.id.rate_star;
      TextView rateStar = (TextView) ChildViewLookup.findChildViewById(id, rootView);
      if (rateStar == null) {
        break missingId;
      }

      // Last required view; getting past this check means every lookup succeeded and the binding
      // can be built.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ChildViewLookup.findChildViewById(id, rootView);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as main, and the remaining arguments
      // must stay in the constructor's parameter order.
      return new ActivityMyProfileFanBinding((ConstraintLayout) rootView, aboutCard, aboutLabel,
          addProfilePhoto, editAbout, editDp, editNameAction, fanActionsCard, fanIdentityFacts,
          fanLocationRow, fanNameInput, fanNameInputLayout, fanNameRow, fanProfileCard,
          fanProfileScroll, heroIdentityOverlay, heroLocationIcon, karmaBottomNavigation, main,
          myAddPoints, myCallingPoints, myChat, myChatLabel, myGifts, myProfileAgeState,
          myProfileRoleBadge, mySettings, myWalletCard, myWalletDetails, myid, nameActionContainer,
          nameSaveProgress, personCity, personName, personStatus, profileImg, profilePhotoCard,
          profilePhotoPlaceholder, profilePhotoPlaceholderTitle, profileRating, progressBar2,
          rateStar, toolbar);
    }
    // Turns the numeric id left by the failed step into its resource name, of the form
    // package:id/entry, for example ending in id/about_card when the first lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as an unchecked NullPointerException whose message names the id:
    // "Missing required view with ID: " followed by that resource name, and nothing is returned to
    // the caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
