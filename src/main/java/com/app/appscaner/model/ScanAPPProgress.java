/*
 * Carries progress of an installed app scan: the current step, the total and the package name
 * being handled. Step and total start at 0 and the name at null.
 */
package com.app.appscaner.model;

public class ScanAPPProgress {
    public int progress=0;
    public int maxCount=0;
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
