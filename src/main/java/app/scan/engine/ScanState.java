/*
 * Holds what one APK search shares between its root pass and every DirectoryScanTask: extensions
 * sought per category, per-category counts, matched paths and directories still to list.
 */
package app.scan.engine;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ScanState {
    public String rootPath;

    public Map<String, Set<String>> extensionsByCategory;
    public ConcurrentHashMap<String, Integer> countsByCategory;
    public List<String> foundPaths;

    public ConcurrentLinkedQueue<File> pendingDirs;

}
