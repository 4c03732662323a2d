/*
 * Three int scan kinds: 31 for all, 32 for APK and 33 for app. The class is Serializable though it
 * has no instance fields.
 */
package com.app.appscaner.model.type;

import java.io.Serializable;

public class ScanType implements Serializable {
    public final static int SCAN_ALL=31;
    public final static int SCAN_APK=32;
    public final static int SCAN_APP=33;
}
