/*
 * Subclasses supply the two callbacks. The load callback fills the single ad field asynchronously,
 * so calling ShowInterstitialAd before loading finishes takes the failure path. Each loaded ad is
 * shown at most once.
 */
package com.dm.apps.weatheralerts.dp.appads;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.weatheralerts.dp.EUGeneralHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial when created (unless REMOVE_ADS is saved). ShowInterstitialAd shows it and
 * reports onSuccessInterstitialAd when it is closed, or onFailedInterstitialAd when there is none.
 */
public abstract class MyInterstitialAdsManager {

    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has been
     * shown.
     */
    InterstitialAd mInterstitialAd;

    public MyInterstitialAdsManager(Activity activity) {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            InterstitialAd.load(activity, EUGeneralHelper.ad_mob_interstitial_ad_id, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    public abstract void onSuccessInterstitialAd();

    public abstract void onFailedInterstitialAd();

    public void ShowInterstitialAd(Activity activity) {
        // Also the path taken when REMOVE_ADS is saved, because then no load is ever started.
        if (mInterstitialAd == null) {
            onFailedInterstitialAd();
            return;
        }
        // Set before show so the dismissal is seen. Only dismissal is handled, so an ad that fails
        // to show calls neither callback.
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                onSuccessInterstitialAd();
            }
        });
        mInterstitialAd.show(activity);
        // Cleared right after show, so a second call reports failure instead of reusing a spent
        // ad.
        mInterstitialAd = null;
    }
}
