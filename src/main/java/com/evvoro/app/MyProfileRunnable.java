/*
 * Deferred step for the fan name field, run through My_Profile. Kind 0 focuses the input and any
 * other value shows the keyboard.
 */
package com.evvoro.app;

public final class MyProfileRunnable implements Runnable {
    public final int kind;
    public final My_Profile profile;

    public MyProfileRunnable(My_Profile my_Profile, int kind) {
        this.kind = kind;
        this.profile = my_Profile;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.profile.focusFanNameInput();
                return;
            default:
                this.profile.showFanNameKeyboard();
                return;
        }
    }
}
