/*
 * Gson fills these public fields by JSON key name, leaving null or 0 for keys the reply lacks.
 * Each item's weather entries reuse WeatherResponse.Weather, so only their id is read.
 */
package weather;

import java.util.List;

/** Gson model of OpenWeatherMap's /data/2.5/forecast reply: 3-hour items over five days. */
public class ForecastResponse {
    public List<ForecastItem> list;

    public static class ForecastItem {
        /** "yyyy-MM-dd HH:mm:ss", UTC. */
        public String dt_txt;
        public Main main;
        public List<WeatherResponse.Weather> weather;
    }

    public static class Main {
        public double temp;
        public double temp_min;
        public double temp_max;
        public double feels_like;
    }
}
