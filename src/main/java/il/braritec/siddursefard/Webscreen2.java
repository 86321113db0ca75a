/*
 * Shows the page named by the promotion_url string resource in a WebView created in code, with the
 * button table hidden. Any link tapped in it is handed to an outside viewer through ACTION_VIEW
 * instead of loading here. It reads no intent extras.
 */
package il.braritec.siddursefard;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TableLayout;

public class Webscreen2 extends Activity {
	private static final String TAG = "Class Webscreen1";
	private WebView mWebView;
	private FrameLayout mWebContainer, mWebContainer1;
	/**
	 * updateFontPrefs sets only the fields of Webscreen and Webscreen1, not this one.
	 */
	public static int fontPref = 18;


	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		// The feature is requested before setContentView, as the window requires.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webscreen);
		
		TableLayout tableLayout = (TableLayout) findViewById(R.id.maintable);
		tableLayout.setVisibility(View.GONE);

		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		
	
		mWebContainer = (FrameLayout) this.findViewById(R.id.web_container);
		mWebView = new WebView(getApplicationContext());
		mWebContainer.addView(mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultFontSize(fontPref);
		settings.setJavaScriptEnabled(true);
		mWebView.loadUrl(getResources().getString(R.string.promotion_url));

		// This client is set after loadUrl and governs only link taps; returning true keeps the
		// WebView on the promotion page.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				return true;

			}
		});
		mWebView.setHorizontalScrollBarEnabled(true);

	}

	@Override
	public void onConfigurationChanged(
			Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
