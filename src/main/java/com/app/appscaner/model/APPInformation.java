/*
 * Holds one scanned app or package file record, readable through getters and setters or directly
 * through its public fields. The seven @Expose fields are the part Gson can see: type, name,
 * versionName, the white and black counts, path and the isAPP flag. The six one-letter fields are
 * reached through accessors under other names. Serializable lets a whole record pass through Java
 * serialization.
 */
package com.app.appscaner.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class APPInformation implements Serializable {
    @Expose
    public int type;
    @Expose
    public String name;
    @Expose
    public String versionName;
    @Expose
    public int whiteCount;
    @Expose
    public int blackCount;
    @Expose
    public String path;
    @Expose
    public boolean isAPP;

    public String p;
    public String v;
    public String m;
    public String s;
    public String c;
    public String w;

    public int getBlackCount() {
        return blackCount;
    }

    public String getCertificate() {
        return c;
    }

    public String getFileMD5() {
        return m;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return p;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return s;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return v;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getW() {
        return w;
    }

    public int getWhiteCount() {
        return whiteCount;
    }

    public boolean isAPP() {
        return isAPP;
    }

    public void setAPP(boolean APP) {
        isAPP = APP;
    }

    public void setBlackCount(int blackCount) {
        this.blackCount = blackCount;
    }

    public void setCertificate(String certificate) {
        this.c = certificate;
    }

    public void setFileMD5(String fileMD5) {
        this.m = fileMD5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.p = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.s = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.v = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setW(String w) {
        this.w = w;
    }

    public void setWhiteCount(int whiteCount) {
        this.whiteCount = whiteCount;
    }
}
