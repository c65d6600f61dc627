/*
 * Keeps the user's ATM alert subscriptions in the default shared preferences as a fixed array of
 * slots. Each field is stored under a key prefix with the slot index appended. A slot counts as
 * occupied only when its ID key exists, so every lookup scans all MAX_ALERT_SUBSCRIPTIONS slots
 * and skips gaps. Adding the first entry starts the repeating status polling alarm, and deleting
 * the last one clears it. The polling service reads entries back through getSubscribedAtms and
 * getSubscribedAtm. A single last fetched location is stored separately under unindexed keys.
 */
package com.zallelin.atmcash;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;

//----------------------------------------------------------------------------------
public class StoredAtmManager
{
    public static final String MESSAGE_TYPE                         = "type";
    /**
     * Key prefixes combined with a slot index, for example SUBSCRIBED_ATM_ID + 2 gives the key
     * "atmId2". A record's fields always share one index.
     */
    public static final String SUBSCRIBED_ATM_ID                    = "atmId";
    public static final String SUBSCRIBED_ATM_NAME                  = "atmName";
    public static final String SUBSCRIBED_ATM_ADDR                  = "atmAddress";
    public static final String SUBSCRIBED_ATM_STATUS                = "atmStatus";
    public static final String SUBSCRIBED_ATM_STATUS_TIME           = "atmStatusTime";
    public static final String SUBSCRIBED_ATM_LOCATION_LAT          = "atmLocationLat";
    public static final String SUBSCRIBED_ATM_LOCATION_LNG          = "atmLocationLng";
    /**
     * Location keys carry no index because only one last location is kept.
     */
    public static final String LAST_FETCHED_LOCATION_LAT            = "lastFetchedLocationLat";
    public static final String LAST_FETCHED_LOCATION_LNG            = "lastFetchedLocationLng";
    public static final String LAST_FETCHED_LOCATION_PROVIDER       = "lastFetchedLocationProvider";

    //------------------------------------------------------------------------------
    /**
     * @brief addSubscribedAtm
     */
    public static boolean addSubscribedAtm(Context context, Atm atm)
    {
        Utils.Log.Enter();

        // The ID key is what marks a slot as used, so an ATM without an ID cannot be stored.
        if (atm.getPlace_id() == null)
        {
            Utils.Log.e("AtmId is null");
            return false;
        }

        // A duplicate writes nothing, shows a toast and still reports true.
        if (isAtmSubscribed(context, atm.getPlace_id()))
        {
            Utils.Log.e("ATM is already subscribed");
            Toast.makeText(context, R.string.alert_already_subscribed, Toast.LENGTH_SHORT).show();
            return true;
        }

        // The limit is checked against the occupied count, not free slots. With 3 entries stored
        // and MAX_ALLOWED_ALERT_SUBSCRIPTIONS of 3, a fourth is refused even though slots 3 to 9
        // are empty.
        if (getNumSubscribedAtms(context) >= Typedefs.MAX_ALLOWED_ALERT_SUBSCRIPTIONS)
        {
            Utils.Log.v("Max subscription reached");
            Utils.handleMaxSubscriptionReached(context);
            return false;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Scan through array to find an empty match.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            // Store values at the first empty spot found.
            if (prefs.getString(SUBSCRIBED_ATM_ID + index, null) == null)
            {
                Utils.Log.v("Empty slot found");
                // The ID is written first, which claims the first slot whose ID key is absent.
                // Slots left free by deleteSubscribedAtm have every field key removed, so the
                // optional fields skipped below do not show an earlier occupant's values.
                prefs.edit().putString(SUBSCRIBED_ATM_ID + index, atm.getPlace_id()).apply();

                if (atm.getName() != null)
                {
                    prefs.edit().putString(SUBSCRIBED_ATM_NAME + index, atm.getName()).apply();
                }

                if (atm.getAddress() != null)
                {
                    prefs.edit().putString(SUBSCRIBED_ATM_ADDR + index, atm.getAddress()).apply();
                }

                if (atm.getStatus() != null)
                {
                    prefs.edit().putString(SUBSCRIBED_ATM_STATUS + index, atm.getStatus()).apply();
                }

                if (atm.getTimestamp() != null)
                {
                    prefs.edit().putLong(SUBSCRIBED_ATM_STATUS_TIME + index, atm.getTimestamp()).apply();
                }

                // Coordinates are saved only when both are non-zero. They are stored as strings
                // and parsed back with Double.parseDouble when read.
                if ((atm.getGeometry().getLat() != 0) && (atm.getGeometry().getLng() != 0))
                {
                    prefs.edit().putString(SUBSCRIBED_ATM_LOCATION_LAT + index, String.valueOf(atm.getGeometry().getLat())).apply();
                    prefs.edit().putString(SUBSCRIBED_ATM_LOCATION_LNG + index, String.valueOf(atm.getGeometry().getLng())).apply();
                }

                // setAlarmForStatusPollingService returns early when the alarm already exists, so
                // calling it on every add starts at most one alarm.
                StatusPollingService.setAlarmForStatusPollingService(context);      // Ensure alarm is set.

                Toast.makeText(context, R.string.alert_subscription_added_successfully, Toast.LENGTH_SHORT).show();
                return true;
            }
        }

        // Reached only when all MAX_ALERT_SUBSCRIPTIONS slots hold an ID.
        return false;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief deleteSubscribedAtm
     */
    public static void deleteSubscribedAtm(Context context, String atmId)
    {
        Utils.Log.Enter();

        if (atmId == null)
        {
            Utils.Log.e("AtmId is null");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Counts occupied slots that do not match, which is the number of subscriptions left after
        // the delete.
        int activeEntryCount = 0;

        // Scan through array to find matching entries.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Empty entry. skip.
            if (entry == null)
            {
                continue;
            }

            // Delete values of a matching entry.
            if (entry.equals(atmId))
            {
                Utils.Log.v("Match found. Delete it");
                // The loop does not stop at the first match, so every slot holding this ID is
                // cleared. Each of the seven field keys is removed so the slot reads as empty for
                // every scan.
                prefs.edit().remove(SUBSCRIBED_ATM_ID+index).apply();
                prefs.edit().remove(SUBSCRIBED_ATM_NAME+index).apply();
                prefs.edit().remove(SUBSCRIBED_ATM_ADDR+index).apply();
                prefs.edit().remove(SUBSCRIBED_ATM_STATUS+index).apply();
                prefs.edit().remove(SUBSCRIBED_ATM_STATUS_TIME+index).apply();
                prefs.edit().remove(SUBSCRIBED_ATM_LOCATION_LAT + index).apply();
                prefs.edit().remove(SUBSCRIBED_ATM_LOCATION_LNG + index).apply();
            }
            // Some other entry. skip.
            else
            {
                activeEntryCount++;
            }
        }

        // Example: with slots 0 and 3 occupied, deleting slot 3's ID leaves a count of 1 and the
        // alarm stays. Deleting the only entry leaves 0 and the alarm is cleared.
        if (activeEntryCount == 0)
        {
            StatusPollingService.clearAlarmForStatusPollingService(context);    // Clear alarm since no more subscribed addresses.
        }

        Toast.makeText(context, R.string.alert_subscription_deleted_successfully, Toast.LENGTH_SHORT).show();
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getLastFetchedLocation
     */
    public static Location getLastFetchedLocation(Context context)
    {
        Utils.Log.Enter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String lat = prefs.getString(LAST_FETCHED_LOCATION_LAT, null);
        String lng = prefs.getString(LAST_FETCHED_LOCATION_LNG, null);

        // Both coordinates must have been saved by setLastFetchedLocation; otherwise there is no
        // location and null is returned.
        if ((lat == null) || (lng == null))
        {
            return null;
        }

        String provider = prefs.getString(LAST_FETCHED_LOCATION_PROVIDER, null);

        // The provider may be absent from storage even when coordinates exist, so it is read
        // separately and passed as found.
        Location location = new Location(provider);
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        return location;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getNumSubscribedAtms
     */
    public static int getNumSubscribedAtms(Context context)
    {
        Utils.Log.Enter();

        int nCount = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Count the non-empty entries.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            // The count includes occupied slots wherever they sit. Gaps left by deletions are
            // simply skipped, so slots need not be contiguous.
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Empty entry. skip.
            if (entry == null)
            {
                continue;
            }

            nCount++;
        }

        Utils.Log.Exit("Count = " + nCount);
        return nCount;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getSubscribedAtm
     */
    public static Atm getSubscribedAtm(Context context, String atmId)
    {
        Utils.Log.Enter();

        // Stays null when the ID is null or no slot matches.
        Atm atm = null;

        if (atmId == null)
        {
            Utils.Log.e("Atm ID is null");
            return atm;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Scan through array to find a matching entry.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Empty entry. skip.
            if (entry == null)
            {
                continue;
            }

            if (entry.equals(atmId))
            {
                // Built from the stored fields of the first matching slot. The address key is
                // copied into vicinity, a missing timestamp becomes 0, and geometry is set only
                // when both coordinates were saved.
                atm = new Atm();
                atm.setPlace_id(prefs.getString(SUBSCRIBED_ATM_ID+index, null));
                atm.setName(prefs.getString(SUBSCRIBED_ATM_NAME+index, null));
                atm.setVicinity(prefs.getString(SUBSCRIBED_ATM_ADDR+index, null));
                atm.setStatus(prefs.getString(SUBSCRIBED_ATM_STATUS+index, null));
                atm.setTimestamp(prefs.getLong(SUBSCRIBED_ATM_STATUS_TIME+index, 0));

                String lat = prefs.getString(SUBSCRIBED_ATM_LOCATION_LAT+index, null);
                String lng = prefs.getString(SUBSCRIBED_ATM_LOCATION_LNG+index, null);

                if((lat != null) && (lng != null))
                {
                    atm.setGeometry(new Geometry(Double.parseDouble(lat), Double.parseDouble(lng)));
                }
                break;
            }
        }

        return atm;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getSubscribedAtmStatus
     */
    public static String getSubscribedAtmStatus(Context context, String atmId)
    {
        Utils.Log.Enter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (atmId == null)
        {
            Utils.Log.e("Atm ID is null");
            return null;
        }

        // Scan through array to find a matching entry.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Empty entry. skip.
            if (entry == null)
            {
                continue;
            }

            if (entry.equals(atmId))
            {
                // Null here can mean either that the ATM has no stored status or, further down,
                // that it is not subscribed at all.
                return prefs.getString(SUBSCRIBED_ATM_STATUS+index, null);
            }
        }

        return null;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getSubscribedAtms
     */
    public static ArrayList<Atm> getSubscribedAtms(Context context)
    {
        Utils.Log.Enter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty list, never null, when nothing is subscribed. Entries come out in slot order.
        ArrayList<Atm> atmList = new ArrayList<>();

        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Non empty entry.
            if (entry != null)
            {
                // Rebuilt the same way as in getSubscribedAtm, so each element is a fresh object
                // and changing it does not change storage.
                Atm atm = new Atm();
                atm.setPlace_id(prefs.getString(SUBSCRIBED_ATM_ID+index, null));
                atm.setName(prefs.getString(SUBSCRIBED_ATM_NAME+index, null));
                atm.setVicinity(prefs.getString(SUBSCRIBED_ATM_ADDR+index, null));
                atm.setStatus(prefs.getString(SUBSCRIBED_ATM_STATUS+index, null));
                atm.setTimestamp(prefs.getLong(SUBSCRIBED_ATM_STATUS_TIME+index, 0));

                String lat = prefs.getString(SUBSCRIBED_ATM_LOCATION_LAT+index, null);
                String lng = prefs.getString(SUBSCRIBED_ATM_LOCATION_LNG+index, null);

                if((lat != null) && (lng != null))
                {
                    atm.setGeometry(new Geometry(Double.parseDouble(lat), Double.parseDouble(lng)));
                }

                atmList.add(atm);                   // Add to list
            }
        }

        return atmList;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief isAtmSubscribed
     */
    public static boolean isAtmSubscribed(Context context, String atmId)
    {
        Utils.Log.Enter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (atmId == null)
        {
            Utils.Log.e("Atm ID is null");
            return false;
        }

        // Scan through array to find a matching entry.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Empty entry. skip.
            if (entry == null)
            {
                continue;
            }

            if (entry.equals(atmId))
            {
                return true;
            }
        }

        return false;
    }

    //------------------------------------------------------------------------------
    /**
     * @brief setLastFetchedLocation
     */
    public static void setLastFetchedLocation(Context context, Location location)
    {
        Utils.Log.Enter();

        if (location == null)
        {
            Utils.Log.e("Null location");
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each coordinate is saved as its String.valueOf text, which getLastFetchedLocation parses
        // back to a double.
        prefs.edit().putString(LAST_FETCHED_LOCATION_LAT, String.valueOf(location.getLatitude())).apply();
        prefs.edit().putString(LAST_FETCHED_LOCATION_LNG, String.valueOf(location.getLongitude())).apply();
        prefs.edit().putString(LAST_FETCHED_LOCATION_PROVIDER, location.getProvider()).apply();
    }

    //------------------------------------------------------------------------------
    /**
     * @brief setSubscribedAtmStatus
     */
    public static void setSubscribedAtmStatus(Context context, String atmId, String status, long timestamp)
    {
        Utils.Log.Enter();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Both values are required, and an ID that is not subscribed is ignored without any
        // message.
        if ((atmId == null) || (status == null))
        {
            Utils.Log.e("AtmId/Status is null");
            return;
        }

        // Scan through array to find a matching entry.
        for (int index = 0; index < Typedefs.MAX_ALERT_SUBSCRIPTIONS; index++)
        {
            String entry = prefs.getString(SUBSCRIBED_ATM_ID+index, null);

            // Empty entry. skip.
            if (entry == null)
            {
                continue;
            }

            if (entry.equals(atmId))
            {
                // Only status and time change; the other stored fields of the slot are left as
                // they are.
                prefs.edit().putString(SUBSCRIBED_ATM_STATUS+index, status).apply();
                prefs.edit().putLong(SUBSCRIBED_ATM_STATUS_TIME+index, timestamp).apply();
                break;
            }
        }
    }
}
