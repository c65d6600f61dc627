package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.PixelCopy;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zallelin.atmcash.R;
import com.zallelin.atmcash.Rtdb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the device (not a test; the test command does not run it): starts the two server
 * stand-ins on this machine, points the app at them, launches MainActivity from the manifest's
 * launcher intent under Robolectric, grants the location permission as the user would, enables
 * GPS, delivers one fix at -Dlat/-Dlng, then prints what the screen holds and saves a screenshot.
 * Optional: -Dplaces=FILE (places data), -Dreports="id:status;id:status" (statuses other users
 * reported before the start), -Dscreenshot=FILE (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer maps = NearbySearchServer.start(0, new File(System.getProperty("places", NearbySearchServer.DEFAULT_PLACES)));
        HttpServer status = AtmStatusServer.start(0);
        String statusUrl = "http://127.0.0.1:" + status.getAddress().getPort() + "/";
        System.setProperty(Rtdb.MAPS_SERVER_URL_PROPERTY, "http://127.0.0.1:" + maps.getAddress().getPort() + "/");
        System.setProperty(Rtdb.ATM_SERVER_URL_PROPERTY, statusUrl);
        for (String report : System.getProperty("reports", "").split(";")) {
            if (report.contains(":")) {
                String[] parts = report.split(":", 2);
                report(statusUrl, parts[0].trim(), parts[1].trim());
            }
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle(500);
        // The user grants the permission the app asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        idle(200);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(System.getProperty("lat", "12.9756")));
        fix.setLongitude(Double.parseDouble(System.getProperty("lng", "77.6050")));
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        idle(3000);

        TextView label = activity.findViewById(R.id.label);
        System.out.println("Screen: " + label.getText());
        RecyclerView list = activity.findViewById(R.id.atmlist);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.bank_name) + " | " + text(row, R.id.address) + " | "
                    + text(row, R.id.distance) + " | " + text(row, R.id.status) + " | " + text(row, R.id.timestamp));
        }
        if (list.getChildCount() == 0) {
            System.out.println("  (no ATMs shown)");
        }

        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        final Bitmap bitmap = Bitmap.createBitmap(activity.getWindow().getDecorView().getWidth(),
                activity.getWindow().getDecorView().getHeight(), Bitmap.Config.ARGB_8888);
        PixelCopy.request(activity.getWindow(), bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
            }
        }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        maps.stop(0);
        status.stop(0);
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Reports a status to the status server, as another user of the app would. */
    public static void report(String statusUrl, String atmId, String cashStatus) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(statusUrl + "atm/status?ver=1&atmId="
                + URLEncoder.encode(atmId, "UTF-8") + "&cashStatus=" + URLEncoder.encode(cashStatus, "UTF-8")).openConnection();
        connection.setRequestMethod("POST");
        connection.getResponseCode();
        connection.disconnect();
    }
}
