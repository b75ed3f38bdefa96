/*
 * Lists the cities saved through DatabaseHelper. On every resume, reset() clears the static list
 * and runs GetStatusTask. The task shows a progress dialog, reads and reverses the cities on a
 * background thread and builds a new WeatherCityAdapter. Back on the main thread, it closes the
 * dialog, attaches the adapter and toggles the empty label. The task reaches the activity,
 * database and views only through static fields set in SetView, so SetView must run before
 * reset(). The add button opens WeatherActivity for a new entry, and back shows an interstitial
 * whose success callback finishes the screen.
 */
package com.dm.apps.weatheralerts.dp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.weatheralerts.dp.adapter.WeatherCityAdapter;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;
import com.dm.apps.weatheralerts.dp.appads.MyInterstitialAdsManager;
import com.dm.apps.weatheralerts.dp.util.WeadtherListClass;

import java.util.ArrayList;
import java.util.Collections;

public class WeatherCityListActivity extends AppCompatActivity {
    ImageView back_img;
    Animation viewpush;
    /**
     * Static so that reset() and the static task can reach it; doInBackground replaces it with the
     * list read from the database instead of filling it.
     */
    public static ArrayList<WeadtherListClass> Custom_list = new ArrayList<WeadtherListClass>();
    public static RecyclerView city_list_recycleview;
    public static GetStatusTask get_status_task;
    public static ProgressDialog pDialog;
    public static DatabaseHelper db;
    ImageView Add_new_city;
    public static WeatherCityAdapter adapter;
    public static TextView empty_view;
    /**
     * Set in SetView; the task uses it as the context for the dialog and the adapter.
     */
    public static WeatherCityListActivity weatherCityListActivity;
    MyInterstitialAdsManager interstitialAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_weather_city_list);
        // Must be set before any reset(), since GetStatusTask builds its dialog from this field.
        weatherCityListActivity = WeatherCityListActivity.this;

        LoadInterstitialAd();

        viewpush = AnimationUtils.loadAnimation(this, R.anim.view_push);
        back_img = findViewById(R.id.back_img);
        empty_view = findViewById(R.id.empty_view);
        Add_new_city = findViewById(R.id.Add_new_city);
        city_list_recycleview = findViewById(R.id.city_list_recycleview);
        // A one-column grid, which lays the rows out as a vertical list.
        GridLayoutManager listLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        city_list_recycleview.setLayoutManager(listLayoutManager);
        db = new DatabaseHelper(WeatherCityListActivity.this);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(viewpush);
                onBackPressed();
            }
        });


        Add_new_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(viewpush);
                WeatherScreen();
            }
        });
    }

    /**
     * Each call clears the list and starts a new task object, because an AsyncTask instance can be
     * executed only once.
     */
    public static void reset() {
        Custom_list.clear();
        get_status_task = new GetStatusTask();
        get_status_task.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes the list match the database each time the screen returns to the
        // foreground.
        reset();

        AdMobConsent();
    }

    private void AdMobConsent() {

        LoadBannerAd();

    }

    private void LoadBannerAd() {

        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }


    private void LoadInterstitialAd() {
        // Only the success callback leaves the screen; a failed interstitial does nothing here.
        interstitialAdManager = new MyInterstitialAdsManager(this) {
            @Override
            public void onSuccessInterstitialAd() {
                BackScreen();
            }

            @Override
            public void onFailedInterstitialAd() {

            }
        };

    }

    @Override
    public void onBackPressed() {
        if(interstitialAdManager!=null){
            interstitialAdManager.ShowInterstitialAd(WeatherCityListActivity.this);
        }
        else{
            BackScreen();
        }
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }
    private  void BackScreen(){
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Starts WeatherActivity as a new entry from the list: "fromlist" is "new", "idpos" is "0" and
     * "Title" is the string "null", after is_come_from_start is cleared.
     */
    private void WeatherScreen() {
        EUGeneralHelper.is_come_from_start = false;
        Intent in = new Intent(WeatherCityListActivity.this, WeatherActivity.class);
        in.putExtra("fromlist", "new");
        in.putExtra("idpos", "0");
        in.putExtra("Title", "null");
        startActivity(in);

    }


    /**
     * Static nested task, so it holds no hidden reference to the activity and works through the
     * static fields instead.
     */
    public static class GetStatusTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(weatherCityListActivity);
            pDialog.setMessage("Wait for a second ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the cast succeeds only if getAllCities returns an
            // ArrayList.
            Custom_list = (ArrayList<WeadtherListClass>) db.getAllCities();
            // Reverses the order returned by getAllCities.
            Collections.reverse(Custom_list);

            // Built here but attached in onPostExecute, because views may only be changed on the
            // main thread.
            adapter = new WeatherCityAdapter(weatherCityListActivity, Custom_list);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes before the adapter is attached, and the empty label then follows
            // the size of the list just loaded.
            pDialog.cancel();
            city_list_recycleview.setAdapter(adapter);

            if (Custom_list.size() == 0) {
                empty_view.setVisibility(View.VISIBLE);
            } else
                empty_view.setVisibility(View.GONE);
        }
    }


}
