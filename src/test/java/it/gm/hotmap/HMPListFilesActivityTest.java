/*
 * Checks GPX import through the file list screen, using helpers shared from HMPTrkRteActivityTest.
 * importa opens a new list, collects every entry and clicks the one named. It returns the sorted
 * names followed by the latest dialog message. analisi joins a track's analysis result and its
 * eight holder arguments into one string, so that two tracks can be compared.
 */
package it.gm.hotmap;

import static it.gm.hotmap.HMPTrkRteActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HMPListFilesActivityTest {

	static String importa(String nome) {
		ListView l = Robolectric.buildActivity(HMPListFilesActivity.class).setup().get().findViewById(R.id.listFiles);
		// The TreeSet sorts the names, so the expected string does not depend on list order.
		TreeSet<Object> s = new TreeSet<Object>();
		for (int i = 0; i < l.getCount(); i++) {
			s.add(l.getItemAtPosition(i));
			if (nome.equals(l.getItemAtPosition(i))) l.performItemClick(null, i, 0);
		}
		return s + " " + shadowOf(dlg()).getMessage();
	}

	static String analisi(int id) {
		// The holders are printed after the returned array, so both go into the compared string.
		Integer[] h = new Integer[8];
		for (int i = 0; i < 8; i++) h[i] = new Integer(0);
		return Arrays.toString(HMPJniInterface.TrkGetAnalisi(id, h[0], h[1], h[2], h[3], h[4], h[5], h[6], h[7])) + Arrays.toString(h);
	}

	@Test
	public void importFromDocumentsFolder() throws Exception {
		registra();
		String d = cartella(HMPJniInterface.TPathFolder.pathPublicDocuments);
		Files.write(Paths.get(d, "giro.gpx"), "<gpx><trk><name>Giro</name><trkseg><trkpt lat='46' lon='11'/></trkseg></trk></gpx>".getBytes());
		// rotto.gpx stops mid-document and x.txt is not GPX. The list shows both .gpx files but
		// not x.txt, and importing the broken one reports failure and adds no track.
		Files.write(Paths.get(d, "rotto.gpx"), "<gpx><trk>".getBytes());
		Files.write(Paths.get(d, "x.txt"), new byte[0]);
		HMPConfigActivity c = premi("GPX_IMP");
		btn(AlertDialog.BUTTON_POSITIVE);
		assertEquals(HMPListFilesActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[giro.gpx, rotto.gpx] Importazione riuscita", importa("giro.gpx"));
		assertEquals("Giro", HMPJniInterface.TrkRteGetRegistrazioni(1).trkrte.get(0).tr_Nome);
		assertEquals("[giro.gpx, rotto.gpx] Importazione non riuscita", importa("rotto.gpx"));
		assertEquals(1, HMPJniInterface.TrkRteGetRegistrazioni(1).trkrte.size());
	}

	@Test
	public void exportedTrackImportsBackWithSamePoints() {
		int id = registra();
		HMPTrkRteActivity a = apri(id, false);
		salva(a, 0);
		// Opens the list in load mode for GPX from the track screen, so the file just exported as
		// Traccia_1.gpx is listed.
		HMPListFilesActivity.presentActivity("load", "GPX", null, null, a);
		assertEquals("[Traccia_1.gpx] Importazione riuscita", importa("Traccia_1.gpx"));
		// Equal analyses for the original and the reimported track show that export and import
		// kept the points.
		assertEquals(analisi(id), analisi(HMPJniInterface.TrkRteGetRegistrazioni(1).trkrte.get(0).tr_IdDb));
	}
}
