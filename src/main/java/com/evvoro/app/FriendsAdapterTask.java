package com.evvoro.app;

/** Runnable that forwards to one of {@link FriendsAdapter}'s tasks, chosen by {@code mode}. */
public final class FriendsAdapterTask implements Runnable {

    public final FriendsAdapter adapter;
    public final int mode;

    public FriendsAdapterTask(FriendsAdapter adapter, int mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    /**
     * Only mode 0 handles the wallet response; any other value, negatives included, shows the
     * fetch error.
     */
    @Override
    public void run() {
        switch (mode) {
            case 0:
                adapter.handleWalletResponse();
                break;
            default:
                adapter.showFetchError();
                break;
        }
    }
}
