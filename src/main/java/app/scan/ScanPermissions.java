/*
 * Groups external storage read and write access and internet access into one permission array.
 */
package app.scan;

import android.Manifest;

public final class ScanPermissions {

    public static final String[] PERMISSIONS = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.INTERNET,
    };

}
