/*
 * Wraps a list of APPInformation records; getData returns null until setData is called.
 */
package com.app.appscaner.model;

import java.util.List;

public class ScanRequest {
    public List<APPInformation> data;

    public List<APPInformation> getData() {
        return data;
    }

    public void setData(List<APPInformation> data) {
        this.data = data;
    }
}
