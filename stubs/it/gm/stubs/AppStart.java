// Stand-in for the device that starts the app: under Robolectric it launches the manifest's launcher
// activity, waits for the splash thread, follows each activity started (guide page, its map link, map
// screen) and prints what each screen shows. Run: mvn -q test -Dtest=AppStart
package it.gm.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
		mostra(screen);
		while ((intent = prossima(screen)) != null) {
			screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			mostra(screen);
		}
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** The next activity started: the splash thread's, or the guide page's map link. */
	static Intent prossima(Activity screen) throws Exception {
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) next = shadowOf(screen).getNextStartedActivity();
			if (next == null && screen.findViewById(it.gm.hotmap.R.id.webapp) instanceof WebView) {
				WebView web = screen.findViewById(it.gm.hotmap.R.id.webapp);
				String link = collegamenti(web.getUrl()).get(0);
				System.out.println("  -> tocco il collegamento " + link);
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
				return shadowOf(screen).getNextStartedActivity();
			}
			if (next == null) Thread.sleep(100);
		}
		return next;
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	static void mostra(Activity screen) throws Exception {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		vista(screen.getWindow().getDecorView(), "  ");
	}

	static void vista(View v, String rientro) throws Exception {
		if (v.getVisibility() != View.VISIBLE) return;
		String nome = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof WebView) {
			WebView web = (WebView) v;
			String pagina = testo(web.getUrl());
			System.out.println(rientro + "pagina " + web.getUrl() + ": "
					+ pagina.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
			for (String link : collegamenti(web.getUrl()))
				System.out.println(rientro + "collegamento " + link);
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(rientro + v.getClass().getSimpleName() + " " + nome + ": " + ((TextView) v).getText());
		} else if (v.isClickable() || v.getClass().getName().startsWith("it.gm")) {
			System.out.println(rientro + v.getClass().getSimpleName() + " " + nome
					+ (v.getContentDescription() != null ? " (" + v.getContentDescription() + ")" : ""));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				vista(((ViewGroup) v).getChildAt(i), rientro);
	}

	static String testo(String assetUrl) throws Exception {
		String nome = assetUrl.substring("file:///android_asset/".length());
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(nome);
				Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}

	static java.util.List<String> collegamenti(String assetUrl) throws Exception {
		java.util.List<String> links = new java.util.ArrayList<String>();
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(testo(assetUrl));
		while (m.find())
			links.add(assetUrl.substring(0, assetUrl.lastIndexOf('/') + 1) + m.group(1));
		return links;
	}
}
