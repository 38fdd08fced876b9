/*
 * User-facing options: target restriction falls back to Both when unset, and test mode writes
 * straight to the global AdConfig flag.
 */
package ir.priraro.sdk;

public class MagnetSettings {
    private TargetRestriction targetRestriction;


    public void setTargetRestriction(TargetRestriction targetRestriction) {
        this.targetRestriction = targetRestriction;
    }

    public TargetRestriction getTargetRestriction() {
        return targetRestriction == null ? TargetRestriction.Both : targetRestriction;
    }

    public void setTestMode(boolean testMode) {
        AdConfig.testMode = testMode;
    }
}
