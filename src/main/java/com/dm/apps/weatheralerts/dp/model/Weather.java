/*
 * A mutable bean for one forecast entry: code that parses a response fills it through the setters,
 * and the screens read it back through the getters. No constructor sets anything, so until a
 * setter runs, date and description stay null and every int reading stays 0, which looks the same
 * as a real zero.
 */
package com.dm.apps.weatheralerts.dp.model;

import java.util.Date;

/**
 * One forecast entry: its time and the readings of the weather API, whole numbers in metric units.
 */
public class Weather {

    /**
     * The getter and setter pass the same Date object in and out, so changing that object later
     * also changes the entry.
     */
    private Date date;
    private String description;
    private String icon;
    private int tempMax;
    private int tempMin;
    private int c_temp;
    private int pressure;
    private int humidity;
    private int speed;
    private int w_visibility;

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public int getTempMin() {
        return tempMin;
    }

    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    public int get_c_temp() {
        return c_temp;
    }

    public void set_c_temp(int c_temp) {
        this.c_temp = c_temp;
    }

    public void setpressure(int pressure) {
        this.pressure = pressure;
    }

    public int gethumidity() {
        return humidity;
    }

    public void sethumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getspeed() {
        return speed;
    }

    public void setspeed(int speed) {
        this.speed = speed;
    }

    public int get_w_visibility() {
        return w_visibility;
    }

    public void set_w_visibility(int w_visibility) {
        this.w_visibility = w_visibility;
    }
}
