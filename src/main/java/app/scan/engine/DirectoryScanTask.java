/*
 * Drains the shared directory queue of a ScanState. Each polled directory is listed; its
 * subdirectories go back on the queue for any task to take, and its files are matched by extension
 * into the shared counts and paths. A task ends when it finds the queue empty or when
 * ScanFlags.scanning is cleared, returning even partway through a listing.
 */
package app.scan.engine;

import java.io.File;
import java.util.Map;
import java.util.Set;

public class DirectoryScanTask implements Runnable {

    public final ScanState scanState;

    public DirectoryScanTask(ScanState scanState) {
        this.scanState = scanState;
    }

    @Override
    public void run() {
        while (!this.scanState.pendingDirs.isEmpty() && ScanFlags.scanning) {
            // another task may have emptied the queue, and unreadable directories list as null
            File dir = this.scanState.pendingDirs.poll();
            File[] files = dir != null ? dir.listFiles(new HiddenFileFilter(this.scanState)) : null;
            if (files == null) {
                continue;
            }
            for (File newFile : files) {
                if (ScanFlags.scanning) {
                    if (newFile.isDirectory()) {
                        // Queued rather than recursed into, so deep trees do not grow the call
                        // stack and any task can pick it up.
                        this.scanState.pendingDirs.offer(newFile);
                    } else {
                        for (Map.Entry<String, Set<String>> entry : this.scanState.extensionsByCategory.entrySet()) {
                            if (!ScanFlags.scanning) {
                                break;
                            }
                            // This is the text after the last dot, lowercased; a name with no dot
                            // yields the whole name.
                            String extension = newFile.getName().substring(newFile.getName().lastIndexOf(".") + 1).toLowerCase();
                            if (entry.getValue().contains(extension)) {
                                // merge adds in one step, so tasks matching at once lose no count.
                                this.scanState.countsByCategory.merge(entry.getKey(), 1, Integer::sum);
                                this.scanState.foundPaths.add(newFile.getAbsolutePath());
                                break;
                            }
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }
}
