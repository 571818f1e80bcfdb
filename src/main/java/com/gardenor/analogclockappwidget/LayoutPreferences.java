/*
 * Stores the chosen widget layout resource id as one int in a private SharedPreferences file that
 * every widget shares.
 */
package com.gardenor.analogclockappwidget;

import android.content.Context;
import android.content.SharedPreferences;

public class LayoutPreferences
{
	private static final String PREFS_NAME = "layout_preferences";
	private static final String KEY_LAYOUT = "layout";

	public static int getLayout(Context context)
	{
		// Returns 0 when nothing is saved yet. The provider's loadLayout turns that 0 into the
		// baseball layout and saves it.
		return getPreferences(context).getInt(KEY_LAYOUT, 0);
	}

	public static void setLayout(Context context, int layout)
	{
		// commit writes to disk before returning, so a getLayout call straight after sees the new
		// value.
		getPreferences(context).edit().putInt(KEY_LAYOUT, layout).commit();
	}

	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
