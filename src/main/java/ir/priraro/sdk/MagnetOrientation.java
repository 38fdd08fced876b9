/*
 * Orientation of an ad step, read by Gson from the JSON strings "0" to "2".
 */
package ir.priraro.sdk;

import com.google.gson.annotations.SerializedName;

enum MagnetOrientation implements Mappable {
    @SerializedName(value = "0") None(0),
    @SerializedName(value = "1") Portrait(1),
    @SerializedName(value = "2") Landscape(2);

    MagnetOrientation(int i) {
        this._value = i;
    }

    private final int _value;
}
