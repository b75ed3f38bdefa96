/*
 * On each call, either puts a fresh standard-size banner into the given layout or hides the layout
 * when REMOVE_ADS is saved in FastSave.
 */
package com.dm.apps.weatheralerts.dp.appads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.dm.apps.weatheralerts.dp.EUGeneralHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdNetworkClass {

    /**
     * Puts a banner into the screen's ad layout, or hides the layout once REMOVE_ADS is saved.
     */
    public static void ShowBannerAd(Activity activity, RelativeLayout ad_layout) {
        // Cleared first, so repeated calls from onResume do not stack banners, and so a saved
        // REMOVE_ADS also removes a banner shown earlier.
        ad_layout.removeAllViews();
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ad_layout.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(EUGeneralHelper.ad_mob_banner_ad_id);
        ad_layout.addView(adView);
        ad_layout.setVisibility(View.VISIBLE);
        // The layout is visible before the ad loads, so it stays empty until loading finishes, or
        // for good if loading fails.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
