/*
 * Hosts a navigation drawer and one fragment container, swapping the nearby-ATM list, alerts and
 * map fragments through switchToFragment, which fragments also call through FragmentChanger. A
 * location-services client connects in onStart and disconnects in onStop. Once it connects,
 * MyLocationManager registers for updates, and each fix is forwarded to whichever BaseFragment is
 * in the container. onResume and onPause register and remove updates while the client is
 * connected. The colour theme is applied before the views are built, and onResume recreates the
 * activity when the stored theme has changed. Back presses close the drawer first, then go to the
 * fragment.
 */
package com.zallelin.atmcash;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

public class MainActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener ,
        BaseFragment.FragmentChanger {

    /* Variables */
    private final Context mContext = this;
    /**
     * Separate client carrying only the App Indexing API; it is connected in onStart and
     * disconnected in onStop around the indexing start and end calls.
     */
    private GoogleApiClient client;
    /**
     * One per instance, so after recreate() the connection callbacks reach the new instance.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built in onCreate from mGoogleApiClient and a MyLocationListener; permission results,
     * settings results and connection callbacks are all routed to it.
     */
    private MyLocationManager mLocationManager;

    protected DrawerLayout mBaseLayout;
    protected NavigationView mNavDrawer;
    private TextView mLabel;

    protected ActionBarDrawerToggle mDrawerToggle;
    /**
     * Whether the toolbar home icon shows the drawer indicator, which switchToFragment sets to
     * true only for the list view; it is saved in onSaveInstanceState and restored in setupDrawer
     * so a recreated activity keeps the same icon.
     */
    protected boolean mDrawerToggleEnabled;
    protected CharSequence mTitle;

    /**
     * Theme setting in effect when this instance was created; onResume compares the stored setting
     * against it to decide whether to recreate.
     */
    private ThemeManager.ThemeColor mLastTheme;

    /**
     * Type of the fragment now in R.id.fragment_main, Unknown until the first switch;
     * switchToFragment compares against it to skip repeat requests and to tell new fragments where
     * they came from.
     */
    Typedefs.FragmentType mCurrentFragType;


    /* Private Classes */
    private class MyLocationListener implements LocationListener {

        /**
         * Forwards each non-null fix to the BaseFragment currently in the main container, if there
         * is one; a null location is only logged.
         */
        @Override
        public void onLocationChanged(Location location) {
            Utils.Log.Enter();

            if (location != null) {
                BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_main);
                if (baseFragment != null) {
                    baseFragment.onLocationChanged(location);
                }
            }
            else
            {
                Utils.Log.e("Null location");
            }
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        public void onProviderEnabled(String s) {

        }

        public void onProviderDisabled(String s) {

        }
    }

    /* Private Methods */
    private void setupDrawer(Bundle savedInstanceState)
    {
        // The toggle ties the drawer's open and closed state to the toolbar home icon; the
        // subclass adds only logging and hides the soft keyboard when the drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(this, mBaseLayout, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                Utils.Log.Enter();

                // Triggers onPrepareOptionsMenu()
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Utils.Log.Enter();

                // Triggers onPrepareOptionsMenu()
                super.onDrawerOpened(drawerView);
                Utils.hideKeyboard(MainActivity.this);
            }
        };

        mBaseLayout.setDrawerListener(mDrawerToggle);

        // Synchronize state of Navigation Drawer
        mDrawerToggle.syncState();

        // On a fresh launch there is no saved state; on a recreate the saved indicator flag is
        // applied. get() is checked first because getBoolean would return false for a missing key,
        // which can't be told apart from a saved false.
        if (null != savedInstanceState) {
            if (null != savedInstanceState.get("mDrawerToggleEnabled")) {
                mDrawerToggleEnabled = savedInstanceState.getBoolean("mDrawerToggleEnabled");

                mDrawerToggle.setDrawerIndicatorEnabled(mDrawerToggleEnabled);
            } else {
                Utils.Log.e("drawerToggleState not present in saved state");
            }
        }
    }

    /**
     * Clearing before inflating keeps repeated calls from appending duplicate items.
     */
    private void setupDrawerMenu()
    {
        // Clear the drawer first
        mNavDrawer.getMenu().clear();

        // Inflate the drawer with proper menu
        mNavDrawer.inflateMenu(R.menu.drawer_main);

        // Every item closes the drawer first. List and alerts go through switchToFragment with no
        // animation or back stack, so choosing the view already shown does nothing. Returning true
        // marks the item as handled even in the default case.
        mNavDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                mBaseLayout.closeDrawers();

                switch (menuItem.getItemId())
                {
                    case R.id.nearby_atms:
                        // Show the nearby ATMs list
                        switchToFragment(Typedefs.FragmentType.ListView, null, Typedefs.AnimationType.None, false);
                        break;

                    case R.id.alerts:
                        // Show the alerts list
                        switchToFragment(Typedefs.FragmentType.AlertsView, null, Typedefs.AnimationType.None, false);
                        break;

                    case R.id.contact_us:
                        // Builds a mailto URI from the configured contact address and lets the
                        // user pick an email app through a chooser.
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto",Utils.getStringFromResId(R.string.contact_us_email_id), null));
                        startActivity(Intent.createChooser(intent, Typedefs.CONTACT_SEND_EMAIL));
                        break;

                    case R.id.rate_us:
                        Utils.Log.v("Rate us option clicked");
                        Utils.goToPlayStore(mContext);
                        break;

                    default:
                        Toast.makeText(getApplicationContext(), "Invalid option", Toast.LENGTH_SHORT)
                                .show();
                        break;
                }

                return true;
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // An empty result array, or any entry that is not granted, shows a toast and finishes the
        // activity; only when every entry is granted does the location-settings check run.
        // Example: {GRANTED, DENIED} clears the flag at the second entry, and the activity
        // finishes.
        boolean isPermissionGranted = true;

        Utils.Log.Enter("permissions=" + permissions.toString()
         + ", grant results = " + new Gson().toJson(grantResults));

        for (int result : grantResults ) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                isPermissionGranted = false;
                break;
            }
        }

        if ((grantResults.length == 0) || !isPermissionGranted)
        {
            Toast.makeText(this, R.string.permissions_error, Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            // Check for Location settings and if enabled, register for updates
            mLocationManager.checkLocationSettingsAndRegisterForLocationUpdates();
        }
    }

    /**
     * Only REQUEST_CHECK_SETTINGS, the result of the location-settings dialog, is passed to
     * MyLocationManager; other request codes are ignored after the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.Log.Enter();

        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        switch (requestCode) {
            // Result of the location settings request
            case Typedefs.REQUEST_CHECK_SETTINGS:
                mLocationManager.checkSettingsResult(resultCode);
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS. A user-recoverable error shows
     * the library's resolution dialog and returns false without finishing. Any other error shows a
     * toast and finishes the activity. onCreate does not use the returned value.
     */
    public boolean checkPlayServices() {
        boolean playServicesAvailable = false;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserRecoverableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        Typedefs.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, R.string.google_play_services_not_supported, Toast.LENGTH_SHORT).show();
                Utils.Log.e("This device is not supported.");
                finish();
            }
        } else {
            /* Play services available */
            playServicesAvailable = true;
        }

        return playServicesAvailable;
    }

    /* Getters */
    protected ThemeManager.ThemeColor getCurrentTheme()
    {
        // Reads the stored setting on every call, so it reflects changes made elsewhere since this
        // instance was created.
        return Settings.getColorTheme(this);
    }


    /**
     * Builds the App Indexing action for the main page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://www.developer.example"))
                .build();
        // onStart and onStop each build a new action from this method, so the start and end calls
        // describe the same page.
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /* Override Methods */
    @Override
    public void onBackPressed() {
        Utils.Log.Enter();

        // An open drawer takes the back press first. Otherwise the current fragment may consume
        // it, as MapViewFragment does by switching back. The default back handling runs only when
        // there is no fragment or the fragment declines.
        if (mBaseLayout.isDrawerOpen(Gravity.START))
        {
            mBaseLayout.closeDrawer(Gravity.START);
        }
        else
        {
            BaseFragment fragment =
                    (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main);
            if (fragment == null || !fragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The toggle is told of configuration changes so the indicator matches the new layout.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Location updates can only be registered once the client is connected, so this callback
     * registers them; onResume covers a client that is already connected.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Utils.Log.Enter();

        // Register for location updates
        mLocationManager.registerForLocationUpdates();
    }

    /**
     * Suspension and failure are only logged; no reconnect or resolution is attempted here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Utils.Log.Enter();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Utils.Log.Enter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
       // The theme must be set before super.onCreate and setContentView so the inflated views use
       // it.
       Utils.Log.Enter("savedInstanceState = " + savedInstanceState);

        // Determine and set the current theme
        mLastTheme = getCurrentTheme();
        ThemeManager.setTheme(this, mLastTheme);
        // Read again after setTheme, so mLastTheme holds the setting stored once the theme has
        // been applied.
        mLastTheme = getCurrentTheme();

        super.onCreate(savedInstanceState);

        // Initialize the local data
        Rtdb.initializeData(getApplicationContext());

        // The data initialization above runs before any fragment is created, since
        // MapViewFragment.newInstance looks its ATM up in Rtdb.
        setContentView(R.layout.activity_main);
        mTitle = getTitle();

        mBaseLayout = (DrawerLayout) findViewById(R.id.main);
        mNavDrawer = (NavigationView) findViewById(R.id.nav_drawer);
        mLabel = (TextView) findViewById(R.id.label);

        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));

        // The toolbar becomes the action bar, and its home button shows the drawer icon; presses
        // on it are handled in onOptionsItemSelected.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else
        {
            Utils.Log.e("Actionbar is null");
        }

        // Needs mBaseLayout from above, and restores the indicator flag before the first fragment
        // switch sets it again.
        setupDrawer(savedInstanceState);
        setupDrawerMenu();

        // Build the google API client
        if (null == mGoogleApiClient) {
            // The activity is both the connection and the failure listener. Connecting happens in
            // onStart, and onConnected then registers location updates.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        MyLocationListener myLocationListener = new MyLocationListener();
        // The manager uses the same client for settings checks and update registration, and
        // delivers fixes to the listener, which passes them on to the current fragment.
        mLocationManager = new MyLocationManager(MainActivity.this, mGoogleApiClient, myLocationListener);

        // Client for the App Indexing API
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Check for play services availability
        checkPlayServices();

        // Reset the alarm of the status polling service
        StatusPollingService.clearAlarmForStatusPollingService(this); // Clear any previous alarm

        // The polling alarm is always cleared, then set again only when at least one ATM is
        // subscribed. Example: with 2 subscriptions it is cleared and re-armed; with 0 it stays
        // cleared.
        if (StoredAtmManager.getNumSubscribedAtms(this) > 0)
        {
            // If the number of alerts configured is > 0, set the alarm again
            Utils.Log.v("There are alerts configured. Set the alarm again");
            StatusPollingService.setAlarmForStatusPollingService(this);
        }

        // Set the fragment type as unknown currently
        mCurrentFragType = Typedefs.FragmentType.Unknown;

        // Check if this was launched through the notification
        Intent intent = getIntent();
        // getAction() can still return null, so the check below tests for null before comparing.
        String action = "";

        if (null != intent)
        {
            action = intent.getAction();
        }

        // An ALERT action, as set on a notification launch, opens the alerts view, and every other
        // launch opens the list. Because mCurrentFragType is still Unknown here, AlertsFragment is
        // told it is the first fragment shown.
        if (null != action && action.equals(Typedefs.ALERT))
        {
            // Launched through a notification
            switchToFragment(Typedefs.FragmentType.AlertsView, null, Typedefs.AnimationType.None, false);
        }
        else
        {
            // Normal launch
            switchToFragment(Typedefs.FragmentType.ListView, null, Typedefs.AnimationType.None, false);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mBaseLayout.isDrawerOpen(mNavDrawer);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        Utils.Log.Enter();
        super.onResume();

        // When the stored theme differs from the one this instance was created with, recreate()
        // rebuilds the activity so it takes effect.
        ThemeManager.ThemeColor currentColor = getCurrentTheme();

        if (currentColor != mLastTheme) {
            Utils.Log.d("Theme changed to : " + currentColor);
            recreate();
        }

        // On the first resume the connection may still be pending, in which case onConnected
        // registers the updates instead.
        if (mGoogleApiClient.isConnected()) {
            mLocationManager.registerForLocationUpdates();
        }
    }



    @Override
    protected void onPause()
    {
        Utils.Log.Enter();
        super.onPause();

        // Updates are removed only while connected, mirroring the registration in onResume.
        if (mGoogleApiClient.isConnected()) {
            // De-register the location updates
            mLocationManager.deRegisterForLocationUpdates();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back by setupDrawer when the activity is recreated.
        outState.putBoolean("mDrawerToggleEnabled", mDrawerToggleEnabled);
    }

    /**
     * Syncing after the framework restores its state makes the indicator match whether the drawer
     * is open.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        //Sync the state
        mDrawerToggle.syncState();
    }


    @Override
    protected void onStart() {
        Utils.Log.Enter();
        // Connected here and disconnected in onStop, so location updates, registered once
        // connected, only flow while the activity is started.
        mGoogleApiClient.connect();
        super.onStart();

        // Start the App Indexing action
        client.connect();
        // The indexing action starts after its client connects, and onStop ends it before
        // disconnecting.
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }



    @Override
    protected void onStop() {
        Utils.Log.Enter();
        mGoogleApiClient.disconnect();
        super.onStop();

        // End the App Indexing action
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Stores the title and shows it on the action bar; the superclass setTitle is not called.
        mTitle = title;

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle(mTitle);
        }
        else
        {
            Utils.Log.e("Actionbar is null");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps the drawer items from being added twice when the menu is created
        // again.
        menu.clear();
        getMenuInflater().inflate(R.menu.drawer_main,menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utils.Log.Enter();

        boolean retVal = true;

        Utils.hideKeyboard(this);

        switch (item.getItemId()) {
            case android.R.id.home:
                // When the indicator is shown (list view), the home icon opens the drawer;
                // otherwise it acts as back, which returns from the alerts or map view.
                if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                    mBaseLayout.openDrawer(Gravity.START);
                }
                else {
                    onBackPressed();
                }
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    public void switchToFragment(BaseFragment.FragmentType type, Bundle arguments,
                                 Typedefs.AnimationType animationType, boolean addToBackStack)
    {
        // Requesting the type already shown does nothing. Each known type builds its fragment,
        // sets the header label and decides the drawer indicator, which only the list view shows.
        // An unknown type is logged and leaves everything as it was.
        BaseFragment fragment = null;

        if (type == mCurrentFragType)
        {
            Utils.Log.v("Fragment is already visible");
            return;
        }

        switch ((Typedefs.FragmentType) type)
        {
            case ListView:
                // Replace the chosen Fragment in the container
                fragment = AtmListFragment.newInstance();
                mLabel.setText(R.string.nearby_atms);
                mDrawerToggleEnabled = true;
                break;

            case AlertsView:
                // Replace the chosen Fragment in the container
                fragment = AlertsFragment.newInstance(mCurrentFragType == Typedefs.FragmentType.Unknown);
                mLabel.setText(R.string.title_alerts);
                mDrawerToggleEnabled = false;
                break;

            case MapView:
                // Reads the ATM id from the arguments. fromAlerts is true only when coming from
                // AlertsView, and MapViewFragment.onBackPressed then returns to alerts instead of
                // the list.
                String id = (null == arguments) ? null : arguments.getString(Typedefs.ATM_ID);
                fragment = MapViewFragment.newInstance(id, mCurrentFragType == Typedefs.FragmentType.AlertsView);
                mLabel.setText(R.string.locate_atm);
                mDrawerToggleEnabled = false;
                break;

            default:
                Utils.Log.e("Unknown fragment type: " + type);
                break;
        }

        if (null != fragment) {
            Utils.Log.v("Switching fragment to " + fragment);

            if (null != arguments)
            {
                fragment.setArguments(arguments);
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // Apply custom animation if asked
            if (animationType == Typedefs.AnimationType.SlideForward)
            {
                // SlideForward uses the right-side animations and SlideBackward the left-side
                // ones; None keeps the default transition.
                fragmentTransaction.setCustomAnimations(R.anim.trans_right_in, R.anim.trans_right_out);
            }
            else if (animationType == Typedefs.AnimationType.SlideBackward)
            {
                fragmentTransaction.setCustomAnimations(R.anim.trans_left_in, R.anim.trans_left_out);
            }

            // replace removes the previous fragment. A back-stack entry is added only on request,
            // and every call in this activity passes false.
            fragmentTransaction.replace(R.id.fragment_main, fragment);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();

            mDrawerToggle.setDrawerIndicatorEnabled(mDrawerToggleEnabled);

            // Updated only after a commit, so a request that produced no fragment leaves the
            // previous type recorded.
            mCurrentFragType = (Typedefs.FragmentType) type;
        }
        else
        {
            Utils.Log.e("Null Fragment");
        }
    }
}
