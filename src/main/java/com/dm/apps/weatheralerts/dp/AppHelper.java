/*
 * Turns one forecast entry's JSON into a new Weather object, and keeps the last full forecast in a
 * static list that other screens share. WeatherActivity calls ParseWeather once for each element
 * of the response's "list" array, collects the results, and only then replaces weatherList.
 * ShowCurrentWeather then reads index 0 of that list.
 */
package com.dm.apps.weatheralerts.dp;

import com.dm.apps.weatheralerts.dp.model.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Has only static members, so weatherList is one process-wide list. Callers replace it with a new
 * list rather than editing it.
 */
public class AppHelper {

    /**
     * The forecast that WeatherActivity loaded last; the alerts are computed from it.
     */
    public static List<Weather> weatherList = new ArrayList<>();

    /**
     * One entry of the forecast response's "list" array.
     */
    public static Weather ParseWeather(JSONObject obj) throws JSONException {
        // "dt" is read as seconds since the epoch, and Date takes milliseconds, so
        // it is scaled by 1000: dt 60 becomes 60000 ms.
        Date date = new Date(obj.getLong("dt") * 1000);
        // getInt truncates fractional JSON numbers toward zero, so 12.7 is stored
        // as 12 and -3.6 as -3; the same applies to every reading below.
        int temp_min = obj.getJSONObject("main").getInt("temp_min"); //Lowest temp
        int temp_max = obj.getJSONObject("main").getInt("temp_max"); //Highest temp
        int temp_c = obj.getJSONObject("main").getInt("temp"); //Current temp
        int u_pressure = obj.getJSONObject("main").getInt("pressure");
        int u_humidity = obj.getJSONObject("main").getInt("humidity");
        // The wind reading comes from a separate "wind" object, and getInt truncates it the same
        // way, so 4.9 is stored as 4.
        int u_speed = obj.getJSONObject("wind").getInt("speed");
        // Any missing key throws JSONException to the caller, which leaves its loop early and
        // shows the error.
        int u_visibility = obj.getInt("visibility");
        JSONArray jArray = obj.getJSONArray("weather");
        // Only the first "weather" entry is used; an empty array throws
        // JSONException here.
        JSONObject wdt = (JSONObject) jArray.get(0);
        String temp_description = wdt.getString("description"); //Overall description of the weather
        String temp_icon = wdt.getString("icon"); //Icon for weather condition
        Weather weather = new Weather();

        //add data an object
        weather.setDate(date);
        // Capitalizes the first letter and lowercases the rest: "light RAIN"
        // becomes "Light rain". An empty description throws
        // StringIndexOutOfBoundsException, which the callers' JSONException catch does not
        // handle.
        weather.setDescription(temp_description.substring(0, 1).toUpperCase() + temp_description.substring(1).toLowerCase());
        // The icon code is stored as received, and no image is looked up here.
        weather.setIcon(temp_icon);
        weather.setTempMax(temp_max);
        weather.setTempMin(temp_min);
        weather.set_c_temp(temp_c);
        weather.setpressure(u_pressure);
        weather.sethumidity(u_humidity);
        weather.setspeed(u_speed);
        weather.set_w_visibility(u_visibility);

        // Each call builds a fresh Weather object, so nothing is shared between entries.
        return weather;
    }
}
