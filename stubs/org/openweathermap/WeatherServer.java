// Stand-in for the OpenWeatherMap current-weather service (api.openweathermap.org/data/2.5/weather):
// an HTTP server on 127.0.0.1 that answers GET ?q=LOCATION&units=metric|imperial|standard with the
// weather it was given for that location, converted to that unit; an unknown location gets 404.
package org.openweathermap;

import android.content.Context;

import com.android.launcher3.Utilities;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WeatherServer {
    private static final Map<String, Object[]> weather = new ConcurrentHashMap<>();
    private static HttpServer server;

    /** Starts the server on a free port of 127.0.0.1 and points the app's weather client at it. */
    public static synchronized String install(Context context) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/data/2.5/weather", WeatherServer::answer);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather";
        Utilities.getPrefs(context).edit().putString("pref_weather_server", url).commit();
        return url;
    }

    /** Sets the weather of a location: temperature in °C and an icon code (e.g. "01d"); null clears it. */
    public static void setWeather(String location, Double celsius, String icon) {
        String key = location.trim().toLowerCase(Locale.ROOT);
        if (celsius == null) weather.remove(key);
        else weather.put(key, new Object[]{celsius, icon});
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Any appid parameter is parsed but never checked, unlike the real service, which answers
        // 401 to a request without a valid API key.
        String location = query.getOrDefault("q", "");
        Object[] w = weather.get(location.trim().toLowerCase(Locale.ROOT));
        String body;
        if (w == null) {
            body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
        } else {
            double c = (Double) w[0];
            String units = query.getOrDefault("units", "standard");
            double temp = units.equals("metric") ? c : units.equals("imperial") ? c * 9 / 5 + 32 : c + 273.15;
            // The reply holds only name, icon and temp, and name echoes the query as sent; the
            // real service also returns fields such as coord, wind and more of main, and names the
            // city it found.
            body = String.format(Locale.ROOT, "{\"name\":%s,\"weather\":[{\"icon\":\"%s\"}],\"main\":{\"temp\":%.2f}}",
                    org.json.JSONObject.quote(location), w[1], temp);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(w == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
