/*
 * Checks that the user-default helpers store and read back login, email and expiry values, and
 * that reset clears them while keeping the device id. It also checks that the native preference
 * calls use whichever file name was set last.
 */
package it.gm.hotmap;

import static it.gm.hotmap.HMPUserDefault.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMPUserDefaultTest {
	@Test
	public void storesResetDevIdAndLogin() {
		Application c = RuntimeEnvironment.getApplication();
		shadowOf(c).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String id = GetDevId(c);
		assertTrue(id.startsWith("A"));
		assertFalse(isLoggato(c));
		SaveUsrPsw(c, "u", "p");
		SaveEmail(c, "e@x.it");
		SaveScadenza(c, 7);
		SaveScadenzaDemo(c, 5);
		EstendiScadenzaDemo(c, 30);
		// The subscription refresh reports false here, and the values saved before it are still
		// read back afterwards.
		assertFalse(aggiornaScadenzaAbbonamento(c));
		assertTrue(isLoggato(c));
		assertEquals("u", GetUserId(c));
		assertEquals("p", GetPassword(c));
		assertEquals("e@x.it", GetEmail(c));
		assertEquals(7, GetScadenza(c));
		assertEquals(5, GetScadenzaDemo(c));
		SaveString(c, "k", "v");
		assertEquals("v", GetString(c, "k"));
		Remove(c, "k");
		assertEquals("", GetString(c, "k"));
		// reset with 1 sets the expiry to 100. reset with 0 clears login, email, user and both
		// expiries, but keeps the device id.
		reset(c, 1);
		assertEquals(100, GetScadenza(c));
		reset(c, 0);
		assertFalse(isLoggato(c));
		assertEquals("", GetEmail(c) + GetUserId(c));
		assertEquals(0, GetScadenza(c) + GetScadenzaDemo(c));
		assertEquals(id, GetDevId(c));
	}

	@Test
	public void jniPrefsUseFileNamedAtCallTime() {
		String old = HMPJniInterface.PrefFileName;
		HMPJniInterface.setPrefFile("a");
		HMPJniInterface.SavePref("k", "v");
		assertEquals("v", HMPJniInterface.LoadPref("k"));
		assertEquals("", HMPJniInterface.LoadPref("z"));
		HMPJniInterface.setPrefFile("b");
		assertEquals("", HMPJniInterface.LoadPref("k"));
		// The original file name is put back so later tests read the usual preferences.
		HMPJniInterface.setPrefFile(old);
	}
}
