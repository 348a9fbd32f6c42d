/*
 * Deferred call launch for one discovered person, made through FanDiscoverAdapter with the stored
 * text and person. Kind 0 starts a video call and any other value starts an audio call.
 */
package com.evvoro.app;

public final class FanDiscoverRunnable implements Runnable {
    public final int kind;
    public final FanDiscoverAdapter adapter;
    public final String text;
    public final Person person;

    public FanDiscoverRunnable(FanDiscoverAdapter fanDiscoverAdapter, String str, Person person, int kind) {
        this.kind = kind;
        this.adapter = fanDiscoverAdapter;
        this.text = str;
        this.person = person;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str = this.text;
        Person person = this.person;
        // Only 0 is tested, so negative or larger kinds also launch audio.
        switch (this.kind) {
            case 0:
                FanDiscoverAdapter.launchVideoCall(this.adapter, str, person);
                return;
            default:
                FanDiscoverAdapter.launchAudioCall(this.adapter, str, person);
                return;
        }
    }
}
