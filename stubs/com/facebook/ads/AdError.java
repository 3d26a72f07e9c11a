package com.facebook.ads;

/**
 * Stands in for Facebook Audience Network's AdError: why a load brought no ad.
 */
public class AdError {
    /**
     * Only a message is kept; the Audience Network AdError also carries a numeric error code.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String getErrorMessage() {
        return message;
    }
}
