/*
 * Main menu: an expandable list whose groups come from the subjects string array and whose
 * children come from one string array per group. Tapping a child builds a three-string extra (page
 * address, anchor index, id of the child array), sets Webscreen.myturl directly and starts
 * Webscreen. The font size from Prefs is copied into the static fontPref fields of Webscreen and
 * Webscreen1 on create and on every resume, so a size changed in the settings screen applies to
 * pages opened afterwards. The options menu has a single item, which opens Prefs.
 */
package il.braritec.siddursefard;

import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SiddurSefard extends ExpandableListActivity {
private static final String TAG = "Class SiddurSefard";
/**
 * Holds the last intent sent to Webscreen; onResume clears it.
 */
private Intent intent;

/** Called when the activity is first created. */
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main);
	ExpandableListView expandableList = getExpandableListView();
	expandableList.setOnChildClickListener(this);
	ExpandableListAdapter adapter = new SimpleExpandableListAdapter(this,
			createGroupList(), R.layout.group_row,
			new String[] { "Group Item" }, new int[] { R.id.row_name },
			createChildList(), R.layout.child_row,
			new String[] { "Sub Item" }, new int[] { R.id.grp_child });

	/** adjusting the position of indicator to the right */
	DisplayMetrics displaymetrics = new DisplayMetrics();
	// Places the group expand indicator near the right edge: a width of 720 px at density 2.0
	// gives bounds from 620 to 700.
	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	int width = displaymetrics.widthPixels;
	expandableList.setIndicatorBounds(width - getPixelsFromDips(50), width
			- getPixelsFromDips(10));

	setListAdapter(adapter);

	updateFontPrefs();

}

@Override
public void onConfigurationChanged(Configuration newConfig) {

	super.onConfigurationChanged(newConfig);
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

}

/**
 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 0.75 is 7.5 + 0.5
 * = 8 px.
 */
public int getPixelsFromDips(float dips) {
	// Get the screen's density scale
	final float scale = getResources().getDisplayMetrics().density;
	// Convert the dps to pixels, based on density scale
	return (int) (dips * scale + 0.5f);
}

/**
 * creating the HashMap by taking Parent and Child elements, and stores all
 * in ArrayList in the required order
 **/
private List createGroupList() {
	ArrayList result = new ArrayList();
	String[] rowname = getResources().getStringArray(R.array.subjects);
	// The loop starts at 1, so the first entry of subjects is never shown as a group; group
	// position g comes from entry g + 1.
	for (int i = 1; i < rowname.length; i++) {
		HashMap m = new HashMap();
		m.put("Group Item", rowname[i]);
		result.add(m);
	}
	return result;
}

/**
 * creates the child list from the child array resource and grouping them
 * by its parents
 **/
private List createChildList() {
	ArrayList result = new ArrayList();
	String[] count = getResources().getStringArray(R.array.subjects);
	for (int i = 1; i < count.length; i++) {
		// the child arrays have consecutive resource ids
		int m = R.array.simanim01 + i-1;
		String[] subitem = getResources().getStringArray(m);
		ArrayList secList = new ArrayList();
		for (int j = 0; j < subitem.length; j++) {
			HashMap child = new HashMap();
			child.put("Sub Item", subitem[j]);
			secList.add(child);
		}
		result.add(secList);

	}
	return result;
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
	super.onCreateOptionsMenu(menu);
	menu.add(Menu.NONE, 1, 0, R.string.settings).setIcon(
			R.drawable.ic_menu_preferences);
	return true;
}

@Override
public boolean onChildClick(ExpandableListView parent, View v,
		int groupPosition, int childPosition, long id) {
	intent = new Intent(this, Webscreen.class);
	String[] array_Html = {"1", "", "3"};
	// Group 39 opens one page per child: child 2 loads tehilim-month-3.html at anchor 0 and sends
	// id simanim01 + 42 for the jump dialog.
	if (groupPosition == 39) {
		int firstItem = 0;
		String Month = "file:///android_asset/" + "tehilim-month-" + (childPosition + 1)
				+ ".html";
		array_Html[0] = Month;
		array_Html[1] = Integer.toString(firstItem);
		Webscreen.myturl = firstItem;
		array_Html[2] = Integer.toString(groupPosition + R.array.simanim01 + childPosition + 1);
	} else {
		// Every other group has one page per group: group 0, child 4 loads 1.html, and Webscreen
		// jumps to anchor 4.
		String url = "file:///android_asset/" + (groupPosition + 1) + ".html";
		array_Html[0] = url;
		array_Html[1] = Integer.toString(childPosition);
		Webscreen.myturl = childPosition;
		array_Html[2] = Integer.toString(groupPosition + R.array.simanim01);
	}
	intent.putExtra(Webscreen.EXTRADATA, array_Html);
	Log.i(TAG, "URL = " + intent.getStringArrayExtra(Webscreen.EXTRADATA)[0]);
	Log.i(TAG,
			"ARRAY = " + intent.getStringArrayExtra(Webscreen.EXTRADATA)[2]);
	startActivity(intent);
	return true;
}

@Override
public void onResume() {
	super.onResume();

	updateFontPrefs();
	

	Log.i(TAG, "resumed");
	intent = null;

}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
	super.onOptionsItemSelected(item);
	switch (item.getItemId()) {
	case 1:
		startActivity(new Intent(this, Prefs.class));
		return true;
	default:
		return false;
	}
}

public void updateFontPrefs() {
	// Integer.parseInt throws NumberFormatException if the stored size is not a whole number.
	Webscreen.fontPref = Integer.parseInt(Prefs
			.getFont(getApplicationContext()));
	Webscreen1.fontPref = Integer.parseInt(Prefs
			.getFont(getApplicationContext()));
}

}
