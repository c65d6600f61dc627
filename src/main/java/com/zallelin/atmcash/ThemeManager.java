/*
 * Maps the colour theme preference to activity styles. ThemeColor ties each colour to a numeric
 * string code, which is what gets stored and compared. fromString turns a stored code back into a
 * constant and falls back to Red. setTheme then applies the style resource for that constant to an
 * activity. Settings.getColorTheme reads the preference through fromString, and activities pass
 * the result to setTheme before they are created.
 */
package com.zallelin.atmcash;

import android.app.Activity;

//----------------------------------------------------------------------------------
/**
 * Wrapper to set theme properly.
 */
public class ThemeManager
{
    //----------------------------------------
    // Public data structures
    //----------------------------------------
    public static enum ThemeColor
    {
        /**
         * These codes are the values persisted in preferences. Changing one makes a previously
         * saved choice fall back to Red.
         */
        Red("1"),
        Pink("2"),
        Purple("3"),
        Deep_Purple("4"),
        Indigo("5"),
        Blue("6"),
        Light_Blue("7"),
        Cyan("8"),
        Teal("9"),
        Green("10"),
        Light_Green("11"),
        Lime("12"),
        Yellow("13"),
        Amber("14"),
        Orange("15"),
        Deep_Orange("16"),
        Brown("17"),
        Grey("18"),
        Blue_Grey("19");

        private final String value;

        private ThemeColor(String value)
        {
            this.value = value;
        }

        @Override public String toString()
        {
            // Returns the code, not the constant name, so string concatenation and defaults use
            // the code. Use name() to get the identifier.
            return value;
        }

        /**
         * Matching ignores case and compares against codes only. "10" gives Green, while "Green",
         * null and unknown text all give Red.
         */
        public static ThemeColor fromString(String text)
        {
            if (text != null)
            {
                for (ThemeColor type : ThemeColor.values())
                {
                    if (text.equalsIgnoreCase(type.toString()))
                    {
                        return type;
                    }
                }
            }

            return ThemeColor.Red;
        }
    }

    //----------------------------------------------------------------------------
    /**
     * @brief setTheme
     */
    public static void setTheme(Activity activity, ThemeColor newTheme)
    {
        Utils.Log.Enter("Setting Theme to " + newTheme);

        // Switching on a null enum throws NullPointerException, so newTheme must not be null. The
        // result of getColorTheme never is.
        switch (newTheme)
        {
            case Red            : activity.setTheme(R.style._AppTheme_Red_Family);
                                  break;
            case Pink           : activity.setTheme(R.style._AppTheme_Pink_Family);
                                  break;
            case Purple         : activity.setTheme(R.style._AppTheme_Purple_Family);
                                  break;
            case Deep_Purple    : activity.setTheme(R.style._AppTheme_Deep_Purple_Family);
                                  break;
            case Indigo         : activity.setTheme(R.style._AppTheme_Indigo_Family);
                                  break;
            case Blue           : activity.setTheme(R.style._AppTheme_Blue_Family);
                                  break;
            case Light_Blue     : activity.setTheme(R.style._AppTheme_Light_Blue_Family);
                                  break;
            case Cyan           : activity.setTheme(R.style._AppTheme_Cyan_Family);
                                  break;
            case Teal           : activity.setTheme(R.style._AppTheme_Teal_Family);
                                  break;
            case Green          : activity.setTheme(R.style._AppTheme_Green_Family);
                                  break;
            case Light_Green    : activity.setTheme(R.style._AppTheme_Light_Green_Family);
                                  break;
            case Lime           : activity.setTheme(R.style._AppTheme_Lime_Family);
                                  break;
            case Yellow         : activity.setTheme(R.style._AppTheme_Yellow_Family);
                                  break;
            case Amber          : activity.setTheme(R.style._AppTheme_Amber_Family);
                                  break;
            case Orange         : activity.setTheme(R.style._AppTheme_Orange_Family);
                                  break;
            case Deep_Orange    : activity.setTheme(R.style._AppTheme_Deep_Orange_Family);
                                  break;
            case Brown          : activity.setTheme(R.style._AppTheme_Brown_Family);
                                  break;
            case Grey           : activity.setTheme(R.style._AppTheme_Grey_Family);
                                  break;
            case Blue_Grey      : activity.setTheme(R.style._AppTheme_Blue_Grey_Family);
                                  break;

            // Every current constant has its own case. Any constant added to the enum without a
            // case here gets the Red style.
            default             : activity.setTheme(R.style._AppTheme_Red_Family);
                                  break;
        }
    }
}
