/*
 * Orders files by name in reverse lexicographic order; swapping the arguments to compareTo gives
 * the descending result.
 */
package app.crashlytics;

import java.io.File;
import java.util.Comparator;

public final class FileNameDescComparator implements Comparator<File> {
    public static final FileNameDescComparator INSTANCE = new FileNameDescComparator();

    @Override
    public int compare(File first, File second) {
        return second.getName().compareTo(first.getName());
    }
}
