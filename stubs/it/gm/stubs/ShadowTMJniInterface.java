// Stand-in for the licence / registration natives of libhotmap (it.gm.tm.TMJniInterface) under
// Robolectric: it always refuses (licence never valid, always expired, no demo days); the URLs point at
// RegistrationServer.
package it.gm.stubs;

import it.gm.tm.TMJniInterface;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Static fields keep the demo expiry last passed to TMSetDownloadInterface and each product's
 * enabled flag so tests can read them back; reset zeroes the expiry, empties the flags and resets
 * RegistrationServer.
 */
@Implements(TMJniInterface.class)
public class ShadowTMJniInterface {

	private static int scadenzaDemo;
	private static final Map<String, Boolean> statoProdotti = new HashMap<>();

	@Implementation
	protected static boolean TMIsAbbonamentoValido(boolean usaWebServiceMassiveRemoteCheck) {
		return false;
	}

	@Implementation
	protected static boolean TMIsAbbonamentoScaduto() {
		return true;
	}

	@Implementation
	protected static int TMGetScadenzaDemoEstesa(int giorniDemoEsteso) {
		return scadenzaDemo;
	}

	@Implementation
	protected static boolean TMSetDownloadInterface(String email, String user, String password, String idDevice,
			String portaWeb, int scad, int scadDemo) {
		scadenzaDemo = scadDemo;
		return true;
	}

	@Implementation
	protected static String TMGetRegistrazioneUtenteCheckUrl(String userId, String email, String password) {
		return RegistrationServer.url("/utente/check", "usr", userId, "email", email, "psw", password);
	}

	@Implementation
	protected static String TMGetRegistrazioneUtenteSendPasswordUrl(String email) {
		return RegistrationServer.url("/utente/password", "email", email);
	}

	@Implementation
	protected static String TMGetRegistrazioneProdottoUrl(String idProdotto, String pwdProdotto, boolean inet) {
		return RegistrationServer.url("/prodotto/registra", "cod", idProdotto, "pwd", pwdProdotto, "inet",
				String.valueOf(inet));
	}

	@Implementation
	protected static void TMSetStatoProdotto(String idProdotto, boolean abilitato) {
		statoProdotti.put(idProdotto, abilitato);
	}

	/** State set by TMSetStatoProdotto for the product, null when never set. */
	public static Boolean statoProdotto(String idProdotto) {
		return statoProdotti.get(idProdotto);
	}

	@Resetter
	public static void reset() {
		scadenzaDemo = 0;
		statoProdotti.clear();
		RegistrationServer.reset();
	}
}
