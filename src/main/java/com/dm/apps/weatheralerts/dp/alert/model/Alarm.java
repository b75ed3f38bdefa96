/*
 * Holds one alarm's schedule, sound and speech settings, and carries it between components as a
 * Parcelable. The public constructors fill in defaults and build the weekday set as a
 * SparseBooleanArray that always starts with all seven day keys. Readers can then index that set
 * by position. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and CREATOR connects them for the framework. notificationId folds the 64-bit id into the
 * int that AlarmReceiver and ScheduleAlarm use as notification id and PendingIntent request code.
 */
package com.dm.apps.weatheralerts.dp.alert.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import androidx.annotation.IntDef;

import com.dm.apps.weatheralerts.dp.alert.AppConstants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Alarm implements Parcelable {

  // Day definitions.
  public static final int SUN = 1;
  /**
   * Day values run 1..7 with SUN lowest, so in the sorted day array SUN sits at position 0 and SAT
   * at position 6; AlarmReceiver's day walk reads the array by those positions.
   */
  public static final int MON = 2;
  public static final int TUES = 3;
  public static final int WED = 4;
  public static final int THURS = 5;
  public static final int FRI = 6;
  public static final int SAT = 7;

  // Used when creating an alarm that has not been inserted into the database.
  private static final long NO_ID = -1;

  @Retention(RetentionPolicy.SOURCE)
  @IntDef({ SUN, MON, TUES, WED, THURS, FRI, SAT}) @interface Days {}

  private long id;
  private long time;
  private String label = "";
  /**
   * Built with exactly the keys SUN..SAT by the public constructors; a true value marks a day the
   * alarm repeats on.
   */
  private SparseBooleanArray allDays;
  private boolean isEnabled;
  private String ringtone_type;
  private String speech_text;
  private int speech_pinch;
  private int speech_speed;
  private String ringtone_name;
  private String ringtone_path;
  private String record_path;

  /**
   * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
   * changing both in step, or every later field is misread.
   */
  private Alarm(Parcel in) {
    id = in.readLong();
    time = in.readLong();
    label = in.readString();
    allDays = in.readSparseBooleanArray();
    isEnabled = in.readByte() != 0;
    ringtone_type = in.readString();
    speech_text = in.readString();
    speech_pinch =  in.readInt();
    speech_speed = in.readInt();
    ringtone_name = in.readString();
    ringtone_path = in.readString();
    record_path = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeLong(time);
    dest.writeString(label);
    dest.writeSparseBooleanArray(allDays);
    // The boolean goes out as a single byte, 1 or 0, and the Parcel constructor turns it back with
    // != 0.
    dest.writeByte((byte) (isEnabled ? 1 : 0));
    dest.writeString(ringtone_type);
    dest.writeString(speech_text);
    dest.writeInt(speech_pinch);
    dest.writeInt(speech_speed);
    dest.writeString(ringtone_name);
    dest.writeString(ringtone_path);
    dest.writeString(record_path);
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * Unsaved alarm: id NO_ID (-1), the current time, and no repeat days.
   */
  public Alarm() {
    this(NO_ID);
  }

  public Alarm(long id) {
    this(id, System.currentTimeMillis());
  }

  public Alarm(long id, long time, @Days int... days) {
    this(id, time, null, days);
  }

  /**
   * Applies defaults: device alarm sound, empty ringtone and record paths, speech text "Wake up"
   * with pinch 5 and speed 3, and enabled. The label is null when this is reached from the
   * three-argument constructor.
   */
  public Alarm(long id, long time, String label, @Days int... days) {
    this.id = id;
    this.time = time;
    this.label = label;
    this.allDays = buildDaysArray(days);
    this.ringtone_type = AppConstants.DEVICE_ALARM;
    this.ringtone_path = "";
    this.ringtone_name = "";
    this.record_path = "";
    this.speech_text = "Wake up";
    this.speech_pinch = 5;
    this.speech_speed = 3;
    this.isEnabled = true;
  }

  public long getId() {
    return id;
  }

  public void setID( long id ) {
    this.id = id;
  }

  public void setTime( long time ) {
    this.time = time;
  }

  public long getTime() {
    return time;
  }

  public void setLabel( String label ) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public void setRingtoneType( String ringtone_type ) {
    this.ringtone_type = ringtone_type;
  }

  public String getRingtoneType() {
    return ringtone_type;
  }

  public void setSpeechText( String speech_text ) {
    this.speech_text = speech_text;
  }

  public String getSpeechText() {
    return speech_text;
  }

  public void setSpeechPinch( int speech_pinch ) {
    this.speech_pinch = speech_pinch;
  }

  public int getSpeechPinch() {
    return speech_pinch;
  }

  public void setSpeechSpeed( int speech_speed ) {
    this.speech_speed = speech_speed;
  }

  public int getSpeechSpeed() {
    return speech_speed;
  }

  public void setRingtoneName( String ringtone_name ) {
    this.ringtone_name = ringtone_name;
  }

  public String getRingtoneName() {
    return ringtone_name;
  }

  public void setRingtonePath(String ringtone_path) {
    this.ringtone_path = ringtone_path;
  }

  public String getRingtonePath() {
    return ringtone_path;
  }

  public void setRecordPath(String record_path) {
    this.record_path = record_path;
  }

  public String getRecordPath() {
    return record_path;
  }

  /**
   * append falls back to put when the key is not above the last key, so for an existing day it
   * overwrites the value rather than duplicating it.
   */
  public void setDay(@Days int day, boolean isOn) {
    this.allDays.append(day, isOn);
  }

  public SparseBooleanArray getDays() {
    return allDays;
  }

  /**
   * Returns false for a key that is not in the array.
   */
  public boolean getDay(@Days int day) {
    return allDays.get(day);
  }

  public void setIsEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  /**
   * XORs the upper and lower 32 bits of the id and keeps the low 32. Ids from 0 up to 2^31-1 map
   * to themselves, e.g. id 5 gives 5; NO_ID (-1) gives 0.
   */
  public int notificationId() {
    return (int) (getId() ^ (getId() >>> 32));
  }

  /**
   * Starts from all-false and marks each given day true; empty varargs leaves every day off, and a
   * repeated day is simply set true again.
   */
  private static SparseBooleanArray buildDaysArray(@Days int... days) {
    SparseBooleanArray allDays = buildBaseDaysArray();
    for (int day : days) {
      allDays.append(day, true);
    }
    return allDays;
  }

  /**
   * SparseBooleanArray keeps keys sorted, so the put order here does not matter: position 0 is SUN
   * and position 6 is SAT, with initial capacity for the seven entries.
   */
  private static SparseBooleanArray buildBaseDaysArray() {
    SparseBooleanArray allDays = new SparseBooleanArray(7);
    allDays.put(MON, false);
    allDays.put(TUES, false);
    allDays.put(WED, false);
    allDays.put(THURS, false);
    allDays.put(FRI, false);
    allDays.put(SAT, false);
    allDays.put(SUN, false);
    return allDays;
  }

  public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
    public Alarm createFromParcel(Parcel source) {
      return new Alarm(source);
    }

    public Alarm[] newArray(int size) {
      return new Alarm[size];
    }
  };
}
