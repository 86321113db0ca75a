/*
 * Shows a page reached from a link: it loads the address in the first extra string and jumps to
 * the anchor in the second. Links inside it start yet another Webscreen1 in the same way. Unlike
 * Webscreen, it has no jump dialog or touch handling; the third extra is only stored and logged.
 */
package il.braritec.siddursefard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class Webscreen1 extends Activity implements View.OnClickListener {
	private static final String TAG = "Class Webscreen";
	public static final String EXTRADATA = "";
	private WebView mWebView;
	private FrameLayout mWebContainer;
	public static int fontPref = 18;
	public static String tgroup = "";
	public static int myturl, loading;
	
	
	public static String surl = "";
	public static String turl = "";

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webscreen);
		findViewById(R.id.imageButton1).setOnClickListener(this);

		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		 

		surl = getIntent().getExtras().getStringArray(EXTRADATA)[0];
		// Here turl holds the anchor itself, such as #a, or an empty string, not a full address.
		turl = getIntent().getExtras().getStringArray(EXTRADATA)[1];
		tgroup = getIntent().getExtras().getStringArray(EXTRADATA)[2];
	
		Log.i(TAG, " URL = " + turl);
		Log.i(TAG, " ARRAY = " + tgroup);
		
		mWebContainer = (FrameLayout) this.findViewById(R.id.web_container);
		mWebView = new WebView(getApplicationContext());
		
		  mWebView.setWebViewClient(new WebViewClient() {
			  @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // open the linked page and its anchor in a new Webscreen1
			  Intent intent1 = new Intent(getApplicationContext(), Webscreen1.class);
				String[] array_Html = {"1", "", "3"};
				// Uses the same split as Webscreen: the page goes to [0], and the #-prefixed
				// fragment, or an empty string, goes to [1].
				String[] split = url.split("#");
				array_Html[0] = split[0];
				array_Html[1] = split.length > 1 ? "#" + split[1] : "";
				array_Html[2] = Integer.toString(R.array.simanim01);
				intent1.putExtra(EXTRADATA, array_Html);
				startActivity(intent1);					
				return true;
			    
			}
			});
		mWebContainer.addView(mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultFontSize(fontPref);
		
		settings.setJavaScriptEnabled(true);
		loading = 0;
		// On newer releases the page and anchor load together. Older ones load surl alone and
		// append the anchor once the first load finishes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		doMenu(mWebView, turl);
		}
		else {mWebView.loadUrl(surl);
		
		}
		final Activity MyActivity = this;
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				MyActivity.setTitle("Loading...");
				MyActivity.setProgress(progress * 100);
				if (progress == 100) {
					
					// loading, which onCreate resets, lets only the first finished load reload
					// with the anchor; without it, every load reaching 100 would start another
					// load.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && loading++ == 0) {
						// older versions jump to the anchor once, when the page has first loaded
						 doMenu(mWebView, turl);
						}
				

					MyActivity.setTitle(R.string.app_name);
				}
			}
		});
	
}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


/**
 * Loads surl with the anchor appended: 5.html plus #a gives 5.html#a. An empty anchor reloads the
 * bare page.
 */
private void doMenu(View v, String anchor) {

	WebView webview =(WebView)v ;
	
		
		webview.loadUrl( surl  + anchor);
}
	


@Override
public void onClick(View v) {
	// Opens a fixed web address in an outside viewer when the image button is tapped.
	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.nebrasky.your_home&referrer=utm_source=7619&utm_medium=sample_user&utm_term=subscription");
	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	startActivity(intent);
}


 public void onResume(View view) {
	 WebView webview = (WebView) view;
	webview.clearCache(true);

	Log.i(TAG, " resumed");
	webview.clearHistory();
	
}

@Override
protected void onDestroy() {
	Log.i(TAG, " destroyed");
	super.onDestroy();
	// Detaches the WebView before destroying it and dropping the reference.
	mWebContainer.removeAllViews();
	mWebView.clearCache(true);
	mWebView.clearHistory();
	mWebView.destroy();
	mWebView = null;
	
	finish();
	System.gc();
}
}
