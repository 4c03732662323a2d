/*
 * Six int codes running from 21 for TYPE_TOP_REPORT to 26 for TYPE_RATE_NOTICE, numbered in
 * declaration order with no gaps.
 */
package com.app.appscaner.model.type;

public class ScanResultType {
    public final static int TYPE_TOP_REPORT = 21;
    public final static int TYPE_PROTECT_NOTICE = 22;
    public final static int TYPE_BLACK_APP = 23;
    public final static int TYPE_BLACK_APK = 24;
    public final static int TYPE_BOTTOM_SCAN = 25;
    public final static int TYPE_RATE_NOTICE = 26;
}
