package com.evvoro.app;

import android.view.View;

public final class MyProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final My_Profile profile;

    public MyProfileClickListener(My_Profile my_Profile, int kind) {
        this.kind = kind;
        this.profile = my_Profile;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kinds 0 to 12 map to fixed profile actions. 13 or any other value opens account details,
        // so a new action needs its own case before default.
        switch (this.kind) {
            case 0:
                My_Profile.openVideoUpload(this.profile, view);
                return;
            case 1:
                My_Profile.openPhotoUpload(this.profile, view);
                return;
            case 2:
                My_Profile.onAboutSheetOpen(this.profile, view);
                return;
            case 3:
                My_Profile.onAboutEditClicked(this.profile, view);
                return;
            case 4:
                My_Profile.onVideoRetryClick(this.profile, view);
                return;
            case 5:
                My_Profile.openRechargeScreen(this.profile, view);
                return;
            case 6:
                My_Profile.openChatList(this.profile, view);
                return;
            case 7:
                My_Profile.openAccount(this.profile, view);
                return;
            case 8:
                My_Profile.openGirlAnalysis(this.profile, view);
                return;
            case 9:
                My_Profile.onActionClick(this.profile, view);
                return;
            // Change_dp is an instance method on the profile, unlike the static forwarders in the
            // other cases.
            case 10:
                this.profile.Change_dp(view);
                return;
            case 11:
                My_Profile.openSettings(this.profile, view);
                return;
            case 12:
                My_Profile.openGifts(this.profile, view);
                return;
            default:
                My_Profile.openAccountDetails(this.profile, view);
                return;
        }
    }
}
