package com.zallelin.atmcash;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Random;

//----------------------------------------------------------------------------------
public class StatusPollingService extends IntentService
{
    //--------------------------------------------------------------
    // Static members
    //--------------------------------------------------------------
    static int                            mNotificationNumber;
    /**
     * This is static, so it is shared by every service instance in the process. It starts at 0 and
     * is used first, then incremented, so each notification gets its own id and none replaces an
     * earlier one.
     */
    static int                            mNotificationId;
    static NotificationCompat.Builder      mNotificationBuilder;

    //------------------------------------------------------------------------------
    /**
     * @brief Constructor
     */
    public StatusPollingService()
    {
        // IntentService uses this name for its worker thread.
        super("StatusPollingService");
    }

    //------------------------------------------------------------------------------
    /**
     * @brief clearAlarmForStatusPollingService
     */
    public static void clearAlarmForStatusPollingService(Context context)
    {
        Utils.Log.Enter();

        // Ensure that alarm is already set.
        Intent alarmIntent = new Intent(context, StatusPollingService.class);
        // This lookup must use the same intent and request code 0 as
        // setAlarmForStatusPollingService, or it will never match the alarm that method created.
        PendingIntent pi = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_NO_CREATE);        // Don't create if it doesn't exist.
        if (pi == null)
        {
            Utils.Log.e("No alarm set that can be deleted");
            return;
        }

        // Delete any existing alarm.
        pi = PendingIntent.getService(context, 0, alarmIntent, 0);      // No flags, since want to create it if it doesn't
                                                                        // exist.
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
        // The PendingIntent itself is cancelled too. Without this, the FLAG_NO_CREATE lookup in
        // setAlarmForStatusPollingService would still find it and would never set a new alarm.
        pi.cancel();                // Cancel the pending intent as well.
        Utils.Log.v("Alarm deleted");
    }

    //------------------------------------------------------------------------------
    /**
     * @brief generatePhoneNotification - Put the status update in a push notification
     */
    private void generatePhoneNotification(String status)
    {
        Utils.Log.Enter();

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed instead of a
        // new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Typedefs.ALERT);
        // A random request code from 0 to 543253 usually keeps each notification's PendingIntent
        // separate, so a tap on one does not reuse another's. FLAG_ONE_SHOT lets it be used only
        // once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(543254), intent, PendingIntent.FLAG_ONE_SHOT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the notification
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(App.getContext().getString(R.string.app_name))
                .setContentText(status)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(status))
                .setContentIntent(contentIntent);

        NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(mNotificationId, notifyBuilder.build());

        mNotificationId ++;         // increase id so that different values can be used.
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getStatusChangeNotificationString
     */
    private String getStatusChangeNotificationString(Atm atm)
    {
        return String.format(getResources().getString(R.string.status_change_notification_msg),
                atm.getName(), atm.getStatus());
    }

    //------------------------------------------------------------------------------
    /**
     * @brief sendLocalBroadcast
     */
    private void sendLocalBroadcast()
    {
        Utils.Log.Enter();
        Intent intent = new Intent(Typedefs.ACTION_STATUS_UPDATE);
        // The intent carries only ACTION_STATUS_UPDATE and no extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief setAlarmForStatusPollingService - Starts the process that periodically polls for ATM statuses.
     */
    public static void setAlarmForStatusPollingService(Context context)
    {
        Utils.Log.Enter();

        // Using an intent to differentiate alarms set for different services.
        Intent alarmIntent = new Intent(context, StatusPollingService.class);

        // Only proceed if the alarm has not already been set.
        PendingIntent pi = PendingIntent.getService(context, 0, alarmIntent,
                PendingIntent.FLAG_NO_CREATE);        // Don't create if it doesn't exist.
        // Returning early leaves an existing schedule as it is. Setting it again would restart the
        // timer with an immediate trigger.
        if (pi != null)
        {
            Utils.Log.v("Alarm is already set");
            return;
        }

        // Set the repeating alarm
        pi = PendingIntent.getService(context, 0, alarmIntent, 0);      // No flags, since want to create it if it doesn't
                                                                        // exist.
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first run is immediate, then one every STATUS_POLLING_INTERVAL (300000 ms = 5 min),
        // waking the device if needed. On newer platform levels, repeating alarms are inexact.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(),
                Typedefs.STATUS_POLLING_INTERVAL, pi);
        Utils.Log.v("Alarm set");
    }

    //------------------------------------------------------------------------------
    /**
     * @brief onHandleIntent
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        Utils.Log.Enter();

        if (intent == null)
        {
            return;
        }

        // This list is a snapshot taken before the fetch. The success handler compares it with
        // entries read again afterwards.
        final ArrayList<Atm> subscribedAtms = StoredAtmManager.getSubscribedAtms(getApplicationContext());

        // Empty subscription list
        if ((subscribedAtms == null) || (subscribedAtms.isEmpty()))
        {
            Utils.Log.v("No ATMs are subscribed for alerts. Skipping the poll");
            return;
        }

        // Prepare List of ATM IDs for a server query.
        ArrayList<String> atmIds = new ArrayList<>();

        for (Atm atm : subscribedAtms)
        {
            atmIds.add(atm.getPlace_id());
        }

        // Send a request to get ATM status of all subscribed ATMs.
        Rtdb.fetchSubscribedAtmStatuses(getApplicationContext(), atmIds,

                // Runnable to execute on Success
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean statusChanged = false;

                        // Compare status of all ATMs with the stored status of ATMs.
                        for (Atm atm : subscribedAtms)
                        {
                            // If status is different from what is stored, this means ATM status changed.
                            Atm storedAtm = StoredAtmManager.getSubscribedAtm(getApplicationContext(), atm.getPlace_id());

                            // An entry removed during the fetch, or one with no stored status, is
                            // skipped. Otherwise a difference between the snapshot and the re-read
                            // status counts as a change.
                            if ((storedAtm != null) && (storedAtm.getStatus() != null) && (!storedAtm.getStatus().equals(atm.getStatus())))
                            {
                                statusChanged = true;
                                // The text uses the re-read entry, so it shows the status stored
                                // after the fetch.
                                String text = getStatusChangeNotificationString(storedAtm);
                                // Each changed ATM gets its own notification.
                                generatePhoneNotification(text);            // Generate push notification
                            }
                        }

                        // If at least one ATM status changed, broadcast this, so that main view can be refreshed if active.
                        if (statusChanged)
                        {
                            // A single broadcast covers all the changes in this poll.
                            sendLocalBroadcast();
                        }
                    }
                },

                // Runnable to execute on Failure
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A failure is only logged. The next alarm tries again.
                        Utils.Log.e("Unable to fetch subscribed ATM status");
                    }
                }
        );
    }
}
