/*
 * Reports the current weather from OpenWeatherMap for a named city or, when none is given, for the
 * device's last known location. Both entry points, the instruction's parameters and chained input,
 * lead to weatherIn or weatherHere. weatherHere asks the console for coarse location permission
 * and prompts for a city when there is no console, permission or fix. Every request passes an
 * Answer, which turns the reply into one line of output, through describe on success.
 */
package indi.shinado.piping.pipes.impl.action.weather;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.openweathermap.api.OpenWeatherMap;

import java.io.IOException;
import java.util.Locale;

/**
 * "weather [CITY]" (or "CITY &gt; weather"): the current weather of the city, or of where the
 * device last was, from the OpenWeatherMap service.
 */
public class WeatherPipe extends SimpleActionPipe {

    private static final String APP_ID = "YOUR_OPENWEATHERMAP_KEY";
    private static final String UNITS = "metric";

    public WeatherPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "weather";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        String city = pipe.getInstruction().paramsString();
        if (city.isEmpty()) {
            weatherHere(callback);
        } else {
            weatherIn(city, callback);
        }
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // Chained input is trimmed, so output that is only whitespace falls back to the location,
        // like a missing city.
        if (input == null || input.trim().isEmpty()) {
            weatherHere(callback);
        } else {
            weatherIn(input.trim(), callback);
        }
    }

    private void weatherIn(String city, OutputCallback callback) {
        OpenWeatherMap.currentWeatherByCity(city, UNITS, APP_ID, new Answer(callback));
    }

    private void weatherHere(final OutputCallback callback) {
        // Without a console the permission cannot be requested, so the user is asked for a city
        // instead.
        if (console == null) {
            askForCity(callback);
            return;
        }
        console.requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallback() {
            @Override
            public void onPermissionResult(boolean granted, boolean dialogShown) {
                // A denied permission is handled like a missing fix, and both lead to the city
                // prompt.
                Location location = granted ? lastLocation() : null;
                if (location == null) {
                    askForCity(callback);
                } else {
                    OpenWeatherMap.currentWeatherByLocation(location.getLatitude(), location.getLongitude(),
                            UNITS, APP_ID, new Answer(callback));
                }
            }
        });
    }

    private void askForCity(OutputCallback callback) {
        callback.onOutput("Where? Use: weather CITY");
    }

    /**
     * The newest last known location of the enabled providers, null when there is none.
     */
    private Location lastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the larger timestamp wins, so a
            // fix at time 200 replaces one at 100.
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            // Reached when the location permission is missing at the time of the call, and treated
            // as no location.
            return null;
        }
        return best;
    }

    /**
     * "London: 12°C, light rain, humidity 81%, wind 4.1 m/s".
     */
    static String describe(JSONObject json) throws JSONException {
        // Only main.temp is required: a reply without it throws JSONException, which Answer
        // reports as unreadable. The name, description, humidity and wind are each added only when
        // present. Locale.ENGLISH keeps a decimal point, and %.0f rounds 11.6 to 12.
        StringBuilder sb = new StringBuilder();
        String name = json.optString("name", "");
        if (!name.isEmpty()) sb.append(name).append(": ");
        JSONObject main = json.getJSONObject("main");
        sb.append(String.format(Locale.ENGLISH, "%.0f°C", main.getDouble("temp")));
        JSONArray weather = json.optJSONArray("weather");
        if (weather != null && weather.length() > 0) {
            String description = weather.getJSONObject(0).optString("description", "");
            if (!description.isEmpty()) sb.append(", ").append(description);
        }
        if (main.has("humidity")) sb.append(", humidity ").append(main.getInt("humidity")).append('%');
        JSONObject wind = json.optJSONObject("wind");
        if (wind != null && wind.has("speed")) {
            sb.append(String.format(Locale.ENGLISH, ", wind %.1f m/s", wind.getDouble("speed")));
        }
        return sb.toString();
    }

    private static class Answer implements OpenWeatherMap.Callback {
        private final OutputCallback callback;

        Answer(OutputCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResponse(int code, String body) {
            try {
                JSONObject json = new JSONObject(body);
                // An error reply still carries a JSON body, so its message field is shown, or
                // "error 404" when it has none.
                if (code == 200) {
                    callback.onOutput(describe(json));
                } else {
                    callback.onOutput("weather: " + json.optString("message", "error " + code));
                }
            } catch (JSONException e) {
                callback.onOutput("weather: unreadable answer (" + code + ")");
            }
        }

        @Override
        public void onFailure(IOException e) {
            callback.onOutput("weather: no connection (" + e.getMessage() + ")");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_day;
    }
}
