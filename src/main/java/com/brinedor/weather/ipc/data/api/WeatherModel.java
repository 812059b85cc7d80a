/*
 * Describes the current weather for one city: icon id, humidity, UV index, a time in epoch seconds
 * and an optional time zone. Both the felt and the actual temperature are given in Celsius and in
 * Fahrenheit, so no conversion is needed. Felt temperatures are whole numbers, while actual ones
 * are doubles.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

public class WeatherModel implements Serializable {
    private String city;
    private int weatherIconID;
    private int humidity;
    private int uvIndexValue;
    private int realFeelTemp;
    private int realFeelTempFah;
    private double currentTemp;
    private double currentTempFah;
    /** Epoch seconds. */
    private long dt;
    /**
     * May be null; TimeUtils.format then falls back to the device's zone.
     */
    private TimeZoneModel timeZoneModel;

    public String getCity() {
        return city;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getUvIndexValue() {
        return uvIndexValue;
    }

    public int getRealFeelTemp() {
        return realFeelTemp;
    }

    public int getRealFeelTempFah() {
        return realFeelTempFah;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return currentTempFah;
    }

    public long getDt() {
        return dt;
    }

    public TimeZoneModel getTimeZoneModel() {
        return timeZoneModel;
    }
}
