/*
 * Persists alarms and a list of city names with on/off flags in two SQLite tables managed by the
 * inner SQLiteHelper. Each open method builds a new SQLiteHelper and stores it in sqLiteHelper.
 * The city and alarm methods then fetch a database from that helper on each call rather than
 * holding one connection throughout. Alarm objects are written column by column, with the weekdays
 * stored as 0/1 integers keyed by Calendar day constants. getAlarms reverses that mapping, and
 * close releases the helper.
 */
package com.dm.apps.weatheralerts.dp.alert.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.dm.apps.weatheralerts.dp.alert.model.Alarm;
import com.dm.apps.weatheralerts.dp.util.WeadtherListClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Wraps one SQLite file, alarms.db, with two tables: alarms and customweather. Most methods use
 * sqLiteHelper, so one of the open methods must run first. getAllCities and CheckFavourite build
 * their own helper when none is open yet.
 */
public class DatabaseHelper {
    /**
     * Database version
     */
    private static final int SCHEMA = 1;
    /**
     * Database name
     */
    private static final String DATABASE_NAME = "alarms.db";
    /**
     * SQL table name
     */
    private static final String TABLE_NAME = "alarms";
    /**
     * City table; onCreate creates it together with the alarms table.
     */
    private static final String City_Table_name = "customweather";
    /**
     * SQL table field name
     */

    public static final String _ID = "_id";
    /**
     * Public column names, one per stored Alarm property; the adapter shows COL_RINGTONE_TYPE as
     * the weather type and splits COL_RINGTONE_PATH into a condition.
     */
    public static final String COL_TIME = "time";
    public static final String COL_LABEL = "label";
    public static final String COL_RINGTONE_TYPE = "ringtone_type";
    public static final String COL_RINGTONE_NAME = "ringtone_name";
    public static final String COL_RINGTONE_PATH = "ringtone_path";
    public static final String COL_RECORD_PATH = "record_path";
    public static final String COL_SPEECH_TEXT = "speech_text";
    public static final String COL_SPEECH_TEXT_PINCH = "speech_text_pinch";
    public static final String COL_SPEECH_TEXT_SPEED = "speech_text_speed";

    /**
     * One 0/1 column per weekday. addAlarm and updateAlarm fill them from the alarm's flags keyed
     * by Calendar.MONDAY to Calendar.SUNDAY; getAlarms reads 1 as true and any other value as
     * false.
     */
    public static final String COL_MON = "mon";
    public static final String COL_TUES = "tues";
    public static final String COL_WED = "wed";
    public static final String COL_THURS = "thurs";
    public static final String COL_FRI = "fri";
    public static final String COL_SAT = "sat";
    public static final String COL_SUN = "sun";
    /**
     * Written from a boolean, which SQLite stores as the integer 1 or 0.
     */
    public static final String COL_IS_ENABLED = "is_enabled";

    /**
     * Set by each open method and by the null checks in getAllCities and CheckFavourite. The other
     * methods use it directly, so calling them with it unset throws NullPointerException.
     */
    SQLiteHelper sqLiteHelper;
    /**
     * The alarm methods replace this with a freshly fetched database on each call; the city
     * methods use local variables instead.
     */
    SQLiteDatabase sqLiteDatabase;
    WeadtherListClass weadtherListClass;

    /**
     * Passed to SQLiteHelper, whose constructor ignores its name, factory and version arguments
     * and uses DATABASE_NAME and DATABASE_VERSION itself.
     */
    int DATABASE_VERSION = 1;
    private Context mContext;

    /**
     * time, the seven weekday columns and is_enabled are NOT NULL, so an insert or update that
     * puts null into any of them fails. _id is assigned by AUTOINCREMENT.
     */
    String CREATE_ALARMS_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_TIME + " INTEGER NOT NULL, " +
            COL_LABEL + " TEXT, " + COL_RINGTONE_TYPE + " TEXT, " + COL_RINGTONE_NAME + " TEXT, "
            + COL_RINGTONE_PATH + " TEXT, " + COL_RECORD_PATH + " TEXT, "
            + COL_SPEECH_TEXT + " TEXT, " + COL_SPEECH_TEXT_PINCH + " INTEGER, "
            + COL_SPEECH_TEXT_SPEED + " INTEGER, " + COL_MON + " INTEGER NOT NULL, "
            + COL_TUES + " INTEGER NOT NULL, " + COL_WED + " INTEGER NOT NULL, "
            + COL_THURS + " INTEGER NOT NULL, " + COL_FRI + " INTEGER NOT NULL, "
            + COL_SAT + " INTEGER NOT NULL, " + COL_SUN + " INTEGER NOT NULL, "
            + COL_IS_ENABLED + " INTEGER NOT NULL);";

    public DatabaseHelper(Context mc) {
        this.mContext = mc;
    }

    /**
     * City table column names; the city name lives in the column named pkg.
     */
    String KEY_ROW_ID = "ID";
    String KEY_CITY_NAME = "pkg";
    String KEY_OnOff = "OnOff";

    /**
     * Rows are looked up by the city name. No unique constraint exists, so the same name can appear
     * in several rows.
     */
    String CREATE_CITY_TABLE = "create table " + City_Table_name + " (" + KEY_ROW_ID
            + " integer primary key autoincrement, "
            + KEY_CITY_NAME + " TEXT, "
            + KEY_OnOff + " TEXT);";


    /**
     * open and openToWrite behave the same: each builds a new helper and requests a writable
     * database, which runs onCreate the first time the file is created.
     */
    public DatabaseHelper open() throws SQLException {
        sqLiteHelper = new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * SQLiteOpenHelper's getReadableDatabase normally returns the same read/write connection and
     * falls back to read-only only when the file cannot be opened for writing.
     */
    public DatabaseHelper openToRead() throws SQLException {
        sqLiteHelper = new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    public DatabaseHelper openToWrite() throws SQLException {
        sqLiteHelper = new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the helper along with any database it opened. It throws NullPointerException if
     * nothing has set sqLiteHelper.
     */
    public void close() {
        sqLiteHelper.close();
    }


    /**
     * Inserts one city row and returns the new row ID narrowed to int, or -1 when the insert
     * fails. A name already present is inserted again as a separate row.
     */
    public int addDataItem(String city_name, String OnOff) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_CITY_NAME, city_name);
        cv.put(KEY_OnOff, OnOff);
        sqLiteHelper.getWritableDatabase();
        return (int) db.insert(City_Table_name, null, cv);
    }

    /**
     * Matches by city name, so every row with that name is updated. If none match, nothing is inserted.
     */
    public void UpdateDATAItem(String city_name, String OnOff) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(KEY_CITY_NAME, city_name);
        cv.put(KEY_OnOff, OnOff);
        db.update(City_Table_name, cv, KEY_CITY_NAME + "=?", new String[]{String.valueOf(city_name)});
    }

    /**
     * Selects by the row ID column, not by a list position; pos is an int, so it is concatenated
     * straight into the where clause.
     */
    public void delete_Data(int pos) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete(City_Table_name, KEY_ROW_ID + "=" + pos, null);
    }

    /**
     * Removes every row whose city name equals the given name.
     */
    public void delete_city_nm(String cityname) {
        SQLiteDatabase db = sqLiteHelper.getWritableDatabase();
        db.delete(City_Table_name, KEY_CITY_NAME + "=?", new String[]{String.valueOf(cityname)});
    }

    /**
     * Returns one WeadtherListClass per city row, with row_id as the integer ID in string form. An
     * empty table logs an error and returns an empty list. The raw List type leaves callers to
     * cast each element.
     */
    public List getAllCities() {
        if (sqLiteHelper == null) {
            sqLiteHelper = new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        }
        ArrayList all_cities = new ArrayList<>();
        // The database fetched here is neither stored nor closed; only the cursor is closed once
        // the rows are read.
        Cursor cursor = sqLiteHelper.getReadableDatabase().rawQuery("SELECT * FROM " + City_Table_name, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        // Each row gets a new instance, and the field is left referring to the
                        // last one built.
                        weadtherListClass = new WeadtherListClass();
                        weadtherListClass.row_id = String.valueOf(cursor.getInt(cursor
                                .getColumnIndex(KEY_ROW_ID)));
                        weadtherListClass.city_name = cursor.getString(cursor
                                .getColumnIndex(KEY_CITY_NAME));
                        weadtherListClass.OnOff = cursor.getString(cursor
                                .getColumnIndex(KEY_OnOff));
                        all_cities.add(weadtherListClass);
                    } while (cursor.moveToNext());
                }
            } else {
                Log.e("Cursor ::", "Cursor null...");
            }
            cursor.close();
        }

        return all_cities;
    }

    /**
     * True when at least one row has this city name.
     */
    public boolean CheckFavourite(String cityName) {
        if (sqLiteHelper == null) {
            sqLiteHelper = new SQLiteHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        }
        SQLiteDatabase db = sqLiteHelper.getReadableDatabase();
        String selectQuery_fav = "SELECT * FROM " + City_Table_name + " WHERE "
                + KEY_CITY_NAME + "=?";
        // cityName is bound as a query argument, and only the row count is checked. The finally
        // block closes the cursor on both return paths.
        Cursor c = db.rawQuery(selectQuery_fav, new String[]{String.valueOf(cityName)});
        try {
            if (c != null && c.getCount() != 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Builds the row from a new Alarm created here, so the stored values are whatever the Alarm
     * constructor leaves, not caller data. It returns the new row ID, or -1 on failure.
     */
    public long addAlarm() {
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();

        Alarm alarm = new Alarm();
        ContentValues alarmVal = new ContentValues();
        alarmVal.put(COL_TIME, alarm.getTime());
        alarmVal.put(COL_LABEL, alarm.getLabel());
        alarmVal.put(COL_RINGTONE_TYPE, alarm.getRingtoneType());
        alarmVal.put(COL_RINGTONE_NAME, alarm.getRingtoneName());
        alarmVal.put(COL_RINGTONE_PATH, alarm.getRingtonePath());
        alarmVal.put(COL_RECORD_PATH, alarm.getRecordPath());
        alarmVal.put(COL_SPEECH_TEXT, alarm.getSpeechText());
        alarmVal.put(COL_SPEECH_TEXT_PINCH, alarm.getSpeechPinch());
        alarmVal.put(COL_SPEECH_TEXT_SPEED, alarm.getSpeechSpeed());

        // Days are looked up by Calendar constant, so a day that was never set reads as false and
        // is stored as 0.
        SparseBooleanArray days = alarm.getDays();
        alarmVal.put(COL_MON, days.get(Calendar.MONDAY) ? 1 : 0);
        alarmVal.put(COL_TUES, days.get(Calendar.TUESDAY) ? 1 : 0);
        alarmVal.put(COL_WED, days.get(Calendar.WEDNESDAY) ? 1 : 0);
        alarmVal.put(COL_THURS, days.get(Calendar.THURSDAY) ? 1 : 0);
        alarmVal.put(COL_FRI, days.get(Calendar.FRIDAY) ? 1 : 0);
        alarmVal.put(COL_SAT, days.get(Calendar.SATURDAY) ? 1 : 0);
        alarmVal.put(COL_SUN, days.get(Calendar.SUNDAY) ? 1 : 0);

        alarmVal.put(COL_IS_ENABLED, alarm.isEnabled());
        return sqLiteDatabase.insert(TABLE_NAME, "id", alarmVal);
    }

    /**
     * Updates an alarm in the SQLite table.
     *
     * @param alarm The alarm to be updated.
     * @return The number of rows affected.
     */
    public int updateAlarm(Alarm alarm) {
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();

        // Matches on the alarm's _id only. An id with no matching row changes nothing and returns
        // 0.
        String whereStatement = _ID + "=?";
        String[] whereArgs = {Long.toString(alarm.getId())};

        // Every column is rewritten. Toggling only the enabled flag therefore still writes all of
        // the alarm's other in-memory fields back to the row.
        ContentValues alarmVals = new ContentValues();
        alarmVals.put(COL_TIME, alarm.getTime());
        alarmVals.put(COL_LABEL, alarm.getLabel());
        alarmVals.put(COL_RINGTONE_TYPE, alarm.getRingtoneType());
        alarmVals.put(COL_RINGTONE_NAME, alarm.getRingtoneName());
        alarmVals.put(COL_RINGTONE_PATH, alarm.getRingtonePath());
        alarmVals.put(COL_RECORD_PATH, alarm.getRecordPath());
        alarmVals.put(COL_SPEECH_TEXT, alarm.getSpeechText());
        alarmVals.put(COL_SPEECH_TEXT_PINCH, alarm.getSpeechPinch());
        alarmVals.put(COL_SPEECH_TEXT_SPEED, alarm.getSpeechSpeed());

        SparseBooleanArray days = alarm.getDays();
        alarmVals.put(COL_MON, days.get(Calendar.MONDAY) ? 1 : 0);
        alarmVals.put(COL_TUES, days.get(Calendar.TUESDAY) ? 1 : 0);
        alarmVals.put(COL_WED, days.get(Calendar.WEDNESDAY) ? 1 : 0);
        alarmVals.put(COL_THURS, days.get(Calendar.THURSDAY) ? 1 : 0);
        alarmVals.put(COL_FRI, days.get(Calendar.FRIDAY) ? 1 : 0);
        alarmVals.put(COL_SAT, days.get(Calendar.SATURDAY) ? 1 : 0);
        alarmVals.put(COL_SUN, days.get(Calendar.SUNDAY) ? 1 : 0);

        alarmVals.put(COL_IS_ENABLED, alarm.isEnabled());

        return sqLiteDatabase.update(TABLE_NAME, alarmVals, whereStatement, whereArgs);
    }

    /**
     * Deletes an alarm from the database.
     *
     * @param alarm The alarm to be deleted.
     * @return The number of rows affected.
     */
    public int deleteAlarm(Alarm alarm) {
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        String whereStatement = _ID + "=?";
        String[] whereArgs = {Long.toString(alarm.getId())};
        return sqLiteDatabase.delete(TABLE_NAME, whereStatement, whereArgs);
    }

    /**
     * @return A list containing all of the alarm objects stored in the database.
     */
    public ArrayList<Alarm> getAlarms() {
        // Reads all rows in the order SQLite returns them, with no sort. Each row becomes a new
        // Alarm with its id, text fields, seven weekday flags and enabled state restored.
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor == null) {
                return new ArrayList<>();
            }
            // The list is presized to the row count. With an empty table, moveToFirst returns
            // false, the loop is skipped and an empty list is returned.
            ArrayList<Alarm> alarms = new ArrayList<>(cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(_ID));
                    long time = cursor.getLong(cursor.getColumnIndex(COL_TIME));
                    String label = cursor.getString(cursor.getColumnIndex(COL_LABEL));
                    String ringtone_type = cursor.getString(cursor.getColumnIndex(COL_RINGTONE_TYPE));
                    String ringtone_name = cursor.getString(cursor.getColumnIndex(COL_RINGTONE_NAME));

                    String ringtone_path = cursor.getString(cursor.getColumnIndex(COL_RINGTONE_PATH));
                    String record_path = cursor.getString(cursor.getColumnIndex(COL_RECORD_PATH));
                    String speech_text = cursor.getString(cursor.getColumnIndex(COL_SPEECH_TEXT));
                    int speech_pinch = cursor.getInt(cursor.getColumnIndex(COL_SPEECH_TEXT_PINCH));
                    int speech_speed = cursor.getInt(cursor.getColumnIndex(COL_SPEECH_TEXT_SPEED));


                    // getInt gives 0 for a NULL column, so NULL and 0 both map to false; only a
                    // stored 1 maps to true.
                    boolean is_mon = (cursor.getInt(cursor.getColumnIndex(COL_MON)) == 1);
                    boolean is_tues = (cursor.getInt(cursor.getColumnIndex(COL_TUES)) == 1);
                    boolean is_wed = (cursor.getInt(cursor.getColumnIndex(COL_WED)) == 1);
                    boolean is_thurs = (cursor.getInt(cursor.getColumnIndex(COL_THURS)) == 1);
                    boolean is_fri = (cursor.getInt(cursor.getColumnIndex(COL_FRI)) == 1);
                    boolean is_sat = (cursor.getInt(cursor.getColumnIndex(COL_SAT)) == 1);
                    boolean is_sun = (cursor.getInt(cursor.getColumnIndex(COL_SUN)) == 1);
                    boolean is_enabled = (cursor.getInt(cursor.getColumnIndex(COL_IS_ENABLED)) == 1);

                    Alarm alarm = new Alarm();
                    alarm.setID(id);
                    alarm.setTime(time);
                    alarm.setLabel(label);
                    alarm.setRingtoneType(ringtone_type);
                    alarm.setSpeechText(speech_text);
                    alarm.setRingtoneName(ringtone_name);
                    alarm.setRingtonePath(ringtone_path);
                    alarm.setRecordPath(record_path);
                    alarm.setSpeechPinch(speech_pinch);
                    alarm.setSpeechSpeed(speech_speed);

                    // Flags are restored under the same Calendar constants used when writing, so
                    // each day returns to the same key after a save and reload.
                    alarm.setDay(Calendar.MONDAY, is_mon);
                    alarm.setDay(Calendar.TUESDAY, is_tues);
                    alarm.setDay(Calendar.WEDNESDAY, is_wed);
                    alarm.setDay(Calendar.THURSDAY, is_thurs);
                    alarm.setDay(Calendar.FRIDAY, is_fri);
                    alarm.setDay(Calendar.SATURDAY, is_sat);
                    alarm.setDay(Calendar.SUNDAY, is_sun);

                    alarm.setIsEnabled(is_enabled);
                    alarms.add(alarm);
                } while (cursor.moveToNext());
            }
            return alarms;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Must be a non-static inner class because onCreate reads the enclosing instance's
     * CREATE_ALARMS_TABLE and CREATE_CITY_TABLE fields. The super call always opens alarms.db at
     * DATABASE_VERSION.
     */
    public class SQLiteHelper extends SQLiteOpenHelper {
        public SQLiteHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

        }

        /**
         * Runs only when alarms.db does not exist yet, and creates both tables in one pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_ALARMS_TABLE);
            db.execSQL(CREATE_CITY_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + City_Table_name);
            onCreate(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
            db.disableWriteAheadLogging();
        }

    }
}
