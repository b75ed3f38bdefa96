/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network
 * here, so every load fails with "no fill" and no ad is ever shown.
 */
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
