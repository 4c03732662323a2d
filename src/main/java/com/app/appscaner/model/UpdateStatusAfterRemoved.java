package com.app.appscaner.model;

/**
 * Posted when a package is removed, carrying its bare package name.
 */
public class UpdateStatusAfterRemoved {
    public String packageName;

    public UpdateStatusAfterRemoved(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
