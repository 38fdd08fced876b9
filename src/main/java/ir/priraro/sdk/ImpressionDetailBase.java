/*
 * Holds the five identifiers of an impression. The fields are protected, so
 * ImpressionDetail.toBase can fill a fresh instance directly.
 */
package ir.priraro.sdk;

class ImpressionDetailBase implements Mappable {

    protected String LineId;
    protected String AssetId;
    protected String AdUnitId;
    protected String Cid;
    protected String ImpressionId;

    String getLineId() {
        return LineId;
    }

    String getAssetId() {
        return AssetId;
    }

    String getAdUnitId() {
        return AdUnitId;
    }

    String getCid() {
        return Cid;
    }

    String getImpressionId() {
        return ImpressionId;
    }
}
