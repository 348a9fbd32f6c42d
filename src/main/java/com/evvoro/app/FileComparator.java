package com.evvoro.app;

import java.io.File;
import java.util.Comparator;

/** File comparator forwarding to a fixed static compare method, chosen by {@code mode}. */
public final class FileComparator implements Comparator {

    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    /**
     * Both arguments must be File objects or the cast throws. Mode 0 uses the crash-handler order
     * and any other value the reporter's order.
     */
    @Override
    public int compare(Object o1, Object o2) {
        switch (mode) {
            case 0:
                return CrashHandler.compareReportsByLastModified((File) o1, (File) o2);
            default:
                return CrashReporter.compareByModified((File) o1, (File) o2);
        }
    }
}
