/*
 * A failure carries a numeric code and a readable message.
 */
package ir.priraro.sdk;

/**
 * Told whether SdkUtils.downloadFile has the file in the Magnet folder.
 */
interface DownloadCallback {
    void onSuccess();

    void onFailure(int errorCode, String errorMessage);
}
