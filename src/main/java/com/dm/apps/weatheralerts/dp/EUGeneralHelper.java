/*
 * Mutable static fields that the activities and ad classes read and write directly, with no
 * locking or persistence, so every value returns to its initial one when the process restarts.
 */
package com.dm.apps.weatheralerts.dp;

/**
 * App-wide flags shared by the screens, the ad unit ids and the weather API settings.
 */
public class EUGeneralHelper {

    /**
     * The back handlers of StartActivity, WeatherActivity and PermissionAlertActivity set this to
     * true just before they finish.
     */
    public static boolean is_show_open_ad = false;
    public static boolean is_ad_closed = false;
    /**
     * True when WeatherActivity is opened from StartActivity, for the current location's weather.
     */
    public static boolean is_come_from_start = false;

    // Google's sample ad unit ids: ads here go through a stand-in of the ad SDK.
    public static String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";

    /**
     * The 5-day / 3-hour forecast request; a run or test points it at the stand-in server.
     */
    public static String weather_api_url = "https://api.openweathermap.org/data/2.5/forecast";
    /**
     * ForecastUrl in WeatherActivity appends this as the appid parameter of every request.
     */
    public static String weather_api_key = "";
}
