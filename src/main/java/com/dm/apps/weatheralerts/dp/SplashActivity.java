/*
 * Startup screen that decides whether an interstitial is shown before the app moves on. The system
 * splash stays while keepSplashOn is true. One second after onCreate, SetView reads the purchase
 * state and then waits five more seconds. It then takes the ad-free path, or runs the UMP consent
 * flow when ads are not removed, the device is online and the user counts as a Play user. Consent
 * results go to FastSave under "EEA_USER" and "ADS_CONSENT_SET", and ContinueAdsProcess may then
 * load an interstitial. The next screen is StartActivity only when GPS is on and
 * PermissionClass.HasPermission() is true; otherwise it is PermissionAlertActivity.
 */
package com.dm.apps.weatheralerts.dp;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.appizona.yehiahd.fastsave.FastSave;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashActivity extends AppCompatActivity {

    String TAG = "SplashActivity :";
    PermissionClass permissionClass;

    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest;
    /**
     * Seconds waited on the ad-free path; 5 gives the 5000 ms delay in ContinueWithoutAdsProcess.
     */
    int waiting_second = 5;
    /**
     * Set while an interstitial load is pending; the loaded-ad path, the load-failure fallback and
     * the 15 s fallback each check it, and whichever opens a screen clears it so the others do
     * nothing.
     */
    boolean Ad_Show = false;
    /**
     * Purchase state copied from FireBaseInitializeApp.IsAdPurchased() in SetView.
     */
    boolean in_app_check = false;

    // UMP
    ConsentInformation mConsentInformation;
    ConsentForm mConsentForm;
    /**
     * Read by the splash keep-on-screen condition and cleared only before the consent form is
     * shown; on every other path it stays true, so the system splash keeps covering this activity.
     */
    private boolean keepSplashOn = true;


    /**
     * Milliseconds between onCreate and the first call to SetView.
     */
    private final int SPLASH_API_DELAY = 1000;
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared before the splash sequence starts; the interstitial callbacks set it to true
            // again when the ad closes or fails.
            EUGeneralHelper.is_show_open_ad = false;
            SetView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        splashScreen.setKeepOnScreenCondition(new SplashScreen.KeepOnScreenCondition() {
            @Override
            public boolean shouldKeepOnScreen() {
                return keepSplashOn;
            }
        });

        // A Handler built without a Looper binds to the current thread's looper, which is the main
        // thread here because onCreate runs there.
        new Handler().postDelayed(mRunnable, SPLASH_API_DELAY);

    }


    private void SetView() {
        // get permission
        permissionClass = new PermissionClass(this);

        in_app_check = FireBaseInitializeApp.IsAdPurchased();

        // After 5000 ms: a purchase saves REMOVE_ADS and skips ads; otherwise consent runs only if
        // REMOVE_ADS is false, the device is online and IsGooglePlayUser() is true, and every
        // other case goes ad-free. With the 1000 ms before SetView and waiting_second, the ad-free
        // path opens the next screen about 11 s after onCreate.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (in_app_check) {
                    FastSave.getInstance().saveBoolean("REMOVE_ADS", true);
                    ContinueWithoutAdsProcess();
                } else {
                    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                        if (EUGeneralClass.isOnline(SplashActivity.this)) {
                            if (FireBaseInitializeApp.IsGooglePlayUser()) {
                                DoConsentProcess();
                            } else {
                                ContinueWithoutAdsProcess();
                            }
                        } else {
                            ContinueWithoutAdsProcess();
                        }
                    } else {
                        ContinueWithoutAdsProcess();
                    }
                }
            }
        }, 5000);
    }


    /**
     * Requests a fresh UMP consent status. On success it records whether consent applies, then
     * shows the form only if a form is available and no earlier consent was saved. On failure it
     * falls back through ErrorProcess.
     */
    private void DoConsentProcess() {
        // Set tag for under age of consent. false means users are not under age
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(this);
        mConsentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // EEA_USER is false only for NOT_REQUIRED; any other status, including an
                        // unknown one, stores true.
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
                            FastSave.getInstance().saveBoolean("EEA_USER", false);
                            Log.e(TAG, "User Consent not required!");
                        } else {
                            FastSave.getInstance().saveBoolean("EEA_USER", true);
                            Log.e(TAG, "User Consent required!");
                        }


                        // An available form also marks the user as EEA, overriding a false just
                        // written above.
                        if (mConsentInformation.isConsentFormAvailable()) {
                            Log.e(TAG, "Consent Form needed!");
                            FastSave.getInstance().saveBoolean("EEA_USER", true);

                            if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                                Log.e(TAG, "Consent already set!");
                                ContinueAdsProcess();
                            } else {
                                LoadConsentForm();
                            }

                        } else {
                            Log.e(TAG, "Consent From not needed!");
                            ContinueAdsProcess();
                        }
                    }


                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        ErrorProcess();
                    }
                });

    }


    /**
     * Loads the consent form and shows it only while the status is REQUIRED; on any other status
     * it continues to ads only if no consent has been saved yet.
     */
    public void LoadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;
                        if (mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {

                            // remove splash, if you want to immediately show the ump dialog
                            keepSplashOn = false;

                            consentForm.show(
                                    SplashActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Loading is asynchronous, so the flag saved on the
                                            // next line is already set when this reload's callback
                                            // runs.
                                            LoadConsentForm();
                                            FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                                            ContinueAdsProcess();
                                        }
                                    });
                        } else if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                            // Consent is already obtained (or not required): go on with the ads.
                            // The reload after a dismissal finds the flag saved and does nothing.
                            ContinueAdsProcess();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error
                        ErrorProcess();
                    }
                }
        );

    }

    /**
     * A consent failure still leads to ads unless REMOVE_ADS is saved, in which case the ad-free
     * path is taken.
     */
    private void ErrorProcess() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ContinueAdsProcess();
        } else {
            ContinueWithoutAdsProcess();
        }
    }


    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset; a
     * successful result is always 32 characters, and an empty string comes back if MD5 is
     * unavailable.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF stops negative bytes from sign-extending: (byte) -1 becomes
                // 255, which gives "ff", and 0x0A gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * An interstitial is loaded only when GOOGLE_PLAY_STORE_USER_ONLY is saved as true. The 15 s
     * fallback opens the next screen if no other path has done so by then.
     */
    private void ContinueAdsProcess() {
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USER_ONLY", false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Ad_Show) {
                        HomeScreen();
                    }
                }
            }, 15000);
            LoadAdMobInterstitialAd();
        } else {
            ContinueWithoutAdsProcess();
        }
    }

    /**
     * Marks the ad as closed and opens the next screen after waiting_second seconds.
     */
    private void ContinueWithoutAdsProcess() {
        EUGeneralHelper.is_ad_closed = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeScreen();
            }
        }, waiting_second * 1000);
    }


    private void LoadAdMobInterstitialAd() {
        interstitial_adRequest = new AdRequest.Builder().build();
        // Raised before the load starts so that the fallbacks can tell the outcome is still
        // pending.
        Ad_Show = true;
        InterstitialAd.load(SplashActivity.this, EUGeneralHelper.ad_mob_interstitial_ad_id, interstitial_adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        ad_mob_interstitial = interstitialAd;
                        if (Ad_Show) {
                            // Shows the ad only while the app process is at least STARTED;
                            // otherwise Ad_Show stays set and the 15 s fallback navigates instead.
                            if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                // The next screen starts first without finishing the splash, so it
                                // is already in place when the ad closes; the ad callbacks finish
                                // the splash.
                                HomeScreenWithoutFinish();
                                Ad_Show = false;
                                DisplayInterstitialAd();
                                overridePendingTransition(0, 0);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // On a failed load the next screen opens 3 s later, unless another path
                        // has already cleared Ad_Show.
                        ad_mob_interstitial = null;
                        EUGeneralHelper.is_ad_closed = true;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Ad_Show) {
                                    HomeScreen();
                                }
                            }
                        }, 3000);
                    }
                });
    }


    /**
     * Registers callbacks that finish the splash when the ad is dismissed or fails to show, then
     * shows the ad and turns the open-ad flag off while it is up.
     */
    private void DisplayInterstitialAd() {
        if (ad_mob_interstitial != null) {
            ad_mob_interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.e("TAG", "The ad was dismissed.");
                    EUGeneralHelper.is_ad_closed = true;
                    SplashActivity.this.finish();
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show. The next screen is already
                    // up, so the splash closes as it does after a dismissal.
                    Log.e("TAG", "The ad failed to show.");
                    EUGeneralHelper.is_ad_closed = true;
                    SplashActivity.this.finish();
                    EUGeneralHelper.is_show_open_ad = true;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    ad_mob_interstitial = null;
                    Log.e("TAG", "The ad was shown.");
                }
            });
        }
        ad_mob_interstitial.show(SplashActivity.this);
        EUGeneralHelper.is_show_open_ad = false;
    }


    /**
     * Opens the next screen but keeps the splash alive underneath the interstitial.
     */
    private void HomeScreenWithoutFinish() {
        Ad_Show = false;
        CheckPermissionWithoutFinish();


    }


    /**
     * Used by the paths with no ad on screen: it opens the next screen and finishes the splash.
     */
    private void HomeScreen() {
        Ad_Show = false;
        CheckPermissionFinish();
    }


    /**
     * Same choice of screen as CheckPermissionFinish, but leaves this activity running.
     */
    public void CheckPermissionWithoutFinish() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(this, PermissionAlertActivity.class));
        } else {
            if (PermissionClass.HasPermission()) {
                startActivity(new Intent(this, StartActivity.class));
            } else {
                startActivity(new Intent(this, PermissionAlertActivity.class));
            }
        }
    }

    /**
     * GPS off or a missing permission leads to PermissionAlertActivity, and only GPS on with the
     * permission leads to StartActivity; the splash finishes in every branch.
     */
    public void CheckPermissionFinish() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(this, PermissionAlertActivity.class));
            finish();
        } else {
            if (PermissionClass.HasPermission()) {
                startActivity(new Intent(this, StartActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, PermissionAlertActivity.class));
                finish();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ExitApp();
    }

    // exit from app
    private void ExitApp() {
        moveTaskToBack(true);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }


}
