/*
 * Robolectric tests that drive the siddur app through its screens: the table of contents, the
 * pages opened from it (Webscreen), the pages reached by links (Webscreen1), the promotion page
 * (Webscreen2) and the settings (Prefs). Before each test, startApp builds a fully set-up
 * SiddurSefard. The helpers then tap a child or follow a link, take the intent that was started,
 * build the target activity from that intent, and read what its WebView last loaded through the
 * Robolectric shadow. Dialog checks idle the main looper first so that a dialog posted by a
 * listener is showing before it is read.
 */
package il.braritec.siddursefard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SiddurSefardTest {
	/**
	 * Prefix of every bundled page URL, so expected URLs read as file plus optional fragment.
	 */
	private static final String ASSET = "file:///android_asset/";
	private ActivityController<SiddurSefard> controller;
	private SiddurSefard siddur;
	private Resources res;

	@Before
	public void startApp() {
		// setup() takes the activity through create, start and resume, so the list adapter and
		// options exist; the controller is kept so the settings test can pause and resume it.
		controller = Robolectric.buildActivity(SiddurSefard.class).setup();
		siddur = controller.get();
		res = siddur.getResources();
	}

	/** Taps child c of group g and returns the intent for the Webscreen that the tap asks for. */
	private Intent tap(int g, int c) {
		// The view is null and the id is 0, so the activity must choose the page from the group
		// and child positions alone.
		siddur.onChildClick(siddur.getExpandableListView(), null, g, c, 0);
		// getNextStartedActivity consumes the intent, so each call sees only activities started
		// since the previous call.
		Intent intent = shadowOf(siddur).getNextStartedActivity();
		assertEquals(Webscreen.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Webscreen open(int g, int c) {
		return Robolectric.buildActivity(Webscreen.class, tap(g, c)).setup().get();
	}

	private static WebView webView(Activity a) {
		// The page adds its WebView as the first child of web_container, and all URL and settings
		// checks reach it that way.
		return (WebView) ((FrameLayout) a.findViewById(R.id.web_container)).getChildAt(0);
	}

	private static String url(Activity a) {
		return shadowOf(webView(a)).getLastLoadedUrl();
	}

	private String[] array(String name) {
		// Looked up by name because names are built from numbers at run time, e.g. group 5 gives
		// "simanim05".
		return res.getStringArray(res.getIdentifier(name, "array", siddur.getPackageName()));
	}

	/** WebView hands a long press to its engine, which Robolectric lacks: call the listener that the page set. */
	private static void longPress(Activity page) {
		shadowOf(webView(page)).getOnLongClickListener().onLongClick(webView(page));
	}

	private static AlertDialog latestDialog() {
		// The long-press listener may post the dialog, so the looper is run until idle before the
		// latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static List<String> items(AlertDialog dialog) {
		ListAdapter adapter = dialog.getListView().getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/** Opens a link of a page's WebView and starts the Webscreen1 it asks for. */
	private static Webscreen1 follow(Activity from, String link) {
		// A true return means the page took over the link by starting an activity instead of
		// letting the WebView load it.
		assertTrue(shadowOf(webView(from)).getWebViewClient().shouldOverrideUrlLoading(webView(from), link));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Webscreen1.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Webscreen1.class, intent).setup().get();
	}

	private static void assertOpensStore(Activity a) {
		a.findViewById(R.id.imageButton1).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(a.getString(R.string.promotion_url)), intent.getData());
	}

	@Test
	public void tableOfContentsShowsTheFortySectionsWithTheirItemsAndSettings() {
		ExpandableListAdapter adapter = siddur.getExpandableListView().getExpandableListAdapter();
		String[] subjects = res.getStringArray(R.array.subjects);
		// Group titles start at subjects[1], so group 0 is checked against subjects[1] and its
		// children against simanim01, group 39 against subjects[40] and simanim40.
		assertEquals(40, adapter.getGroupCount());
		for (int g = 0; g < 40; g++) {
			// The adapter maps each row under the keys "Group Item" and "Sub Item", so these keys
			// must match its map keys.
			assertEquals(subjects[g + 1], ((Map<?, ?>) adapter.getGroup(g)).get("Group Item"));
			String[] children = array(String.format("simanim%02d", g + 1));
			assertEquals(children.length, adapter.getChildrenCount(g));
			for (int c = 0; c < children.length; c++) {
				assertEquals(children[c], ((Map<?, ?>) adapter.getChild(g, c)).get("Sub Item"));
			}
		}
		Menu menu = new RoboMenu(siddur);
		siddur.onCreateOptionsMenu(menu);
		// Item id 1 is the one the settings test clicks to open Prefs.
		assertEquals("Settings", menu.findItem(1).getTitle().toString());
	}

	@Test
	public void childOpensItsPageAtItsAnchorWithTheFontSize() {
		Webscreen page = open(0, 11);
		// The anchor is the child index in four digits: group 0, child 11 gives
		// 1.html#HtmpReportNum0011_L2, and group 2, child 2 gives 3.html#HtmpReportNum0002_L2.
		assertEquals(ASSET + "1.html#HtmpReportNum0011_L2", url(page));
		assertEquals(Webscreen.fontPref, webView(page).getSettings().getDefaultFontSize());
		assertEquals(ASSET + "3.html#HtmpReportNum0002_L2", url(open(2, 2)));

		// Progress below 100 shows "Loading..." as the title; at 100 the app name comes back.
		shadowOf(webView(page)).getWebChromeClient().onProgressChanged(webView(page), 50);
		assertEquals("Loading...", page.getTitle().toString());
		shadowOf(webView(page)).getWebChromeClient().onProgressChanged(webView(page), 100);
		assertEquals(page.getString(R.string.app_name), page.getTitle().toString());
	}

	@Test
	public void tehilimDayOpensItsPageAndItsChaptersInTheMenu() {
		// Group 39 holds the Tehilim days: child 26 opens tehilim-month-27 at its first anchor,
		// and that page's menu lists simanim67.
		Webscreen page = open(39, 26);
		assertEquals(ASSET + "tehilim-month-27.html#HtmpReportNum0000_L2", url(page));
		longPress(page);
		assertEquals(List.of(array("simanim67")), items(latestDialog()));
	}

	@Test
	public void sectionMenuJumpsToThePickedItem() {
		Webscreen page = open(4, 0);
		longPress(page);
		AlertDialog dialog = latestDialog();
		assertEquals(page.getString(R.string.processMenu_title), shadowOf(dialog).getTitle().toString());
		assertEquals(List.of(array("simanim05")), items(dialog));
		// Picking item 2 reloads the same activity at anchor 0002; no new activity starts.
		shadowOf(dialog).clickOnItem(2);
		assertEquals(ASSET + "5.html#HtmpReportNum0002_L2", url(page));

		// The menu key must return true and build a fresh dialog, not show the earlier one again.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		AlertDialog second = latestDialog();
		assertNotSame(dialog, second);
		assertTrue(second.isShowing());
	}

	@Test
	public void touchHidesTheBannerAndItsButtonOpensTheStore() {
		Webscreen page = open(0, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.maintable).getVisibility());
		// A touch down at (5,5) on the WebView hides the maintable banner.
		webView(page).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, page.findViewById(R.id.maintable).getVisibility());
		assertOpensStore(page);
		// Pages reached through links carry the same store button.
		assertOpensStore(follow(page, ASSET + "2.html#HtmpReportNum0001_L2"));
	}

	@Test
	public void crossReferenceOpensWebscreen1AtTheAnchor() {
		Webscreen1 linked = follow(open(0, 0), ASSET + "2.html#HtmpReportNum0001_L2");
		assertEquals(ASSET + "2.html#HtmpReportNum0001_L2", url(linked));
		assertEquals(ASSET + "1.html#HtmpReportNum0011_L2",
				url(follow(linked, ASSET + "1.html#HtmpReportNum0011_L2")));
		// A link without a fragment loads the plain file.
		assertEquals(ASSET + "3.html", url(follow(open(0, 0), ASSET + "3.html")));
		assertEquals(ASSET + "1.html", url(follow(linked, ASSET + "1.html")));
	}

	/** Below API 18 a page loads first and jumps to its anchor when it has loaded: once, so that loading settles. */
	@Test
	public void olderAndroidJumpsToTheAnchorOnceThePageHasLoaded() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 17 by reflection, and the finally block restores it so later tests
		// run at the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR1);
		try {
			Webscreen page = open(0, 11);
			// At this level the first load has no fragment; the anchor is applied only after the
			// load completes.
			assertEquals(ASSET + "1.html", url(page));
			assertSettlesAt(page, ASSET + "1.html#HtmpReportNum0011_L2");
			Webscreen1 linked = follow(page, ASSET + "2.html#HtmpReportNum0001_L2");
			assertEquals(ASSET + "2.html", url(linked));
			assertSettlesAt(linked, ASSET + "2.html#HtmpReportNum0001_L2");
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** Lets each load of the page complete, as an engine would, from the first one on. */
	private static void assertSettlesAt(Activity page, String url) {
		ShadowWebView web = shadowOf(webView(page));
		// These fire the client's page-finished callbacks as a real engine would after the first
		// load.
		web.performSuccessfulPageLoadClientCallbacks();
		web.getWebChromeClient().onProgressChanged(webView(page), 100);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The looper must drain within ten tasks: if the jump to the anchor set off another jump
		// after every load, it would never go idle and the assertion below would fail.
		for (int i = 0; i < 10 && !looper.isIdle(); i++) {
			looper.runOneTask();
		}
		assertTrue(looper.isIdle());
		assertEquals(url, url(page));
	}

	/** Each page holds one anchor per item of its array, in order, and links only to anchors that exist. */
	@Test
	public void everyPageMatchesItsArray() throws Exception {
		for (int n = 1; n <= 69; n++) {
			// Pages 1 to 39 are n.html with simanimNN; pages 40 to 69 are tehilim-month-1 to 30
			// with simanim41 to simanim70, e.g. n = 66 gives tehilim-month-27 and simanim67.
			String page = n < 40 ? n + ".html" : "tehilim-month-" + (n - 39) + ".html";
			String[] items = array(String.format("simanim%02d", n < 40 ? n : n + 1));
			List<String> expected = new ArrayList<>();
			for (int i = 0; i < items.length; i++) {
				// Item i must appear as anchor HtmpReportNum%04d_L2 with the item as its heading,
				// e.g. index 3 gives HtmpReportNum0003_L2.
				expected.add(String.format("HtmpReportNum%04d_L2 %s", i, items[i]));
			}
			String html = asset(page);
			List<String> found = new ArrayList<>();
			// An anchor counts only when the h2 follows it directly, and the heading text must
			// equal the array item exactly.
			Matcher anchor = Pattern.compile("<a name=\"(\\w+)\"></a><h2>([^<]*)</h2>").matcher(html);
			while (anchor.find()) {
				found.add(anchor.group(1) + " " + anchor.group(2));
			}
			assertEquals(page, expected, found);
			Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
			while (link.find()) {
				// Each href must hold exactly one '#', and the named file must contain that
				// anchor.
				String[] target = link.group(1).split("#");
				assertEquals(link.group(1), 2, target.length);
				assertTrue(link.group(1), asset(target[0]).contains("<a name=\"" + target[1] + "\">"));
			}
		}
	}

	private String asset(String name) throws Exception {
		try (InputStream in = siddur.getAssets().open(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void settingsChangeTheFontOfTheNextPages() {
		shadowOf(siddur).clickMenuItem(1);
		Intent intent = shadowOf(siddur).getNextStartedActivity();
		assertEquals(Prefs.class.getName(), intent.getComponent().getClassName());
		Prefs prefs = Robolectric.buildActivity(Prefs.class, intent).setup().get();
		ListPreference font = (ListPreference) prefs.findPreference("fontPref");
		// The font list defaults to "18".
		assertEquals("18", font.getValue());
		CharSequence[] sizes = font.getEntryValues();
		String largest = sizes[sizes.length - 1].toString();
		font.setValue(largest);
		shadowOf(Looper.getMainLooper()).idle();
		// The change is confirmed through the change listener's log line under the tag
		// "Preferences".
		assertTrue(ShadowLog.getLogsForTag("Preferences").stream()
				.anyMatch(log -> log.msg.equals("Preferences changed, key=fontPref")));

		// The main activity is paused and resumed before a page opens, so the new size is expected
		// to take effect on that resume.
		controller.pause().resume();
		Webscreen page = open(0, 0);
		int size = Integer.parseInt(largest);
		assertEquals(size, webView(page).getSettings().getDefaultFontSize());
		// A page reached by a link must use the same size.
		assertEquals(size, webView(follow(page, ASSET + "2.html#HtmpReportNum0001_L2")).getSettings().getDefaultFontSize());
	}

	@Test
	public void promotionPageLoadsTheStoreLinkAndOpensLinksOutside() {
		// Built without an intent: the page loads promotion_url itself and starts with its banner
		// hidden.
		Webscreen2 promotion = Robolectric.buildActivity(Webscreen2.class).setup().get();
		String store = promotion.getString(R.string.promotion_url);
		assertEquals(store, url(promotion));
		assertEquals(View.GONE, promotion.findViewById(R.id.maintable).getVisibility());
		String link = "https://play.google.com/store/apps/details?id=il.braritec.siddursefard";
		// Links inside the promotion page open outside the app as ACTION_VIEW intents.
		assertTrue(shadowOf(webView(promotion)).getWebViewClient().shouldOverrideUrlLoading(webView(promotion), link));
		Intent intent = shadowOf(promotion).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(link), intent.getData());
	}

	@Test
	public void rotationKeepsEveryScreenInPortrait() {
		// The same tapped intent builds both Webscreen and Webscreen1, since both read the page
		// from it.
		Intent page = tap(0, 0);
		List<ActivityController<? extends Activity>> screens = List.of(controller,
				Robolectric.buildActivity(Webscreen.class, page).setup(),
				Robolectric.buildActivity(Webscreen1.class, page).setup(),
				Robolectric.buildActivity(Webscreen2.class).setup());
		for (ActivityController<? extends Activity> screen : screens) {
			// Each screen gets a landscape copy of its own configuration, and its requested
			// orientation must still be portrait afterward.
			Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
			landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
			screen.configurationChange(landscape);
			assertEquals(screen.get().getLocalClassName(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
					screen.get().getRequestedOrientation());
		}
	}
}
