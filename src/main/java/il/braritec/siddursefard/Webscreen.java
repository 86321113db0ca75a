/*
 * Shows one bundled HTML page in a WebView created in code and jumps to a numbered anchor in it.
 * The page address comes from the first extra string. The anchor index comes from the static
 * myturl, which the caller sets before starting this screen. The third extra is kept in tgroup as
 * the id of a string array whose entries fill a jump dialog, opened by long press or the MENU key.
 * Links tapped inside the page open in Webscreen1 instead of here. surl, myturl and tgroup are
 * static, so every instance shares them.
 */
package il.braritec.siddursefard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TableLayout;

public class Webscreen extends Activity implements View.OnLongClickListener,View.OnClickListener,View.OnTouchListener {
	private static final String TAG = "Class Webscreen";
	public static final String EXTRADATA = "";
	private WebView mWebView;
	private FrameLayout mWebContainer;
	public static int fontPref = 18;
	public static String tgroup = "";
	public static int myturl, loading;
	private TableLayout mTableLayout;
	
	
	public static String surl = "";
	public static String turl = "";

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, which is why this call comes first.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webscreen);
		findViewById(R.id.imageButton1).setOnClickListener(this);

		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		// Extra [1] is only appended to turl for logging; the anchor actually used comes from
		// myturl.
		surl = getIntent().getExtras().getStringArray(EXTRADATA)[0];
		turl = surl+ getIntent().getExtras().getStringArray(EXTRADATA)[1];
		tgroup = getIntent().getExtras().getStringArray(EXTRADATA)[2];
	
		Log.i(TAG, " URL = " + turl);
		Log.i(TAG, " ARRAY = " + tgroup);
		
		mWebContainer = (FrameLayout) this.findViewById(R.id.web_container);
		mWebView = new WebView(getApplicationContext());
		mWebView.setOnTouchListener(this);
		  mWebView.setWebViewClient(new WebViewClient() {
			  @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    // open the linked page and its anchor in a new Webscreen1
				  
				  Intent intent1 = new Intent(getApplicationContext(), Webscreen1.class);
					String[] array_Html = {"1", "", "3"};
					String[] split = url.split("#");
					array_Html[0] = split[0];
					array_Html[1] = split.length > 1 ? "#" + split[1] : "";
					array_Html[2] = Integer.toString(R.array.simanim01);
					intent1.putExtra(EXTRADATA, array_Html);
					startActivity(intent1);
										
					// Returning true keeps this WebView on its current page.
					return true;
			    
			}
			});
		mWebContainer.addView(mWebView);
		WebSettings settings = mWebView.getSettings();
		settings.setDefaultFontSize(fontPref);
		
		settings.setJavaScriptEnabled(true);
		mWebView.setOnLongClickListener(this);
		loading = 0;
		// Newer releases load the page and anchor in one call. Older ones load the bare page first
		// and jump once it has finished loading, below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
		doMenu(mWebView, myturl);
		}
		else {mWebView.loadUrl(surl);
		
		}
		final Activity MyActivity = this;
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				MyActivity.setTitle("Loading...");
				// Window progress runs from 0 to 10000, so 100 percent maps to 10000.
				MyActivity.setProgress(progress * 100);
				if (progress == 100) {
					MyActivity.setTitle(R.string.app_name);
					// onCreate resets loading to 0. The post-increment lets only the first
					// completed load trigger the jump, so later loads do not jump again.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && loading++ == 0) {
						// older versions jump to the anchor once, when the page has first loaded
						 doMenu(mWebView, myturl);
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

@Override
public boolean  onLongClick(View v) {
	 processMenu(v);	 
  return true;
}


@Override
public boolean onTouch(View v, MotionEvent event) {
	// Any touch on the page hides the button table; returning false lets the WebView still scroll
	// and handle the touch.
	mTableLayout = (TableLayout) findViewById(R.id.maintable);
	mTableLayout.setVisibility(View.GONE); 
	
	  return false;
}

@Override 
public boolean onKeyDown(int keyCode, KeyEvent event) { 
	if (keyCode == KeyEvent.KEYCODE_MENU) {
		processMenu(mWebView); 
        return true; 
    } 
return super.onKeyDown(keyCode, event); 
}

/**
 * Pads the index to four digits: 7 gives #HtmpReportNum0007_L2, 42 gives #HtmpReportNum0042_L2,
 * and 123 gives #HtmpReportNum0123_L2.
 */
private void doMenu(View v, int i) {

	WebView webview =(WebView)v ;
	
		if (i < 10 ) {
		webview.loadUrl( surl  + "#HtmpReportNum000" + i+"_L2"  );
	}
	else if (i < 100  ) {		
		webview.loadUrl( surl + "#HtmpReportNum00" + i+"_L2"  );
	}
	else 
		webview.loadUrl( surl + "#HtmpReportNum0" + i+"_L2"  );

}


/**
 * tgroup must hold a parseable array resource id. The position the user picks becomes the anchor
 * index passed to doMenu.
 */
private void processMenu(final View v) {
	

	new AlertDialog.Builder(this)
    .setTitle(R.string.processMenu_title)
    .setItems(Integer.parseInt(tgroup), new DialogInterface.OnClickListener() {
        /**
         * This method will be invoked when an item in the dialog is clicked.
         * @param dialog The dialog that received the click.
         * @param which The position of the item clicked.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
			
			doMenu(v, which);
			
        }
    })
    .show();

}
	

@Override
public void onClick(View v) {
	// Opens a fixed web address in an outside viewer when the image button is tapped.
	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.nebrasky.your_home&referrer=utm_source=7619&utm_medium=sample_user&utm_term=subscription");
	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	startActivity(intent);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
}


public void onResume(View view) {
	WebView webview = (WebView) view;
	webview.clearCache(true);
	processMenu(view);

	Log.i(TAG, " resumed");
	 webview.clearHistory();
	
}

@Override
protected void onDestroy() {
	Log.i(TAG, " destroyed");
	super.onDestroy();
	// The WebView is detached from its container before it is destroyed and its reference dropped.
	mWebContainer.removeAllViews();
	mWebView.clearCache(true);
	mWebView.clearHistory();
	mWebView.destroy();
	mWebView = null;
	
	finish();
	System.gc();
}
}
