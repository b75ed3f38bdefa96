/*
 * Public fields filled from one cities-table row, all kept as text.
 */
package com.dm.apps.weatheralerts.dp.util;

/**
 * One saved city: its row id in the cities table, its name and its OnOff text.
 */
public class WeadtherListClass {
    public String row_id;
    public String city_name;
    public String OnOff;
}
