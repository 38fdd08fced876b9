package ir.priraro.sdk;

public class MagnetSettings {
    private TargetRestriction targetRestriction;


    public void setTargetRestriction(TargetRestriction onlyExternalUrl) {
        this.targetRestriction = onlyExternalUrl;
    }

    public TargetRestriction getTargetRestriction() {
        // An unset restriction reads as Both.
        return targetRestriction == null ? TargetRestriction.Both : targetRestriction;
    }

    public void setTestMode(boolean testMode) {
        // Written to a static field, so it affects every settings instance.
        AdConfig.skipAllowed = testMode;
    }
}
