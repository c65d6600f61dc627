/*
 * Checks, under Robolectric, how the main screen answers the location permission request, how it
 * reacts when location is switched off, and whether pause and resume stop and restart location
 * updates. It also checks that tracking an ATM from the nearby list or from the alerts screen puts
 * that ATM alone on the map. Whether updates are live is judged only by whether the shadowed
 * LocationManager holds any update listener. The activity is driven through the base class's
 * launch, fix, click and idle helpers, its controller and Robolectric shadows, and the state is
 * read back through the shown views and the map fragment.
 */
package com.zallelin.atmcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Location updates, and locating an ATM on the map. */
public class LocationAndMapTest extends AppTestBase {

    /**
     * True while any listener at all is registered on the shadowed LocationManager; it cannot tell
     * providers or listeners apart, so the tests only check for presence or absence.
     */
    boolean listening() {
        return !shadowOf(locationManager).getLocationUpdateListeners().isEmpty();
    }

    @Test
    public void permissionIsAskedAndAGrantLetsFixesReachTheListUntilPaused() {
        launch(Intent.ACTION_MAIN);
        // Launching without a grant makes the activity ask; the last request is read so that its
        // own request code and permission array can be echoed back in the result.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(listening());
        // The grant goes to the shadow application before the callback, and the array of zeros
        // reads as all granted because PERMISSION_GRANTED is 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        fix(LAT, LNG);
        // Rows appear only once the fix has been handled, so the test waits for a first row
        // instead of asserting at once.
        waitFor(() -> list().getChildCount() > 0);
        assertEquals("MG Road ATM", text(0, R.id.bank_name));

        controller.pause();
        assertFalse(listening());
        controller.resume();
        // Idling runs the work posted to the main looper during resume; without it the listener
        // check could run before registration.
        idle();
        assertTrue(listening());

        // After a theme change recreates the screen, its own pause still stops the updates.
        setting(R.string.setting_key_color_theme, ThemeManager.ThemeColor.Green.toString());
        controller.pause().resume();
        idle();
        assertTrue(listening());
        controller.pause();
        assertFalse(listening());
    }

    @Test
    public void aDenialToastsAndFinishes() {
        launch(Intent.ACTION_MAIN);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("The location permission is needed to find ATMs near you", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationOffStartsTheSettingsResolutionWhoseResultRegisters() {
        // With both GPS and network off and the permission already granted, the settings check
        // fails at launch, so the activity starts the resolution screen instead of listening.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch(Intent.ACTION_MAIN);
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Typedefs.REQUEST_CHECK_SETTINGS, resolution.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolution.intent.getAction());
        assertFalse(listening());

        // A cancelled resolution only toasts and still registers nothing.
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Location must be on to find ATMs near you", ShadowToast.getTextOfLatestToast());
        assertFalse(listening());
        // GPS is switched on before the OK result is delivered, and that result alone must then
        // make the activity register.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(activity).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        assertTrue(listening());
    }

    /**
     * Checks the map after one ATM is tracked: exactly one marker with the given title and
     * position, the camera centred on it at zoom 16, and a non-empty status time. The cash status
     * must read "No cash", so every ATM tracked here has to carry that status. The map is read
     * straight from the fragment's mMap field.
     */
    void assertMapShows(String name, LatLng position) {
        assertEquals("Locate ATM", label());
        MapViewFragment map = (MapViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        GoogleMap googleMap = map.mMap;
        assertEquals(1, googleMap.getMarkers().size());
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(name, marker.getTitle());
        assertEquals(position, marker.getPosition());
        assertEquals(position, googleMap.getCameraPosition().target);
        // A delta of 0 demands exactly 16, so the camera must end on a point-and-zoom move rather
        // than on a move that keeps the earlier zoom.
        assertEquals(16.0f, googleMap.getCameraPosition().zoom, 0);
        assertEquals("No cash", ((TextView) activity.findViewById(R.id.cash_status)).getText().toString());
        assertFalse(((TextView) activity.findViewById(R.id.status_time)).getText().toString().isEmpty());
    }

    @Test
    public void trackShowsTheAtmOnTheMapAndListButtonOrBackReturn() {
        launchWithFix(LAT, LNG);
        click(0, R.id.track_btn);
        assertMapShows("MG Road ATM", new LatLng(12.9753, 77.6063));
        activity.findViewById(R.id.list_btn).performClick();
        idle();
        assertEquals("Nearby ATMs", label());
        assertEquals("MG Road ATM", text(0, R.id.bank_name));

        // Row 1 is the second ATM, which shows that returning through the list button leaves the
        // list usable for another pick.
        click(1, R.id.track_btn);
        assertMapShows("Brigade Road ATM", new LatLng(12.9719, 77.6070));
        activity.onBackPressed();
        idle();
        assertEquals("Nearby ATMs", label());

        // Recreated on the map (e.g. rotated), the restored map has no ATM to bound.
        click(0, R.id.track_btn);
        controller.recreate();
        // Recreation destroys the old activity, so the field is refreshed from the controller
        // before idle and label read it.
        activity = controller.get();
        idle();
        assertEquals("Nearby ATMs", label());
    }

    @Test
    public void trackFromAlertsWorksForAStoredAtmAndBackReturnsToAlerts() {
        // The ATM is stored before launch so that the alerts screen lists it at row 0, and its "No
        // cash" status is the one assertMapShows expects.
        Atm atm = new Atm("atm-elsewhere", "Far Away ATM", "Elsewhere", "No cash");
        atm.setGeometry(new Geometry(13.1, 77.7));
        StoredAtmManager.addSubscribedAtm(context(), atm);
        launch(Typedefs.ALERT);
        click(0, R.id.track_btn);
        assertMapShows("Far Away ATM", new LatLng(13.1, 77.7));
        activity.onBackPressed();
        idle();
        assertEquals("Alerts", label());
        assertEquals("Far Away ATM", text(0, R.id.bank_name));
    }
}
