/* Stand-in for the OpenWeatherMap current weather service, a server (GET
 * https://api.openweathermap.org/data/2.5/weather?q=CITY | lat=LAT&lon=LON, &units=...&appid=KEY)
 * that is not reachable here. It answers the way the server and the network would, from what a
 * test gives it (OpenWeatherMap.TestServer; nothing in the app calls it):
 * - nothing given: the host cannot be reached, the call fails with an UnknownHostException;
 * - a city given: HTTP 200 with the body the test gave for it (found case-insensitively);
 *   any other city: HTTP 404 {"cod":"404","message":"city not found"};
 * - a body given for locations: HTTP 200 with it for any latitude and longitude; otherwise
 *   HTTP 400 {"cod":"400","message":"wrong latitude"}.
 * Answers come on the main looper, after the call returns, as from a network request. */
package org.openweathermap.api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class OpenWeatherMap {

    public static final String HOST = "api.openweathermap.org";

    public interface Callback {
        /** The server answered: the HTTP status code and the response body (JSON). */
        void onResponse(int code, String body);

        /** The server could not be reached. */
        void onFailure(IOException e);
    }

    private OpenWeatherMap() {
    }

    /**
     * For tests only: what the server answers. Nothing in the app calls this.
     */
    public static final class TestServer {
        private static final Map<String, String> cities = new HashMap<>();
        private static String locationBody;
        private static boolean reachable;

        private TestServer() {
        }

        /** The body answered for the city; makes the server reachable. */
        public static synchronized void answer(String city, String body) {
            cities.put(city.trim().toLowerCase(Locale.ROOT), body);
            reachable = true;
        }

        /** The body answered for any location; makes the server reachable. */
        public static synchronized void answerAnyLocation(String body) {
            locationBody = body;
            reachable = true;
        }

        /** Forgets every answer: the server is unreachable again. */
        public static synchronized void reset() {
            cities.clear();
            locationBody = null;
            reachable = false;
        }
    }

    /** GET /data/2.5/weather?q=CITY&units=UNITS&appid=KEY */
    public static void currentWeatherByCity(String city, String units, String appId, final Callback callback) {
        // Units and appId are ignored, and the body goes back as the test gave it, while the real
        // server converts temperatures by units and answers 401 to a missing or invalid key.
        final int code;
        final String body;
        final boolean reachable;
        synchronized (TestServer.class) {
            reachable = TestServer.reachable;
            String found = city == null ? null : TestServer.cities.get(city.trim().toLowerCase(Locale.ROOT));
            code = found != null ? 200 : 404;
            body = found != null ? found : "{\"cod\":\"404\",\"message\":\"city not found\"}";
        }
        answer(reachable, code, body, callback);
    }

    /** GET /data/2.5/weather?lat=LAT&lon=LON&units=UNITS&appid=KEY */
    public static void currentWeatherByLocation(double lat, double lon, String units, String appId, final Callback callback) {
        final int code;
        final String body;
        final boolean reachable;
        synchronized (TestServer.class) {
            reachable = TestServer.reachable;
            // The real server answers 200 for any in-range coordinates, but here they get 400
            // unless a test gave a body. An out-of-range longitude also gets the latitude message
            // here, where the server reports a wrong longitude.
            boolean valid = lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
            code = valid && TestServer.locationBody != null ? 200 : 400;
            body = code == 200 ? TestServer.locationBody : "{\"cod\":\"400\",\"message\":\"wrong latitude\"}";
        }
        answer(reachable, code, body, callback);
    }

    private static void answer(final boolean reachable, final int code, final String body, final Callback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!reachable) {
                    callback.onFailure(new UnknownHostException("Unable to resolve host \"" + HOST
                            + "\": No address associated with hostname"));
                } else {
                    callback.onResponse(code, body);
                }
            }
        });
    }
}
