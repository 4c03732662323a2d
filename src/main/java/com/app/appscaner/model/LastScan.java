/*
 * Keeps a serializable summary of a scan: a danger count as an int, and APK and app counts as
 * strings.
 */
package com.app.appscaner.model;

import java.io.Serializable;

public class LastScan implements Serializable {
    /**
     * Before any setter runs, the three counts read as 0, "0" and "0".
     */
    public int dangerCount=0;
    public String apkCount="0";
    public String appCount="0";


    public String getApkCount() {
        return apkCount;
    }

    public String getAppCount() {
        return appCount;
    }

    public int getDangerCount() {
        return dangerCount;
    }

    public void setApkCount(String apkCount) {
        this.apkCount = apkCount;
    }

    public void setAppCount(String appCount) {
        this.appCount = appCount;
    }

    public void setDangerCount(int dangerCount) {
        this.dangerCount = dangerCount;
    }
}
