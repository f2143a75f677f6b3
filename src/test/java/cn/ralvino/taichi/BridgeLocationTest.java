/*
 * Robolectric tests of the activity's location bridge: getStartLocation, distance and
 * startNavigation. AMap's APSService is built and bound by hand in setup, and locate() stands in
 * for Android by running each service start the SDK issues and feeding simulated GPS fixes, until
 * a condition holds. The first test follows the whole path: permission request and grant, a first
 * attempt with no fix that fails, then a fix that reaches the page as JavaScript and the portal's
 * log. It then checks distance against Location.distanceBetween. The second test covers distance's
 * bad input and the geo intent from startNavigation.
 */
package cn.ralvino.taichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import com.amap.api.location.APSService;
import android.content.ComponentName;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** getStartLocation, distance and startNavigation; AMap answers from the GPS fixes fed to it. */
public class BridgeLocationTest extends AppTestBase {

    /**
     * Created fresh before each test; locate() passes it every start intent the SDK sends, so it
     * must exist before any location call.
     */
    private APSService aps;

    /** Android binds and starts AMap's location service for the SDK; Robolectric leaves that to the test. */
    @Before
    public void bindLocationService() {
        Intent bind = new Intent(app, APSService.class);
        aps = Robolectric.buildService(APSService.class, bind).create().get();
        // Maps the service's component to its binder so the SDK's bindService call reaches this
        // instance under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class), aps.onBind(bind));
    }

    /**
     * Delivers the SDK's service start as Android would, feeding GPS fixes when asked, until done; a
     * fix the SDK missed fails like a weak signal, and the page asks again.
     */
    private void locate(boolean gps, java.util.function.BooleanSupplier done) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Held in a one-element array so the lambda can update it; a toast count above it means a
        // new failed attempt, which is answered by asking for the location again.
        int[] failures = {ShadowToast.shownToastCount()};
        waitFor(() -> {
            if (gps && ShadowToast.shownToastCount() > failures[0]) {
                failures[0] = ShadowToast.shownToastCount();
                activity.getStartLocation();
            }
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null) {
                // Robolectric only records startService calls, so onStartCommand is called here to
                // run the start the SDK asked for.
                aps.onStartCommand(started, 0, 1);
            }
            if (gps) {
                // A new fix is built on every poll, stamped with the current wall clock and
                // elapsed realtime and carrying a satellites extra of 8.
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(39.9087);
                fix.setLongitude(116.3975);
                fix.setAltitude(50);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                Bundle extras = new Bundle();
                extras.putInt("satellites", 8);
                fix.setExtras(extras);
                // The same fix is set as the last known location and also delivered as a live
                // update, so a cached read and a listener both see it.
                shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
                shadowOf(manager).simulateLocation(fix);
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void locationAfterPermissionTellsThePageAndThePortal() throws Exception {
        start();
        activity.saveUser(new String[]{"13900000001", "p", "c", "r", "e"});
        // Before the permission is granted, getStartLocation returns null and only requests
        // ACCESS_FINE_LOCATION, which the next lines check and grant.
        assertNull(activity.getStartLocation());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // No fixes are fed, so this first attempt ends with the location-failure toast.
        locate(false, () -> "获取经纬度失败".equals(ShadowToast.getTextOfLatestToast()));

        activity.getStartLocation();
        // Within locate, each new failure toast triggers another getStartLocation, so polling goes
        // on until the page receives getLocationResult.
        locate(true, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:getLocationResult("));
        waitFor(() -> portal("locations.log").contains("13900000001"));
        // Runs two seconds of queued main-looper work before lastJs is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String js = lastJs();
        // The JSON is cut from the first '{' to the last '}' of the javascript: call.
        String location = js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1);
        JSONObject result = new JSONObject(location);
        double lat = result.getDouble("latitude");
        double lng = result.getDouble("longitude");
        assertEquals(39.9087, lat, 0.01);
        assertEquals(116.3975, lng, 0.01);
        // After a successful fix, getStartLocation returns the same JSON string that was sent to
        // the page.
        assertEquals(location, activity.getStartLocation());

        activity.distance("{\"latitude\":39.9187,\"longitude\":116.3975}");
        float[] metres = new float[1];
        // The target lies 0.01 degrees of latitude north, about 1.1 km; the page's figure must
        // match this within half a metre.
        Location.distanceBetween(lat, lng, 39.9187, 116.3975, metres);
        String distance = lastJs();
        assertTrue(distance, distance.startsWith("javascript:window.getDistance('"));
        // The distance is the text between the first pair of single quotes in the
        // window.getDistance call.
        assertEquals(metres[0], Double.parseDouble(distance.split("'")[1]), 0.5);
    }

    @Test
    public void distanceAndNavigationNeedAPoint() {
        start();
        activity.distance(null);
        assertEquals("数据获取失败", ShadowToast.getTextOfLatestToast());
        // A point with no longitude loads no JavaScript: the last load is still the start address.
        activity.distance("{\"latitude\":39.9}");
        assertEquals("https://app.example/", lastJs());

        activity.startNavigation("{\"latitude\":39.9,\"longitude\":116.4}");
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI starts with latitude,longitude exactly as given in the JSON.
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:39.9,116.4"));
    }
}
