/*
 * Media formats of an ad step. Gson reads and writes each constant as its number string; for
 * example, Html is "2".
 */
package ir.priraro.sdk;

import com.google.gson.annotations.SerializedName;

enum MagnetFormats implements Mappable {
	@SerializedName(value = "1") Image(1),
	@SerializedName(value = "2") Html(2),
	@SerializedName(value = "3") Video(3);

	MagnetFormats(int value) {
		this._value = value;
	}

	private final int _value;
}
