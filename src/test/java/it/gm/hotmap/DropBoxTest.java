/*
 * Drives DropBox storage end to end under Robolectric, with a temporary folder named by the system
 * property "hotmap.dropbox.dir" acting as the box. The test imports a GPX track from that folder
 * and exports a track back to it. It then reconnects from a saved token, and finally tries a
 * sign-in that yields no token. The helpers run in a fixed order: importa presses the settings
 * import entry and confirms it, dropBox picks the second place in the chooser, and signIn runs the
 * sign-in screen to completion before resuming the list.
 */
package it.gm.hotmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import it.gm.common.Const;
import it.gm.dropbox.DropBox;
import it.gm.dropbox.DropBoxActivity;
import it.gm.stubs.ShadowAuth;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DropBoxTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Activity m;

	@After
	public void tearDown() {
		// The connection reached through the static DropBox.get, the app key and the folder
		// property are all process-wide, so each must be reset here or the next test would start
		// with this test's DropBox state.
		DropBox.close();
		Const.setDropBoxAppKey(null);
		System.clearProperty("hotmap.dropbox.dir");
	}

	/** The list screen that activity a opened, with DropBox chosen among its places. */
	static ActivityController<HMPListFilesActivity> dropBox(Activity a) {
		ActivityController<HMPListFilesActivity> l = Robolectric.buildActivity(HMPListFilesActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Position 1 must be DropBox; checking the label first catches a change in the order of
		// places before the click opens the wrong one.
		assertEquals("DropBox", d.getItems()[1]);
		d.clickOnItem(1);
		return l;
	}

	/** Settings, Importa GPX, confirmed, DropBox. */
	static ActivityController<HMPListFilesActivity> importa() {
		Activity c = HMPTrkRteActivityTest.premi(HMPJniInterface.HMP_SP_CPS_GPX_IMP);
		HMPTrkRteActivityTest.btn(AlertDialog.BUTTON_POSITIVE);
		return dropBox(c);
	}

	/**
	 * Expects the list's next started activity to be the sign-in screen and runs it until it is
	 * finishing, then pauses and resumes the list so that it can show the box contents.
	 */
	void signIn(ActivityController<HMPListFilesActivity> l) {
		Intent i = shadowOf(l.get()).getNextStartedActivity();
		assertEquals(DropBoxActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(DropBoxActivity.class, i).setup().pause().resume().get().isFinishing());
		l.pause().resume();
	}

	@Test
	public void fromTheStartSignInListImportExportAndToken() throws Exception {
		// The box holds one GPX and one text file; the list count of 1 shows that only the .gpx
		// entry is listed.
		File box = tmp.newFolder();
		System.setProperty("hotmap.dropbox.dir", box.getPath());
		Files.write(new File(box, "a.gpx").toPath(), ("<gpx><trk><name>Giro</name><trkseg><trkpt lat=\"46\" lon=\"11\"/>"
				+ "</trkseg></trk></gpx>").getBytes());
		new File(box, "b.txt").createNewFile();
		m = HMPSplashActivityTest.avvia();
		// The splash start comes first so that start-up is done before the "dropbox" option is
		// ticked in a fresh settings screen.
		HMPMenuTest.chk(Robolectric.buildActivity(HMPConfigActivity.class).setup().get(), "dropbox").performClick();

		ActivityController<HMPListFilesActivity> l = importa();
		signIn(l);
		ListView lv = l.get().findViewById(R.id.listFiles);
		assertEquals(1, lv.getCount());
		shadowOf(lv).performItemClick(0);
		// The picked file is copied into the engine's temp folder and then imported as the first
		// recorded track.
		String t = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemp.ordinal());
		assertTrue(new File(t, "a.gpx").isFile());
		JCHMP_SP_TrkRte trk = HMPJniInterface.TrkRteGetRegistrazioni(1).trkrte.get(0);
		assertEquals("Giro", trk.tr_Nome);

		// Saving the opened track with choice 1 writes Giro.gpx into the box, named after the
		// track title.
		HMPTrkRteActivityTest.salva(HMPTrkRteActivityTest.apri(trk.tr_IdDb, false), 1);
		assertTrue(new File(box, "Giro.gpx").isFile());

		// The token is read before closing and written back afterwards, so the next import finds
		// it stored whatever close does to it; a sign-in count still at 1 shows no new interactive
		// sign-in happened.
		String tok = HMPUserDefault.GetString(m, "dropbox_token");
		DropBox.close();
		HMPUserDefault.SaveString(m, "dropbox_token", tok);
		signIn(l = importa());
		assertEquals(1, ShadowAuth.getSignInCount());
		// Two entries now: the imported a.gpx and the exported Giro.gpx, with b.txt still not
		// listed.
		assertEquals(2, ((ListView) l.get().findViewById(R.id.listFiles)).getCount());

		DropBox.close();
		// A sign-in that returns no token must leave no open connection and an empty stored token.
		ShadowAuth.setNextSignInWithoutToken(true);
		signIn(importa());
		assertNull(DropBox.get());
		assertEquals("", HMPUserDefault.GetString(m, "dropbox_token"));
	}
}
