/*
 * Plain stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): there is no ad network
 * here, so every load fails with "no fill" and no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Never checks that size and unit ID are set before loading, as the SDK does.
 */
public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad network: the banner stays empty. */
    public void loadAd(AdRequest adRequest) {
    }
}
