/*
 * Drives the track editor screen under Robolectric using tracks recorded through the native
 * interface. registra records a three-fix track and returns its id, and apri opens the editor on a
 * track. The tests check the figures shown, saving, cancelling, the bin, GPX export and sharing,
 * showing the track on the map, and opening the editor from the settings lists. The helpers premi,
 * dlg, btn and salva press settings buttons and dialog entries. tearDown clears a static flag of
 * the main activity that showing on the map turns on.
 */
package it.gm.hotmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HMPTrkRteActivityTest {

	static String cartella(HMPJniInterface.TPathFolder p) {
		return HMPJniInterface.ViewGetPath(p.ordinal());
	}

	static int registra() {
		String d = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		// All folders sit under the app's files dir, with documents in doc and temporary files in
		// tmp; no AssetManager is passed.
		HMPJniInterface.ViewInit(480, 800, 1, "it", d, d, d + "/doc", d, d + "/tmp", d, null);
		// GPS is switched on and a recording is opened before the fixes are sent, so that they
		// make up a new track.
		HMPJniInterface.GPSSetAttivo(true);
		HMPJniInterface.GPSTracciaOpen(false);
		// The arguments are lon, lat, altitude and epoch seconds, followed by two more values.
		// Altitudes 1000, 1100 and 1050 give 100 m up and 50 m down, and the times span 1700005431
		// - 1700000000 = 5431 s.
		HMPJniInterface.GPSNewPosition(11, 46, 1000, 1700000000, 1, 5);
		HMPJniInterface.GPSNewPosition(11, 46.01, 1100, 1700001800, 1, 5);
		HMPJniInterface.GPSNewPosition(11, 46.02, 1050, 1700005431, 1, 5);
		// GPSTracciaClose is expected to write the new track id into this holder, because the
		// method returns it. A fresh object is used rather than an autoboxed -1, which would be
		// the shared cached instance.
		Integer id = new Integer(-1);
		HMPJniInterface.GPSTracciaClose(id);
		return id;
	}

	static HMPTrkRteActivity apri(Intent i) {
		return Robolectric.buildActivity(HMPTrkRteActivity.class, i).setup().get();
	}

	static HMPTrkRteActivity apri(int id, boolean cancella) {
		return apri(new Intent().putExtra("TrkRteIdDb", id).putExtra("TrkDestroyOnCancel", cancella));
	}

	static JCHMP_SP_TrkRte trk(int id) {
		return HMPJniInterface.GetTrkRte(HMPJniInterface.TTrkRteGetCome.conIdDb, id);
	}

	static String tx(HMPTrkRteActivity a, int... ids) {
		String s = "";
		for (int id : ids) s += ((TextView) a.findViewById(id)).getText() + ";";
		return s;
	}

	static HMPConfigActivity premi(String cod) {
		HMPConfigActivity c = Robolectric.buildActivity(HMPConfigActivity.class).setup().get();
		ListView l = c.findViewById(R.id.listViewConfig);
		// Each matching button row is built afresh by the adapter and clicked. The screen is
		// returned so the caller can read the activity it started.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i) instanceof HMPConfigItemBtn && cod.equals(((HMPConfigItem) l.getItemAtPosition(i)).getCodProp()))
				l.getAdapter().getView(i, null, l).findViewById(R.id.config_item_btn).performClick();
		return c;
	}

	static AlertDialog dlg() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void btn(int b) {
		dlg().getButton(b).performClick();
		// Idling the main looper runs what the click posted before the test checks the outcome.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static HMPListFilesActivity salva(HMPTrkRteActivity a, int voce) {
		// onGpx starts the file-list screen, which is built from that intent and shows the choice
		// dialog. The tests use entry 0 to save to documents, 1 to share, and 2 for an entry that
		// closes the list.
		a.onGpx(null);
		HMPListFilesActivity l = Robolectric.buildActivity(HMPListFilesActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		shadowOf(dlg()).clickOnItem(voce);
		return l;
	}

	@After
	public void tearDown() throws Exception {
		// resumeMainActivity is static and showSelectsOnMap turns it on; setting it back keeps it
		// from carrying into later tests.
		Field f = HMPMainActivity.class.getDeclaredField("resumeMainActivity");
		f.setAccessible(true);
		f.set(null, false);
	}

	@Test
	public void figuresGraphAndSave() {
		int id = registra();
		HMPTrkRteActivity a = apri(id, false);
		// Expected values: 0.02 degrees of latitude is about 2.22 km, and 5431 s (1 h 30 min 31 s)
		// shows as 1h 31m. Up, down, lowest and highest altitude are 100, 50, 1000 and 1100.
		assertEquals("2.22;1h 31m;100;50;1000;1100;", tx(a, R.id.fldDistanza, R.id.fldDurata, R.id.fldSalite, R.id.fldDiscese, R.id.fldQMin, R.id.fldQMax));
		// The graph gets one altitude per recorded fix, in order.
		assertArrayEquals(new int[] {1000, 1100, 1050}, ((HMPViewGrafo) a.findViewById(R.id.viewGrafo)).valori);
		a.edit_Titolo.setText("Giro");
		a.edit_Testo.setText("lago");
		// onOk stores the title and text as the track's name and notes, then closes the screen.
		a.onOk(null);
		assertEquals("Giro lago", trk(id).tr_Nome + " " + trk(id).tr_Note);
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelAndDelete() {
		int id = registra();
		// Cancelling an editor opened without the destroy flag leaves the track stored.
		apri(id, false).onCancel(null);
		assertNotNull(trk(id));
		HMPTrkRteActivity a = apri(id, false);
		a.onCestina(null);
		// In the bin's confirmation the positive button keeps the track, and the negative button
		// deletes it and closes the screen.
		btn(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(trk(id));
		a.onCestina(null);
		btn(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(trk(id) == null && a.isFinishing());
		// With TrkDestroyOnCancel the bin is hidden and cancelling deletes the new track, which
		// the test expects to have id 2.
		a = apri(registra(), true);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.cestino).getVisibility());
		a.onCancel(null);
		assertTrue(trk(2) == null && a.isFinishing());
		// An id with no track behind it leaves the distance empty and the bin hidden.
		a = apri(new Intent().putExtra("TrkRteIdDb", 2));
		assertEquals(";" + View.INVISIBLE, tx(a, R.id.fldDistanza) + a.findViewById(R.id.cestino).getVisibility());
	}

	@Test
	public void gpxExportToDocumentsAndShare() {
		HMPTrkRteActivity a = apri(registra(), false);
		salva(a, 0);
		assertTrue(new File(cartella(HMPJniInterface.TPathFolder.pathPublicDocuments), "Traccia_1.gpx").isFile());
		assertTrue(salva(a, 2).isFinishing());
		// Sharing starts an activity whose EXTRA_INTENT holds the send intent. That intent's
		// stream URI points at a copy in the temp folder.
		Intent s = shadowOf(salva(a, 1)).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri u = s.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(cartella(HMPJniInterface.TPathFolder.pathTemp), "Traccia_1.gpx").getPath(), u.getPath());
	}

	@Test
	public void showSelectsOnMap() {
		HMPTrkRteActivity a = apri(registra(), false);
		// Showing selects the track on the map, asks the main screen to resume, and closes the
		// editor.
		a.onMostra(null);
		assertTrue(HMPJniInterface.IsOggettoSelezionato() && HMPMainActivity.isResumeMain() && a.isFinishing());
	}

	@Test
	public void trackListsOpenTheirEditor() {
		int id = registra();
		String t = cartella(HMPJniInterface.TPathFolder.pathTemp);
		// Exporting the recorded track to temp and importing that file adds one imported track,
		// which is expected to take the next id.
		assertTrue(HMPJniInterface.ModImportaGPX(t + "/" + HMPJniInterface.EsportaGPX(0, id, t)));
		int[] atteso = {id, id + 1};
		String[] cod = {"TRKRTE_ARC_REG", "TRKRTE_ARC_IMP"};
		// Each of the two settings buttons opens a list holding its one track, and tapping that
		// row opens the editor on that track.
		for (int k = 0; k < 2; k++) {
			Intent i = shadowOf(premi(cod[k])).getNextStartedActivity();
			HMPViewListTracceActivity l = Robolectric.buildActivity(HMPViewListTracceActivity.class, i).setup().get();
			assertEquals(1, l.listTrk.getCount());
			l.listTrk.getAdapter().getView(0, null, l.listTrk).performClick();
			assertEquals(atteso[k], apri(shadowOf(l).getNextStartedActivity()).trkrte.tr_IdDb);
		}
	}
}
