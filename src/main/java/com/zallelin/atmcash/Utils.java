/*
 * Static helpers for an Android app: view enabling and tap animation, directory creation, dialing,
 * location lookup and distance text, duration and date formatting, dialogs, connectivity and
 * keyboard checks. Most methods stand alone and share no mutable state beyond the cached
 * SimpleDateFormat instances. Those formats, and getStringFromResId, read resources through
 * App.getContext(). The nested Log class takes the trace calls made throughout and discards them.
 */
package com.zallelin.atmcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class Utils {

    public static final String _eMailRegex = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w]$";

    /**
     * These formats are built once when Utils is first loaded, so App.getContext() must already
     * return a usable context by then. Every format uses Locale.US regardless of device language.
     */
    public static final SimpleDateFormat displayDateFormat = new SimpleDateFormat(
            App.getContext().getResources().getString(R.string.display_date_format), Locale.US);

    public static final SimpleDateFormat storedDateFormat = new SimpleDateFormat(
            App.getContext().getResources().getString(R.string.storage_date_time_format), Locale.US);

    public static final SimpleDateFormat displayDateTimeFormat12Hour = new SimpleDateFormat(
            App.getContext().getResources().getString(R.string.display_date_time_format_12_hour), Locale.US);

    public static final SimpleDateFormat displayDateTimeFormat24Hour = new SimpleDateFormat(
            App.getContext().getResources().getString(R.string.display_date_time_format_24_hour), Locale.US);

    public static final SimpleDateFormat displayTimeFormat12Hour = new SimpleDateFormat(
            App.getContext().getResources().getString(R.string.display_time_format_12_hour), Locale.US);

    public static final SimpleDateFormat displayTimeFormat24Hour = new SimpleDateFormat(
            App.getContext().getResources().getString(R.string.display_time_format_24_hour), Locale.US);

    /**
     * The view grows to 120% around its centre over 150 ms. Then it shrinks back over the next 150
     * ms, because of the start offset, giving a 300 ms pulse.
     */
    public static void animateImageView(View image) {
        ScaleAnimation expand = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        expand.setDuration(150);
        ScaleAnimation contract = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        contract.setDuration(150);
        contract.setStartOffset(150);

        // Passing true makes the set's linear interpolator apply to both child animations.
        AnimationSet scaleAnimation = new AnimationSet(true);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.addAnimation(expand);
        scaleAnimation.addAnimation(contract);

        image.startAnimation(scaleAnimation);
    }


    /**
     * Returns true when the directory was created or already existed, and false when the path
     * exists as a non-directory or cannot be made.
     */
    public static boolean createDir(String path) {

        Log.Enter("Path = " + path);

        boolean result = true;
        File dir = new File(path);

        // mkdirs also returns false when the directory already exists, so isDirectory is checked
        // to tell that case apart from a real failure.
        if (!dir.mkdirs()) {
            if (dir.isDirectory())
                Log.v("Directory " + dir + " already exists");
            else {
                Log.e("Directory " + dir + " could not be created");
                result = false;
            }
        } else {
            Log.v("Directory " + dir + " created successfully");
        }

        return result;
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, so the app needs the
     * CALL_PHONE permission. Null or empty numbers are ignored.
     */
    public static void dialNumber(Activity activity, String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        if (number == null || number.isEmpty())
            return;
        Log.d("Dial Telephone Number: " + number);
        callIntent.setData(Uri.parse("tel:" + number));
        activity.startActivity(callIntent);
    }

    /**
     * Dims the view to half opacity as well as disabling it; enableView restores full opacity.
     */
    public static void disableView(View v) {
        v.setEnabled(false);
        v.setAlpha(0.5f);
    }

    /**
     * Hours and minutes appear only when nonzero, but seconds always do. For example, 3725 gives 1
     * hour, remainder 125, then 2 minutes and 5 seconds, yielding "1 hrs 2 mins 5 sec". 3600 gives
     * "1 hrs 0 sec", and 59 gives "59 sec".
     */
    public static String durationInHrsMinSec(long totalSecs) {

        Log.Enter("Duration = " + totalSecs);

        String duration = "";

        long hours = totalSecs / 3600;
        long minutes_seconds = totalSecs % 3600;
        int minutes = (int) minutes_seconds / 60;
        long seconds = minutes_seconds % 60;

        if (hours > 0) {
            duration = hours + " hrs ";
        }

        if (minutes > 0) {
            duration = duration + minutes + " mins ";
        }

        duration = duration + seconds + " sec";
        return duration;
    }

    public static void enableView(View v) {
        v.setEnabled(true);
        v.setAlpha(1f);
    }

    /**
     * Returns null when there is no location manager, neither GPS nor network provider is enabled,
     * or the permission check throws. Otherwise it returns the best cached fix, which may itself
     * be null.
     */
    public static Location getCurrentLocation(Activity activity) {
        Log.Enter();

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                try {
                    return getLastKnownLocation(activity);
                } catch (SecurityException e) {
                    Log.e("Exception in finding current location = " + e);
                }
            } else {
                Log.e("Location provider is null");
            }
        } else {
            Log.e("Location manager is null");
        }
        return null;
    }

    /**
     * The 12/24-hour setting is read on every call, so a changed preference takes effect on the
     * next format request.
     */
    public static SimpleDateFormat getDisplayDateTimeFormat() {
        return Settings.is12HourTimeFormat(App.getContext()) ? displayDateTimeFormat12Hour : displayDateTimeFormat24Hour;
    }

    public static SimpleDateFormat getDisplayTimeFormat() {
        return Settings.is12HourTimeFormat(App.getContext()) ? displayTimeFormat12Hour : displayTimeFormat24Hour;
    }

    /**
     * The straight-line distance is scaled by 1.3. Under 1000 m it is rounded to the nearest 10 m;
     * otherwise it is shown in km with one decimal. For example, 400 m becomes 520 and then "520
     * meters". 800 m becomes 1040 and then "1.0 kilometers". The approximately suffix is appended
     * in both cases.
     */
    public static String getDistanceString(Location sourceLocation, Location destinationLocation) {
        Log.Enter();
        Double distance = 1.3 * sourceLocation.distanceTo(destinationLocation);
        String result = "";
        long val;
        if (distance < 1000.0) {
            val = Math.round(distance / 10) * 10;
            result = String.format(Locale.US, "%d", val) + " " + Utils.getStringFromResId(R.string.meters);
        } else {
            result = String.format(Locale.US, "%.1f", distance / 1000.0) + " " + Utils.getStringFromResId(R.string.kilometers);
        }

        result = result + " " + Utils.getStringFromResId(R.string.approximately);

        return result;
    }

    /**
     * Only cached fixes are read, so no new location request is made. Among enabled providers with
     * a fix, the one with the smallest accuracy radius wins. A provider that throws
     * SecurityException is skipped and the loop continues.
     */
    private static Location getLastKnownLocation(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Log.v("Provider = " + provider.toString());
            Location l = null;
            try {
                l = locationManager.getLastKnownLocation(provider);

                if (l == null) {
                    Log.v("Last location null");
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            } catch (SecurityException exception) {
                Log.e("Exception encountered in getting location");
            }

        }
        return bestLocation;
    }

    /**
     * Looks up the platform's own dimension by name and returns 0 pixels if the resource is not
     * found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Resolves through the application context, so it works without an Activity but ignores any
     * activity-level configuration.
     */
    public static String getStringFromResId(int resId) {
        return App.getContext().getString(resId);
    }

    /**
     * Opens the app's store listing via a market URI. If no installed app handles that scheme, a
     * non-cancelable error dialog with a single OK button is shown instead.
     */
    public static void goToPlayStore(Context context) {
        Uri uri = Uri.parse("market://details?id=com.zallelin.atmcash");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            AlertDialog dialog =
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.error))
                            .setMessage(context.getApplicationContext().getString(R.string.error_play_store))
                            .setCancelable(false)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.show();
        }
    }

    public static void handleMaxSubscriptionReached(Context context) {
        // Fills the string's format placeholder with the subscription limit.
        Toast.makeText(context, String.format(Utils.getStringFromResId(R.string.max_subscriptions_reached), Typedefs.MAX_ALLOWED_ALERT_SUBSCRIPTIONS), Toast.LENGTH_LONG).show();
    }

    /**
     * The keyboard is hidden using the focused view's window token, so nothing happens when no
     * view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        Log.Enter();
        View view = activity.getCurrentFocus();
        if (view != null)  {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            Log.d("KeyBoard Hidden");
        }
    }

    /**
     * A gesture counts as a click when both axes moved at most 10 units, inclusive. For example,
     * (0→10, 0→5) is a click, while 0→11 on either axis is not.
     */
    public static boolean isAClick(double startX, double endX, double startY, double endY) {
        double differenceX = Math.abs(startX - endX);
        double differenceY = Math.abs(startY - endY);
        return !(differenceX > 10 || differenceY > 10);
    }

    /**
     * String.matches requires the entire string to match the pattern; a null email throws
     * NullPointerException.
     */
    public static boolean isEmailIdValid(String email) {
        Log.Enter("Emaild = " + email);
        return email.matches(_eMailRegex);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all, so it is treated as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void makeActionOverflowMenuShown(Context context) {
        // Forces the action overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // The flag is a static field, so the config argument is ignored by setBoolean. Any
            // reflection failure is caught and only logged.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Log.e(ex.getLocalizedMessage());
        }
    }

    /**
     * Registration happens only on the Yes button; Cancel just closes the dialog. The dialog
     * cannot be dismissed by back press or outside touch.
     */
    public static void registerForAlerts(Activity activity, final String atmId) {
        AlertDialog dialog =
                new AlertDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.register_for_alerts_title))
                        .setMessage(activity.getString(R.string.register_for_alerts_msg))
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Rtdb.registerForAlert(atmId);
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Each button is added only if its handler is non-null. Passing null for both shows a
     * non-cancelable message with no buttons. This uses the support-library dialog, unlike the
     * other dialogs here.
     */
    public static void showDialog(Activity activity, int msgResId, DialogInterface.OnClickListener yesHandler, DialogInterface.OnClickListener cancelHandler) {

        String sMessage = App.getContext().getResources().getString(msgResId);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setMessage(sMessage).setCancelable(false);
        if (yesHandler != null)
            builder.setPositiveButton(R.string.ok, yesHandler);
        if (cancelHandler != null)
            builder.setNegativeButton(R.string.cancel, cancelHandler);

        builder.create().show();
    }


    // Logging is disabled: every call is a no-op returning 0.
    public static class Log {

        /**
         * Enter and Exit mark method entry and exit in callers; the returned value is not used in
         * this file.
         */
        public static int Enter() {
            return 0;
        }

        public static int Enter(String message) {
            return 0;
        }

        public static int Exit() {
            return 0;
        }

        public static int Exit(String message) {
            return 0;
        }

        /**
         * The single-letter methods carry level-style names for debug, error, info, verbose and
         * warning messages.
         */
        public static int d(String message) {
            return 0;
        }

        public static int e(String message) {
            return 0;
        }

        public static int i(String message) {
            return 0;
        }

        public static int v(String message) {
            return 0;
        }

        public static int w(String message) {
            return 0;
        }
    }

}
