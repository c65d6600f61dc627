/*
 * Runs the location start-up sequence for an activity. registerForLocationUpdates checks the
 * fine-location permission and either asks for it or goes on to check the device's location
 * settings. The settings check then starts fused updates, launches a resolution dialog or logs the
 * failure. The dialog's outcome comes back through the activity, which passes its result code to
 * checkSettingsResult. A single LocationRequest built in the constructor serves both the settings
 * check and the update registration, and the same listener is used to register and to deregister.
 */
package com.zallelin.atmcash;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

//----------------------------------------------------------------------------------
/**
 * Asks for the location permission and settings, and registers the listener for location updates
 * with the Play services client.
 */
public class MyLocationManager
{
    //------------------------------------------------------------------------------
    // Private members
    //------------------------------------------------------------------------------
    private static final int        REQUEST_LOCATION_PERMISSION         = 1000;

    private final Activity          mActivity;
    private final GoogleApiClient   mGoogleApiClient;
    /**
     * deRegisterForLocationUpdates removes updates for this same listener instance, so it is kept
     * for the object's lifetime.
     */
    private final LocationListener  mLocationListener;
    private final LocationRequest   mLocationRequest;

    //------------------------------------------------------------------------------
    /**
     * @brief Constructor
     */
    public MyLocationManager(Activity activity, GoogleApiClient googleApiClient, LocationListener locationListener)
    {
        mActivity = activity;
        mGoogleApiClient = googleApiClient;
        mLocationListener = locationListener;
        // Built once and used for both the settings check and the update request, so the settings
        // that are checked are exactly the ones requested. Updates come no faster than the fastest
        // interval, and only after the device has moved at least the displacement threshold.
        mLocationRequest = LocationRequest.create()
                .setInterval(Typedefs.INTERVAL_FOR_LOCATION_UPDATE)
                .setFastestInterval(Typedefs.FASTEST_INTERVAL_FOR_LOCATION_UPDATE)
                .setSmallestDisplacement(Typedefs.MIN_DISTANCE_THRESHOLD_FOR_LOCATION_UPDATE)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief startLocationUpdates
     */
    private void startLocationUpdates()
    {
        Utils.Log.Enter();

        try
        {
            // This can throw SecurityException because it is reached from checkSettingsResult and
            // from the settings callback without a fresh permission check.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, mLocationListener);
        }
        catch (SecurityException e)
        {
            // The failure is only logged: no updates are registered and the caller is not told.
            Utils.Log.e("Location permission missing: " + e);
        }
    }

    //------------------------------------------------------------------------------
    /**
     * @brief checkLocationSettingsAndRegisterForLocationUpdates - The result of a needed
     * resolution comes back to the activity with REQUEST_CHECK_SETTINGS
     */
    public void checkLocationSettingsAndRegisterForLocationUpdates()
    {
        Utils.Log.Enter();

        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .build();

        // The settings check completes asynchronously, and onResult runs later with its outcome.
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, request)
                .setResultCallback(new ResultCallback<LocationSettingsResult>()
                {
                    @Override
                    public void onResult(LocationSettingsResult result)
                    {
                        Status status = result.getStatus();

                        switch (status.getStatusCode())
                        {
                            // The current settings already satisfy the request, so updates start
                            // at once.
                            case LocationSettingsStatusCodes.SUCCESS:
                                startLocationUpdates();
                                break;

                            // The user can change the settings through a system dialog. Its result
                            // reaches the activity under REQUEST_CHECK_SETTINGS, and
                            // checkSettingsResult is the method that takes that result code.
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try
                                {
                                    status.startResolutionForResult(mActivity, Typedefs.REQUEST_CHECK_SETTINGS);
                                }
                                catch (IntentSender.SendIntentException e)
                                {
                                    // If the dialog cannot be launched, nothing further happens
                                    // and updates stay off.
                                    Utils.Log.e("Unable to resolve location settings");
                                }
                                break;

                            default:
                                // Any other code, such as settings that cannot be changed, ends
                                // the sequence without updates.
                                Utils.Log.e("Location settings unavailable: " + status.getStatusCode());
                                break;
                        }
                    }
                });
    }

    //------------------------------------------------------------------------------
    /**
     * @brief checkSettingsResult - Result of the location settings resolution
     */
    public void checkSettingsResult(int resultCode)
    {
        Utils.Log.Enter("resultCode = " + resultCode);

        // Only RESULT_OK starts updates. A cancelled dialog or any other code shows the toast and
        // leaves updates off.
        if (resultCode == Activity.RESULT_OK)
        {
            startLocationUpdates();
        }
        else
        {
            Toast.makeText(mActivity, R.string.location_required, Toast.LENGTH_LONG).show();
        }
    }

    //------------------------------------------------------------------------------
    /**
     * @brief deRegisterForLocationUpdates
     */
    public void deRegisterForLocationUpdates()
    {
        Utils.Log.Enter();
        // Uses the same client and listener that startLocationUpdates registered.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mLocationListener);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getLastKnownLocation
     */
    public static Location getLastKnownLocation(Activity activity)
    {
        // Does not use this instance's client or request, so it can be called without any
        // registration.
        return Utils.getCurrentLocation(activity);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief registerForLocationUpdates - Asks for the permission first when it is missing
     */
    public void registerForLocationUpdates()
    {
        Utils.Log.Enter();

        // Only fine location is checked. Coarse location is requested alongside it.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {
            // The request is asynchronous, and its answer goes to the activity's permission
            // callback. This call does not continue to the settings check, so that check has to be
            // started again once the permission is granted.
            ActivityCompat.requestPermissions(mActivity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        else
        {
            checkLocationSettingsAndRegisterForLocationUpdates();
        }
    }
}
