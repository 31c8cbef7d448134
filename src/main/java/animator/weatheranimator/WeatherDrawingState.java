/*
 * Mutable holder for what one canvas draws. dayString is derived from day once, at construction.
 * copyFrom overwrites all four fields, so anything holding this object sees new data without being
 * handed a new reference.
 */
package animator.weatheranimator;

import weather.WeatherData;

/**
 * What one canvas draws: a day's weather, whether it is night there, and the day's name.
 */
public class WeatherDrawingState {
    private static final String[] DAY_NAMES =
            {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    public WeatherData weatherData;
    /** 1 at night, else 0. */
    public int night;
    /** 1 = Monday ... 7 = Sunday. */
    public int day;
    public String dayString;

    public WeatherDrawingState(WeatherData weatherData, int night, int day) {
        this.weatherData = weatherData;
        this.night = night;
        this.day = day;
        // day must be 1 to 7: 3 gives Wednesday, and any other value throws
        // ArrayIndexOutOfBoundsException. Changing day later does not update dayString.
        this.dayString = DAY_NAMES[day - 1];
    }

    /**
     * Copies every field, so objects that hold this state see the new values.
     */
    public void copyFrom(WeatherDrawingState other) {
        // The WeatherData object is shared with other, not duplicated.
        weatherData = other.weatherData;
        night = other.night;
        day = other.day;
        dayString = other.dayString;
    }
}
