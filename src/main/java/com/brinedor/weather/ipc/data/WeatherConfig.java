/*
 * Carries the temperature unit the main app chose; Gson fills the private field by reflection,
 * since there is no setter.
 */
package com.brinedor.weather.ipc.data;

import java.io.Serializable;

public class WeatherConfig implements Serializable {
    /** 0 is Celsius, anything else Fahrenheit. */
    private int temperatureUnit;

    public int getTemperatureUnit() {
        return temperatureUnit;
    }
}
