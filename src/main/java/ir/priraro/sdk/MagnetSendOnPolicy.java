/*
 * Event on which an ad step's click is sent; Gson maps JSON "0" to "3" onto the constants.
 */
package ir.priraro.sdk;

import com.google.gson.annotations.SerializedName;

enum MagnetSendOnPolicy implements Mappable {
    @SerializedName(value = "0") onClick(0),
    @SerializedName(value = "1") onView(1),
    @SerializedName(value = "2") onLoad(2),
    @SerializedName(value = "3") onUnlock(3);

    MagnetSendOnPolicy(int i) {
        this._value = i;
    }

    private final int _value;
}
