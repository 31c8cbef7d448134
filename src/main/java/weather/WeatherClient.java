/*
 * Fetches current conditions and a multi-day forecast for a city over HTTP, parses both JSON
 * bodies with Gson and condenses them into five WeatherData entries. Both URL builders pass
 * through getResponse, and callData is the entry point that calls them in turn. It validates the
 * parsed objects, groups forecast readings by calendar date, keeps a running min, max and average
 * per date, then builds today's entry from the current reading and four later days from the
 * grouped forecast.
 */
package weather;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeatherClient {
    private static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";
    // WEATHER_API_URL points the client at another server, such as the stand-in in stubs/.
    private static final String BASE_URL =
            System.getenv().getOrDefault("WEATHER_API_URL", "https://api.openweathermap.org");

    // ---------- internal helper ----------
    private static String getResponse(String url) throws Exception {
        // A new HttpClient is built on every request, and send blocks until the whole body is read
        // as a String; the status code is not checked here.
        HttpClient client = HttpClient.newHttpClient();
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .build();
        HttpResponse<String> response =
                client.send(request, HttpResponse.BodyHandlers.ofString());
        return response.body();
    }

    // ---------- public wrappers ----------
    public static String getCurrentWeather(String city) throws Exception {
        // The city is appended unencoded, so callers must percent-encode it first, as the menu
        // does by turning spaces into %20; units=imperial makes every temperature Fahrenheit.
        String url = BASE_URL + "/data/2.5/weather"
                + "?q=" + city + "&units=imperial&appid=" + API_KEY;
        return getResponse(url);
    }

    public static String getCurrentForecast(String city) throws Exception {
        String url = BASE_URL + "/data/2.5/forecast"
                + "?q=" + city + "&units=imperial&appid=" + API_KEY;
        return getResponse(url);
    }

    // ========== FETCH & AGGREGATE ==========
    public static WeatherData[] callData(String city) throws Exception {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();

        /* ----- 1. Current Weather ----- */
        String weatherJson  = getCurrentWeather(city);

        /* ----- 2. Five-Day Forecast ----- */
        String forecastJson = getCurrentForecast(city);

        /* ----- 3. Deserialize ----- */
        WeatherResponse current  = gson.fromJson(weatherJson,  WeatherResponse.class);
        ForecastResponse forecast = gson.fromJson(forecastJson, ForecastResponse.class);

        // Any missing section makes the whole call throw, so the poller gets an exception rather
        // than a partly filled array.
        if (current  == null ||
                current.main == null ||
                current.sys  == null ||
                current.weather == null || current.weather.isEmpty()) {
            throw new IllegalArgumentException("Invalid city or API response for: " + city);
        }

        if (forecast  == null ||
                forecast.list == null || forecast.list.isEmpty()) {
            throw new IllegalArgumentException("Forecast lookup failed for city: " + city);
        }

        /* ----- 4. Process Forecast Data ----- */
        Map<String, List<ForecastResponse.ForecastItem>> itemsPerDay = new LinkedHashMap<>();
        String currentDay = "";
        Map<String, Double[]> minMaxAvgPerDay = new LinkedHashMap<>();
        // Sentinels outside any real temperature, so the first reading of a day always replaces
        // both bounds.
        Double[] minMaxAvg = {999., -999., 0.};
        double avgSum = 0;

        for (ForecastResponse.ForecastItem item : forecast.list) {
            // The first ten characters of the timestamp text serve as the day key, so all readings
            // sharing a date land in one group.
            String date = item.dt_txt.substring(0, 10);

            itemsPerDay.computeIfAbsent(date, k -> new ArrayList<>()).add(item);

            // A day's totals are stored only when a reading from a new date arrives; the first
            // reading just opens the first day.
            if (currentDay.equals("")) {
                currentDay = date;
            }
            else if (!date.equals(currentDay)) {
                // The sum is divided by 8 whatever the day's count, then rounded to two decimals:
                // eight readings summing 482.4 give 60.3.
                minMaxAvg[2] = avgSum / 8;
                minMaxAvg[2] = (double) Math.round(minMaxAvg[2] * 100) / 100;
                // A copy is stored so the map entry does not share the working array.
                minMaxAvgPerDay.put(currentDay, minMaxAvg.clone());

                minMaxAvg = new Double[]{999., -999., 0D};
                currentDay = date;
                avgSum = 0;
            }
            avgSum += item.main.temp;
            minMaxAvg[0] = Math.min(item.main.temp_min, minMaxAvg[0]);
            minMaxAvg[1] = Math.max(item.main.temp_max, minMaxAvg[1]);
            minMaxAvg[0] = (double) Math.round(minMaxAvg[0] * 100) / 100;
            minMaxAvg[1] = (double) Math.round(minMaxAvg[1] * 100) / 100;
        }

        // After the loop the last open day has not been stored yet, so it is closed here the same
        // way.
        minMaxAvg[2] = avgSum / 8;
        minMaxAvg[2] = (double) Math.round(minMaxAvg[2] * 100) / 100;
        minMaxAvgPerDay.put(currentDay, minMaxAvg.clone());

        WeatherData[] weatherData = new WeatherData[5];
        weatherData[0] = new WeatherData.WeatherDataToday(
                current.weather.get(0).id,
                current.main.temp,
                current.main.tempMax,
                current.main.tempMin,
                current.main.feelsLike,
                current.sys.sunrise,
                current.sys.sunset
        );

        List<String> dates = new ArrayList<>(itemsPerDay.keySet());
        // Index 0 is the first forecast date and is skipped; the forecast needs at least five
        // distinct dates, or get throws IndexOutOfBoundsException.
        for (int i = 1; i <= 4; i++) {
            String date = dates.get(i);
            List<ForecastResponse.ForecastItem> items = itemsPerDay.get(date);
            // The middle reading supplies the condition id and feels-like value: with 8 readings
            // it is index 4.
            ForecastResponse.ForecastItem item = items.get(items.size() / 2);

            weatherData[i] = new WeatherData(
                    item.weather.get(0).id,
                    minMaxAvgPerDay.get(date)[2],
                    minMaxAvgPerDay.get(date)[1],
                    minMaxAvgPerDay.get(date)[0],
                    item.main.feels_like );
        }

        return weatherData;
    }
}
