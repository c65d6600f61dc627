/*
 * Shows one ATM on a map together with its cash status and report time. newInstance looks the ATM
 * up in Rtdb by id and records whether it was opened from alerts. onCreateView inflates the
 * layout, places a child map fragment, fills in the status and requests the map asynchronously;
 * onMapReady then plots the ATM and zooms in on it. While resumed, a local broadcast receiver
 * refreshes the status on each ACTION_STATUS_UPDATE. Back and the list button return to alerts or
 * the list through the FragmentChanger.
 */
package com.zallelin.atmcash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Date;

public class MapViewFragment extends BaseFragment implements OnMapReadyCallback {
    private String mAtmId;
    /**
     * Looked up once in newInstance and null when the id is null or not found; plotAtm and
     * updateStatus both check for that.
     */
    private Atm mAtm;
    /**
     * Chooses where onBackPressed returns: true means the alerts view, false the list.
     */
    private boolean mFromAlerts;

    private ImageView mInfoBtn;
    private ImageView mAlertsBtn;
    private FloatingActionButton mListBtn;

    TextView mCashStatus;
    TextView mReportTime;

    private RelativeLayout mRootView;

    GoogleMap mMap;
    /**
     * Set in onActivityCreated, before onResume and onPause use it for the broadcast manager and
     * before plotAtm uses it for its toast.
     */
    private Context mContext;

    private StatusReceiver mStatusReceiver;

    /**
     * The id, ATM and origin are set directly on fields rather than passed in arguments. A null id
     * is logged but still looked up.
     */
    public static MapViewFragment newInstance(String atmId, boolean fromAlerts) {
        Utils.Log.Enter();
        MapViewFragment fragment = new MapViewFragment();

        if (null == atmId) {
            Utils.Log.e("ATM Id not valid");
        }

        fragment.mAtmId = atmId;
        fragment.mAtm = Rtdb.findAtmById(atmId);
        fragment.mFromAlerts = fromAlerts;

        return fragment;
    }

    /**
     * Each broadcast reruns updateStatus, so the status and time show the ATM's current data.
     */
    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Utils.Log.Enter();
            updateStatus();
        }
    }

    /**
     * Adds a titled marker at the ATM with its info window open, adds the point to the bounds
     * builder and moves the camera to zoom 16 centred on it. Missing coordinates show a toast
     * instead, and a null ATM is only logged.
     */
    private void plotAtm(LatLngBounds.Builder builder) {
        Utils.Log.Enter();
        if (mAtm == null)
        {
            Utils.Log.e("Atm is null");
        }
        else
        {
            Utils.Log.v("Plotting ATM - " + mAtm.getName() + ", Atm Id = " + mAtmId);

            Marker marker;
            Coordinates coordinates = mAtm.getCoordinates();

            if (null != coordinates) {
                marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(coordinates.getLat(), coordinates.getLng()))
                        .title(mAtm.getName()));

                marker.showInfoWindow();

                builder.include(new LatLng(coordinates.getLat(), coordinates.getLng()));

                mMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(coordinates.getLat(), coordinates.getLng()), 16.0f));
            }
            else
            {
                Toast.makeText(mContext, R.string.atm_coordinates_not_available, Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void plotCurrentLocation(LatLngBounds.Builder builder)
    {
        Utils.Log.Enter();
        Marker marker;
        Location currentLocation = MyLocationManager.getLastKnownLocation(getActivity());

        if (null != currentLocation) {

            Utils.Log.v("Coordinates = " + currentLocation.getLatitude() + "," + currentLocation.getLongitude());

            marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location))
                    .title(Utils.getStringFromResId(R.string.i_am_here)));

            marker.showInfoWindow();

            builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        }
    }

    private void updateStatus() {
        Utils.Log.Enter();
        // Needs both the bound view and the ATM, so it runs from onCreateView after the views are
        // found and from the receiver.
        if ((null != mCashStatus) && (null != mAtm))
        {
            mCashStatus.setText(mAtm.getStatus());

            String time;
            Long lastUpdatedTime = mAtm.getTimestamp();

            // A missing timestamp falls back to the current time, so the label is never blank. In
            // 24-hour mode the hours suffix string is appended to the formatted time.
            if (null == lastUpdatedTime) {
                time = Utils.getDisplayDateTimeFormat().format(new Date());
            } else {
                time = Utils.getDisplayDateTimeFormat().format(lastUpdatedTime);
            }

            if (!Settings.is12HourTimeFormat(getActivity())) {
                time = time + " " + Utils.getStringFromResId(R.string.hours);
            }

            mReportTime.setText(time);
        }
        else
        {
            Utils.Log.e("Status or Atm is null");
        }
    }

    @Override
    public BaseFragment.FragmentType getType()
    {
        Utils.Log.Enter();
        return Typedefs.FragmentType.MapView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Utils.Log.Enter("savedInstanceState = " + savedInstanceState);

        super.onActivityCreated(savedInstanceState);

        // Store the context locally
        mContext = getActivity();

        // Created here so it exists before onResume registers it.
        mStatusReceiver = new StatusReceiver();

        // The list button animates, then behaves like back.
        mListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.Log.Enter("List button clicked");

                Utils.animateImageView(v);

                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Utils.Log.Enter();
        // Back Pressed in MapViewFragment should take back to the previous fragment i.e. ListView or AlertsView
        getFragmentChanger().switchToFragment(mFromAlerts?Typedefs.FragmentType.AlertsView:Typedefs.FragmentType.ListView,
                null, Typedefs.AnimationType.SlideForward, false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.Log.Enter("SavedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Taking part in the options menu lets onCreateOptionsMenu clear the activity's items
        // while the map is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Utils.Log.Enter();
        // Clearing removes the drawer items the activity inflated, so the toolbar shows no options
        // here.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.Log.Enter();
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_mapview, container, false);

        mCashStatus = (TextView) mRootView.findViewById(R.id.cash_status);
        mReportTime = (TextView) mRootView.findViewById(R.id.status_time);
        mListBtn = (FloatingActionButton) mRootView.findViewById(R.id.list_btn);

        // A new child map fragment replaces any in R.id.map each time the view is created.
        SupportMapFragment newMapFragment = new SupportMapFragment();

        // Put the map fragment in place right away
        getChildFragmentManager().beginTransaction().replace(R.id.map, newMapFragment).commit();
        // Running the pending transaction immediately is what lets findFragmentById below find the
        // new map fragment.
        getChildFragmentManager().executePendingTransactions();

        updateStatus();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        Utils.Log.e("childFragmentManager = " + getFragmentChanger());
        Utils.Log.e("mapFragment = " + mapFragment);
        // The map loads asynchronously and onMapReady receives it.
        mapFragment.getMapAsync(this);

        return mRootView;
    }

    @Override
    public void onLocationChanged(Location location) {
        Utils.Log.Enter();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Utils.Log.Enter();

        mMap = googleMap;

        // Zoom buttons are hidden, leaving gesture zoom; plotAtm then sets the camera itself.
        mMap.getUiSettings().setZoomControlsEnabled(false);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        plotAtm(builder);

        // Bounds are based on the ATM only, so there are none when it could not be plotted
        if ((null != mAtm) && (null != mAtm.getCoordinates())) {
            LatLngBounds bounds = builder.build();
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 40);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here pairs with the registration in onResume, so broadcasts update the
        // views only while the fragment is resumed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mStatusReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mStatusReceiver,
                new IntentFilter(Typedefs.ACTION_STATUS_UPDATE));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Utils.Log.Enter();
        super.onSaveInstanceState(outState);

        Utils.Log.Exit("outState = " + outState.toString());
    }
}
