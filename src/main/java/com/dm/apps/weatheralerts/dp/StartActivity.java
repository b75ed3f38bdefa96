/*
 * Home screen with three buttons, which open WeatherActivity for the current location, the
 * saved-city list and the alerts list. Before it opens WeatherActivity it sets the shared
 * is_come_from_start flag, and WeatherActivity reads that flag in onCreate to choose location
 * mode. Every resume reloads the banner, and back sets is_show_open_ad and then finishes.
 */
package com.dm.apps.weatheralerts.dp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dm.apps.weatheralerts.dp.alert.AlarmListActivity;
import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;

/**
 * Home: the current location's weather, the saved cities and the alerts.
 */
public class StartActivity extends AppCompatActivity {

    Animation viewpush;
    TextView txt_current_weather, txt_city_list, txt_alerts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_start);
        viewpush = AnimationUtils.loadAnimation(this, R.anim.view_push);
        txt_current_weather = findViewById(R.id.txt_current_weather);
        txt_city_list = findViewById(R.id.txt_city_list);
        txt_alerts = findViewById(R.id.txt_alerts);
        ClickListeners();
    }

    private void ClickListeners() {
        txt_current_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                // Must be set before startActivity, because WeatherActivity reads it while it is
                // being created. This class never sets it back to false.
                EUGeneralHelper.is_come_from_start = true;
                startActivity(new Intent(StartActivity.this, WeatherActivity.class));
            }
        });
        txt_city_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                // Opened without extras; unlike the current-weather button, this one leaves the
                // shared flag as it is.
                startActivity(new Intent(StartActivity.this, WeatherCityListActivity.class));
            }
        });
        txt_alerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                startActivity(new Intent(StartActivity.this, AlarmListActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from any of the three screens; ShowBannerAd
        // clears the previous banner first, so banners do not stack.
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
        EUGeneralHelper.is_show_open_ad = true;
        // The flag is set before finish, so it is already true while the activity closes.
        finish();
    }
}
