/*
 * Checks WeatherClient against the local weather server: callData must give today first, as
 * WeatherDataToday, then four days summarised from the forecast; an unknown city must throw. The
 * expected daily figures are recomputed here from the forecast reply, fetched on its own with
 * getCurrentForecast and parsed with ForecastResponse.
 */
package weather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestSupport;

class WeatherClientTest {
    @BeforeAll
    static void startStub() throws Exception {
        TestSupport.start();
    }

    @Test
    void callDataGivesTodayAndFourDaysFromTheServedForecast() throws Exception {
        WeatherData[] data = WeatherClient.callData("London,GB");
        ForecastResponse served = new Gson().fromJson(WeatherClient.getCurrentForecast("London,GB"),
                ForecastResponse.class);

        assertEquals(5, data.length);
        WeatherData.WeatherDataToday today = (WeatherData.WeatherDataToday) data[0];
        assertEquals(500, today.id);   // London in stubs/cities.txt: rain today
        // In the server's replies temp_min and temp_max are one degree Celsius either side of
        // temp, so this holds in any units.
        assertTrue(today.temp_min < today.temp && today.temp < today.temp_max);
        assertTrue(today.sunrise < today.sunset);

        // Items are grouped by the UTC date in dt_txt's first ten characters, and the TreeMap
        // orders the dates. Skipping the first group and taking four leaves whole days, since the
        // 40 items start at the next 3-hour boundary.
        Map<String, List<ForecastResponse.ForecastItem>> days = new TreeMap<>(served.list.stream()
                .collect(Collectors.groupingBy(item -> item.dt_txt.substring(0, 10))));
        List<List<ForecastResponse.ForecastItem>> forecastDays = List.copyOf(days.values()).subList(1, 5);
        for (int i = 0; i < 4; i++) {
            List<ForecastResponse.ForecastItem> items = forecastDays.get(i);
            // A whole UTC day holds eight 3-hour items.
            assertEquals(8, items.size());
            double min = items.stream().mapToDouble(item -> item.main.temp_min).min().getAsDouble();
            double max = items.stream().mapToDouble(item -> item.main.temp_max).max().getAsDouble();
            // The average is over all eight temps; min and max come from the items' own temp_min
            // and temp_max.
            double average = items.stream().mapToDouble(item -> item.main.temp).sum() / 8;
            assertEquals(min, data[i + 1].temp_min, 0.005);
            assertEquals(max, data[i + 1].temp_max, 0.005);
            assertEquals(average, data[i + 1].temp, 0.005);
            // The day's condition is taken from index 4, the 12:00 UTC item of a whole day.
            assertEquals(items.get(4).weather.get(0).id, data[i + 1].id);
        }
    }

    @Test
    void unknownCityThrows() {
        // The server answers 404 for a city it does not list, and callData is expected to turn
        // that into IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> WeatherClient.callData("Atlantis"));
    }
}
