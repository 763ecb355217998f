/*
 * Checks the web guide. It closes at once until checkWebApp has succeeded, then loads index.html
 * from the assets even with a German default locale. It routes the $com$ links to the main and
 * map-code screens, goes back through its history, and is brought to the front by the main
 * screen's guide button. tearDown restores the locale and clears the statics.
 */
package it.gm.hotmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HMPViewWebAppActivityTest {
	Locale loc = Locale.getDefault();

	@After
	public void tearDown() {
		Locale.setDefault(loc);
		HMPViewWebAppActivity.lastPageWebApp = null;
		HMPViewWebAppActivity._this = null;
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The class name and the flags are joined so one assertion checks both.
		return i.getComponent().getClassName() + i.getFlags();
	}

	@Test
	public void guidePageLinksBackAndReturn() throws Exception {
		HMPViewWebAppActivity.lastPageWebApp = null;
		Locale.setDefault(Locale.GERMANY);
		HMPMainActivity.setMainActivityClass(HMPAppMainActivity.class);
		HMPViewWebAppActivity w = Robolectric.buildActivity(HMPViewWebAppActivity.class).setup().get();
		// Before checkWebApp has been called, the guide closes at once.
		assertTrue(w.isFinishing());
		assertTrue(HMPViewWebAppActivity.checkWebApp(w.getAssets()));
		w = Robolectric.buildActivity(HMPViewWebAppActivity.class).setup().get();
		WebView v = w.findViewById(R.id.webapp);
		ShadowWebView sv = shadowOf(v);
		assertEquals("file:///android_asset/index.html", sv.getLastLoadedUrl());
		String page = new String(w.getAssets().open("index.html").readAllBytes());
		assertTrue(page.contains("href=\"$com$mappa\"") && page.contains("href=\"$com$regmappe\""));
		WebViewClient c = sv.getWebViewClient();
		String u = "file:///android_asset/$com$";
		assertTrue(c.shouldOverrideUrlLoading(v, u + "mappa"));
		assertEquals(HMPAppMainActivity.class.getName() + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next(w));
		assertTrue(c.shouldOverrideUrlLoading(v, u + "regmappe"));
		assertEquals(HMPViewMapCodiciActivity.class.getName(),
				shadowOf(w).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// Other $com$ links return false, leaving the load to the WebView.
		assertFalse(c.shouldOverrideUrlLoading(v, u + "altro"));
		sv.pushEntryToHistory("a");
		sv.pushEntryToHistory("b");
		// With history pushed, back goes one page back instead of closing the screen.
		w.onBackPressed();
		assertEquals(1, sv.getGoBackInvocations());
		assertEquals("a", v.getUrl());
		HMPMainActivity m = Robolectric.buildActivity(HMPAppMainActivity.class).setup().get();
		m.findViewById(R.id.btn_guida).performClick();
		assertEquals(HMPViewWebAppActivity.class.getName() + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next(m));
	}
}
