package com.melrenia.wearhealth.update;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app version the server offers (giosv's and_ver, a version name such as
 * "1.0.87") is newer than the installed one.
 */
public class UpdateInfoService {

    private String versionName;

    /**
     * Reads the installed version name; throws when the package cannot be found.
     */
    public UpdateInfoService(Context context) throws PackageManager.NameNotFoundException {
        versionName = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
    }

    /**
     * Compares the dot-separated numbers in turn, a missing part counting as 0: "1.0.87" and
     * "1.1" are newer than "1.0.86". An empty server version is never newer.
     */
    public boolean isNeedUpdate(String serverVersion) {
        if (serverVersion == null || serverVersion.equals("")) {
            return false;
        }
        String[] server = serverVersion.split("\\.");
        String[] local = versionName.split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int s = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
            int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }
}
