/*
 * Starts the launcher splash screen and checks what start-up leaves behind: the version shown, the
 * guide opened next, the main activity class, files copied from assets, the engine's temp folder
 * and the preferences file name.
 */
package it.gm.hotmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMPSplashActivityTest {

	/** Starts the app from its launcher activity and waits until the splash thread opens the next screen. */
	static HMPAppSplashActivity avvia() throws InterruptedException {
		// The phone state permission is granted before the splash is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HMPAppSplashActivity splash = Robolectric.buildActivity(HMPAppSplashActivity.class).setup().get();
		// Polls up to 100 times, 100 ms apart, for about 10 seconds in all. Each round idles the
		// main looper so that tasks posted by the splash thread run. peek leaves the started
		// intent in place for the caller.
		for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return splash;
	}

	@Test
	public void startShowsVersionInitialisesEngineAndOpensGuide() throws Exception {
		HMPAppSplashActivity splash = avvia();
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.versione)).getText().toString());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// On this start the splash opens the web guide rather than the map.
		assertEquals(HMPViewWebAppActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(HMPAppMainActivity.class, HMPMainActivity.GetMainActivityClass());
		assertTrue(new File(splash.getFilesDir(), "appfiles/LEGGIMI.txt").isFile());
		assertTrue(new File(HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemp.ordinal())).isDirectory());
		assertEquals(splash.getPackageName(), HMPJniInterface.PrefFileName);
	}
}
