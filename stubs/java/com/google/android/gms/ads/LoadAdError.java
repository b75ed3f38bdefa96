/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network
 * here, so every load fails with "no fill" and no ad is ever shown.
 */
package com.google.android.gms.ads;

/**
 * Carries no ResponseInfo, unlike the SDK's LoadAdError.
 */
public class LoadAdError extends AdError {

    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
