/*
 * Binds the views of the activity_my_profile_creator layout to typed final fields so callers reach
 * them without repeated lookups. inflate builds the view tree from
 * R.layout.activity_my_profile_creator, optionally adds it to a parent, and passes it to bind.
 * bind looks up each required child by id, casts it to its declared type, and stops at the first
 * one that is missing, throwing through bindFailure. The finished object only holds references and
 * does no work after construction. The root ConstraintLayout is reachable as main and through
 * getRoot/getRootLayout.
 */
package com.evvoro.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.evvoro.app.R;

import app.codec.ChildViewLookup;

/**
 * View binding for {@code activity_my_profile_creator}.
 */
public final class ActivityMyProfileCreatorBinding {
    /**
     * Holds the same object as main, because bind passes the cast root for both constructor
     * parameters. This is why getRootLayout() and the public main field always refer to one view.
     */
    private final ConstraintLayout rootView;
    public final TextView creatorAnalysisButton;
    public final AppCompatImageButton creatorPhotoUploadButton;
    public final NestedScrollView creatorProfileScroll;
    public final TextView creatorSelfAbout;
    public final MaterialCardView creatorSelfAboutCard;
    public final TextView creatorSelfAboutLabel;
    public final TextView creatorSelfAvailabilitySummary;
    public final SwitchCompat creatorSelfAvailabilitySwitch;
    public final TextView creatorSelfLocation;
    public final LinearLayout creatorSelfLocationRow;
    public final TextView creatorSelfName;
    public final FrameLayout creatorSelfPhotoFrame;
    public final TextView creatorSelfPhotoIndicator;
    public final ViewPager2 creatorSelfPhotoPager;
    public final TextView creatorSelfPhotoPlaceholder;
    public final TextView creatorSelfTags;
    public final RecyclerView creatorSelfVideos;
    public final TextView creatorSelfVideosEmpty;
    public final TextView creatorSelfVideosHeading;
    public final MaterialButton creatorVideoUploadButton;
    public final LinearLayout creatorWalletButton;
    public final TextView creatorWalletEarnings;
    public final AppCompatImageButton editAbout;
    public final BottomNavigationView karmaBottomNavigation;
    public final ConstraintLayout main;
    public final FrameLayout myGifts;
    /**
     * Typed as a plain View, so the layout may use any view class here; only its absence makes
     * bind fail.
     */
    public final View myGiftsBadge;
    public final LinearLayout mySettings;
    public final ProgressBar progressBar2;
    public final Toolbar toolbar;

    /**
     * Private, so bind is the only source of instances, and every view argument reaching it has
     * passed a null check. Parameters line up positionally with the field assignments below, so
     * adding a view means changing the parameter list, the assignments and the call in bind
     * together.
     */
    private ActivityMyProfileCreatorBinding(
            ConstraintLayout rootView,
            TextView creatorAnalysisButton,
            AppCompatImageButton creatorPhotoUploadButton,
            NestedScrollView creatorProfileScroll,
            TextView creatorSelfAbout,
            MaterialCardView creatorSelfAboutCard,
            TextView creatorSelfAboutLabel,
            TextView creatorSelfAvailabilitySummary,
            SwitchCompat creatorSelfAvailabilitySwitch,
            TextView creatorSelfLocation,
            LinearLayout creatorSelfLocationRow,
            TextView creatorSelfName,
            FrameLayout creatorSelfPhotoFrame,
            TextView creatorSelfPhotoIndicator,
            ViewPager2 creatorSelfPhotoPager,
            TextView creatorSelfPhotoPlaceholder,
            TextView creatorSelfTags,
            RecyclerView creatorSelfVideos,
            TextView creatorSelfVideosEmpty,
            TextView creatorSelfVideosHeading,
            MaterialButton creatorVideoUploadButton,
            LinearLayout creatorWalletButton,
            TextView creatorWalletEarnings,
            AppCompatImageButton editAbout,
            BottomNavigationView karmaBottomNavigation,
            ConstraintLayout main,
            FrameLayout myGifts,
            View myGiftsBadge,
            LinearLayout mySettings,
            ProgressBar progressBar2,
            Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.creatorAnalysisButton = creatorAnalysisButton;
        this.creatorPhotoUploadButton = creatorPhotoUploadButton;
        this.creatorProfileScroll = creatorProfileScroll;
        this.creatorSelfAbout = creatorSelfAbout;
        this.creatorSelfAboutCard = creatorSelfAboutCard;
        this.creatorSelfAboutLabel = creatorSelfAboutLabel;
        this.creatorSelfAvailabilitySummary = creatorSelfAvailabilitySummary;
        this.creatorSelfAvailabilitySwitch = creatorSelfAvailabilitySwitch;
        this.creatorSelfLocation = creatorSelfLocation;
        this.creatorSelfLocationRow = creatorSelfLocationRow;
        this.creatorSelfName = creatorSelfName;
        this.creatorSelfPhotoFrame = creatorSelfPhotoFrame;
        this.creatorSelfPhotoIndicator = creatorSelfPhotoIndicator;
        this.creatorSelfPhotoPager = creatorSelfPhotoPager;
        this.creatorSelfPhotoPlaceholder = creatorSelfPhotoPlaceholder;
        this.creatorSelfTags = creatorSelfTags;
        this.creatorSelfVideos = creatorSelfVideos;
        this.creatorSelfVideosEmpty = creatorSelfVideosEmpty;
        this.creatorSelfVideosHeading = creatorSelfVideosHeading;
        this.creatorVideoUploadButton = creatorVideoUploadButton;
        this.creatorWalletButton = creatorWalletButton;
        this.creatorWalletEarnings = creatorWalletEarnings;
        this.editAbout = editAbout;
        this.karmaBottomNavigation = karmaBottomNavigation;
        this.main = main;
        this.myGifts = myGifts;
        this.myGiftsBadge = myGiftsBadge;
        this.mySettings = mySettings;
        this.progressBar2 = progressBar2;
        this.toolbar = toolbar;
    }

    /**
     * Resolves 29 children by id in the fixed order below, then treats the root itself as main.
     * Each lookup result is cast to the type the fields declare; a view of another class fails
     * with ClassCastException rather than the missing-view error. A null result hands the current
     * id to bindFailure, which throws, so the return in each such branch never completes. Because
     * the method stops at the first gap, only one missing id is reported per call, even when
     * several are absent.
     */
    public static ActivityMyProfileCreatorBinding bind(View rootView) {
        // The single id variable is overwritten before every lookup, so whichever check fails
        // passes bindFailure the id that was just tried, not an earlier one.
        int id = R.id.creator_analysis_button;
        TextView creatorAnalysisButton = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorAnalysisButton == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_photo_upload_button;
        // Cast to AppCompatImageButton, not ImageButton, so the inflated view must be that class
        // or a subclass of it.
        AppCompatImageButton creatorPhotoUploadButton = (AppCompatImageButton) ChildViewLookup.findChildView(id, rootView);
        if (creatorPhotoUploadButton == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_profile_scroll;
        NestedScrollView creatorProfileScroll = (NestedScrollView) ChildViewLookup.findChildView(id, rootView);
        if (creatorProfileScroll == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_about;
        TextView creatorSelfAbout = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfAbout == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_about_card;
        MaterialCardView creatorSelfAboutCard = (MaterialCardView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfAboutCard == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_about_label;
        TextView creatorSelfAboutLabel = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfAboutLabel == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_availability_summary;
        TextView creatorSelfAvailabilitySummary = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfAvailabilitySummary == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_availability_switch;
        SwitchCompat creatorSelfAvailabilitySwitch = (SwitchCompat) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfAvailabilitySwitch == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_location;
        TextView creatorSelfLocation = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfLocation == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_location_row;
        LinearLayout creatorSelfLocationRow = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfLocationRow == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_name;
        TextView creatorSelfName = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfName == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_photo_frame;
        FrameLayout creatorSelfPhotoFrame = (FrameLayout) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfPhotoFrame == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_photo_indicator;
        TextView creatorSelfPhotoIndicator = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfPhotoIndicator == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_photo_pager;
        // ViewPager2 is cast directly; the cast only checks the class, and the pager is not
        // configured here.
        ViewPager2 creatorSelfPhotoPager = (ViewPager2) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfPhotoPager == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_photo_placeholder;
        TextView creatorSelfPhotoPlaceholder = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfPhotoPlaceholder == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_tags;
        TextView creatorSelfTags = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfTags == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_videos;
        RecyclerView creatorSelfVideos = (RecyclerView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfVideos == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_videos_empty;
        TextView creatorSelfVideosEmpty = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfVideosEmpty == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_self_videos_heading;
        TextView creatorSelfVideosHeading = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorSelfVideosHeading == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_video_upload_button;
        MaterialButton creatorVideoUploadButton = (MaterialButton) ChildViewLookup.findChildView(id, rootView);
        if (creatorVideoUploadButton == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_wallet_button;
        LinearLayout creatorWalletButton = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
        if (creatorWalletButton == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.creator_wallet_earnings;
        TextView creatorWalletEarnings = (TextView) ChildViewLookup.findChildView(id, rootView);
        if (creatorWalletEarnings == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.edit_about;
        AppCompatImageButton editAbout = (AppCompatImageButton) ChildViewLookup.findChildView(id, rootView);
        if (editAbout == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.karma_bottom_navigation;
        BottomNavigationView karmaBottomNavigation = (BottomNavigationView) ChildViewLookup.findChildView(id, rootView);
        if (karmaBottomNavigation == null) {
            return bindFailure(rootView, id);
        }
        // The root is cast only after karma_bottom_navigation has been found. If an earlier id is
        // missing, the NullPointerException from bindFailure therefore surfaces before a wrong
        // root type would raise ClassCastException.
        ConstraintLayout main = (ConstraintLayout) rootView;
        id = R.id.my_gifts;
        FrameLayout myGifts = (FrameLayout) ChildViewLookup.findChildView(id, rootView);
        if (myGifts == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.my_gifts_badge;
        // No cast is applied, so this check can only fail on a null lookup.
        View myGiftsBadge = ChildViewLookup.findChildView(id, rootView);
        if (myGiftsBadge == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.my_settings;
        LinearLayout mySettings = (LinearLayout) ChildViewLookup.findChildView(id, rootView);
        if (mySettings == null) {
            return bindFailure(rootView, id);
        }
        id = R.id.progressBar2;
        ProgressBar progressBar2 = (ProgressBar) ChildViewLookup.findChildView(id, rootView);
        if (progressBar2 == null) {
            return bindFailure(rootView, id);
        }
        // Last lookup. If toolbar alone is missing, all 28 earlier lookups run and succeed before
        // bindFailure throws with the toolbar resource name.
        id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) ChildViewLookup.findChildView(id, rootView);
        if (toolbar == null) {
            return bindFailure(rootView, id);
        }
        // Arguments are positional, and long runs of TextView and LinearLayout parameters mean a
        // swapped pair would still compile. Keep this list in the same order as the constructor's
        // parameters. main appears first for rootView and again in its own slot.
        return new ActivityMyProfileCreatorBinding(
                main,
                creatorAnalysisButton,
                creatorPhotoUploadButton,
                creatorProfileScroll,
                creatorSelfAbout,
                creatorSelfAboutCard,
                creatorSelfAboutLabel,
                creatorSelfAvailabilitySummary,
                creatorSelfAvailabilitySwitch,
                creatorSelfLocation,
                creatorSelfLocationRow,
                creatorSelfName,
                creatorSelfPhotoFrame,
                creatorSelfPhotoIndicator,
                creatorSelfPhotoPager,
                creatorSelfPhotoPlaceholder,
                creatorSelfTags,
                creatorSelfVideos,
                creatorSelfVideosEmpty,
                creatorSelfVideosHeading,
                creatorVideoUploadButton,
                creatorWalletButton,
                creatorWalletEarnings,
                editAbout,
                karmaBottomNavigation,
                main,
                myGifts,
                myGiftsBadge,
                mySettings,
                progressBar2,
                toolbar
        );
    }

    /**
     * Never returns normally. getResourceName turns the integer id into its package:id/entry form,
     * and the exception message carries that readable name instead of the raw number. The declared
     * return type only exists so bind can write return bindFailure(...) in each branch.
     */
    private static ActivityMyProfileCreatorBinding bindFailure(View rootView, int missingId) {
        String missingIdName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingIdName));
    }

    /**
     * Convenience overload with no parent. The root is not attached and gets no layout params from
     * a container, so the caller must add getRoot() to a window or parent.
     */
    public static ActivityMyProfileCreatorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Returns the root as a plain View; it is the same object getRootLayout() returns with the
     * narrower ConstraintLayout type.
     */
    public View getRoot() {
        return getRootLayout();
    }

    public static ActivityMyProfileCreatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, so parent only supplies layout params during
        // inflation, and attachment is decided by the addView below. When attachToParent is true,
        // parent must be non-null, or addView throws NullPointerException.
        View rootView = inflater.inflate(R.layout.activity_my_profile_creator, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // bind runs after any addView, so the view tree is already attached when the lookups and
        // casts happen.
        return bind(rootView);
    }

    /**
     * Returns the private rootView field, which is the same object as main.
     */
    public ConstraintLayout getRootLayout() {
        return rootView;
    }
}
