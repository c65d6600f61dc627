/*
 * Stores the application instance in a static field at startup so code without a Context can reach
 * resources through getContext, and resolves theme color attributes.
 */
package com.zallelin.atmcash;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;

public class App extends Application {
	private static Context mContext;

	public static Context getContext() {
		return mContext;
	}

	/**
	 * Resolves the given theme attribute and returns its color value.
	 */
	public static int resolveColor(Context context, int themeAttrId) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(themeAttrId, typedValue, true);
		// For a color attribute, data holds the packed color value.
		return typedValue.data;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
	}
}
