/*
 * Static helpers shared across the SDK: device and network facts, identifiers, downloads into a
 * private Magnet folder, and cache cleanup. Identifiers live in the APP_ID_GROUP shared
 * preferences, where ensureUid stores a random UID once and getUid reads it back. downloadFile
 * writes into the folder that getMagnetDir returns and skips files already there. clearOldCache
 * works on the external cache directory, first removing files older than a day and then emptying
 * the folder if what remains still exceeds 7 MB.
 */
package ir.priraro.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;
import ir.priraro.sdk.downloadmanager.DownloadListener;
import ir.priraro.sdk.downloadmanager.DownloadManager;
import ir.priraro.sdk.downloadmanager.DownloadPriority;
import ir.priraro.sdk.downloadmanager.DownloadRequest;
import ir.priraro.sdk.downloadmanager.RetryPolicy;

import java.io.File;
import java.util.Date;
import java.util.UUID;

class SdkUtils {
    /**
     * Always posts, so the runnable runs later on the main thread even when called from it.
     */
    static void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Counts a connecting network as available; having no active network gives false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting())
            return true;
        else
            return false;
    }

    static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Empty unless the permission check passes and the API level is below 29, from which the
     * device id is no longer handed to apps and asking for it throws. getDeviceId itself may
     * return null.
     */
    static String getDeviceId(Context context) {
        String did = "";
        if (hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                && getSdkVersion() < Build.VERSION_CODES.Q) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            did = telephonyManager.getDeviceId();
        }
        return did;
    }

    static String getDeviceModel() {
        String md = Build.MODEL;
        // Falls back to an empty string when the model is null.
        return md != null ? md : "";
    }

    static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Reads the version code of the host app itself; returns 0 and logs if the package lookup
     * fails.
     */
    static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getAppPackageName(context), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return versionCode;
    }

    /**
     * Truncates to whole seconds, so 12345 ms gives 12.
     */
    static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Returns false, after logging, when the package is not found.
     */
    static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packagename, 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Returns "0" unless the SIM reports ready, in which case the operator code read from the SIM
     * is returned.
     */
    static String getSimOperator(Context context) {
        String simOperator = "0";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_READY:
                simOperator = telephonyManager.getSimOperator();
                break;
        }
        return simOperator;
    }

    static int getNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType();
    }

    private static boolean hasFineLocation(Context context) {
        return hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean hasCoarseLocation(Context context) {
        return hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Checks the permission for the calling process or for this app itself.
     */
    static boolean hasPermission(Context context, String permissionName) {
        int v = context.checkCallingOrSelfPermission(permissionName);
        return v == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns a (longitude, latitude) pair. Without either location permission both values are
     * null. From API 8 only the passive provider is read, and only with fine permission, so coarse
     * permission alone yields (0.0, 0.0); before API 8 GPS is tried first, then network. A missing
     * last-known fix also gives (0.0, 0.0), so zeros and nulls mean different things.
     */
    @SuppressLint("InlinedApi")
    static Pair<Double, Double> getLocation(Context context) {
        if (!hasCoarseLocation(context) && !hasFineLocation(context))
            return new Pair<Double, Double>(null, null);

        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        Location loc = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            if (hasFineLocation(context))
                loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } else {
            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (loc == null) {
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        if (loc != null) {
            Log.d("MagnetAdProvider", "GPS Location: " + loc.toString());
            return new Pair<Double, Double>(loc.getLongitude(),
                    loc.getLatitude());

        } else {
            Log.v("MagnetAdProvider", "GPS Location is null");
            return new Pair<Double, Double>(0.0, 0.0);
        }
    }

    /**
     * Builds an id from build properties: "35" followed by seven digits, each the length of one
     * Build field modulo 10, so a 12 character MODEL contributes 2. The hash of that string
     * becomes the UUID's high half and the hash of the serial number its low half. Each int hash
     * is sign-extended to a long, so the same device yields the same UUID.
     */
    static String generateDeviceId() {

        final String buildInfo = "35" +

                (Build.BOARD.length() % 10) +
                (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        String serial = "serial";

        try {
            // Read by reflection, so a missing field or any other failure falls back to the
            // literal "serial" below instead of throwing.
            serial = Build.class.getField("SERIAL").get(null).toString();
            return new UUID(buildInfo.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
            Logger.logError(e);
        }

        return new UUID(buildInfo.hashCode(), serial.hashCode()).toString();
    }


    @SuppressWarnings("ConstantConditions")
    static String generateUuid(String groupName, String url, String id) {
        if (null == url) return new UUID(groupName.hashCode(), id.hashCode()).toString();

        long group = null != groupName ? (groupName + "#" + url).hashCode() : url.hashCode();

        return new UUID(group, id.hashCode()).toString();
    }

    /**
     * Downloads fullpath into the Magnet folder under name, unless a file of that name is already
     * there, in which case the callback succeeds at once. Both success paths also set
     * ClickHandler's pending flag, but only when a callback is given; with a null callback the
     * result goes unreported. Errors pass the code and message to the callback.
     */
    static void downloadFile(Context context, String fullpath, String name, final DownloadCallback callback) {
        String destinationPath = getMagnetDir(context).toString() + "/" + name;

        //Do not download if file exist
        if (!new File(destinationPath).exists()) {


            Uri downloadUri = Uri.parse(fullpath);
            Uri destinationUri = Uri.parse(destinationPath);

            DownloadRequest downloadRequest =
                    new DownloadRequest(downloadUri)
                            .addHeader("Auth-Token", "MyTokenApiKey")
                            .setRetryPolicy(new RetryPolicy())
                            .setDestinationUri(destinationUri)
                            .setPriority(DownloadPriority.HIGH)
                            .setDownloadListener(new DownloadListener() {
                                @Override
                                public void onComplete(int id) {
                                    if (null != callback) {
                                        callback.onSuccess();
                                        ClickHandler.INSTANCE.pending = true;
                                    }
                                }

                                @Override
                                public void onError(int id, int errorCode, String errorMessage) {
                                    if (null != callback)
                                        callback.onFailure(errorCode, errorMessage);
                                }

                                @Override
                                public void onProgress(int id, long totalBytes,
                                                       long downloadedBytes, int progress) {
                                }
                            });
            // Handed to a new DownloadManager; the result arrives through the listener above.
            new DownloadManager().add(downloadRequest);
        } else {
            if (null != callback) {
                callback.onSuccess();
                ClickHandler.INSTANCE.pending = true;
            }
        }
    }

    static File getMagnetDir(Context context) {
        // Lives under the app's external files directory, or its internal one while external
        // storage is unavailable. A failed mkdirs is only logged, and the path is still returned.
        File base = context.getExternalFilesDir(null);
        File file = new File((null != base ? base : context.getFilesDir()).toString() + "/Magnet");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("Magnet Client Log", "Error in creating folder");
            }
        }
        return file;
    }

    static String getAdvertiseKey(Context context) {

        // Mode 0 is MODE_PRIVATE; an empty string means no key has been stored.
        SharedPreferences settings = context.getSharedPreferences("APP_ID_GROUP", 0);
        return settings.getString("APP_ADVERTISE_KEY", "");
    }


    static String getUid(Context context) {
        SharedPreferences settings = context.getSharedPreferences("APP_ID_GROUP", 0);
        return settings.getString("APP_UID_KEY", "");
    }

    /**
     * Stores a random UUID as the UID only when none is saved, so the value persists across
     * launches; commit writes synchronously.
     */
    static void ensureUid(Context context) {
        String currentUid = getUid(context);
        getAdvertiseKey(context);
        if (currentUid.equals("")) {
            SharedPreferences.Editor settingsEditor = context.getSharedPreferences("APP_ID_GROUP", 0).edit();
            settingsEditor.putString("APP_UID_KEY", UUID.randomUUID().toString());
            settingsEditor.commit();
        }
    }

    /**
     * Stale files are deleted first, so the size limit measures only what remains. Nothing is
     * done while external storage is unavailable.
     */
    static void clearOldCache(Context context) {
        File folder = context.getExternalCacheDir();
        if (null != folder && folder.exists()) {
            deleteStaleFiles(folder);
            trimCache(folder);
        }
    }

    /**
     * All or nothing: if the folder's total size, subfolders included, exceeds 7 MB (7,340,032
     * bytes), every top-level entry is deleted, though File.delete does not remove a non-empty
     * subfolder.
     */
    private static void trimCache(File folder) {
        long size = directorySize(folder);
        long MAX_CACHE_SIZE = 7 * 1024 * 1024; //7MB
        if (size > MAX_CACHE_SIZE) {
            File[] files = folder.listFiles();
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Deletes top-level files whose whole hours of age exceed 24, so a file must be at least 25
     * hours old: an age of 24 h 59 min divides down to 24 and is kept. Subfolders are skipped.
     */
    private static void deleteStaleFiles(File folder) {
        File[] files = folder.listFiles();
        for (File f : files) {
            if (!f.isDirectory()) {
                Date lastModDate = new Date(f.lastModified());
                Date fileTime = new Date();
                long diff = fileTime.getTime() - lastModDate.getTime();
                if ((diff / 1000 / 60 / 60) > 24) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Sums file lengths, recursing into each subfolder.
     */
    private static long directorySize(File folder) {
        long result = 0;
        File[] fileList = folder.listFiles();
        for (File file : fileList) {
            if (file.isFile())
                result += file.length();
            else
                result += directorySize(file);
        }
        return result;
    }
}
