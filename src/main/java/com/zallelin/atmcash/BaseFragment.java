package com.zallelin.atmcash;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * This is the base class for all the fragments.
 *
 */

public abstract class BaseFragment extends Fragment {
	/**
	 * Null until onAttach runs.
	 */
	private FragmentChanger mFragChanger;

	/**
	 * Interface that allows the classes to change the view
	 */
	public interface FragmentChanger {
		void switchToFragment(FragmentType otherFragmentType, Bundle args, Typedefs.AnimationType animation, boolean retainCurrentFragment);
	}

	/**
	 * Empty interface to define fragments of different types
	 */
	public interface FragmentType
	{
	}

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Utils.Log.Enter();

    // Any activity hosting this fragment must implement FragmentChanger. Otherwise attaching fails
    // with a ClassCastException that names the activity.
    try {
      mFragChanger = (FragmentChanger) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement FragmentChanger");
    }
  }

	/**
	 * Returns null if called before onAttach.
	 */
	public FragmentChanger getFragmentChanger()
	{
		return mFragChanger;
	}

	/**
	 * Identifies the fragment. This method <i>must</i> be implemented appropriately in the subclasses.
     */
	abstract public FragmentType getType();

	/**
	 * Handler to process a back button disregarding whether hardware or software. When this method is
	 * called, the sub-classes should take desired action.
     *
	 * @return
	 * <ul>
	 *     <li><code>True</code> if the back navigation is handled within the current fragment
	 *     <li><code>False</code> if the back navigation is not handled and the activity has to change to
	 *     the calling fragment
     * </ul>
     */
	public abstract boolean onBackPressed();

	/**
	 * Refresh the contents if the location information has changed sufficiently to warrant a refresh
	 * @param location
	 *            The current location information
     */
	public abstract void onLocationChanged(Location location);
}
