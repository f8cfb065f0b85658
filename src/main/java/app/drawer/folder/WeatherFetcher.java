/*
 * A one-shot weather lookup. getTemperature builds a GET request from the location, the unit
 * choice and the server and key preferences. It runs the request on the calling thread through a
 * shared OkHttp client and caches the formatted result. The same response also sets iconCode,
 * which getIcon turns into a coloured dot, so getIcon reflects the weather only after
 * getTemperature has run.
 */
package app.drawer.folder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import projekt.launcher.App;

/**
 * Current weather for a location from an OpenWeatherMap-style server (pref_weather_server, with
 * the optional API key pref_weather_owm_key). Blocking: call it off the UI thread.
 */
public class WeatherFetcher {
    public static final String DEFAULT_SERVER = "https://api.openweathermap.org/data/2.5/weather";
    /**
     * One client for all instances, so connections and threads are pooled.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public final Context context;
    public final String location;
    public final boolean celsius;
    /**
     * Starts empty, which getIcon maps to its default colour until a fetch fills it.
     */
    public String iconCode = "";
    /**
     * null means not yet fetched. "" means a finished fetch that failed, so failures are cached
     * too and never retried on this instance.
     */
    private String temperature;

    public WeatherFetcher(Context context, String owmLocation, boolean celsius) {
        this.context = context;
        this.location = owmLocation;
        this.celsius = celsius;
    }

    /**
     * Rounded temperature with its unit, e.g. "21°C"; "" when there is no location or the request
     * or its answer fails. Fetched once per instance.
     */
    public String getTemperature() {
        if (temperature == null) {
            temperature = fetch();
        }
        return temperature;
    }

    private String fetch() {
        // A null or empty location returns "" without any network call.
        if (TextUtils.isEmpty(location)) {
            return "";
        }
        try {
            SharedPreferences prefs = App.getPreferences();
            // A malformed server preference makes HttpUrl.get throw IllegalArgumentException,
            // which is caught below as an empty result; metric units give °C and imperial °F in
            // the temp field.
            HttpUrl.Builder url = HttpUrl.get(prefs.getString("pref_weather_server", DEFAULT_SERVER)).newBuilder()
                    .addQueryParameter("q", location)
                    .addQueryParameter("units", celsius ? "metric" : "imperial");
            String key = prefs.getString("pref_weather_owm_key", "");
            // The appid parameter is left off entirely when no key is stored.
            if (!TextUtils.isEmpty(key)) {
                url.addQueryParameter("appid", key);
            }
            // try-with-resources closes the response and its body on every path.
            try (Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                // Any non-2xx status yields "" and leaves iconCode unchanged.
                if (!response.isSuccessful()) {
                    return "";
                }
                JSONObject json = new JSONObject(response.body().string());
                // Set before the temperature is read, so a reply with weather but no main.temp
                // still updates iconCode while returning "".
                iconCode = json.getJSONArray("weather").getJSONObject(0).optString("icon", "");
                // Math.round rounds half up: 21.5 gives "22°C" and -2.5 gives "-2°F".
                return Math.round(json.getJSONObject("main").getDouble("temp")) + (celsius ? "\u00B0C" : "\u00B0F");
            }
        } catch (Exception e) {
            // Any exception, whether from the network, the JSON parsing or the URL, ends as "".
            return "";
        }
    }

    /**
     * A round swatch coloured by the condition group of the icon code ("01d" clear, "02".."04"
     * clouds, "09"/"10" rain, "11" storm, "13" snow, others mist).
     */
    public Drawable getIcon() {
        int color;
        // Only the first two characters count, so "10d" and "10n" both give rain; a code shorter
        // than two characters takes the default.
        switch (iconCode.length() < 2 ? "" : iconCode.substring(0, 2)) {
            case "01":
                color = 0xFFFFC107;
                break;
            case "02":
            case "03":
            case "04":
                color = 0xFFB0BEC5;
                break;
            case "09":
            case "10":
                color = 0xFF42A5F5;
                break;
            case "11":
                color = 0xFF7E57C2;
                break;
            case "13":
                color = 0xFFFFFFFF;
                break;
            default:
                color = 0xFF78909C;
        }
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(color);
        // 20 dp in pixels: at a density of 2.75 this is 55 px.
        int size = Math.round(20 * context.getResources().getDisplayMetrics().density);
        // Sets the intrinsic size read by whatever lays the icon out; a GradientDrawable without
        // it reports -1.
        icon.setSize(size, size);
        return icon;
    }
}
