/*
 * Shows the preference screen built from R.xml.prefs and gives other screens the stored font size.
 * The change listener is registered in onCreate and removed in onDestroy, so changes are only
 * logged while this screen exists.
 */
package il.braritec.siddursefard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class Prefs extends PreferenceActivity implements
	SharedPreferences.OnSharedPreferenceChangeListener {
@Override
protected void onCreate(Bundle bundle) {
	super.onCreate(bundle);
	addPreferencesFromResource(R.xml.prefs);
	PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.registerOnSharedPreferenceChangeListener(this);
}

@Override
protected void onDestroy() {
	PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.unregisterOnSharedPreferenceChangeListener(this);
	super.onDestroy();
}

@Override
public void onSharedPreferenceChanged(SharedPreferences prefs,
		String key) {
	Log.i("Preferences", "Preferences changed, key=" + key);
}

public static String getFont(Context context) {
	SharedPreferences preferences = PreferenceManager
			.getDefaultSharedPreferences(context);
	// The size is stored as a string and defaults to "18" when nothing is saved yet; callers parse
	// it as an int.
	return preferences.getString("fontPref", "18");
}

 }
