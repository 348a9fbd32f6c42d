/*
 * Lets one FilenameFilter class apply any of four static name tests, chosen by mode, to a
 * directory listing.
 */
package com.evvoro.app;

import java.io.File;
import java.io.FilenameFilter;

/** {@link FilenameFilter} forwarding to a fixed static accept method, chosen by {@code mode}. */
public final class FileFilterDispatcher implements FilenameFilter {

    public final int mode;

    public FileFilterDispatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean accept(File dir, String name) {
        switch (mode) {
            case 0:
                return CrashHandler.acceptsCrashReport(dir, name);
            case 1:
                return CrashReporter.isReportFile(dir, name);
            case 2:
                return FirebaseAuthFix.isAuthXmlForPrune(dir, name);
            // Mode 3 and any value outside 0 to 2 use the clear test rather than the prune test of
            // mode 2.
            default:
                return FirebaseAuthFix.isAuthXmlForClear(dir, name);
        }
    }
}
