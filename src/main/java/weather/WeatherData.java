/*
 * Mutable values for one day's weather. The nested WeatherDataToday adds sunrise and sunset, so
 * code holding a plain WeatherData must check its type before reading them.
 */
package weather;

/**
 * One day's weather as the widget draws it: OpenWeatherMap condition id and temperatures in the
 * units WeatherClient asks for.
 */
public class WeatherData {
    public int id;
    public double temp;
    public double temp_max;
    public double temp_min;
    public double feels_like;

    /**
     * Arguments come as id, temp, max, min, feels-like. All zeros is how ApplicationContext marks
     * a state that has not been filled yet.
     */
    public WeatherData(int id, double temp, double tempMax, double tempMin, double feelsLike) {
        this.id = id;
        this.temp = temp;
        this.temp_max = tempMax;
        this.temp_min = tempMin;
        this.feels_like = feelsLike;
    }

    /**
     * Today also knows its sunrise and sunset, in epoch seconds, which decide the night flag.
     */
    public static class WeatherDataToday extends WeatherData {
        public long sunrise;
        public long sunset;

        public WeatherDataToday(int id, double temp, double tempMax, double tempMin, double feelsLike,
                                long sunrise, long sunset) {
            super(id, temp, tempMax, tempMin, feelsLike);
            this.sunrise = sunrise;
            this.sunset = sunset;
        }
    }
}
