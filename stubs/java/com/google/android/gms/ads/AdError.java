/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network
 * here, so every load fails with "no fill" and no ad is ever shown.
 */
package com.google.android.gms.ads;

/**
 * Offers no getCode, getMessage or getDomain, unlike the SDK's AdError.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
