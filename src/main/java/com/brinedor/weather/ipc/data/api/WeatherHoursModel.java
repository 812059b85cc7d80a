/*
 * Wraps the hourly forecast, reusing WeatherModel for each hourly entry.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;
import java.util.List;

public class WeatherHoursModel implements Serializable {
    private List<WeatherModel> hourWeatherList;

    public List<WeatherModel> getHourWeatherList() {
        return hourWeatherList;
    }
}
