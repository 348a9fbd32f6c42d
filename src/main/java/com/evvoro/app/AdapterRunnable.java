/*
 * Wraps one of two wallet calls on an All_call_adapt in a Runnable, picked by kind and given the
 * stored text, so the call can run later or on another thread.
 */
package com.evvoro.app;

public final class AdapterRunnable implements Runnable {
    public final int kind;
    public final All_call_adapt adapter;
    public final String text;

    public AdapterRunnable(All_call_adapt adapter, String text, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: adapter.handleWalletResponse(text); break;
            // Every kind except 0 fetches the wallet over UDP.
            default: adapter.fetchWallet(text); break;
        }
    }
}
