/*
 * Holds one served impression: its identifiers from the base class, a refresh interval, the steps
 * keyed by id string, and a one-way rewarded flag. toBase copies just the identifiers into a plain
 * base object for reporting.
 */
package ir.priraro.sdk;

import java.util.Map;

class ImpressionDetail extends ImpressionDetailBase implements Mappable {

	private long RefreshInterval;
    private Map<String, AdStep> AdSteps;
    private boolean rewarded = false;

    /**
     * Only moves the flag from false to true; nothing here clears it.
     */
    public void markRewarded(){
        this.rewarded = true;
    }
    public boolean isRewarded() {
        return this.rewarded;
    }

	@Override
	String getLineId() {
		return super.getLineId();
	}

	@Override
	String getAdUnitId() {
		return super.getAdUnitId();
	}

	@Override
	String getCid() {
		return super.getCid();
	}

	@Override
	String getImpressionId() {
		return super.getImpressionId();
	}

    @Override
	String getAssetId() {
		return super.getAssetId();
	}

	long getRefreshInterval() {
		return RefreshInterval;
	}

	Map<String, AdStep> getAdSteps() {
		return AdSteps;
	}

    /**
     * Steps are keyed by decimal strings, and the next step is id + 1, e.g. "2" looks up "3". A
     * non-numeric stepKey throws NumberFormatException.
     */
    boolean hasNextStep(String stepKey) {
        // A null AdSteps map makes this throw NullPointerException.
        return AdSteps.get(String.valueOf(Integer.valueOf(stepKey) + 1)) != null;
    }

	/**
	 * Steps, the refresh interval and the rewarded flag are left behind, so the copy carries only
	 * the five identifiers.
	 */
	ImpressionDetailBase toBase() {
		ImpressionDetailBase impress = new ImpressionDetailBase();
		impress.LineId = getLineId();
		impress.AssetId = getAssetId();
		impress.AdUnitId = getAdUnitId();
		impress.Cid = getCid();
		impress.ImpressionId = getImpressionId();
		return impress;
	}
}
