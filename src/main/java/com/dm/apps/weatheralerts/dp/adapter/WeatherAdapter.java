/*
 * RecyclerView adapter that binds each Weather in the given list to a weather_row view. It formats
 * the entry's time in the device locale and fills the temperature, humidity and wind text from
 * formatted string resources. It keeps the caller's list by reference, so changes to that list
 * show only after the caller notifies the adapter.
 */
package com.dm.apps.weatheralerts.dp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.weatheralerts.dp.R;
import com.dm.apps.weatheralerts.dp.model.Weather;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * One row per forecast entry: its time, description, temperatures, humidity and wind.
 */
public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {

    private List<Weather> weatherList;
    /**
     * Used both to inflate the rows and to format the string resources.
     */
    private Context mContext;

    public WeatherAdapter(List<Weather> weatherList, Context context) {
        this.weatherList = weatherList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.weather_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Weather weather = weatherList.get(position);
        // A new formatter is built for each bind. The pattern gives the short weekday, the day,
        // the short month and the 24-hour time, in the default locale and time zone.
        holder.txt_date.setText(new SimpleDateFormat("EEE, dd MMM HH:mm", Locale.getDefault()).format(weather.getDate()));
        holder.txt_description.setText(weather.getDescription());
        // temperature_row receives the current, minimum and maximum temperatures in that order,
        // all as the truncated integers from ParseWeather.
        holder.txt_temp.setText(mContext.getString(R.string.temperature_row, weather.get_c_temp(),
                weather.getTempMin(), weather.getTempMax()));
        holder.txt_humidity.setText(mContext.getString(R.string.humidity_row, weather.gethumidity()));
        holder.txt_wind.setText(mContext.getString(R.string.wind_row, weather.getspeed()));
    }

    @Override
    public int getItemCount() {
        return weatherList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_date, txt_description, txt_temp, txt_humidity, txt_wind;

        ViewHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_description = itemView.findViewById(R.id.txt_description);
            txt_temp = itemView.findViewById(R.id.txt_temp);
            txt_humidity = itemView.findViewById(R.id.txt_humidity);
            txt_wind = itemView.findViewById(R.id.txt_wind);
        }
    }
}
