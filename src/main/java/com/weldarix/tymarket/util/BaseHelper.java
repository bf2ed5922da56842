/*
 * Two static helpers: a date stamp for today in the device's time zone, and a file-mode change
 * done by running the system chmod command and waiting for it.
 */
package com.weldarix.tymarket.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseHelper {
    private static final String TAG = "BaseHelper";

    /** Today's date as yyyy-MM-dd. */
    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Sets a file's permissions, e.g. chmod("644", path), so the installer can read it. */
    public static void chmod(String mode, String path) {
        try {
            // waitFor blocks until the process exits, so the mode is set before the caller goes
            // on; any failure, including an interrupt, is only logged.
            Runtime.getRuntime().exec(new String[] {"chmod", mode, path}).waitFor();
        } catch (Exception e) {
            LogUtil.e(TAG, "chmod " + mode + " " + path + ", e = " + e);
        }
    }
}
