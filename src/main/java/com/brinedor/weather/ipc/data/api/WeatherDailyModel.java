/*
 * Lists the daily forecasts. Each entry has its high and low in both Celsius and Fahrenheit, a
 * time in epoch seconds and an icon id, so a reader picks the pair for the configured unit without
 * converting.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

public class WeatherDailyModel implements Serializable {
    /**
     * Null when the JSON has no such field, because Gson leaves unmatched fields at their default.
     */
    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    public static class WeatherDailyInfo implements Serializable {
        private double tempMax;
        private double tempMin;
        private double tempMaxFah;
        private double tempMinFah;
        /** Epoch seconds. */
        private long dt;
        private int weatherIconID;

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return tempMaxFah;
        }

        public double getTempMinFah() {
            return tempMinFah;
        }

        public long getDt() {
            return dt;
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
