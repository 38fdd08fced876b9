/*
 * Static entry point: initialize runs its setup only once per process, and getSettings creates the
 * shared settings object on first use.
 */
package ir.priraro.sdk;

import android.content.Context;

public class MagnetSDK {
    private static boolean initialized = false;
    private static MagnetSettings settings;

    private MagnetSDK() {
    }

    public static void initialize(Context context) {
        if (!initialized) {
            initialized = true;
            SdkUtils.ensureUid(context);
            SdkUtils.clearOldCache(context);
            // Fetches the interstitial close image; downloadFile skips it if a file of that name
            // already exists.
            SdkUtils.downloadFile(context, AdConfig.cdnUrl + "/sharedcontent/close.png", "close.png", null);
        }
    }

    public static MagnetSettings getSettings() {
        if (null == settings) {
            settings = new MagnetSettings();
        }
        return settings;
    }
}
