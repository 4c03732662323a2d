/*
 * Int codes for scan result, ignore list, about, scan and pop back, taking the values 11 to 14 and
 * 16.
 */
package com.app.appscaner.model.type;

public class FragmentType {
    public final static int SCAN_RESULT=11;
    public final static int IGNORE_LIST=12;
    public final static int ABOUT=13;
    public final static int SCAN=14;

    public final static int POPBACK=16;
}
