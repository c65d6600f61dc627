/*
 * Covers the nearby list from the first fix: rows filled from the places server and the status
 * server, and the rule that only a move of more than 1000 m fetches again. It also covers the
 * refresh item's choice between fetching places again and a throttled status fetch, the progress
 * dialog when the places server is down, and a row's update and share buttons. Statuses are sent
 * to the server through report before or during a test. They are read back through row views,
 * through Rtdb and, once, through a raw HTTP request made as a second client.
 */
package com.zallelin.atmcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

/** The nearby list, refresh, updating a status and sharing it, and the rules they rest on. */
public class AtmListTest extends AppTestBase {

    /**
     * Builds a fix without a time; tests pass it straight to the fragment's onLocationChanged
     * instead of through the location manager.
     */
    Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void fixShowsNearestAtmsWithTheirStatusesFromTheServers() throws Exception {
        report("atm-mg-road", "Cash available");
        launchWithFix(LAT, LNG);
        // The wait in launchWithFix only needs some status; this one waits until row 0 shows the
        // reported status.
        waitFor(() -> text(0, R.id.status).equals("Cash available"));
        assertEquals(5, list().getAdapter().getItemCount());
        assertEquals("MG Road ATM", text(0, R.id.bank_name));
        assertEquals("45 MG Road, Bengaluru", text(0, R.id.address));
        assertEquals("190 m approx.", text(0, R.id.distance));
        assertEquals(0xFFC8E6C9, ((CardView) row(0).findViewById(R.id.cv)).getCardBackgroundColor().getDefaultColor());
        // Row 0 has cash and row 1 has none, so their icons are ic_bank_green and ic_bank_red.
        assertEquals(R.mipmap.ic_bank_green, shadowOf(((ImageView) row(0).findViewById(R.id.atm_photo)).getDrawable()).getCreatedFromResId());
        assertEquals("Brigade Road ATM", text(1, R.id.bank_name));
        assertEquals("No cash", text(1, R.id.status));
        assertEquals(R.mipmap.ic_bank_red, shadowOf(((ImageView) row(1).findViewById(R.id.atm_photo)).getDrawable()).getCreatedFromResId());
        assertEquals("1.7 km approx.", text(2, R.id.distance));
        // The progress dialog from launch is closed once the rows have arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyAFixMoreThan1000mFromTheLastFetchFetchesAgain() {
        launchWithFix(LAT, LNG);
        // 0.0081 degrees of latitude is about 0.9 km (one degree is about 111 km), under the 1000
        // m threshold, so the last fetched location stays at LAT.
        listFragment().onLocationChanged(at(LAT + 0.0081, LNG));
        idle();
        assertEquals(LAT, Rtdb.getLastFetchedLocation().getLatitude(), 1e-9);
        // This fix is several kilometres away, so the places are fetched again and the list is
        // replaced.
        listFragment().onLocationChanged(at(12.9352, 77.6245));
        waitFor(() -> text(0, R.id.bank_name).equals("Koramangala ATM"));
        assertEquals(12.9352, Rtdb.getLastFetchedLocation().getLatitude(), 1e-9);
    }

    @Test
    public void refreshRefetchesWhenMovedFarElseForcesAThrottledStatusFetch() throws Exception {
        launchWithFix(LAT, LNG);
        // The new status is now on the server; whether row 0 shows it tells whether the app
        // fetched statuses.
        report("atm-mg-road", "ATM out of order");
        // Not moved, and within a minute of the last status fetch: nothing is fetched.
        clickMenu(R.id.action_refresh);
        // The real sleep gives any request that did start time to get its answer before idle runs
        // the callback.
        Thread.sleep(300);
        idle();
        assertEquals("No cash", text(0, R.id.status));
        // A resume after a minute does not fetch either; only the forced refresh does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        controller.pause().resume();
        Thread.sleep(300);
        idle();
        assertEquals("No cash", text(0, R.id.status));
        // Now that a minute has passed, refresh fetches the statuses even though the app has not
        // moved.
        clickMenu(R.id.action_refresh);
        waitFor(() -> text(0, R.id.status).equals("ATM out of order"));
        // The out-of-order status gives the card a colour of its own.
        assertEquals(0xFFE0E0E0, ((CardView) row(0).findViewById(R.id.cv)).getCardBackgroundColor().getDefaultColor());

        // A last known location far from the last fetch makes refresh fetch the places again, not
        // just the statuses.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(12.9352, 77.6245));
        clickMenu(R.id.action_refresh);
        waitFor(() -> text(0, R.id.bank_name).equals("Koramangala ATM"));
    }

    @Test
    public void serverDownKeepsTheProgressDialog() {
        // The places server is stopped before launch, so the fetch that the fix starts cannot
        // succeed.
        maps.stop(0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        launch(Intent.ACTION_MAIN);
        final Dialog progress = ShadowDialog.getLatestDialog();
        fix(LAT, LNG);
        // A new dialog replaces the launch progress dialog; it must still be showing while Rtdb
        // holds no ATMs.
        waitFor(() -> ShadowDialog.getLatestDialog() != progress);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Rtdb.getNumAtms());
    }

    @Test
    public void updateSendsTheChosenStatusAndCancelCloses() throws Exception {
        launchWithFix(LAT, LNG);
        // The edit button opens the status dialog; choosing out of order and pressing OK closes it
        // and sends that status.
        click(0, R.id.edit_btn);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.status_atm_out_of_order)).setChecked(true);
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> text(0, R.id.status).equals("ATM out of order"));

        // A second client reads it from the server.
        HttpURLConnection connection = (HttpURLConnection) new URL(statusUrl + "atm/statuses?ver=1").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("[\"atm-mg-road\"]".getBytes(StandardCharsets.UTF_8));
        }
        // With \A as the delimiter, next() returns the whole response as one token.
        String answer = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The answer is also the assertion message, so a failure shows the body.
        assertTrue(answer, answer.contains("\"cashStatus\":\"ATM out of order\""));

        click(0, R.id.edit_btn);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsTheStatusToWhatsAppOrToastsWithoutIt() {
        launchWithFix(LAT, LNG);
        click(0, R.id.share_btn);
        // The share intent names a single target package, so only that app can receive it.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("MG Road ATM, 45 MG Road, Bengaluru: No cash. Shared from Cash Status "
                + "https://play.google.com/store/apps/details?id=com.zallelin.atmcash", share.getStringExtra(Intent.EXTRA_TEXT));

        // From here startActivity fails when no activity resolves the intent, and the app answers
        // with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(0, R.id.share_btn);
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }
}
