/*
 * Shows a list of weather entries for one city, using a language, a city label and a URL passed in
 * the Intent. The screen sets the locale, inflates the layout, builds the adapter and then fetches
 * the URL with Volley. Each element of the response's "list" array is turned into a Weather by
 * AppHelper.ParseWeather and appended to weatherList. The adapter is then notified and the
 * empty-state label is updated. The banner ad is requested on every resume, and both the back
 * button and system back set EUGeneralHelper.is_show_open_ad before finishing.
 */
package com.dm.apps.weatheralerts.dp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dm.apps.weatheralerts.dp.adapter.WeatherAdapter;
import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;
import com.dm.apps.weatheralerts.dp.commons.AppLanguageHelper;
import com.dm.apps.weatheralerts.dp.model.Weather;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevenDaysWeatherActivity extends AppCompatActivity {

    /**
     * Press animation played on the back button before it triggers onBackPressed.
     */
    Animation viewpush;

    private TextView txtCity;
    private ImageView btnBack;
    /**
     * The response callback fills this list, and the same list object is handed to the
     * WeatherAdapter constructor.
     */
    private List<Weather> weatherList;
    private RecyclerView recyclerView;
    private WeatherAdapter weatherAdapter;
    /**
     * Empty-state label, shown at setup because the list starts empty and checked again after each
     * response that reaches the parser.
     */
    TextView No_data_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        Intent intent = getIntent();
        String lang = intent.getStringExtra("lang");
        // This runs before the layout is inflated and before initializeUI(), so the layout's texts
        // and the getString lookups there come after the locale change.
        AppLanguageHelper.setLocale(this, lang);
        setContentView(R.layout.activity_seven_days_weather);
        viewpush = AnimationUtils.loadAnimation(this, R.anim.view_push);
        initializeUI();
        ClickListeners();
    }

    private void ClickListeners() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                onBackPressed();
            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void initializeUI() {
        No_data_found = findViewById(R.id.No_data_found);

        btnBack = findViewById(R.id.btnBackCurrentWeather);
        txtCity = findViewById(R.id.txtCity2);
        recyclerView = findViewById(R.id.recyclerView);

        weatherList = new ArrayList<>();
        weatherAdapter = new WeatherAdapter(weatherList, this);

        //set data and list adapter
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(weatherAdapter);
        // The list was created two lines above, so at this point the label is always made visible
        // until a response arrives.
        if (weatherList.size() == 0) {
            No_data_found.setVisibility(View.VISIBLE);
        } else {
            No_data_found.setVisibility(View.GONE);
        }
        // City label rules: null or empty gives "Weather Info", a name that already contains the
        // R.string.city text is shown unchanged, and any other name is prefixed with that text and
        // ": ", so "Paris" becomes the city string followed by ": Paris".
        String strcity = this.getIntent().getStringExtra("city");
        if (strcity != null) {
            if (strcity.equals("")) {
                txtCity.setText("Weather Info");
            } else {

                if (strcity.contains(getString(R.string.city))) {
                    txtCity.setText(strcity);
                } else {
                    txtCity.setText(getString(R.string.city) + ": " + strcity);
                }

            }
        } else {
            txtCity.setText("Weather Info");
        }

        // The fetch starts last, once the views and adapter that its callbacks update exist.
        getWeatherListData();
    }

    private void getWeatherListData() {
        // The response must be a JSON object with a "list" array; anything else ends in the
        // JSONException catch, which shows the error and keeps the entries read before it.
        String url = this.getIntent().getStringExtra("url");
        Log.i("tag", "url: " + url);
        // One request per queue: the queue is stopped once its answer is delivered.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Volley delivers both listeners on the main thread, so the callbacks touch the views
        // directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray list = json.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        //add an object on the list
                        weatherList.add(AppHelper.ParseWeather((JSONObject) list.get(i)));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SevenDaysWeatherActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

                //notify the adapter data change
                weatherAdapter.notifyDataSetChanged();
                if (weatherList.size() == 0) {
                    No_data_found.setVisibility(View.VISIBLE);
                } else {
                    No_data_found.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path leaves the list and the empty label as they were at setup and
                // only shows the Volley error text.
                requestQueue.stop();
                Toast.makeText(SevenDaysWeatherActivity.this, error.toString(), Toast.LENGTH_SHORT).show();

            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen requests the banner into ad_layout
        // again.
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
        // Set to true before finishing; SplashActivity sets the same flag to false while its
        // interstitial is on screen.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }


}
