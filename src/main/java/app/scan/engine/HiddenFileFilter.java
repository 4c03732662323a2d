/*
 * Filters directory listings by the listed directory's own name: every entry is rejected when that
 * name starts with a dot, whatever the entry is called.
 */
package app.scan.engine;

import java.io.File;
import java.io.FilenameFilter;

public class HiddenFileFilter implements FilenameFilter {
    public HiddenFileFilter(ScanState scanState) {
    }

    @Override
    public boolean accept(File dir, String name) {
        if (dir.getName().startsWith(".")) {
            return false;
        } else {
            return true;
        }
    }
}
