/*
 * Covers the screens reached from the main menu: settings, notes, the show options and search.
 * menu builds a new main activity and clicks its k-th menu entry. It returns the started screen
 * through next, which checks the intent's target class and builds that activity. cfg, row and chk
 * read the settings list through its adapter, with row matching the entry titled "cfg_" plus the
 * code. tearDown clears two private static flags of HMPMainActivity by reflection and resets the
 * DropBox app key.
 */
package it.gm.hotmap;

import static it.gm.hotmap.HMPJniInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import it.gm.common.Const;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HMPMenuTest {
	ActivityController<HMPAppMainActivity> mc;

	@After
	public void tearDown() throws Exception {
		Thread.setDefaultUncaughtExceptionHandler(null);
		for (String n : new String[] {"exitApp", "resumeMainActivity"}) {
			// The flags are private statics, so they are reached by reflection; the settings test
			// leaves them changed after asking for a restart.
			Field f = HMPMainActivity.class.getDeclaredField(n);
			f.setAccessible(true);
			f.set(null, false);
		}
		Const.setDropBoxAppKey(null);
	}

	static <T extends Activity> T next(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	<T extends Activity> T menu(int k, Class<T> c) {
		mc = Robolectric.buildActivity(HMPAppMainActivity.class).setup();
		((ViewGroup) mc.get().findViewById(R.id.mainMenu)).getChildAt(k).performClick();
		return next(mc.get(), c);
	}

	static String msg() {
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	static String texts(ViewGroup g) {
		String s = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			TextView t = (TextView) g.getChildAt(i);
			// A checkbox adds its checked state right after its text, as in "Rottetrue", and every
			// entry ends with a comma.
			s += t.getText() + (t instanceof CheckBox ? "" + ((CheckBox) t).isChecked() : "") + ",";
		}
		return s;
	}

	static String cfg(Activity a) {
		ListView l = a.findViewById(R.id.listViewConfig);
		String s = "";
		// Builds each row's view through the adapter and reads its title, each followed by a
		// comma.
		for (int i = 0; i < l.getCount(); i++)
			s += ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.config_item_title)).getText() + ",";
		return s;
	}

	static View row(Activity a, String cod, int id) {
		ListView l = a.findViewById(R.id.listViewConfig);
		// The loop has no end condition, so the code must be in the list.
		for (int i = 0;; i++)
			if (("cfg_" + cod).equals(((HMPConfigItem) l.getItemAtPosition(i)).titolo))
				return l.getAdapter().getView(i, null, l).findViewById(id);
	}

	static CheckBox chk(Activity a, String cod) {
		return (CheckBox) row(a, cod, R.id.config_item_check);
	}

	@Test
	public void settingsGroupedStoredAndRestart() throws Exception {
		HMPMainActivity.setMainActivityClass(HMPAppMainActivity.class);
		HMPConfigActivity a = menu(0, HMPConfigActivity.class);
		// The first settings list has no "Usa Dropbox" entry; after the splash start a new screen
		// shows it right after "Usa la scheda SD".
		assertEquals("Mappa,Mostra la scala,Mostra le coordinate,Mostra la guida,GPS,Avvisa vicino alle annotazioni,"
				+ "Nome delle tracce,Archivio,Usa la scheda SD,Tracce registrate,Tracce importate e rotte,Importa GPX,"
				+ "Esporta le annotazioni in GPX,Account,Accedi all'account,", cfg(a));
		// Scale off, alert on and the track name Giro are stored: a new settings screen shows
		// them, and the next recorded track is named "Giro 1".
		chk(a, "scala_on").performClick();
		chk(a, "gps_segnala").performClick();
		((EditText) row(a, "trk_name", R.id.config_item_value)).setText("Giro");
		HMPSplashActivityTest.avvia();
		HMPConfigActivity b = Robolectric.buildActivity(HMPConfigActivity.class).setup().get();
		assertTrue(cfg(b).contains("Usa la scheda SD,Usa Dropbox,"));
		assertFalse(chk(b, "scala_on").isChecked());
		assertTrue(chk(b, "gps_segnala").isChecked());
		chk(b, "dropbox").performClick();
		assertTrue(ConfigParameterIsOn("DROPBOX"));
		// Ticking DropBox turns its parameter on and opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GPSTracciaOpen(true);
		GPSTracciaClose(new Integer(0));
		assertEquals("Giro 1", TrkRteGetRegistrazioni(0).trkrte.get(0).tr_Nome);

		String d = a.getCacheDir().getPath();
		// ViewInit points every folder at the cache dir. Export fails while there are no notes and
		// succeeds once one note is saved.
		ViewInit(1, 1, 1, "it", d, d, d, d, d, d, null);
		View g = row(a, "gpx_exp_note", R.id.config_item_btn);
		g.performClick();
		assertEquals("Esportazione non riuscita", msg());
		JTHMP_SP_RecAnnotazioni n = new JTHMP_SP_RecAnnotazioni();
		n.an_Titolo = "x";
		SaveAnnotazione(n);
		g.performClick();
		assertEquals("Esportazione riuscita\nNella cartella\n" + Const.getAppFolderName(), msg());

		// Switching SDCARD asks for a restart. Confirming starts the main activity with only
		// CLEAR_TOP, and that activity finishes on its next resume while the settings screen stays
		// open. After resumeMain, a new settings screen finishes at once.
		chk(a, "sdcard").performClick();
		assertTrue(ConfigParameterIsOn("SDCARD"));
		assertEquals(a.getString(R.string.msg_modifica_richiede_riavvio), msg());
		HMPTrkRteActivityTest.btn(AlertDialog.BUTTON_POSITIVE);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(HMPAppMainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
		assertFalse(mc.get().isFinishing());
		mc.pause().resume();
		assertTrue(mc.get().isFinishing());
		assertFalse(a.isFinishing());
		HMPMainActivity.resumeMain();
		assertTrue(Robolectric.buildActivity(HMPConfigActivity.class).setup().get().isFinishing());
	}

	HMPNoteActivity found(String f) {
		EseguiRicerca(f);
		// EseguiRicerca must run first, so that NotaId 0 with TrovaOClick 0 opens the first result
		// of that search.
		return Robolectric.buildActivity(HMPNoteActivity.class, new Intent(mc.get(), HMPNoteActivity.class)
				.putExtra("NotaId", 0).putExtra("TrovaOClick", 0)).setup().get();
	}

	@Test
	public void noteNewEditDelete() {
		HMPNoteActivity n = menu(1, HMPNoteActivity.class);
		// A new note keeps the bin hidden, and saving it without a name shows a message and keeps
		// the editor open.
		assertEquals(View.INVISIBLE, n.findViewById(R.id.cestino).getVisibility());
		n.onOk(null);
		assertEquals("Inserire un nome", msg());
		assertFalse(n.isFinishing());
		n.edit_Titolo.setText("Fonte");
		n.edit_Testo.setText("acqua");
		n.allarme.setChecked(true);
		n.onOk(null);
		assertTrue(n.isFinishing());
		// The search for "fonte" finds the note saved as "Fonte" with its text and alert.
		n = found("fonte");
		assertEquals("Fonte acqua true", n.edit_Titolo.getText() + " " + n.edit_Testo.getText() + " " + n.allarme.isChecked());
		n.edit_Titolo.setText("Sorgente");
		n.onOk(null);
		// Two editors are opened on the same note; v is kept to try a save after n deletes it.
		HMPNoteActivity v = found("sorgente");
		n = found("sorgente");
		assertEquals("Sorgente", n.edit_Titolo.getText().toString());
		n.onCestina(null);
		// In the delete dialog the positive button keeps the note, while the negative button
		// deletes it and closes the editor.
		HMPTrkRteActivityTest.btn(AlertDialog.BUTTON_POSITIVE);
		assertFalse(n.isFinishing());
		assertEquals(1, EseguiRicerca("sorgente").size());
		n.onCestina(null);
		HMPTrkRteActivityTest.btn(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(n.isFinishing());
		assertTrue(EseguiRicerca("sorgente").isEmpty());
		v.onOk(null);
		// Saving a note already deleted from another editor fails with a message and keeps the
		// editor open.
		assertEquals("Registrazione non possibile", msg());
		assertFalse(v.isFinishing());
	}

	@Test
	public void searchOpensResults() {
		for (String t : new String[] {"Lago blu", "Bosco"}) {
			JTHMP_SP_RecAnnotazioni n = new JTHMP_SP_RecAnnotazioni();
			n.an_Titolo = t;
			SaveAnnotazione(n);
		}
		SetConfigParameterS("TRK_NAME", "Lago giro");
		GPSTracciaOpen(true);
		GPSTracciaClose(new Integer(0));
		HMPSearchActivity s = menu(3, HMPSearchActivity.class);
		s.filtro.setText("LAGO");
		s.onCerca(null);
		ListView l = s.listRisultati;
		// "LAGO" matches a note and a track: the note "Lago blu" comes first, then "Lago giro 1",
		// named from TRK_NAME plus a number.
		assertEquals("2Lago bluLago giro 1", "" + l.getCount() + l.getItemAtPosition(0) + l.getItemAtPosition(1));
		assertEquals(View.GONE, s.nessuno.getVisibility());
		// Position 0 opens the note editor and position 1 opens the track editor.
		l.performItemClick(null, 0, 0);
		assertEquals("Lago blu", next(s, HMPNoteActivity.class).edit_Titolo.getText().toString());
		l.performItemClick(null, 1, 1);
		assertEquals("Lago giro 1", next(s, HMPTrkRteActivity.class).edit_Titolo.getText().toString());
		s.filtro.setText("zzz");
		s.onCerca(null);
		// With no match the list is empty and the nessuno view becomes visible.
		assertEquals(0, l.getCount());
		assertEquals(View.VISIBLE, s.nessuno.getVisibility());
	}

	@Test
	public void showMenuStoresChecks() {
		ViewGroup g = menu(2, HMPMostraActivity.class).findViewById(R.id.mostra_lista);
		String all = "Annotazioni,Mostra annotazionitrue,Tracce,Tracce registratetrue,Tracce importatetrue,Rottetrue,";
		assertEquals(all, texts(g));
		// Child 4 is the imported tracks checkbox; unticking it is stored, as a new screen shows.
		g.getChildAt(4).performClick();
		g = Robolectric.buildActivity(HMPMostraActivity.class).setup().get().findViewById(R.id.mostra_lista);
		assertEquals(all.replace("importatetrue", "importatefalse"), texts(g));
	}
}
