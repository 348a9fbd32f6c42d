/*
 * Click listener for the My_Profile screen. The kind fixed at construction selects which of
 * fourteen profile actions a tap runs, from uploads and the about editor to settings, gifts and
 * account details.
 */
package com.evvoro.app;

import android.view.View;

public final class MyProfileClickListener implements View.OnClickListener {
    public final int kind;
    public final My_Profile profile;

    /**
     * Two views built with the same kind run the same action.
     */
    public MyProfileClickListener(My_Profile my_Profile, int kind) {
        this.kind = kind;
        this.profile = my_Profile;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every case except 2 passes the clicked view. Kind 13 and any unmatched value, negative
        // ones too, reach openAccountDetails.
        switch (this.kind) {
            case 0:
                this.profile.openVideoUpload(view);
                return;
            case 1:
                this.profile.openPhotoUpload(view);
                return;
            case 2:
                this.profile.showAboutEditor();
                return;
            case 3:
                this.profile.onAboutEditClicked(view);
                return;
            case 4:
                this.profile.onVideoRetryClick(view);
                return;
            case 5:
                this.profile.openRechargeScreen(view);
                return;
            case 6:
                this.profile.openChatList(view);
                return;
            case 7:
                this.profile.openAccount(view);
                return;
            case 8:
                this.profile.openGirlAnalysis(view);
                return;
            case 9:
                this.profile.toggleFanNameEdit(view);
                return;
            case 10:
                this.profile.Change_dp(view);
                return;
            case 11:
                this.profile.openSettings(view);
                return;
            case 12:
                this.profile.openGifts(view);
                return;
            default:
                this.profile.openAccountDetails(view);
                return;
        }
    }
}
