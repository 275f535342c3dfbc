/*
 * Holds one sample of health and motion readings as integer fields plus a timestamp string and a
 * tag, and implements Serializable so Java object streams can write it. The full constructor takes
 * the time as epoch milliseconds and turns it into text through formatTime, while the empty
 * constructor sets every number to zero and both strings to placeholder text.
 */
package com.garmin.bluetoothconnection;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.Calendar;

public class LabGarminData implements Serializable {


    private int heartRate;
    private int restingHeartRate;
    private int heartRateVariability;
    private int accelerometer_x;
    private int accelerometer_y;
    private int accelerometer_z;
    private int steps;
    private int calories_Total;
    private int calories_Active;
    private int floors_Climb;
    private int floors_Descend;
    private int intensityMinutes_Moderate;
    private int intensityMinutes_Vigorous;
    private int stressLevel;
    private int SPO2;
    private int bodyBattery;
    private int respiration;
    private String time;
    private String tag;

    public LabGarminData() {
        heartRate = 0;
        restingHeartRate = 0;
        heartRateVariability = 0;
        accelerometer_x = 0;
        accelerometer_y = 0;
        accelerometer_z = 0;
        steps = 0;
        calories_Total = 0;
        calories_Active = 0;
        floors_Climb = 0;
        floors_Descend = 0;
        intensityMinutes_Moderate = 0;
        intensityMinutes_Vigorous = 0;
        stressLevel = 0;
        SPO2 = 0;
        bodyBattery = 0;
        respiration = 0;
        // Both strings hold the four-letter text "null" rather than a null reference, so a default
        // object never carries null strings.
        time = "null";
        tag= "null";
    }

    public LabGarminData(int heartRate, int restingHeartRate, int heartRateVariability,
                         int accelerometer_x, int accelerometer_y, int accelerometer_z,
                         int steps,
                         int calories_Total, int calories_Active,
                         int floors_Climb, int floors_Descend, int intensityMinutes_Moderate, int intensityMinutes_Vigorous,
                         int stressLevel, int SPO2, int bodyBattery, int respiration,
                         long time, String tag) {
        this.heartRate = heartRate;
        this.restingHeartRate = restingHeartRate;
        this.heartRateVariability = heartRateVariability;
        this.accelerometer_x = accelerometer_x;
        this.accelerometer_y = accelerometer_y;
        this.accelerometer_z = accelerometer_z;
        this.steps = steps;
        this.calories_Total = calories_Total;
        this.calories_Active = calories_Active;
        this.floors_Climb = floors_Climb;
        this.floors_Descend = floors_Descend;
        this.intensityMinutes_Moderate = intensityMinutes_Moderate;
        this.intensityMinutes_Vigorous = intensityMinutes_Vigorous;
        this.stressLevel = stressLevel;
        this.SPO2 = SPO2;
        this.bodyBattery = bodyBattery;
        this.respiration = respiration;

        // Only the formatted text is stored, and the raw millisecond value is not kept.
        this.time = formatTime(time);
        // The tag is stored as given, so a null argument stays null, unlike the default
        // constructor's placeholder text.
        this.tag = tag;
    }
    @SuppressLint("DefaultLocale")
    private String formatTime(long timestamp) {
        // Calendar.getInstance uses the device's default time zone, so one timestamp gives
        // different text on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Every field is zero-padded and the milliseconds follow a colon; for example, 0 in UTC
        // gives "1970-01-01 00:00:00:000" and 1500 gives "1970-01-01 00:00:01:500".
        return String.format("%04d-%02d-%02d %02d:%02d:%02d:%03d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, // January is 0, February is 1, ...
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND));
    }
}
