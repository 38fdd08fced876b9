/*
 * Targeting choice, read by Gson from "0", "1" or "2"; unset settings default to Both.
 */
package ir.priraro.sdk;

import com.google.gson.annotations.SerializedName;

public enum TargetRestriction implements Mappable {
    @SerializedName(value = "0") Both,
    @SerializedName(value = "1") InApp,
    @SerializedName(value = "2") External
}
