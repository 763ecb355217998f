/*
 * Checks how app start-up places its data folders. The archive moves between internal storage and
 * a removable card according to the SDCARD setting, and temporary files fall back to the cache
 * when there is no external files dir. It also checks that copyDirOrFile copies trees both from
 * disk and from assets. Two shadows of ContextImpl replace device storage: Card adds the static
 * card folder as a second external files dir, and Smontata reports none. put and get write and
 * read whole files as strings, and tracce returns the tracks folder the engine uses at that
 * moment.
 */
package it.gm.hotmap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMPAppInitTest {
	/**
	 * Assigned at the start of the first test; Card reads it on every getExternalFilesDirs call,
	 * so it must be set before initMapView runs.
	 */
	static File card;

	@Implements(className = "android.app.ContextImpl")
	public static class Card extends ShadowContextImpl {
		@Implementation
		protected File[] getExternalFilesDirs(String t) {
			return new File[] {getExternalFilesDir(t), card};
		}
	}

	@Implements(className = "android.app.ContextImpl")
	public static class Smontata extends ShadowContextImpl {
		@Implementation
		protected File getExternalFilesDir(String t) {
			return null;
		}
	}

	static void put(File f, String s) throws Exception {
		// Creates any missing parent folders, so nested paths such as d/t.db can be written in one
		// call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
	}

	static String get(File f) throws Exception {
		// Decodes with the platform charset, the same one put uses to encode.
		return new String(Files.readAllBytes(f.toPath()));
	}

	static String tracce() {
		return HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTracce.ordinal());
	}

	@Test
	@Config(shadows = Card.class)
	public void sdcardMovesArchiveToCardAndBack() throws Exception {
		card = ShadowEnvironment.addExternalDir("card");
		ShadowEnvironment.setExternalStorageRemovable(card, true);
		ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File arc = new File(a.getFilesDir(), "archive");
		put(new File(arc, "d/t.db"), "T");
		HMPJniInterface.setPrefFile(a.getPackageName());
		HMPJniInterface.SetConfigParameterI(HMPJniInterface.HMP_SP_CPS_SDCARD, 1);
		// While a plain file named d sits on the card, initMapView keeps the archive internal.
		// Once that file is deleted, the second call moves d/t.db to the card and removes the
		// internal archive.
		put(new File(card, "d"), "file");
		HMPAppInit.initMapView(a);
		assertEquals("T", get(new File(arc, "d/t.db")));
		assertEquals(arc.getPath(), tracce());
		new File(card, "d").delete();
		HMPAppInit.initMapView(a);
		assertEquals("T", get(new File(card, "d/t.db")));
		assertFalse(arc.exists());
		assertEquals(card.getPath(), tracce());
		// Switching SDCARD off moves the data back inside and leaves no copy on the card.
		HMPJniInterface.SetConfigParameterI(HMPJniInterface.HMP_SP_CPS_SDCARD, 0);
		HMPAppInit.initMapView(a);
		assertEquals("T", get(new File(arc, "d/t.db")));
		assertFalse(new File(card, "d/t.db").exists());
		assertEquals(arc.getPath(), tracce());
	}

	@Test
	@Config(shadows = Smontata.class)
	public void noExternalStorageKeepsTemporaryFilesInCache() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HMPAppInit.initMapView(a);
		assertEquals(a.getCacheDir().getPath(), HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemp.ordinal()));
	}

	@Test
	public void copyDirOrFileMovesTreeKeepsExistingAndCopiesAssets() throws Exception {
		// Source s holds a and x/b, while destination d already has its own a, so the test can
		// tell whether existing files survive the copy.
		File r = RuntimeEnvironment.getApplication().getCacheDir(), s = new File(r, "s"), d = new File(r, "d");
		put(new File(s, "a"), "A");
		put(new File(s, "x/b"), "B");
		put(new File(d, "a"), "OLD");
		// With true and no AssetManager, the tree is copied from disk, the existing d/a keeps
		// "OLD", and the source folder is removed.
		assertTrue(HMPAppInit.copyDirOrFile(s.getPath(), d.getPath(), true, null));
		assertEquals("OLD", get(new File(d, "a")));
		assertEquals("B", get(new File(d, "x/b")));
		assertFalse(s.exists());
		android.content.res.AssetManager am = RuntimeEnvironment.getApplication().getAssets();
		// With false and an AssetManager, the source is an asset path; an asset folder that does
		// not exist makes the call return false.
		assertTrue(HMPAppInit.copyDirOrFile("appfiles", r + "/af", false, am));
		assertTrue(new File(r, "af/LEGGIMI.txt").isFile());
		assertFalse(HMPAppInit.copyDirOrFile("nessuno", r + "/n", false, am));
	}
}
