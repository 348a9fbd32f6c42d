/*
 * Routes clicks on a Buddy_Profiles screen to one of five handlers by mode: 0 the retry-profile
 * handler, 1 back, 2 the safety menu, 3 chat.
 */
package com.evvoro.app;

import android.view.View;

/** Click listener forwarding to one of {@link Buddy_Profiles}'s handlers, chosen by {@code mode}. */
public final class BuddyProfilesClickListener implements View.OnClickListener {

    public final Buddy_Profiles buddyProfiles;
    public final int mode;

    public BuddyProfilesClickListener(Buddy_Profiles buddyProfiles, int mode) {
        this.buddyProfiles = buddyProfiles;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                buddyProfiles.onRetryProfileClick(view);
                break;
            case 1:
                buddyProfiles.onBackClick(view);
                break;
            case 2:
                buddyProfiles.showSafetyMenu(view);
                break;
            case 3:
                buddyProfiles.onChatClick(view);
                break;
            // Mode 4 and any other unlisted value reach the friend-toggle handler, so an
            // unexpected mode still toggles rather than doing nothing.
            default:
                buddyProfiles.onFriendToggleClick(view);
                break;
        }
    }
}
