package com.evvoro.app;

import android.app.Activity;

import java.util.function.Function;

/** Function forwarding its argument to a fixed static factory, chosen by {@code mode}. */
public final class FunctionMapper implements Function {

    public final int mode;

    public FunctionMapper(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 0 needs an Activity, and every other mode needs a String. A wrong type throws
     * ClassCastException.
     */
    @Override
    public Object apply(Object value) {
        switch (mode) {
            case 0:
                return CreatorCallCoordinator.createGate((Activity) value);
            default:
                return FriendSyncManager.newCallbackList((String) value);
        }
    }
}
