/*
 * Plain holder for one ignore-list row, mirroring the table's columns apart from its id.
 */
package app.ignore.db;

public class IgnoreRecord {
    public String appName;
    public String packageName;
    public String path;
    public String fileMd5;
    public String certMd5;
    public boolean isApp;
}
