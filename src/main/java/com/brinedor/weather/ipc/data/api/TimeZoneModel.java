/*
 * Holds the zone id that TimeUtils.format applies; a null id keeps the device's zone.
 */
package com.brinedor.weather.ipc.data.api;

import java.io.Serializable;

public class TimeZoneModel implements Serializable {
    /** A zone id such as Europe/Rome. */
    private String zoneId;

    public String getZoneId() {
        return zoneId;
    }
}
