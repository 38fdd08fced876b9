/*
 * Describes one step of an ad: where it links, how it is shown, which files it uses, its unlock
 * timeouts and when a conversion should be reported. Most fields have only getters and keep
 * whatever values the object was populated with. isClicked, displayTime and conversionTime are the
 * mutable per-step state, set while the step runs.
 */
package ir.priraro.sdk;

import java.util.List;

class AdStep implements Mappable {

    private String TargetLink;
    private boolean FullScreen;
    private MagnetOrientation Orientation;
    private MagnetFormats Format;
    private List<AdFile> Files;
    private String AlternateUrl;
    private String AppStorePackageName;
    private MagnetStepType StepType;

    private int UnlockTimeout;
    private int UnlockGlobalTimeout;
    /**
     * Both times stay zero until set through their setters; this class fixes no unit for them.
     */
    private long displayTime;
    private long conversionTime;
    private boolean SendConversion;

    private MagnetSendOnPolicy SendOn;
    private boolean isClicked = false;

    private int Id;

    boolean isClicked() {
        return isClicked;
    }

    void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    int getId() {
        return Id;
    }

    String getTargetLink() {
        return TargetLink;
    }

    boolean isFullScreen() {
        return FullScreen;
    }

    MagnetOrientation getOrientation() {
        return Orientation;
    }

    int getUnlockTimeout() {
        return UnlockTimeout;
    }

    int getUnlockGlobalTimeout() {
        return UnlockGlobalTimeout;
    }

    MagnetFormats getFormat() {
        return Format;
    }

    List<AdFile> getFiles() {
        return Files;
    }

    String getAlternateUrl() {
        return AlternateUrl;
    }

    String getAppStorePackageName() {
        return AppStorePackageName;
    }

    MagnetStepType getStepType() {
        return StepType;
    }

    long getConversionTime() {
        return conversionTime;
    }

    long getDisplayTime() {
        return displayTime;
    }

    void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    void setConversionTime(long conversionTime) {
        this.conversionTime = conversionTime;
    }

    boolean isSendConversion() {
        return SendConversion;
    }

    /**
     * A missing SendOn value falls back to onClick, so callers never receive null here.
     */
    MagnetSendOnPolicy getSendOn() {
        return SendOn == null ? MagnetSendOnPolicy.onClick : SendOn;
    }
}
