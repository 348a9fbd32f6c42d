/*
 * Wraps one of four Buddy_Profiles callbacks as a Runnable, so it can be passed wherever a
 * Runnable is expected, with action choosing which callback runs.
 */
package com.evvoro.app;

public final class BuddyProfilesTask implements Runnable {
    public final int action;
    public final Buddy_Profiles profiles;

    public BuddyProfilesTask(Buddy_Profiles profiles, int action) {
        this.action = action;
        this.profiles = profiles;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.profiles.advancePhotoCarousel();
                return;
            case 1:
                this.profiles.onWalletValuesLoaded();
                return;
            case 2:
                this.profiles.onWalletValuesFailed();
                return;
            // Any value other than 0, 1 or 2 clears the creator transition.
            default:
                this.profiles.clearCreatorTransition();
                return;
        }
    }
}
