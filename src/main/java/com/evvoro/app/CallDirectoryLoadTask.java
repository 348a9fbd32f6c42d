/*
 * Carries the data for a call directory page in a Runnable and hands it to a static
 * CallDirectoryActivity method when run. Two constructors fix mode: the first stores a list
 * payload and leads to showLoadedPage, the second a string payload and leads to showFilteredPage.
 * Because both share one payload field typed Serializable, run casts it back according to mode.
 */
package com.evvoro.app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class CallDirectoryLoadTask implements Runnable {
    public final CallDirectoryActivity activity;
    public final ArrayList ids;
    public final Serializable payload;
    public final List friends;
    public final List members;
    public final long timestamp;
    /**
     * Set only by the constructors, to 0 for the ArrayList payload and 1 for the String payload;
     * run treats any non-zero value like 1.
     */
    public final int mode;
    public final int pageIndex;
    public final int pageSize;

    public CallDirectoryLoadTask(CallDirectoryActivity activity, int pageIndex, int pageSize, ArrayList ids, List friends, List members, ArrayList payload, long timestamp) {
        this.mode = 0;
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.ids = ids;
        this.friends = friends;
        this.members = members;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    /**
     * The parameter order differs from the first constructor: friends come before the String
     * payload, and ids come after members, so callers must follow this order.
     */
    public CallDirectoryLoadTask(CallDirectoryActivity activity, int pageIndex, int pageSize, List friends, String payload, List members, ArrayList ids, long timestamp) {
        this.mode = 1;
        this.activity = activity;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.friends = friends;
        this.payload = payload;
        this.members = members;
        this.ids = ids;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CallDirectoryActivity.showLoadedPage(this.activity, this.pageIndex, this.pageSize, this.ids, this.friends, this.members, (ArrayList) this.payload, this.timestamp);
                return;
            default:
                CallDirectoryActivity.showFilteredPage(this.activity, this.pageIndex, this.pageSize, this.friends, (String) this.payload, this.members, this.ids, this.timestamp);
                return;
        }
    }
}
