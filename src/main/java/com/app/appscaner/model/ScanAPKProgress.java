/*
 * Carries progress of a package file scan: the current step, the total and the package name being
 * handled. Fields left unset read as 0, 0 and null.
 */
package com.app.appscaner.model;

public class ScanAPKProgress {
    public int progress;
    public int maxCount;
    public String packageName;

    public int getMaxCount() {
        return maxCount;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProgress() {
        return progress;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
