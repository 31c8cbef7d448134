/*
 * Gson maps the current-weather JSON onto these nested classes. @SerializedName lets snake_case
 * keys fill camelCase fields, and keys with no matching field are ignored.
 */
package weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Gson model of OpenWeatherMap's /data/2.5/weather reply. */
public class WeatherResponse {
    public List<Weather> weather;
    public Main main;
    public Sys sys;

    public static class Weather {
        public int id;
    }

    public static class Main {
        public double temp;
        @SerializedName("temp_max")
        public double tempMax;
        @SerializedName("temp_min")
        public double tempMin;
        @SerializedName("feels_like")
        public double feelsLike;
    }

    /** Sunrise and sunset in epoch seconds. */
    public static class Sys {
        public long sunrise;
        public long sunset;
    }
}
