/*
 * Checks what MainActivity shows at launch, and how the drawer, the home button and the back key
 * move between the list screen and Alerts. It also covers the polling alarm, the colour theme and
 * time format settings, and two Utils dialog helpers. Screens are told apart by the fragment in
 * R.id.fragment_main and by the toolbar label. Settings are written before a launch, or before a
 * pause and resume, because the tests show that a stored theme change takes effect when the
 * activity is created or resumed.
 */
package com.zallelin.atmcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Launch, the drawer and navigation, settings, and the Utils dialogs. */
public class LaunchAndNavigationTest extends AppTestBase {

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
    }

    /**
     * Counts the alarms that the AlarmManager shadow has recorded as scheduled.
     */
    int alarms() {
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(alarmManager).getScheduledAlarms().size();
    }

    /**
     * Builds the ATM without storing it; each caller decides whether to subscribe it.
     */
    Atm storedAtm(String id) {
        Atm atm = new Atm(id, "Stored ATM", "Somewhere", "No cash");
        atm.setGeometry(new Geometry(LAT, LNG));
        return atm;
    }

    @Test
    public void launchShowsListWithProgressAndSetsNoAlarmWithoutSubscriptions() {
        launch(Intent.ACTION_MAIN);
        assertEquals("Nearby ATMs", label());
        assertTrue(fragment() instanceof AtmListFragment);
        assertTrue(activity.mDrawerToggle.isDrawerIndicatorEnabled());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Before any fix, the list screen shows a ProgressDialog.
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertEquals(0, alarms());
    }

    @Test
    public void launchSetsPollingAlarmWhileSubscriptionsExist() {
        StoredAtmManager.addSubscribedAtm(context(), storedAtm("atm-x"));
        // Clears any alarm already scheduled, so the count below comes from the launch alone.
        StatusPollingService.clearAlarmForStatusPollingService(context());
        launch(Intent.ACTION_MAIN);
        assertEquals(1, alarms());
        // The alarm repeats at the app's polling interval.
        assertEquals(Typedefs.STATUS_POLLING_INTERVAL,
                shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().interval);
    }

    @Test
    public void alertActionOpensAlertsAndBackLeavesTheApp() {
        launch(Typedefs.ALERT);
        assertEquals("Alerts", label());
        assertTrue(fragment() instanceof AlertsFragment);
        activity.onBackPressed();
        // Opened by the alert action, back finishes the activity instead of returning to the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsSwitchScreensMailAndRate() {
        launch(Intent.ACTION_MAIN);
        // Drawer items run through the navigation view's menu, as a tap would.
        activity.mNavDrawer.getMenu().performIdentifierAction(R.id.alerts, 0);
        idle();
        assertTrue(fragment() instanceof AlertsFragment);
        activity.mNavDrawer.getMenu().performIdentifierAction(R.id.nearby_atms, 0);
        idle();
        assertTrue(fragment() instanceof AtmListFragment);

        activity.mNavDrawer.getMenu().performIdentifierAction(R.id.contact_us, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is carried inside the chooser as EXTRA_INTENT, and its address is the
        // data's scheme-specific part.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@website.example", mail.getData().getSchemeSpecificPart());

        activity.mNavDrawer.getMenu().performIdentifierAction(R.id.rate_us, 0);
        assertEquals("market://details?id=com.zallelin.atmcash", shadowOf(activity).getNextStartedActivity().getDataString());
        // Without a store app the error dialog is shown instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.mNavDrawer.getMenu().performIdentifierAction(R.id.rate_us, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The drawer slides only as frames are drawn. */
    void slideDrawer() {
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the drawer one step per simulated 16 ms frame, so 60 frames give
            // it about 960 ms to settle.
            activity.mBaseLayout.computeScroll();
        }
        idle();
    }

    @Test
    public void homeOpensDrawerOnListBackClosesItAndHomeIsBackElsewhere() {
        launch(Intent.ACTION_MAIN);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        slideDrawer();
        assertTrue(activity.mBaseLayout.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it, and the activity stays.
        activity.onBackPressed();
        slideDrawer();
        assertFalse(activity.mBaseLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        activity.switchToFragment(Typedefs.FragmentType.AlertsView, null, Typedefs.AnimationType.None, false);
        idle();
        // Away from the list, the toggle drops the drawer icon, and home acts as back to the list.
        assertFalse(activity.mDrawerToggle.isDrawerIndicatorEnabled());
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertTrue(fragment() instanceof AtmListFragment);
    }

    @Test
    public void storedThemeIsAppliedAndAChangeRecreatesBothScreens() {
        // The theme is stored as the enum's toString and read when the activity is created.
        setting(R.string.setting_key_color_theme, ThemeManager.ThemeColor.Indigo.toString());
        launch(Intent.ACTION_MAIN);
        // resolveColor reads colorPrimary from the activity's theme, so it shows which theme was
        // applied.
        assertEquals(0xFF303F9F, App.resolveColor(activity, R.attr.colorPrimary));
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class).setup();
        assertEquals(0xFF303F9F, App.resolveColor(settings.get(), R.attr.colorPrimary));

        setting(R.string.setting_key_color_theme, ThemeManager.ThemeColor.Green.toString());
        Settings oldSettings = settings.get();
        // Resuming after the stored theme changed replaces the Settings instance, which
        // assertNotSame confirms.
        settings.pause().resume();
        idle();
        assertNotSame(oldSettings, settings.get());
        assertEquals(0xFF388E3C, App.resolveColor(settings.get(), R.attr.colorPrimary));
        // Home in Settings finishes it.
        settings.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.get().isFinishing());

        MainActivity old = activity;
        // MainActivity is recreated on resume in the same way, and the new instance carries the
        // new theme.
        controller.pause().resume();
        idle();
        assertNotSame(old, controller.get());
        assertEquals(0xFF388E3C, App.resolveColor(controller.get(), R.attr.colorPrimary));
        // Yellow and Grey have families of their own; unknown codes fall to Red.
        setting(R.string.setting_key_color_theme, ThemeManager.ThemeColor.Yellow.toString());
        // Each new Settings activity reads the stored code when it is created.
        assertEquals(0xFFF9A825, App.resolveColor(Robolectric.buildActivity(Settings.class).setup().get(), R.attr.colorPrimary));
        setting(R.string.setting_key_color_theme, ThemeManager.ThemeColor.Grey.toString());
        assertEquals(0xFF616161, App.resolveColor(Robolectric.buildActivity(Settings.class).setup().get(), R.attr.colorPrimary));
        setting(R.string.setting_key_color_theme, "99");
        assertEquals(0xFFD32F2F, App.resolveColor(Robolectric.buildActivity(Settings.class).setup().get(), R.attr.colorPrimary));
    }

    @Test
    public void timeFormatSettingChangesTheShownTime() {
        launchWithFix(LAT, LNG);
        // The default form is 12-hour: a two-digit day, a three-letter month, the time, then AM or
        // PM.
        assertTrue(text(0, R.id.timestamp).matches("\\d\\d \\w{3}, \\d\\d:\\d\\d [AP]M"));
        setting(R.string.setting_key_time_format, Typedefs.TimeFormat.TwentyFourHour.toString());
        // Rebinding the rows makes the adapter read the new setting.
        list().getAdapter().notifyDataSetChanged();
        idle();
        // The 24-hour form ends in "hrs" instead of AM or PM.
        assertTrue(text(0, R.id.timestamp).matches("\\d\\d \\w{3}, \\d\\d:\\d\\d hrs"));
    }

    @Test
    public void showDialogOffersOnlyTheGivenButtons() {
        launch(Intent.ACTION_MAIN);
        final boolean[] yes = {false};
        // Only a positive listener is passed; the second listener is null.
        Utils.showDialog(activity, R.string.register_for_alerts_msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                yes[0] = true;
            }
        }, null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button either does not exist or is hidden.
        assertTrue(cancel == null || cancel.getVisibility() != android.view.View.VISIBLE);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(yes[0]);
    }

    @Test
    public void registerForAlertsSubscribesOnlyAfterConfirming() {
        launchWithFix(LAT, LNG);
        String id = Rtdb.getAtm(0).getPlace_id();
        // registerForAlerts asks first: the negative answer leaves the id unsubscribed, and only
        // the positive answer stores it.
        Utils.registerForAlerts(activity, id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(StoredAtmManager.isAtmSubscribed(context(), id));
        Utils.registerForAlerts(activity, id);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(StoredAtmManager.isAtmSubscribed(context(), id));
    }
}
