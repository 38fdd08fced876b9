/*
 * Kind of an ad step; Gson maps the JSON strings "1" to "5" onto the constants, and each stores
 * that number.
 */
package ir.priraro.sdk;

import com.google.gson.annotations.SerializedName;

enum MagnetStepType implements Mappable {
    @SerializedName(value = "1") MobileBanner(1),
    @SerializedName(value = "2") Interstitial(2),
    @SerializedName(value = "3") MRect(3),
    @SerializedName(value = "4") Url(4),
    @SerializedName(value = "5") AppStorePageLink(5);

    MagnetStepType(int i) {
        this._value = i;
    }

    private final int _value;
}
