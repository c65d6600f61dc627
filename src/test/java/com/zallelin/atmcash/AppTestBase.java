/*
 * Sets up every app test. It starts two local HTTP servers on free ports, points Rtdb at them
 * through system properties, resets Rtdb's static fields by reflection and enables the GPS
 * provider. Subclasses then call launch or launchWithFix, feed fixes, and inspect or click rows;
 * these helpers run the main looper with idle so that posted work executes. waitFor bridges the
 * server threads and the main looper, which only runs when driven, by idling and polling. The
 * servers are stopped after each test.
 */
package com.zallelin.atmcash;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.AtmStatusServer;
import standin.NearbySearchServer;
import standin.StartApp;

/**
 * Runs the app as the device would: the server stand-ins on this machine, MainActivity from the
 * launcher intent, fixes through the platform location manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public abstract class AppTestBase {
    /**
     * The fix most tests use, also given as the geometry of ATMs that subclasses store.
     */
    static final double LAT = 12.9756, LNG = 77.6050;
    HttpServer maps, status;
    String statusUrl;
    LocationManager locationManager;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startServers() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress, so tests run one
        // after another never clash over a fixed port.
        maps = NearbySearchServer.start(0, new File(NearbySearchServer.DEFAULT_PLACES));
        status = AtmStatusServer.start(0);
        statusUrl = "http://127.0.0.1:" + status.getAddress().getPort() + "/";
        // Set before any launch, so that Rtdb reaches the ports of this test's servers.
        System.setProperty(Rtdb.MAPS_SERVER_URL_PROPERTY, "http://127.0.0.1:" + maps.getAddress().getPort() + "/");
        System.setProperty(Rtdb.ATM_SERVER_URL_PROPERTY, statusUrl);
        // Static state lives on between tests in one sandbox: start each test as a fresh process.
        setStatic(Rtdb.class, "mAtms", new ArrayList<Atm>());
        setStatic(Rtdb.class, "mLastFetchedLocation", null);
        setStatic(Rtdb.class, "mLastStatusFetchTime", null);
        locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so the app can use it and fix() can feed it simulated
        // locations.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void stopServers() {
        maps.stop(0);
        status.stop(0);
    }

    /**
     * The target passed to set is null because the field is static.
     */
    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void setting(int keyResId, String value) {
        // commit writes at once, unlike apply, so the value is stored before the next line reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString(context().getString(keyResId), value).commit();
    }

    MainActivity launch(String action) {
        // Starts from the package's launcher intent and changes only its action, to MAIN or to the
        // alert action.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        intent.setAction(action);
        // setup takes the activity through create, start and resume; the idle below then runs the
        // work the activity posted.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Launches with the permission granted and a first fix at (lat, lng); waits for the rows. */
    MainActivity launchWithFix(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch(Intent.ACTION_MAIN);
        fix(lat, lng);
        // Rows can appear before the statuses do, so the wait also needs a non-empty status in row
        // 0, which shows both servers have answered.
        waitFor(() -> list().getChildCount() > 0 && !text(0, R.id.status).isEmpty());
        return activity;
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.atmlist);
    }

    View row(int index) {
        // getChildAt sees only laid-out rows; the tall screen in @Config keeps enough rows laid
        // out for the indexes the tests use.
        return list().getChildAt(index);
    }

    String text(int index, int viewId) {
        return ((TextView) row(index).findViewById(viewId)).getText().toString();
    }

    AtmListFragment listFragment() {
        return (AtmListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    void clickMenu(int itemId) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) activity.findViewById(R.id.tool_bar);
        // Performs the toolbar item as a tap would, with no special flags.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    void click(int index, int viewId) {
        row(index).findViewById(viewId).performClick();
        idle();
    }

    /** Presses a button of the latest framework dialog. */
    static void answer(int button) {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    String label() {
        return ((TextView) activity.findViewById(R.id.label)).getText().toString();
    }

    void report(String atmId, String cashStatus) throws Exception {
        StartApp.report(statusUrl, atmId, cashStatus);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, which the tests drive by hand.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets answers from the servers arrive on the main thread until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        try {
            // 250 rounds with 20 ms sleeps give the condition about five seconds, plus the time
            // spent idling.
            for (int i = 0; i < 250; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // A checked exception from the condition or the sleep fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        // Reached only after all 250 checks failed.
        fail("condition not met");
    }
}
