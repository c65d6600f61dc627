/*
 * Shows the subscribed ATMs in a vertical RecyclerView, or a message in its place when there are
 * none. onCreateView builds the views first, and onActivityCreated then attaches an AtmListAdapter
 * and chooses between the list and the message from the stored subscription count. That order
 * matters because the adapter and the visibility calls need the views to exist. While the fragment
 * is resumed, a local broadcast receiver for status updates refreshes the adapter. Back navigation
 * returns to the list view unless the fragment was opened from a notification.
 */
package com.zallelin.atmcash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlertsFragment extends BaseFragment {
    private Context mContext = null;
    private RecyclerView mListView;
    private RelativeLayout mRootView;
    private TextView mEmptyView;
    private AtmListAdapter mAtmListAdapter;
    private StatusReceiver mStatusReceiver;
    /**
     * This is set only by newInstance and is read by onBackPressed.
     */
    private boolean mFromNotification;

    public static AlertsFragment newInstance(boolean fromNotification) {
        Utils.Log.Enter();
        AlertsFragment alertsFragment = new AlertsFragment();
        alertsFragment.mFromNotification = fromNotification;
        return alertsFragment;
    }

    @Override
    public FragmentType getType() {
        Utils.Log.Enter();
        return Typedefs.FragmentType.AlertsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Utils.Log.Enter("savedInstanceState = " + savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mAtmListAdapter = new AtmListAdapter(this, true);
        mListView.setAdapter(mAtmListAdapter);
        // A count of zero shows the message and any other count shows the list. The choice is made
        // only here, because onResume and the receiver only refresh the adapter.
        if (StoredAtmManager.getNumSubscribedAtms(getActivity()) == 0) {
            setEmpty();
        } else {
            setNonEmpty();
        }
        // The receiver is created here and registered in onResume. onResume runs after
        // onActivityCreated, so the receiver exists by then.
        mStatusReceiver = new StatusReceiver();
    }

    @Override
    public boolean onBackPressed() {
        Utils.Log.Enter("fromNotification = " + mFromNotification);
        // Returning true reports that back was handled by switching to the list view. Returning
        // false leaves back handling to the caller.
        if (!mFromNotification) {
            getFragmentChanger().switchToFragment(Typedefs.FragmentType.ListView, null, Typedefs.AnimationType.SlideForward, false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.Log.Enter("SavedInstanceState = " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Utils.Log.Enter();
        // Removes every item already in the menu, so this screen shows none.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.Log.Enter();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_atmlist, container, false);
        mEmptyView = (TextView) mRootView.findViewById(R.id.empty);
        // The inflated layout's empty text is replaced with the alert-specific message.
        mEmptyView.setText(App.getContext().getResources().getString(R.string.empty_alert_list_msg));
        mListView = (RecyclerView) mRootView.findViewById(R.id.atmlist);

        // use a linear layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(App.getContext());
        mListView.setLayoutManager(linearLayoutManager);
        return mRootView;
    }

    @Override
    public void onLocationChanged(Location location) {
        Utils.Log.Enter();
    }

    @Override
    public void onPause() {
        Utils.Log.Enter();
        super.onPause();

        // This pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mStatusReceiver);
    }

    @Override
    public void onResume() {
        Utils.Log.Enter();
        super.onResume();

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mStatusReceiver, new IntentFilter(Typedefs.ACTION_STATUS_UPDATE));

        // Refreshing here picks up changes made while paused, because broadcasts sent then were
        // not received.
        mAtmListAdapter.refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Utils.Log.Enter();
        super.onSaveInstanceState(outState);
        Utils.Log.Exit("outState = " + outState.toString());
    }

    public void setEmpty() {
        mEmptyView.setVisibility(View.VISIBLE);
        // GONE also removes the list from layout, so the message can take its space.
        mListView.setVisibility(View.GONE);
    }

    public void setNonEmpty() {
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.Log.Enter();
            // LocalBroadcastManager delivers on the main thread, so the adapter can update views
            // directly.
            mAtmListAdapter.refresh();
        }
    }
}
