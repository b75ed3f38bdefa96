/*
 * Fetches the 5-day forecast for a city name or coordinates with Volley, parses it through
 * AppHelper.ParseWeather into AppHelper.weatherList, and shows the first entry's temperature and
 * description. SetView chooses the mode once, from the shared is_come_from_start flag and the
 * "fromlist" extra. In the remaining mode the search box drives GetWeather, and with "fromlist" =
 * "new" each successful search saves the city. The URL and city name of the last successful
 * response are kept in fields so the forecast button can pass them to SevenDaysWeatherActivity.
 */
package com.dm.apps.weatheralerts.dp;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.appads.AdNetworkClass;
import com.dm.apps.weatheralerts.dp.model.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The weather of a city the user types ("fromlist" = "new"), of a saved city ("fromlist" =
 * "list", "Title" = its name) or of the current location (opened from StartActivity).
 */
public class WeatherActivity extends AppCompatActivity {

    Animation viewpush;
    ImageView back_img;
    LinearLayout search_lay;
    EditText edt_city;
    TextView txt_search, txt_city_name, txt_temp, txt_description, txt_forecast;
    DatabaseHelper db;
    String from_list;
    /**
     * The device language code, for example "en", sent as the lang parameter so descriptions come
     * back in that language.
     */
    String lang;
    /**
     * Set only after a response has parsed, so it is null until the first successful request.
     */
    String weather_url;
    String city_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetView();
    }

    private void SetView() {
        setContentView(R.layout.activity_weather);
        viewpush = AnimationUtils.loadAnimation(this, R.anim.view_push);
        db = new DatabaseHelper(this);
        lang = Locale.getDefault().getLanguage();
        back_img = findViewById(R.id.back_img);
        search_lay = findViewById(R.id.search_lay);
        edt_city = findViewById(R.id.edt_city);
        txt_search = findViewById(R.id.txt_search);
        txt_city_name = findViewById(R.id.txt_city_name);
        txt_temp = findViewById(R.id.txt_temp);
        txt_description = findViewById(R.id.txt_description);
        txt_forecast = findViewById(R.id.txt_forecast);
        from_list = getIntent().getStringExtra("fromlist");
        ClickListeners();

        // is_come_from_start is tested first, so it overrides any "fromlist" extra. With "new" or
        // no extra, neither branch runs and the screen waits for a search.
        if (EUGeneralHelper.is_come_from_start) {
            search_lay.setVisibility(View.GONE);
            LoadCurrentLocation();
        } else if ("list".equals(from_list)) {
            search_lay.setVisibility(View.GONE);
            // Uri.encode escapes reserved characters, so "New York" is sent as "New%20York". A
            // missing Title extra makes Uri.encode return null, which becomes the text "null" in
            // the query.
            GetWeather(ForecastUrl("q=" + Uri.encode(getIntent().getStringExtra("Title"))));
        }
    }

    private void ClickListeners() {
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                onBackPressed();
            }
        });
        txt_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                SearchCity();
            }
        });
        txt_forecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                ForecastScreen();
            }
        });
    }

    /**
     * The forecast request for place, "q=<city>" or "lat=..&lon=..".
     */
    private String ForecastUrl(String place) {
        // With place "q=Paris" and lang "en", the query reads ?q=Paris&units=metric&lang=en&appid=
        // followed by the key. units=metric makes temperatures come back in Celsius, which matches
        // the "°C" label.
        return EUGeneralHelper.weather_api_url + "?" + place + "&units=metric&lang=" + lang
                + "&appid=" + EUGeneralHelper.weather_api_key;
    }

    private void SearchCity() {
        // trim makes an entry of only spaces count as empty, so it gets the error hint instead of
        // being sent.
        String city = edt_city.getText().toString().trim();
        if (city.isEmpty()) {
            edt_city.setError(getString(R.string.enter_city));
            return;
        }
        GetWeather(ForecastUrl("q=" + Uri.encode(city)));
    }

    private void LoadCurrentLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // The last GPS fix is tried first, and the network provider only when GPS has none.
            // These are cached fixes, not a new lookup, so the result can be old or missing.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            Toast.makeText(this, getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // Coordinates are written as Java prints doubles, for example lat=51.5074&lon=-0.1278.
        GetWeather(ForecastUrl("lat=" + location.getLatitude() + "&lon=" + location.getLongitude()));
    }

    private void GetWeather(final String url) {
        // Each request gets its own queue, and both callbacks stop it, so a queue serves exactly
        // one call.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray list = json.getJSONArray("list");
                    List<Weather> weathers = new ArrayList<>();
                    // Every entry has to parse. The first bad one jumps to the catch before
                    // weatherList, weather_url and city_name change, so they keep the values of
                    // the last success.
                    for (int i = 0; i < list.length(); i++) {
                        weathers.add(AppHelper.ParseWeather(list.getJSONObject(i)));
                    }
                    AppHelper.weatherList = weathers;
                    weather_url = url;
                    // If "city" or "name" is missing, the exception comes after weatherList and
                    // weather_url have already been replaced, but the displayed name and values
                    // stay as they were.
                    city_name = json.getJSONObject("city").getString("name");
                    ShowCurrentWeather();
                    // Only a city typed in this screen is saved. The saved name is the API's
                    // "city.name", not the text the user typed.
                    if (!EUGeneralHelper.is_come_from_start && "new".equals(from_list)) {
                        SaveCity(city_name);
                    }
                } catch (JSONException e) {
                    Toast.makeText(WeatherActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                Toast.makeText(WeatherActivity.this, ErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        });
        requestQueue.add(request);
    }

    /**
     * The API's own "message" (e.g. "city not found") when it sent one, else Volley's error.
     */
    private String ErrorMessage(VolleyError error) {
        // The error body is decoded with the platform default charset. A body that is not JSON, or
        // that has no "message", falls back to error.toString().
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                return new JSONObject(new String(error.networkResponse.data)).getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return error.toString();
    }

    private void ShowCurrentWeather() {
        txt_city_name.setText(city_name);
        // Entry 0, the first slot in the response, is shown as the current weather; an empty list
        // updates only the city name.
        if (AppHelper.weatherList.size() > 0) {
            Weather current = AppHelper.weatherList.get(0);
            // The value is the integer truncated by ParseWeather, so 21.8 is shown as 21°C.
            txt_temp.setText(current.get_c_temp() + "°C");
            txt_description.setText(current.getDescription());
        }
        // Made visible only here, after a successful parse, so the forecast screen gets the URL
        // and city of that response.
        txt_forecast.setVisibility(View.VISIBLE);
    }

    private void SaveCity(String name) {
        // Adds the city, with status "ON", only when CheckFavourite returns false for the name.
        if (!db.CheckFavourite(name)) {
            db.addDataItem(name, "ON");
        }
    }

    private void ForecastScreen() {
        Intent intent = new Intent(this, SevenDaysWeatherActivity.class);
        intent.putExtra("url", weather_url);
        intent.putExtra("city", city_name);
        intent.putExtra("lang", lang);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // The flag is set before finish, so it is already true while the screen closes.
        EUGeneralHelper.is_show_open_ad = true;
        finish();
    }
}
