/*
 * Robolectric tests of the weather screen, the forecast list and the saved-cities list, run
 * against a local WeatherServer fed from a temporary CSV file. Before each test the static
 * weather_api_url is pointed at the server's port, and the static flag and weatherList are reset.
 * Requests run off the main thread, so the tests use waitUntil. Results are read from views, from
 * AppHelper.weatherList, and from the cities table through DatabaseHelper.
 */
package com.dm.apps.weatheralerts.dp;

import static com.dm.apps.weatheralerts.dp.TestSupport.app;
import static com.dm.apps.weatheralerts.dp.TestSupport.row;
import static com.dm.apps.weatheralerts.dp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.weatheralerts.dp.alert.data.DatabaseHelper;
import com.dm.apps.weatheralerts.dp.util.WeadtherListClass;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import weatherstub.WeatherServer;

/** A city's weather, the forecast list and the saved cities, against the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    private WeatherServer server;

    @Before
    public void startServer() throws Exception {
        // Two cities. Testville reads 15 degrees with the description light RAIN. Coldtown reads
        // -5 and has 60.0 and 20.0 where Testville has 10.0 and 20.0, close to the point 59.5,
        // 21.0 used later as the current location.
        Path cities = Files.createTempFile("cities", ".csv");
        Files.writeString(cities, "Testville,TS,10.0,20.0,15,0,1010,50,4,10000,light RAIN,10d\n"
                + "Coldtown,TS,60.0,20.0,-5,0,1020,90,2,500,snow,13d\n");
        // Port 0 lets the server take any free port, which is read back through port().
        server = new WeatherServer(0, cities).start();
        EUGeneralHelper.weather_api_url = "http://127.0.0.1:" + server.port() + "/data/2.5/forecast";
        EUGeneralHelper.is_come_from_start = false;
        // weatherList is static and filled by every load, so it is replaced with an empty list to
        // keep this test's loads apart from the last test's.
        AppHelper.weatherList = new ArrayList<>();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * fromlist and Title are the extras the screen reads. new shows the search bar; list loads the
     * named city without it; both null, with is_come_from_start set, loads the last known
     * location.
     */
    private static WeatherActivity open(String fromlist, String title) {
        Intent intent = new Intent(app(), WeatherActivity.class).putExtra("fromlist", fromlist).putExtra("Title", title);
        return Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
    }

    private static List<String> savedCities() {
        List<String> names = new ArrayList<>();
        // getAllCities yields untyped objects, so each is cast to WeadtherListClass to read its
        // name.
        for (Object city : new DatabaseHelper(app()).getAllCities()) {
            names.add(((WeadtherListClass) city).city_name);
        }
        return names;
    }

    private static void search(WeatherActivity screen, String city) {
        ((EditText) screen.findViewById(R.id.edt_city)).setText(city);
        screen.findViewById(R.id.txt_search).performClick();
    }

    @Test
    public void newCityIsSearchedShownAndSavedOnce() {
        WeatherActivity screen = open("new", "null");
        TextView temp = screen.findViewById(R.id.txt_temp);

        // A blank query only sets an error on the field. After 500 ms of clock weatherList is
        // still empty, which shows no load started.
        search(screen, " ");
        assertNotNull(((EditText) screen.findViewById(R.id.edt_city)).getError());
        TestSupport.advance(500);
        assertTrue(AppHelper.weatherList.isEmpty());

        search(screen, "testville");
        waitUntil(() -> temp.getText().length() > 0);
        assertEquals("15°C", temp.getText().toString());
        // The server's light RAIN comes back as Light rain: first letter upper case, the rest
        // lower.
        assertEquals("Light rain", ((TextView) screen.findViewById(R.id.txt_description)).getText().toString());
        // One response fills weatherList with 40 entries, and the search saves the city once.
        assertEquals(40, AppHelper.weatherList.size());
        assertEquals(List.of("Testville"), savedCities());

        // Emptying the list first lets the wait below see the second load finish.
        AppHelper.weatherList = new ArrayList<>();
        search(screen, "TESTVILLE");
        waitUntil(() -> AppHelper.weatherList.size() == 40);
        // Searching the same city in another case still leaves one saved row, so the duplicate
        // check ignores case.
        assertEquals(List.of("Testville"), savedCities());

        search(screen, "Atlantis");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // An unknown city ends in a toast and saves nothing.
        assertEquals("city not found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Testville"), savedCities());

        screen.findViewById(R.id.txt_forecast).performClick();
        Intent forecast = shadowOf(screen).getNextStartedActivity();
        assertEquals(SevenDaysWeatherActivity.class.getName(), forecast.getComponent().getClassName());
        // The forecast screen gets the query as last typed, TESTVILLE, but the city name as the
        // server wrote it, plus the language en.
        assertTrue(forecast.getStringExtra("url").contains("q=TESTVILLE"));
        assertEquals("Testville", forecast.getStringExtra("city"));
        assertEquals("en", forecast.getStringExtra("lang"));
    }

    @Test
    public void savedCityAndCurrentLocationLoadWithoutSaving() {
        WeatherActivity screen = open("list", "Testville");
        TextView name = screen.findViewById(R.id.txt_city_name);
        waitUntil(() -> name.getText().length() > 0);
        assertEquals("Testville", name.getText().toString());
        // Opened from the list, the screen hides the search row.
        assertEquals(View.GONE, screen.findViewById(R.id.search_lay).getVisibility());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.5);
        here.setLongitude(21.0);
        shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        EUGeneralHelper.is_come_from_start = true;
        WeatherActivity current = open(null, null);
        TextView currentName = current.findViewById(R.id.txt_city_name);
        waitUntil(() -> currentName.getText().length() > 0);
        assertEquals("Coldtown", currentName.getText().toString());
        assertEquals("-5°C", ((TextView) current.findViewById(R.id.txt_temp)).getText().toString());
        // Neither the listed city nor the current location adds a row; of the cases here, only a
        // search saves.
        assertTrue(savedCities().isEmpty());
    }

    @Test
    public void forecastListShowsEveryEntryOrTheError() {
        Intent intent = new Intent(app(), SevenDaysWeatherActivity.class)
                .putExtra("url", EUGeneralHelper.weather_api_url + "?q=Testville").putExtra("city", "Testville")
                .putExtra("lang", "en");
        SevenDaysWeatherActivity screen = Robolectric.buildActivity(SevenDaysWeatherActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waiting for all 40 rows shows the whole response was read.
        waitUntil(() -> list.getAdapter().getItemCount() == 40);
        assertEquals(View.GONE, screen.findViewById(R.id.No_data_found).getVisibility());
        assertEquals("City: Testville", ((TextView) screen.findViewById(R.id.txtCity2)).getText().toString());
        View first = row(list, 0);
        assertEquals("Light rain", ((TextView) first.findViewById(R.id.txt_description)).getText().toString());
        // Row 0 shows the entry's description, its temperature with 14 and 16 in brackets, and the
        // humidity of 50 from the CSV.
        assertEquals("15°C (14° / 16°)", ((TextView) first.findViewById(R.id.txt_temp)).getText().toString());
        assertEquals("Humidity: 50%", ((TextView) first.findViewById(R.id.txt_humidity)).getText().toString());

        // With the server stopped, the same intent fails: a toast appears and No_data_found is
        // shown in place of the list.
        server.stop();
        SevenDaysWeatherActivity failed = Robolectric.buildActivity(SevenDaysWeatherActivity.class, intent).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.No_data_found).getVisibility());
    }

    @Test
    public void forecastListKeepsTheEntriesReadBeforeABrokenOneAndShowsTheError() throws Exception {
        String entry = "{\"dt\":1,\"main\":{\"temp\":15,\"temp_min\":14,\"temp_max\":16,\"pressure\":1010,"
                + "\"humidity\":50},\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01d\"}],\"wind\":{\"speed\":4}";
        // the second entry lacks its visibility
        byte[] body = ("{\"list\":[" + entry + ",\"visibility\":10000}," + entry + "}]}").getBytes(StandardCharsets.UTF_8);
        // A bare HttpServer on a free port answers every path with the same fixed body.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            // The length sent is the body's byte count, so the client reads exactly that body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            Intent intent = new Intent(app(), SevenDaysWeatherActivity.class)
                    .putExtra("url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/forecast");
            SevenDaysWeatherActivity screen = Robolectric.buildActivity(SevenDaysWeatherActivity.class, intent).setup().get();
            waitUntil(() -> ShadowToast.getLatestToast() != null);
            // Reading stops at the broken second entry but keeps the first. With one row present,
            // the empty view stays hidden even though the error toast appears.
            assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            assertEquals(View.GONE, screen.findViewById(R.id.No_data_found).getVisibility());
        } finally {
            // stop(0) ends the server at once; because it sits in finally, it runs even when an
            // assertion fails.
            broken.stop(0);
        }
    }

    @Test
    public void savedCitiesListOpenAddAndDeleteAfterConfirmation() {
        DatabaseHelper db = new DatabaseHelper(app());
        db.openToWrite();
        db.addDataItem("Testville", "ON");
        // Coldtown is added last and shown first: the list puts the newest row at the top.
        db.addDataItem("Coldtown", "ON");
        WeatherCityListActivity screen = Robolectric.buildActivity(WeatherCityListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.city_list_recycleview);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        View newest = row(list, 0);
        assertEquals("Coldtown", ((TextView) newest.findViewById(R.id.Title_Event)).getText().toString());
        newest.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Tapping a row opens the weather screen in list mode for that city; the add button opens
        // it in new mode.
        assertEquals("list", open.getStringExtra("fromlist"));
        assertEquals("Coldtown", open.getStringExtra("Title"));
        screen.findViewById(R.id.Add_new_city).performClick();
        assertEquals("new", shadowOf(screen).getNextStartedActivity().getStringExtra("fromlist"));

        newest.findViewById(R.id.delete_btn).performClick();
        // No_btn closes the confirmation and keeps both rows; save_btn confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.No_btn).performClick();
        assertEquals(2, savedCities().size());
        newest.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Testville"), savedCities());

        // Deleting the last row shows empty_view. This layout has no No_data_found view, so
        // looking it up gives null.
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).performClick();
        waitUntil(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(screen.findViewById(R.id.No_data_found));
    }
}
