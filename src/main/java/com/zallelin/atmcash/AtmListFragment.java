/*
 * Shows nearby ATMs in a RecyclerView and keeps their cash statuses current through Rtdb, which
 * the adapter reads. Location updates and the refresh menu item go through shouldReloadAtmInfo: a
 * move of more than 1000 m from the last fetch triggers refresh, which fetches ATMs, geocodes a
 * pincode and then fetches statuses, while smaller moves only refetch statuses. setEmpty and
 * setNonEmpty switch between a blocking progress dialog and the visible list. onCreateView must
 * run before onActivityCreated, which uses the views it finds.
 */
package com.zallelin.atmcash;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AtmListFragment extends BaseFragment {
	/**
	 * Set in onActivityCreated and used by onResume and onPause for LocalBroadcastManager, so it
	 * is null until the activity exists.
	 */
	private Context				mContext		= null;
	private AtmListAdapter		mAtmListAdapter;
	private RecyclerView			mListView;
	private RelativeLayout		mRootView;
	private FloatingActionButton	mTipBtn;
	/**
	 * Non-null only while setEmpty's dialog is showing; setNonEmpty dismisses it and sets it back
	 * to null.
	 */
	private ProgressDialog		mProgressDialog;
	private StatusReceiver		mStatusReceiver;
	/**
	 * Created only when the tip pulse is required, so onDestroyView checks it for null before
	 * cancelling.
	 */
	private ValueAnimator		mFabAlphaAnim;

	/**
	 * Registered in onResume and unregistered in onPause, so any ACTION_STATUS_UPDATE broadcast
	 * redraws the list only while the fragment is resumed.
	 */
	private class StatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.Log.Enter();
			mAtmListAdapter.notifyDataSetChanged();
		}
	}

	public static AtmListFragment newInstance() {
		Utils.Log.Enter();
		return new AtmListFragment();
	}

	/**
	 * Fetches ATMs for the location, then resolves a pincode from the same location and chains
	 * into refreshStatus; a failed fetch or an empty result shows the waiting dialog instead.
	 */
	private void refresh(final Location location, final boolean forcedRefresh) {
		Utils.Log.Enter("ForcedRefresh = " + forcedRefresh);
		final Activity activity = getActivity();
		// Dismisses any earlier dialog so the list is visible while the fetch runs.
		setNonEmpty();
		Rtdb.fetchAtms(getActivity(), location, forcedRefresh, new Runnable() {
			@Override
			public void run() {
				// Zero ATMs leaves the dialog up and skips the status fetch, because there is
				// nothing to show statuses for.
				if (Rtdb.getNumAtms() == 0) {
					setEmpty();
					return;
				}

				setNonEmpty();

				mAtmListAdapter.notifyDataSetChanged();

				// Stays null unless geocoding succeeds for an address in India, so the status
				// fetch may run without a pincode.
				String pincode = null;
				if (null != location) {
					Geocoder geocoder;
					List<Address> addresses;
					geocoder = new Geocoder(mContext, Locale.getDefault());
					try {
						addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						// At most one result is requested; the pincode is taken only when that
						// first address reports country code IN.
						if (addresses != null && !addresses.isEmpty() && addresses.get(0) != null
								&& "IN".equals(addresses.get(0).getCountryCode())) {
							pincode = addresses.get(0).getPostalCode();
							Utils.Log.v("Pincode = " + addresses.get(0).getPostalCode());
						}
					} catch (IOException e) {
						// Ignore the exception since this is not fatal
						Utils.Log.e("IO Exception from getFromLocation catched");
						pincode = null;
					}
				} else {
					Utils.Log.e("Null location");
				}

				// The status fetch is not forced here, even when the ATM fetch was.
				refreshStatus(activity, pincode, false);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// A failed ATM fetch shows the same waiting dialog as an empty result.
				setEmpty();
			}
		});
	}

	/**
	 * Redraws the list when statuses arrive; no failure callback is passed, so a failed status
	 * fetch leaves the list as it was.
	 */
	private void refreshStatus(final Activity activity, final String pincode, boolean forcedRefresh) {
		Utils.Log.Enter();
		Rtdb.fetchAtmStatuses(activity, pincode, forcedRefresh, new Runnable() {
			@Override
			public void run() {
				mAtmListAdapter.notifyDataSetChanged();
			}
		}, null);
	}

	/**
	 * Returns true only for a non-null location that is more than 1000 m from the last fetched
	 * one, or when nothing has been fetched yet; for example 1500 m gives true, while 800 m or
	 * exactly 1000 m gives false.
	 */
	private boolean shouldReloadAtmInfo(Location location) {
		Utils.Log.Enter();
		boolean shouldReload = false;

		if (null == location) {
			// There is no location information, don't refresh the information
			Utils.Log.v("Current location is null. Do not reload");
		} else {
			Location fetchedLocation = Rtdb.getLastFetchedLocation();
			if (null == fetchedLocation) {
				shouldReload = true;
				Utils.Log.v("Last location is null. Reload using the currently location");
			} else {
				float distanceFromLastFetchedLocation = location.distanceTo(fetchedLocation);

				Utils.Log.v("Distance from last fetched location = " + distanceFromLastFetchedLocation);

				// Check if the location has changed sufficiently
				if (distanceFromLastFetchedLocation > 1000) {
					shouldReload = true;
					Utils.Log.v("Reload using the currently location");
				} else {
					Utils.Log.v("Do not reload");
				}
			}
		}
		return shouldReload;
	}

	private void showTip() {
		// The dialog closes on its button or on cancel; it changes no state itself.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.drawable.ic_edit)
				.setTitle(Utils.getStringFromResId(R.string.screentip_title))
				.setMessage(Utils.getStringFromResId(R.string.screentip_msg))
				.setCancelable(true)
				.setPositiveButton(R.string.gotit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	@Override
	public FragmentType getType() {
		Utils.Log.Enter();
		return Typedefs.FragmentType.ListView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Utils.Log.Enter("savedInstanceState = " + savedInstanceState);
		super.onActivityCreated(savedInstanceState);

		// mListView and mTipBtn must already be set by onCreateView, or these calls fail.
		mContext = getActivity();
		mStatusReceiver = new StatusReceiver();

		mAtmListAdapter = new AtmListAdapter(this, false);
		mListView.setAdapter(mAtmListAdapter);

		mTipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.Log.Enter("Tip button clicked");
				Utils.animateImageView(v);
				showTip();
				// The tip has been seen, so the button stops pulsing from the next launch on.
				Settings.disableTipFabAnim(getActivity());
			}
		});

		if (Settings.isTipFabAnimReqd(getActivity())) {
			// Fades the tip button's alpha from 255 to 48 over 500 ms and back again, repeating
			// until onDestroyView cancels it.
			mFabAlphaAnim = ValueAnimator.ofInt(255, 48);
			mFabAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mTipBtn.setAlpha((Integer) animation.getAnimatedValue());
				}
			});
			mFabAlphaAnim.setDuration(500);
			mFabAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
			mFabAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
			mFabAlphaAnim.start();
		}
	}

	@Override
	public boolean onBackPressed() {
		Utils.Log.Enter();
		// Back is never handled here, so the activity always returns to the previous fragment.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.Log.Enter("SavedInstanceState = " + savedInstanceState);
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Utils.Log.Enter();
		// Clears items inflated by others first, so only this fragment's menu is shown.
		menu.clear();
		inflater.inflate(R.menu.fragment_atmlist, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.Log.Enter();
		mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_atmlist, container, false);

		mListView = (RecyclerView) mRootView.findViewById(R.id.atmlist);

		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(App.getContext());
		mListView.setLayoutManager(layoutManager);

		mRootView.findViewById(R.id.fab).setVisibility(View.VISIBLE);
		mTipBtn = (FloatingActionButton) mRootView.findViewById(R.id.tip_btn);

		mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Scrolling down hides the tip button and scrolling up shows it; dy of 0 leaves it
				// unchanged.
				if (dy > 0) {
					mTipBtn.hide();
				} else if (dy < 0) {
					mTipBtn.show();
				}
			}
		});

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		Utils.Log.Enter();
		super.onDestroyView();
		// The pulse and the progress dialog end with the screen
		if (null != mFabAlphaAnim) {
			mFabAlphaAnim.cancel();
		}
		setNonEmpty();
	}

	@Override
	public void onLocationChanged(Location location) {
		Utils.Log.Enter();
		// A refresh is always forced when the user has moved far enough.
		if (shouldReloadAtmInfo(location)) {
			refresh(location, true /* ForcedRefresh */);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Utils.Log.Enter();
		boolean returnStatus = true;

		Utils.hideKeyboard(getActivity());

		switch (item.getItemId()) {
			case R.id.action_refresh:
				Utils.Log.v("Refresh button clicked");
				// If the last known location has not moved enough, only statuses are refetched,
				// forced and without a pincode.
				Location location = MyLocationManager.getLastKnownLocation(getActivity());
				if (shouldReloadAtmInfo(location)) {
					refresh(location, true /* ForcedRefresh */);
				} else {
					refreshStatus(getActivity(), null, true /* ForcedRefresh */);
				}
				break;
			case R.id.alerts:
				Utils.Log.v("Alerts button clicked");
				// Does not retain this fragment, so it is rebuilt when the user returns.
				getFragmentChanger().switchToFragment(Typedefs.FragmentType.AlertsView, null, Typedefs.AnimationType.SlideBackward, false);
				break;
			default:
				// If we got here, the user's action was not recognized.
				// Invoke the superclass to handle it.
				Utils.Log.v("Unknown button " + item.getItemId() + " clicked ");
				// Unknown items fall back to the superclass, whose result is returned.
				returnStatus = super.onOptionsItemSelected(item);
				break;
		}
		return returnStatus;
	}

	@Override
	public void onPause() {
		Utils.Log.Enter();
		super.onPause();
		// Matches the registration in onResume, so the receiver is never left registered while
		// paused.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mStatusReceiver);
	}

	@Override
	public void onResume() {
		Utils.Log.Enter();
		super.onResume();

		LocalBroadcastManager.getInstance(mContext).registerReceiver(mStatusReceiver, new IntentFilter(Typedefs.ACTION_STATUS_UPDATE));

		// With no ATMs loaded, the dialog waits for onLocationChanged to load them; otherwise the
		// cached list is redrawn and statuses are refreshed unforced.
		if (Rtdb.getNumAtms() == 0) {
			setEmpty();
		} else {
			setNonEmpty();
			mAtmListAdapter.notifyDataSetChanged();
			refreshStatus(getActivity(), null, false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Utils.Log.Enter();
		super.onSaveInstanceState(outState);
		Utils.Log.Exit("outState = " + outState.toString());
	}

	/**
	 * Hides the list and shows a non-cancelable indeterminate dialog, replacing any existing one
	 * so at most one is ever shown; it stays until setNonEmpty or the next setEmpty.
	 */
	public void setEmpty() {
		mListView.setVisibility(View.GONE);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mProgressDialog = new ProgressDialog(getActivity(), R.style.TransparentProgressDialog);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(App.getContext().getResources().getString(R.string.current_location_dialog));
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Safe to call repeatedly: the dialog is dismissed only if present, and the list is made
	 * visible each time.
	 */
	public void setNonEmpty() {
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		mListView.setVisibility(View.VISIBLE);
	}
}
