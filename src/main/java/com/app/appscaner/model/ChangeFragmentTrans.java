/*
 * Pairs an int fragment type with a map from string keys to arbitrary values, set at construction
 * and replaceable through setters.
 */
package com.app.appscaner.model;

import java.util.HashMap;

public class ChangeFragmentTrans {
    public int fragmentType;
    public HashMap<String, Object> data;

    /**
     * Stores the caller's map itself, so later changes the caller makes to it show through
     * getData.
     */
    public ChangeFragmentTrans(int type,HashMap<String, Object> data){
        this.fragmentType=type;
        this.data=data;
    }


    public HashMap<String, Object> getData() {
        return data;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setData(HashMap<String, Object> data) {
        this.data = data;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }
}
