/*
 * Accepts file names that start with "event" and do not end in "_", which skips the end-of-session
 * event files SessionEventWriter writes.
 */
package app.crashlytics;

import java.io.File;
import java.io.FilenameFilter;

public final class EventFileFilter implements FilenameFilter {
    public static final EventFileFilter INSTANCE = new EventFileFilter();

    @Override
    public boolean accept(File dir, String filename) {
        return filename.startsWith("event") && !filename.endsWith("_");
    }
}
