/*
 * Drives the alert subscriptions end to end: row checkboxes with confirm dialogs in the list, the
 * Alerts screen built from the subscriptions StoredAtmManager keeps, and StatusPollingService run
 * from the alarm it is scheduled by. Whether any subscription exists decides whether the polling
 * alarm is set. Polling compares the statuses sent to the server through report with the stored
 * ones. Each changed ATM gets one notification, and a single local ACTION_STATUS_UPDATE broadcast
 * follows, which the Alerts screen listens for so it can redraw.
 */
package com.zallelin.atmcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Alert subscriptions, the Alerts screen and status polling. */
public class AlertsTest extends AppTestBase {

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    CheckBox box(int index) {
        return (CheckBox) row(index).findViewById(R.id.alert_btn);
    }

    /**
     * Stores the ATM as subscribed directly, with no dialog, and gives it the base class's LAT/LNG
     * as its geometry.
     */
    Atm stored(String id, String name, String status) {
        Atm atm = new Atm(id, name, "Somewhere", status);
        atm.setGeometry(new Geometry(LAT, LNG));
        StoredAtmManager.addSubscribedAtm(context(), atm);
        return atm;
    }

    @Test
    public void checkboxSubscribesUpToThreeAndUnchecksOrRestoresAsAnswered() {
        launchWithFix(LAT, LNG);
        for (int i = 0; i < 3; i++) {
            click(i, R.id.alert_btn);
            answer(DialogInterface.BUTTON_POSITIVE);
            // Each positive answer stores the subscription for that row's ATM.
            assertTrue(StoredAtmManager.isAtmSubscribed(context(), Rtdb.getAtm(i).getPlace_id()));
        }
        // Three subscriptions still give a single scheduled polling alarm, not one per ATM.
        assertEquals(1, alarms().getScheduledAlarms().size());
        click(3, R.id.alert_btn);
        answer(DialogInterface.BUTTON_POSITIVE);
        // A fourth confirmed subscription is refused with a toast and its box is unchecked again.
        assertEquals("You can subscribe to at most 3 ATMs", ShadowToast.getTextOfLatestToast());
        assertFalse(box(3).isChecked());
        click(4, R.id.alert_btn);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(box(4).isChecked());
        // Registering an id that is already stored ends with a toast instead of a second entry.
        Rtdb.registerForAlert(Rtdb.getAtm(0).getPlace_id());
        assertEquals("You are already subscribed to this ATM", ShadowToast.getTextOfLatestToast());

        // Unchecking and cancelling restores the box; confirming removes the subscription.
        click(0, R.id.alert_btn);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(box(0).isChecked());
        for (int i = 0; i < 3; i++) {
            click(i, R.id.alert_btn);
            answer(DialogInterface.BUTTON_POSITIVE);
            assertFalse(StoredAtmManager.isAtmSubscribed(context(), Rtdb.getAtm(i).getPlace_id()));
        }
        // Once no subscriptions are left, the polling alarm is cancelled.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void alertsScreenListsSubscriptionsOrTheEmptyMessageAndRefreshesOnBroadcast() {
        launch(Typedefs.ALERT);
        TextView empty = (TextView) activity.findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("You have not subscribed to alerts for any ATM.", empty.getText().toString());

        stored("atm-a", "First ATM", "No cash");
        stored("atm-b", "Second ATM", "No cash");
        // Switching away and back rebuilds AlertsFragment, so it rereads the two subscriptions
        // stored after launch.
        activity.switchToFragment(Typedefs.FragmentType.ListView, null, Typedefs.AnimationType.None, false);
        activity.switchToFragment(Typedefs.FragmentType.AlertsView, null, Typedefs.AnimationType.None, false);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("First ATM", text(0, R.id.bank_name));
        assertEquals("Second ATM", text(1, R.id.bank_name));
        assertTrue(box(0).isChecked());

        // Only the stored status changes here; the list shows the new value only after the
        // broadcast below makes the screen redraw.
        StoredAtmManager.setSubscribedAtmStatus(context(), "atm-b", "Cash available", 1000L);
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(Typedefs.ACTION_STATUS_UPDATE));
        idle();
        assertEquals("Cash available", text(1, R.id.status));

        // Unsubscribing the last one shows the empty message.
        for (int i = 0; i < 2; i++) {
            // Always row 0: each confirmed removal drops the first row, so the next row moves up
            // into its place.
            click(0, R.id.alert_btn);
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        // Opened from the list, back returns there.
        activity.onBackPressed();
        idle();
        assertEquals("Nearby ATMs", label());
    }

    @Test
    public void pollingNotifiesEachChangedAtmOnceAndBroadcastsOnce() throws Exception {
        stored("atm-mg-road", "MG Road ATM", "No cash");
        stored("atm-brigade", "Brigade Road ATM", "No cash");
        stored("atm-cubbon-park", "Cubbon Park ATM", "No cash");
        report("atm-mg-road", "Cash available");
        report("atm-brigade", "ATM out of order");
        // Two ATMs now differ from their stored "No cash" status and the third reports the same
        // status, so polling should give exactly two notifications.
        report("atm-cubbon-park", "No cash");
        // A one-element array lets the anonymous receiver count broadcasts from inside its
        // callback.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(Typedefs.ACTION_STATUS_UPDATE));
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        // The service runs from its alarm's intent.
        Intent alarmIntent = shadowOf(alarms().peekNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildIntentService(StatusPollingService.class, alarmIntent).create().handleIntent();
        // The polling answers arrive on other threads, so the test waits until the single
        // broadcast has landed.
        waitFor(() -> broadcasts[0] == 1);
        assertEquals(2, shadowOf(notifications).size());
        Notification first = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("MG Road ATM: Cash available", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Unchanged statuses give nothing more.
        Robolectric.buildIntentService(StatusPollingService.class, alarmIntent).create().handleIntent();
        // The sleep and idle give any late answers time to arrive before the test checks that
        // nothing new was posted.
        Thread.sleep(300);
        idle();
        assertEquals(2, shadowOf(notifications).size());
        assertEquals(1, broadcasts[0]);

        // The tap opens Alerts; back from there leaves the app.
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        assertEquals("Alerts", label());
        activity.onBackPressed();
        // Alerts opened from outside has no list screen behind it, so back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
