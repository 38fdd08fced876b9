package ir.priraro.sdk;

/**
 * Ad views that report events. The interstitial calls release whenever it leaves.
 */
interface AdContentView {
    void setEventListener(AdEventListener adEventListener);

    /**
     * Is used at destruction time to free up the resources
     */
    void release();
}
