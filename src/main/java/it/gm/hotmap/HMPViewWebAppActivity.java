/*
 * Shows an HTML page bundled in the app's assets inside a WebView and sends some link clicks back
 * to native screens. checkWebApp must run before the activity is started: it builds the page URL
 * from an index name supplied by HMPJniInterface and stores it in the static lastPageWebApp.
 * onCreate finishes at once while that is still null. The static _this points at the live instance
 * so finishWebAppActivity can close it, and onDestroy clears it. Each finished page load replaces
 * lastPageWebApp, so a recreated activity reopens the last page shown.
 */
package it.gm.hotmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.gm.common.Trace;

import java.io.IOException;
import java.util.Locale;

public class HMPViewWebAppActivity extends Activity {
	final int HMPCODICI_CALL = 1;
	private WebView  webApp = null;
	private ProgressDialog pd = null;

	static String  lastPageWebApp = null;
	static HMPViewWebAppActivity _this  = null;
	
	
	static public boolean checkWebApp(AssetManager assetManager) {
		boolean res = true;
		if (lastPageWebApp == null) {
			 lastPageWebApp = HMPJniInterface.WebAppGetIndex();
			 if (lastPageWebApp == null) {
				 Trace.e("WebApp Index NULLO!");
				 res = false;
			 } else {
				String loc = Locale.getDefault().getCountry().toLowerCase();
				String tmp = lastPageWebApp + "-" + loc + ".html";
				
				try {
					// Opening and closing the asset only tests that it exists; an IOException
					// means it is missing.
					assetManager.open(tmp).close();
				} catch (IOException e) {
					tmp = null;
				}
				
				if (tmp == null) {
					tmp = lastPageWebApp + ".html";
					try {
						assetManager.open(tmp).close();
					} catch (IOException e) {
						lastPageWebApp = null;
						res = false;
					}	
				}
				if (res) {
					lastPageWebApp = tmp;
					lastPageWebApp = "file:///android_asset/" + lastPageWebApp;
				}
			 }
		}
		return res;
	}
	
	public static boolean IsWebApp() {
		return (lastPageWebApp != null);
	}

	public static void mostra(Activity parent) {
    	Intent intent = new Intent(parent, HMPViewWebAppActivity.class);
    	// This flag brings an existing instance forward instead of creating a new one, so its
    	// WebView keeps the page it has loaded.
    	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		parent.startActivity(intent);
	}
	
	/**
	 * If no main activity class is set, this activity finishes. Otherwise the main activity is
	 * started, and it is reordered to the front only while _this is set.
	 */
	void nascondi() {
		if (HMPMainActivity.GetMainActivityClass() == null) {
			this.finish();
		} else {
			Intent intent = new Intent(this,HMPMainActivity.GetMainActivityClass());
			if (_this != null)
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);		
		}
	}
	
	static public void finishWebAppActivity() {
		if (_this != null) {
			_this.finish();
			
		}
		_this = null;
			
	}
	
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Trace.d("onCreate WebAppView");
		super.onCreate(savedInstanceState);
		if (lastPageWebApp == null) {
			this.finish();
		} else {
			_this = this;
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.hmp_webapp_activity);

			webApp = (WebView) this.findViewById(R.id.webapp);
			
			WebSettings webSettings = webApp.getSettings();
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);

			webSettings.setUseWideViewPort(true);
						
      	
        	webSettings.setJavaScriptEnabled(true); 
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { 
        		webSettings.setAllowUniversalAccessFromFileURLs(true);
        		webSettings.setAllowFileAccessFromFileURLs(true);
        	}
      	
			pd = ProgressDialog.show(this, "", "Caricamento....", true);
			webApp.setWebViewClient(new WebViewClient() {
			 	@Override
			 	public void onPageFinished(WebView view, String url) {
			 		pd.dismiss();
			 		Trace.d("CST", "onPageFinished URL: " + url);
			 		// stop spinning the progress dialog 
			 		// because the requested page has completed loading
			 		lastPageWebApp = url; 
			 	}
			 	@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) { // richiamato ad ogni caricamento di pagina 
			 		Trace.d("CST", "shouldOverrideUrlLoading URL: " + url);
					boolean res = false; 
					// A URL accepted by WebAppGoMap is not loaded; the view switches to the main
					// activity instead.
					if (HMPJniInterface.WebAppGoMap(url)) {
						nascondi();
						res = true; 
					} else {
						// A URL such as "...$com$regmappe,x", whose first comma-separated token
						// after the marker is "regmappe", opens the codes screen with request code
						// 1. Returning false lets the WebView load the URL itself.
						String surl = "$com$";
						int pos = url.indexOf(surl);
						if (pos >= 0) {
							pos += surl.length();
							surl = url.substring(pos);
							String regmappe[] = surl.split(",");
							if (regmappe.length > 0 && regmappe[0].equalsIgnoreCase("regmappe")) {
								HMPViewMapCodiciActivity.presentView(_this, HMPCODICI_CALL);
								res = true; 
							}							
						}
					}
					return res;
				}
			});

			webApp.loadUrl(lastPageWebApp);
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();
     }
	
	@Override
	public void onDestroy() {
		Trace.d("Destroy WebApp");
		// The dialog may still be showing if the page never finished loading.
		if (pd != null) pd.dismiss();
		_this = null;
	    super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back only steps through WebView history, so it never closes the activity.
		webApp.goBack();
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpview_web_app, menu);
		return true;
	}
}
