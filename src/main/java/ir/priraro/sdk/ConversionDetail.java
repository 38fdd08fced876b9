/*
 * Holds the verification token and tracking id returned for an accepted conversion, read through
 * package-private getters.
 */
package ir.priraro.sdk;

/**
 * The server's reply to an accepted conversion.
 */
class ConversionDetail implements Mappable {

    private String VerificationToken;
    private String TrackingId;

    String getVerificationToken() {
        return VerificationToken;
    }

    String getTrackingId() {
        return TrackingId;
    }
}
