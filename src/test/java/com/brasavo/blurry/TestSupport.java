package com.brasavo.blurry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasavo.blurry.network.NetworkManager;
import com.squareup.picasso.Picasso;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Function;

import stubserver.StubApiServer;

/** Points the app at one stub API server and gives each test a freshly installed app. */
public final class TestSupport {

    static StubApiServer server;

    /** Call first in each test: a fresh install, with no state an earlier test or user left behind. */
    public static StubApiServer fresh() throws Exception {
        if (server == null) {
            server = StubApiServer.start(0);
            System.setProperty("blurry.api.url", server.baseUrl());
            System.setProperty("blurry.shortlink.host", server.baseUrl());
        }
        NetworkManager old = (NetworkManager) set(NetworkManager.class, "instance", null);
        if (old != null) {
            old.getRequestQueue().stop();
        }
        set(NetworkManager.class, "accessToken", null);
        set(Picasso.class, "singleton", null);
        set(AppUtils.class, "lastLocation", null);
        RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.blurry-app.blurry.SECURE_PREFERENCE_FILE_KEY", 0).edit().clear().commit();
        return server;
    }

    /** The user has allowed the camera and the location, and the device knows where it is. */
    public static void allowCameraAndLocationAt(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private static Object set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** A listener for both outcomes of one request. */
    public static final class Reply<T> implements Response.Listener<T>, Response.ErrorListener {
        public T value;
        public VolleyError error;
        volatile boolean done;

        @Override
        public void onResponse(T response) {
            value = response;
            done = true;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            error = volleyError;
            done = true;
        }
    }

    /** Sends the request made for the reply through the app's own queue and waits for the answer. */
    public static <T> Reply<T> send(Reply<T> reply, Function<Reply<T>, Request<T>> make)
            throws Exception {
        Request<T> request = make.apply(reply);
        NetworkManager.getInstance(RuntimeEnvironment.getApplication())
                .getRequestQueue().add(request);
        await(() -> reply.done);
        return reply;
    }

    /** Runs the main looper, where Volley and Picasso deliver, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            // Moves the clock too, for messages that other threads post with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
