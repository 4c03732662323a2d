/*
 * Three int color codes, 0 for orange, 1 for blue and 2 for red.
 */
package com.app.appscaner.model.type;

public class ColorType {

    public final static int COLOR_ORANGE=0;
    public final static int COLOR_BLUE=1;
    public final static int COLOR_RED=2;

}
