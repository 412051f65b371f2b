/*
 * Reads and writes strings in one private SharedPreferences file, fetched from the context on each
 * call.
 */
package me.calnezo.taxi;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	private final String PREFS_NAME = "preferences";

	private Context context;

	public Preferences(Context context) {
		this.context = context;
	}

	/**
	 * The second argument is the default returned when the key is absent.
	 */
	public String getString(String key, String value) {

		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return pref.getString(key, value);

	}

	public void putString(String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is stored by the time putString returns.
		editor.commit();
	}

}
