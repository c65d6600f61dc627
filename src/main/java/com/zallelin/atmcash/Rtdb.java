/*
 * Holds the app's run-time ATM data as static state and fetches it over Retrofit. fetchAtms
 * replaces the ATM list from the maps server and clears the status-fetch time. fetchAtmStatuses
 * then asks the status server about those place ids, throttled by elapsed real time.
 * StatusCallback writes each answer into the matching listed ATMs and into StoredAtmManager.
 * initializeData must run first, because several methods use the application context it stores.
 */
package com.zallelin.atmcash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

//----------------------------------------------------------------------------------
/**
 * Run-time data: the nearby ATMs of the last fetch and their cash statuses, fetched from the maps
 * and ATM status servers. Every callback runs on the main thread.
 */
public class Rtdb
{
    //------------------------------------------------------------------------------
    // Public constants
    //------------------------------------------------------------------------------
    /**
     * System properties that point the servers elsewhere, e.g. at stand-ins on this machine. The
     * Typedefs addresses are used when they are not set.
     */
    public static final String      ATM_SERVER_URL_PROPERTY             = "atmcash.atm_server_url";
    public static final String      MAPS_SERVER_URL_PROPERTY            = "atmcash.maps_server_url";

    //------------------------------------------------------------------------------
    // Private members
    //------------------------------------------------------------------------------
    private static Context          mContext;
    /**
     * The list object is replaced on each successful ATM fetch, while applyStatus updates its
     * elements in place.
     */
    private static ArrayList<Atm>   mAtms                               = new ArrayList<>();
    /**
     * Kept in memory only, so a fresh launch always fetches.
     */
    private static Location         mLastFetchedLocation;
    /**
     * Null until the statuses of the current list were fetched.
     */
    private static Long             mLastStatusFetchTime;

    //------------------------------------------------------------------------------
    /**
     * @brief applyStatus - Stores one status answer in the fetched ATM and in its subscription
     */
    private static void applyStatus(Context context, CashStatusResponse statusResponse)
    {
        // Falls back to the device's wall-clock time when the answer carries none, so the stored
        // timestamp always has a value.
        long time = (statusResponse.getLastUpdatedTime() != null) ? statusResponse.getLastUpdatedTime() : System.currentTimeMillis();

        // Every listed ATM with this place id is updated, not only the first. If none match,
        // nothing changes here.
        for (Atm atm : mAtms)
        {
            if (atm.getPlace_id().equals(statusResponse.getPlaceId()))
            {
                atm.setStatus(statusResponse.getCashStatus());
                atm.setTimestamp(time);
            }
        }

        // Called for every answer, matched or not, so statuses fetched for subscriptions reach
        // storage even when the ATM is not in the current list.
        StoredAtmManager.setSubscribedAtmStatus(context, statusResponse.getPlaceId(), statusResponse.getCashStatus(), time);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief buildApi - Retrofit client whose callbacks are posted to the main thread
     */
    private static <T> T buildApi(String urlProperty, String defaultUrl, Class<T> api)
    {
        // The callback executor below posts each Retrofit callback to the main looper through this
        // handler.
        final Handler handler = new Handler(Looper.getMainLooper());

        // The same limit, in milliseconds, applies to connecting and to reading.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Typedefs.MAX_EXECUTION_TIME, TimeUnit.MILLISECONDS)
                .readTimeout(Typedefs.MAX_EXECUTION_TIME, TimeUnit.MILLISECONDS)
                .build();

        // A set system property replaces the default base URL. Retrofit rejects a base URL that
        // does not end in a slash, so any property value must end in one.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(urlProperty, defaultUrl))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor()
                {
                    @Override
                    public void execute(Runnable runnable)
                    {
                        handler.post(runnable);
                    }
                })
                .build()
                .create(api);
    }

    /**
     * A new OkHttp client and Retrofit service are built on every call, so nothing is cached
     * between requests.
     */
    private static AtmRestServiceApi getAtmApi()
    {
        return buildApi(ATM_SERVER_URL_PROPERTY, Typedefs.ATM_SERVER_URL, AtmRestServiceApi.class);
    }

    private static GoogleRestServiceApi getGoogleApi()
    {
        return buildApi(MAPS_SERVER_URL_PROPERTY, Typedefs.MAPS_SERVER_URL, GoogleRestServiceApi.class);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getVersion - The app's versionCode, sent with each status request
     */
    private static Integer getVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Utils.Log.e("Package not found");
            // Returns null when the lookup fails, and callers pass that null to the API unchanged.
            return null;
        }
    }

    private static void run(Runnable runnable)
    {
        // Lets callers pass null for either callback.
        if (runnable != null)
        {
            runnable.run();
        }
    }

    //------------------------------------------------------------------------------
    /**
     * @brief StatusCallback - Applies the statuses of an answer, then runs onSuccess
     */
    private static class StatusCallback implements Callback<Response>
    {
        private final Context mCallbackContext;
        private final Runnable mOnSuccess;
        private final Runnable mOnFailure;

        StatusCallback(Context context, Runnable onSuccess, Runnable onFailure)
        {
            mCallbackContext = context;
            mOnSuccess = onSuccess;
            mOnFailure = onFailure;
        }

        @Override
        public void onResponse(Call<Response> call, retrofit2.Response<Response> response)
        {
            // An HTTP error or an empty body is handled like a network failure, so mOnFailure runs
            // and the log shows a null Throwable.
            if (!response.isSuccessful() || (response.body() == null))
            {
                Utils.Log.e("Status request failed: " + response.code());
                onFailure(call, null);
                return;
            }

            // A body with no statuses list still counts as success.
            if (response.body().getStatuses() != null)
            {
                for (CashStatusResponse statusResponse : response.body().getStatuses())
                {
                    applyStatus(mCallbackContext, statusResponse);
                }
            }

            // onSuccess runs after every status has been applied, so it sees the updated list and
            // storage.
            run(mOnSuccess);
        }

        @Override
        public void onFailure(Call<Response> call, Throwable t)
        {
            Utils.Log.e("Status request failed: " + t);
            run(mOnFailure);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * @brief fetchAtms - Fetches the ATMs nearest to location
     */
    public static void fetchAtms(Activity activity, final Location location, boolean forcedRefresh, final Runnable onSuccess, final Runnable onFailure)
    {
        Utils.Log.Enter("ForcedRefresh = " + forcedRefresh);

        // The location is sent as "lat,lng" text, for example 12.5 and 77.25 give "12.5,77.25".
        // Results are asked for by distance and filtered to type atm, with the maps key taken from
        // resources.
        getGoogleApi().getAtms(location.getLatitude() + "," + location.getLongitude(), "distance", "atm",
                activity.getString(R.string.google_maps_key)).enqueue(new Callback<GoogleResponse>()
        {
            @Override
            public void onResponse(Call<GoogleResponse> call, retrofit2.Response<GoogleResponse> response)
            {
                if (!response.isSuccessful() || (response.body() == null))
                {
                    Utils.Log.e("ATM request failed: " + response.code());
                    run(onFailure);
                    return;
                }

                // A null results list becomes an empty list, and a copy is taken instead of
                // keeping the answer's own list.
                mAtms = (response.body().getResults() == null) ? new ArrayList<Atm>() : new ArrayList<>(response.body().getResults());
                mLastFetchedLocation = location;
                // Uses the stored application context, so initializeData must have run.
                StoredAtmManager.setLastFetchedLocation(mContext, location);
                // A new list needs its statuses whatever the time of the last status fetch.
                mLastStatusFetchTime = null;
                run(onSuccess);
            }

            @Override
            public void onFailure(Call<GoogleResponse> call, Throwable t)
            {
                Utils.Log.e("ATM request failed: " + t);
                run(onFailure);
            }
        });
    }

    //------------------------------------------------------------------------------
    /**
     * @brief fetchAtmStatuses - Fetches the statuses of the fetched ATMs, not more often than the
     * refresh interval
     */
    public static void fetchAtmStatuses(Activity activity, String pincode, boolean forcedRefresh, Runnable onSuccess, Runnable onFailure)
    {
        Utils.Log.Enter("ForcedRefresh = " + forcedRefresh);

        // Elapsed real time is unaffected by wall-clock changes, so the throttle cannot be reset
        // by changing the clock.
        long now = SystemClock.elapsedRealtime();
        // A manual refresh and a resume each have their own minimum interval.
        long minInterval = forcedRefresh ? Typedefs.MIN_MANUAL_STATUS_REFRESH_INTERVAL : Typedefs.MIN_RESUME_STATUS_REFRESH_INTERVAL;

        // Example: last fetch at 100000 ms, now 130000 ms, interval 60000. The difference of 30000
        // is under the interval, so the method returns without running either callback.
        if ((mLastStatusFetchTime != null) && (now - mLastStatusFetchTime < minInterval))
        {
            Utils.Log.v("Statuses were fetched recently. Skipping");
            return;
        }

        // With no ATMs listed, the request still goes out with an empty id list.
        ArrayList<String> atmIds = new ArrayList<>();
        for (Atm atm : mAtms)
        {
            atmIds.add(atm.getPlace_id());
        }

        // Set before the request completes, so a failed request also holds off the next one for
        // the full interval.
        mLastStatusFetchTime = now;
        getAtmApi().getCashStatuses(getVersion(mContext), pincode, atmIds).enqueue(new StatusCallback(mContext, onSuccess, onFailure));
    }

    //------------------------------------------------------------------------------
    /**
     * @brief fetchSubscribedAtmStatuses - Fetches and stores the statuses of the subscribed ATMs
     */
    public static void fetchSubscribedAtmStatuses(Context context, ArrayList<String> atmIds, Runnable onSuccess, Runnable onFailure)
    {
        Utils.Log.Enter();
        // Passes a null pincode and leaves mLastStatusFetchTime untouched, so this request is
        // never throttled and does not delay fetchAtmStatuses.
        getAtmApi().getCashStatuses(getVersion(context), null, atmIds).enqueue(new StatusCallback(context, onSuccess, onFailure));
    }

    //------------------------------------------------------------------------------
    /**
     * @brief findAtmById - A fetched ATM, else the stored subscription
     */
    public static Atm findAtmById(String atmId)
    {
        // The current list is searched first, so a fetched ATM wins over a stored copy with the
        // same id.
        for (Atm atm : mAtms)
        {
            if (atm.getPlace_id().equals(atmId))
            {
                return atm;
            }
        }

        return StoredAtmManager.getSubscribedAtm(mContext, atmId);
    }

    public static Atm getAtm(int index)
    {
        // Only indices past the end return null. A negative index makes ArrayList.get throw.
        return (index < mAtms.size()) ? mAtms.get(index) : null;
    }

    public static Location getLastFetchedLocation()
    {
        // Null until the first successful ATM fetch in this process.
        return mLastFetchedLocation;
    }

    public static int getNumAtms()
    {
        return mAtms.size();
    }

    //------------------------------------------------------------------------------
    /**
     * @brief initializeData - Keeps the application context
     */
    public static void initializeData(Context context)
    {
        Utils.Log.Enter();
        // The application context outlives any activity, so this static field never holds an
        // activity.
        mContext = context.getApplicationContext();
    }

    //------------------------------------------------------------------------------
    /**
     * @brief registerForAlert
     */
    public static void registerForAlert(String atmId)
    {
        Utils.Log.Enter("AtmId = " + atmId);

        // Looks in the current list and then in storage. An id found in neither is logged and
        // ignored.
        Atm atm = findAtmById(atmId);
        if (atm == null)
        {
            Utils.Log.e("Atm not found");
            return;
        }

        StoredAtmManager.addSubscribedAtm(mContext, atm);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief updateStatus - Sends a new status of an ATM to the status server
     */
    public static void updateStatus(Activity activity, final String placeId, final String status, final Runnable onSuccess, final Runnable onFailure)
    {
        Utils.Log.Enter("AtmId = " + placeId + ", Status = " + status);
        // The answer is read as a status list and applied as a fetch would be, so any statuses it
        // returns reach the list and storage.
        getAtmApi().updateCashStatus(getVersion(mContext), placeId, status).enqueue(new StatusCallback(mContext, onSuccess, onFailure));
    }
}
