package app.crashlytics;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;

public final class EventFileFilter implements FilenameFilter {
    public static final EventFileFilter INSTANCE = new EventFileFilter();

    @Override
    public boolean accept(File dir, String filename) {
        Charset utf8 = SessionEventWriter.UTF_8;
        // Keeps files named "event…" but skips those written with endOfSession, whose names end in
        // "_".
        return filename.startsWith("event") && !filename.endsWith("_");
    }
}
