/*
 * Bundles the current, hourly and daily weather into one Parcelable, so the set can travel in a
 * Bundle or an Intent extra. Each part is written as a Java-serialized object. createFromParcel
 * reads the parts back in the same order: current, hours, daily.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherHoursModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

public class WeatherSetModel implements Parcelable {
    private WeatherModel weatherModel;
    private WeatherHoursModel hoursModel;
    private WeatherDailyModel dailyModel;

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            WeatherSetModel model = new WeatherSetModel();
            // These reads must match the order in writeToParcel; reordering either side would make
            // the casts fail. A part that was written as null comes back as null.
            model.weatherModel = (WeatherModel) in.readSerializable();
            model.hoursModel = (WeatherHoursModel) in.readSerializable();
            model.dailyModel = (WeatherDailyModel) in.readSerializable();
            return model;
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherHoursModel getHoursModel() {
        return hoursModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(weatherModel);
        dest.writeSerializable(hoursModel);
        dest.writeSerializable(dailyModel);
    }
}
