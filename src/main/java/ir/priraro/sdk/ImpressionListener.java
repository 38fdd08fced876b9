/*
 * Callback for an impression's details, or an error code and message.
 */
package ir.priraro.sdk;

interface ImpressionListener {
    void onImpression(ImpressionDetail detail);

    void onError(int errorCode, String message);
}
