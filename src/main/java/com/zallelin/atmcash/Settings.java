/*
 * Settings screen plus static readers and writers for the values it keeps in the default shared
 * preferences: colour theme, time format and whether the tip button animation is still wanted. Any
 * code with a Context can call the static helpers without an instance. The activity applies the
 * stored theme before its own creation and remembers it. On each resume it reads the preference
 * again and recreates itself if the value differs, so a theme picked on this screen takes effect
 * at once.
 */
package com.zallelin.atmcash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zallelin.atmcash.ThemeManager.ThemeColor;

//----------------------------------------------------------------------------------
/**
 * Settings activity
 * Also gives static access to the stored settings
 */
public class Settings extends AppCompatActivity
{
    //------------------------------------------------------------------------------
    // Public constants
    //------------------------------------------------------------------------------
    public static final Integer     SLEEP_TIME                          = 2000;

    //------------------------------------------------------------------------------
    // Private members
    //------------------------------------------------------------------------------
    private ThemeColor              mLastTheme;

    //------------------------------------------------------------------------------
    /**
     * @brief disableTipFabAnim
     */
    static public void disableTipFabAnim(Context context)
    {
        // Writes through apply(), so the disk write is asynchronous, but isTipFabAnimReqd reads
        // the new false from the same preferences straight away.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(context.getString(R.string.setting_key_tip_fab_anim_reqd),
                false).apply();
    }

    //------------------------------------------------------------------------------
    /**
     * @brief getColorTheme
     */
    static public ThemeColor getColorTheme(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // When the key is missing, the default is Red's stored code rather than its name.
        // fromString turns the code back into the enum and falls back to Red for anything it does
        // not recognise.
        String colorTheme = prefs.getString(context.getString(R.string.setting_key_color_theme),
                ThemeColor.Red.toString());
        return ThemeColor.fromString(colorTheme);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief is12HourTimeFormat
     */
    static public boolean is12HourTimeFormat(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String format = prefs.getString(context.getString(R.string.setting_key_time_format),
                Typedefs.TimeFormat.TwelveHour.toString());
        // Missing key means twelve-hour, and matching ignores case. Any other stored value gives
        // false, not only the twenty-four-hour code.
        return format.equalsIgnoreCase(Typedefs.TimeFormat.TwelveHour.toString());
    }

    //------------------------------------------------------------------------------
    /**
     * @brief isTipFabAnimReqd
     */
    static public boolean isTipFabAnimReqd(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the animation stays wanted until disableTipFabAnim has stored
        // false.
        return prefs.getBoolean(context.getString(R.string.setting_key_tip_fab_anim_reqd), true);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief onCreate - Activity creation event
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Kept so onResume can tell whether the preference changed while this screen was in the
        // background.
        mLastTheme = getColorTheme(this);
        // The theme must be set before super.onCreate so it is in effect when the activity's views
        // are built. Setting it afterwards would not restyle them.
        ThemeManager.setTheme(this, mLastTheme);
        super.onCreate(savedInstanceState);
    }

    //------------------------------------------------------------------------------
    /**
     * @brief onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        // back button
        if (item.getItemId() == android.R.id.home)
        {
            // The action bar home/up item behaves exactly like the back key.
            onBackPressed();
            handled = true;
        }
        else
        {
            handled = super.onOptionsItemSelected(item); // to keep rest of the functionality intact
        }

        return handled;
    }

    //-----------------------------------------------------------------------------
    /**
     * @brief onResume
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Utils.Log.Enter();

        // Check if theme was changed while activity was paused
        ThemeColor newTheme = getColorTheme(this);
        if (newTheme != mLastTheme)
        {
            Utils.Log.d("Theme changed to : " + newTheme);
            // Recreating runs onCreate again, which applies the new theme and stores it in
            // mLastTheme, so the next resume sees no change.
            recreate();
        }
    }
}
