/*
 * Stand-in for OpenWeatherMap, for runs and tests without its servers. It answers only the two
 * calls WeatherClient makes, GET /data/2.5/weather and GET /data/2.5/forecast (?q=City[,Region]
 * &units=imperial|metric&appid=KEY), from the cities in stubs/cities.txt and the clock.
 * Start it from the project root: java stubs/WeatherStub.java [port]   (default 8089)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

public class WeatherStub {
    private static final long THREE_HOURS = 3 * 3600;
    private static final DateTimeFormatter DT_TXT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** baseTemps and ids hold today and the next five days. */
    record City(String name, ZoneOffset zone, LocalTime sunrise, LocalTime sunset, double[] baseTemps, int[] ids) {}

    private static final List<City> cities = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        for (String line : Files.readAllLines(Path.of("stubs/cities.txt"))) {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            String[] f = line.split(";");
            String[] days = f[4].trim().split("\\s+");
            double[] baseTemps = new double[days.length];
            int[] ids = new int[days.length];
            for (int i = 0; i < days.length; i++) {
                baseTemps[i] = Double.parseDouble(days[i].split("/")[0]);
                ids[i] = Integer.parseInt(days[i].split("/")[1]);
            }
            cities.add(new City(f[0].trim(), ZoneOffset.ofHours(Integer.parseInt(f[1].trim())),
                    LocalTime.parse(f[2].trim()), LocalTime.parse(f[3].trim()), baseTemps, ids));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, false));
        server.createContext("/data/2.5/forecast", exchange -> answer(exchange, true));
        server.start();
        System.out.println("WeatherStub: " + cities.size() + " cities on http://127.0.0.1:" + port);
    }

    private static void answer(HttpExchange exchange, boolean forecast) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        City city = find(query.getOrDefault("q", ""));
        String units = query.getOrDefault("units", "standard");
        int status = 200;
        String body;
        // Any non-empty appid is accepted here, while OpenWeatherMap answers 401 for any key it
        // does not recognise.
        if (query.getOrDefault("appid", "").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (city == null) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else {
            body = forecast ? forecast(city, units) : weather(city, units);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "City" matches by name alone, "City,Region" needs both; case is ignored. */
    private static City find(String q) {
        String[] want = q.split(",");
        for (City city : cities) {
            String[] have = city.name().split(",");
            if (have[0].equalsIgnoreCase(want[0].trim())
                    && (want.length == 1 || have.length > 1 && have[1].equalsIgnoreCase(want[1].trim())))
                return city;
        }
        return null;
    }

    private static String weather(City city, String units) {
        LocalDateTime now = LocalDateTime.now(city.zone());
        LocalDate today = now.toLocalDate();
        // The reply carries only the weather id, temperatures, sunrise, sunset, name and cod.
        // OpenWeatherMap's reply also has coord, wind, and each weather entry's main, description
        // and icon.
        return "{\"weather\":[{\"id\":" + city.ids()[0] + "}],\"main\":" + mainJson(tempAt(city, now, 0), units)
                + ",\"sys\":{\"sunrise\":" + today.atTime(city.sunrise()).toEpochSecond(city.zone())
                + ",\"sunset\":" + today.atTime(city.sunset()).toEpochSecond(city.zone())
                + "},\"name\":\"" + city.name().split(",")[0] + "\",\"cod\":200}";
    }

    /** 40 items three hours apart, from the next 3-hour UTC boundary. */
    private static String forecast(City city, String units) {
        LocalDate today = LocalDate.now(city.zone());
        long start = (Instant.now().getEpochSecond() / THREE_HOURS + 1) * THREE_HOURS;
        StringJoiner items = new StringJoiner(",");
        for (int i = 0; i < 40; i++) {
            long dt = start + i * THREE_HOURS;
            LocalDateTime local = LocalDateTime.ofEpochSecond(dt, 0, city.zone());
            int day = (int) Math.min(city.ids().length - 1, ChronoUnit.DAYS.between(today, local.toLocalDate()));
            // Items hold only dt, main, the weather id and dt_txt, and the reply has no city
            // object, unlike OpenWeatherMap's forecast.
            items.add("{\"dt\":" + dt + ",\"main\":" + mainJson(tempAt(city, local, day), units)
                    + ",\"weather\":[{\"id\":" + city.ids()[day] + "}],\"dt_txt\":\""
                    + LocalDateTime.ofEpochSecond(dt, 0, ZoneOffset.UTC).format(DT_TXT) + "\"}");
        }
        return "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + items + "]}";
    }

    /** The day's base temperature, 5 degrees lower at 03:00 local time and 5 higher at 15:00. */
    private static double tempAt(City city, LocalDateTime local, int day) {
        double hour = local.getHour() + local.getMinute() / 60.0;
        return city.baseTemps()[day] - 5 * Math.cos(2 * Math.PI * (hour - 3) / 24);
    }

    private static String mainJson(double celsius, String units) {
        // temp_min and temp_max are always temp minus and plus one degree Celsius, and feels_like
        // is two below, rather than measured values as OpenWeatherMap gives.
        return String.format(Locale.ROOT, "{\"temp\":%.2f,\"feels_like\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f}",
                convert(celsius, units), convert(celsius - 2, units), convert(celsius - 1, units),
                convert(celsius + 1, units));
    }

    /** imperial: Fahrenheit, metric: Celsius, anything else: Kelvin. */
    private static double convert(double celsius, String units) {
        return switch (units) {
            case "imperial" -> celsius * 9 / 5 + 32;
            case "metric" -> celsius;
            default -> celsius + 273.15;
        };
    }
}
