/*
 * Gates the app on location access. The allow button checks the fine-location permission and
 * requests fine and coarse location if it is missing; then it checks the GPS provider and either
 * opens StartActivity or sends the user to the location settings. The permission dialog and the
 * settings screen both return through onResume, which opens StartActivity once both conditions
 * hold and loads the banner otherwise. SetView must construct PermissionClass before HasPermission
 * runs, because that constructor stores the context the check uses.
 */
package com.dm.apps.weatheralerts.dp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;

/**
 * Asks for the location permission and for GPS; once both hold it opens StartActivity.
 */
public class PermissionAlertActivity extends AppCompatActivity {

    public static final int LOCATION_PERMISSION_REQUEST_CODE = 101;
    Animation viewpush;
    TextView txt_allow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_permission_alert);
        // Kept only for its side effect of storing the application context in PermissionClass.
        // Without it, HasPermission would pass a null context to the check.
        new PermissionClass(this);
        viewpush = AnimationUtils.loadAnimation(this, R.anim.view_push);
        txt_allow = findViewById(R.id.txt_allow);
        txt_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                AskPermission();
            }
        });
    }

    private void AskPermission() {
        if (PermissionClass.HasPermission()) {
            CheckGps();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Only the first result, fine location, decides the outcome, so granting coarse
            // location alone counts as a denial. An empty result array, as when the request is
            // cancelled, also ends at the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CheckGps();
            } else {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * GPS off sends the user to the location settings; onResume goes on once it is on.
     */
    private void CheckGps() {
        if (IsGpsOn()) {
            StartScreen();
        } else {
            // No result is awaited here; when the user comes back, onResume checks both conditions
            // again.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

    private boolean IsGpsOn() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider counts, so a device with only network location enabled is sent to
        // the settings.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void StartScreen() {
        startActivity(new Intent(this, StartActivity.class));
        // finish removes this screen, so pressing back in StartActivity does not return here.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a user who already has the permission and
        // GPS goes straight on to StartActivity. The return skips loading a banner into a screen
        // that is already finishing.
        if (PermissionClass.HasPermission() && IsGpsOn()) {
            StartScreen();
            return;
        }
        AdMobConsent();
    }

    private void AdMobConsent() {
        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }

    @Override
    public void onBackPressed() {
        BackScreen();
    }

    private void BackScreen() {
        // The shared flag is set before finish so it is already true while this screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
