/*
 * Groups the app's shared enums and constants. The enums cover fragment and animation kinds, the
 * stored time-format codes and the server's upgrade response codes. TimeFormat and UpgRespCode can
 * be converted to and from their stored or received values, with a fixed fallback for unknown
 * input. The constants hold server and store addresses, subscription limits, polling, refresh and
 * location intervals in milliseconds, and broadcast and intent keys. They are read by the
 * settings, storage and polling code.
 */
package com.zallelin.atmcash;

//----------------------------------------------------------------------------------
//----------------------------------------------------------------------------------
/**
 * Wrapper class for global typedefs
 */
public class Typedefs
{
    //----------------------------------------------------------------------------
    // Public data structures
    //----------------------------------------------------------------------------
    public static enum FragmentType implements BaseFragment.FragmentType
    {
        ListView,
        MapView,
        AlertsView,
        Unknown;
    }

    public static enum AnimationType
    {
        None,
        SlideForward,
        SlideBackward;
    }

    public static enum TimeFormat
    {
        /**
         * Codes stored by the time format preference. Settings.is12HourTimeFormat compares the
         * stored value with TwelveHour's code.
         */
        TwelveHour("1"),
        TwentyFourHour("2");

        private final String value;

        private TimeFormat(String value)
        {
            this.value = value;
        }

        @Override public String toString()
        {
            return value;
        }

        /**
         * Case-insensitive match on the code. Null or unknown text gives TwelveHour, the same
         * default Settings uses.
         */
        public static Typedefs.TimeFormat fromString(String text)
        {
            if (text != null)
            {
                for (Typedefs.TimeFormat type : Typedefs.TimeFormat.values())
                {
                    if (text.equalsIgnoreCase(type.toString()))
                    {
                        return type;
                    }
                }
            }

            return Typedefs.TimeFormat.TwelveHour;
        }
    }

    public static enum UpgRespCode
    {
        /**
         * Integer codes compared with a received value through equalsVal and fromInt.
         */
        UpgradeNotRequired(0),
        UpgradeRecommended(1),
        UpgradeMandatory(2);

        private final int val;

        private UpgRespCode(int val)
        {
            this.val = val;
        }

        public boolean equalsVal(int val)
        {
            return (this.val == val);
        }

        @Override public String toString()
        {
            // Prints the numeric code, for example "2" for UpgradeMandatory.
            return String.valueOf(val);
        }

        /**
         * Example: 1 gives UpgradeRecommended, while 5 or -1 match nothing and give
         * UpgradeNotRequired.
         */
        public static UpgRespCode fromInt(int text)
        {
            for (UpgRespCode type : UpgRespCode.values())
            {
                if (type.equalsVal(text))
                {
                    return type;
                }
            }

            return UpgradeNotRequired;
        }
    }

    //----------------------------------------------------------------------------
    // Public Constants - Server and web addresses
    //----------------------------------------------------------------------------
    public static final String  ATM_SERVER_URL                          = "https://status-server.example/";
    public static final String  MAPS_SERVER_URL                         = "https://maps.googleapis.com/";

    public static final String  WEB_URL                                 = "http://www.website.example";
    public static final String  PLAYSTORE_URL                           = "https://play.google.com/store/apps/details?id=com.example.app";
    public static final String  MARKET_URI                              = "market://details?id=com.example.app";

    //----------------------------------------------------------------------------
    // General Constants
    //----------------------------------------------------------------------------
    public static final int     MAX_ALERT_SUBSCRIPTIONS                 = 10;
    /**
     * StoredAtmManager scans all MAX_ALERT_SUBSCRIPTIONS (10) slots but refuses a new subscription
     * once this many (3) are occupied.
     */
    public static final int     MAX_ALLOWED_ALERT_SUBSCRIPTIONS         = 3;
    /**
     * Repeat period in milliseconds for the polling alarm. The alarm uses elapsed real time and
     * fires first immediately.
     */
    public static final long    STATUS_POLLING_INTERVAL                 = 300000;         // 5 minutes
    public static final int     REQUEST_CHECK_SETTINGS                  = 2000;
    public static final int     PLAY_SERVICES_RESOLUTION_REQUEST        = 9000;
    /**
     * These refresh intervals, like the other intervals below, are in milliseconds.
     */
    public static final long    MIN_RESUME_STATUS_REFRESH_INTERVAL      = 180000;         // 3 minutes
    public static final long    MIN_MANUAL_STATUS_REFRESH_INTERVAL      = 60000;          // 1 minute

    public static final String  CONTACT_SEND_EMAIL                      = "Send Email";

    //----------------------------------------------------------------------------
    // Notification constants
    //----------------------------------------------------------------------------
    public static final String  PACKAGE_NAME                            = App.getContext().getPackageName();
    /**
     * PACKAGE_NAME above is computed when Typedefs is first initialised, so App.getContext() must
     * already return a context by then. This action is broadcast locally by StatusPollingService
     * after a status change. Receivers must register the exact same string.
     */
    public static final String  ACTION_STATUS_UPDATE                    = PACKAGE_NAME + "ACTION_STATUS_UPDATE";
    /**
     * Set as the action on the intent that a status notification opens, so MainActivity can tell
     * it was launched from an alert.
     */
    public static final String  ALERT                                   = "alert";

    //----------------------------------------------------------------------------
    // Intent constants
    //----------------------------------------------------------------------------
    public static final String  ATM_ID                                  = "atm_id";

    //----------------------------------------------------------------------------
    // Location related constants
    //----------------------------------------------------------------------------
    public static final long    MIN_STATUS_UPDATE_INTERVAL                  = 60000L;       // 1 min
    /**
     * Requested and fastest location update intervals, in milliseconds.
     */
    public static final long    INTERVAL_FOR_LOCATION_UPDATE                = 180000L;      // 3 min. Requested update interval.
    public static final long    FASTEST_INTERVAL_FOR_LOCATION_UPDATE        = 60000L;       // 1 min. Fastest update interval
    public static final long    MIN_DISTANCE_THRESHOLD_FOR_LOCATION_UPDATE  = 1000L;        // Min distance before an update.

    //----------------------------------------------------------------------------
    // other constants
    //----------------------------------------------------------------------------
    public static final int  MAX_EXECUTION_TIME                 = 20000;     // Should finish processing within 20 sec.
}
