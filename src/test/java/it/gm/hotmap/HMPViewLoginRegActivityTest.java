/*
 * Runs the login, password-request, map-code and licence paths against RegistrationServer, a local
 * HTTP server that refuses every request and records its path and parameters. got joins the last
 * path, the latest dialog's title and the named parameters into one string, so each step is
 * checked with one assertion. Screens are reached through the settings list or the web guide, and
 * tearDown clears the guide activity's statics.
 */
package it.gm.hotmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import it.gm.common.HMPUtilitys;
import it.gm.stubs.RegistrationServer;
import it.gm.stubs.ShadowTMJniInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HMPViewLoginRegActivityTest {

	static String got(String... names) {
		String s = RegistrationServer.lastPath() + " " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
		for (String n : names)
			s += " " + RegistrationServer.lastParam(n);
		return s;
	}

	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@After
	public void tearDown() {
		HMPViewWebAppActivity.lastPageWebApp = null;
		// Both fields are static, so without this a guide page opened here would carry into other
		// tests.
		HMPViewWebAppActivity._this = null;
	}

	@Test
	public void loginFromSettingsRefusedByServer() {
		HMPConfigActivity cfg = Robolectric.buildActivity(HMPConfigActivity.class).setup().get();
		ListView lv = cfg.findViewById(R.id.listViewConfig);
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) instanceof HMPConfigItemBtn
					&& ((HMPConfigItem) lv.getItemAtPosition(i)).getCodProp().equals("TM_LOGIN"))
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.config_item_btn).performClick();
		HMPViewLoginRegActivity a = HMPMenuTest.next(cfg, HMPViewLoginRegActivity.class);
		set(a, R.id.campo_carta1, "a@b.it");
		// With the password missing, the check stops locally: the leading null shows that no
		// request has been recorded.
		a.OnLogin(null);
		assertEquals("null Inserire email e password", got());
		set(a, R.id.campo_carta1, "");
		a.OnSendPassword(null);
		assertEquals("null Inserire la email", got());
		set(a, R.id.campo_carta1, "a@b.it");
		set(a, R.id.campo_Password, "p w");
		a.OnLogin(null);
		// The server refuses the check. The password with a space arrives decoded intact, and no
		// email is stored.
		assertEquals("/utente/check Password errata! Se non la ricordi richiedila a@b.it p w", got("email", "psw"));
		assertEquals("", HMPUserDefault.GetEmail(a));
		a.OnSendPassword(null);
		assertEquals("/utente/password EMail errata a@b.it", got("email"));
		a.OnAnnulla(null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void mapCodeFromGuideRefused() {
		assertTrue(HMPViewWebAppActivity.checkWebApp(RuntimeEnvironment.getApplication().getAssets()));
		HMPViewWebAppActivity w = Robolectric.buildActivity(HMPViewWebAppActivity.class).setup().get();
		WebView v = w.findViewById(R.id.webapp);
		// Tapping the guide's regmappe link opens the map-code screen, whose send button posts the
		// code and password.
		assertTrue(shadowOf(v).getWebViewClient().shouldOverrideUrlLoading(v, "file:///android_asset/$com$regmappe"));
		Activity c = HMPMenuTest.next(w, HMPViewMapCodiciActivity.class);
		set(c, R.id.campo_codice, "M1");
		set(c, R.id.campo_codice_password, "pw");
		c.findViewById(R.id.btn_invia).performClick();
		assertEquals("/prodotto/registra no M1 pw", got("cod", "pwd"));
		// After the refusal the product has no state.
		assertNull(ShadowTMJniInterface.statoProdotto("M1"));
	}

	@Test
	public void licenceStaysRefused() {
		Application c = RuntimeEnvironment.getApplication();
		shadowOf(c).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		HMPUserDefault.SaveEmail(c, "a@b.it");
		// With only an email saved, the subscription check asks the server and returns false.
		assertFalse(HMPUtilitys.checkIsAbbonato(c));
		assertEquals("/utente/check", RegistrationServer.lastPath());
		assertEquals("a@b.it", RegistrationServer.lastParam("email"));
		HMPUserDefault.SavePassword(c, "pw");
		HMPUserDefault.SaveScadenza(c, 5);
		assertFalse(HMPUserDefault.aggiornaScadenzaAbbonamento(c));
		assertEquals("pw", RegistrationServer.lastParam("psw"));
		// A refused refresh leaves the saved expiry at 5, and extending the demo leaves it at 7.
		assertEquals(5, HMPUserDefault.GetScadenza(c));
		HMPUserDefault.SaveScadenzaDemo(c, 7);
		HMPUserDefault.EstendiScadenzaDemo(c, 30);
		assertEquals(7, HMPUserDefault.GetScadenzaDemo(c));
	}
}
