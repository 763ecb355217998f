/*
 * Exercises the main map screen under Robolectric: its buttons, GPS positions, track recording,
 * the track info screen, spoken proximity alerts and taps on the map. init sizes the engine view
 * and grants fine location before each test. fine clears static references left by screens these
 * tests open. Helpers build the activity, click a view and drain the main looper, feed a simulated
 * location, and send a down-move-up touch to the map surface. Another helper records a one-point
 * track straight through the engine, without the activity.
 */
package it.gm.hotmap;

import static android.content.DialogInterface.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class HMPMainActivityTest {
	ActivityController<HMPAppMainActivity> c;
	HMPAppMainActivity a;

	@Before
	public void init() {
		// Gives the engine a 200 by 400 view before start() builds any activity.
		HMPJniInterface.ViewInit(200, 400, 1, "", null, null, null, null, null, null, null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	@After
	public void fine() {
		// Resets static state set by other screens, so one test's screens do not carry into the
		// next.
		Thread.setDefaultUncaughtExceptionHandler(null);
		HMPViewWebAppActivity.lastPageWebApp = null;
		HMPViewTrkInfoActivity._this = null;
	}

	void start() {
		c = Robolectric.buildActivity(HMPAppMainActivity.class).setup();
		a = c.get();
	}

	void click(int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs whatever the click posted, so later assertions see its
		// effect.
		idle();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	int vis(int id) {
		return a.findViewById(id).getVisibility();
	}

	String txt(android.app.Activity x, int id) {
		return ((TextView) x.findViewById(id)).getText().toString();
	}

	Intent next(Class<?> k) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(k.getName(), i.getComponent().getClassName());
		return i;
	}

	int img(int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Longitude is always 11. t is in seconds and is converted twice: t=200 gives a fix time of
	 * 200000 ms and an elapsed time of 200000000000 ns.
	 */
	void pos(double lat, double q, long t) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(11);
		l.setAltitude(q);
		l.setTime(t * 1000);
		l.setElapsedRealtimeNanos(t * 1000000000L);
		shadowOf((android.location.LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	void tap(int x, int y, int y2) {
		// Actions 0, 2 and 1 are DOWN, MOVE and UP. DOWN goes at y, while MOVE and UP go at y2. In
		// these tests a 3-pixel gap (200 to 203) still acts as a tap, but 200 to 250 opens
		// nothing.
		for (int e : new int[] {0, 2, 1})
			a.findViewById(R.id.glsurfaceview).dispatchTouchEvent(MotionEvent.obtain(0, 0, e, x, e == 0 ? y : y2, 0));
		idle();
	}

	/**
	 * Records a finished one-point track at latitude 46 and the given longitude, directly through
	 * the engine.
	 */
	void traccia(double lon) {
		HMPJniInterface.GPSSetAttivo(true);
		HMPJniInterface.GPSTracciaOpen(false);
		HMPJniInterface.GPSNewPosition(lon, 46, 0, 0, 0, 0);
		HMPJniInterface.GPSTracciaClose(new Integer(0));
	}

	@Test
	public void buttonsZoomGpsCompassSelectionGuideMenu() {
		ShadowSensorManager sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		sm.addSensor(acc);
		sm.addSensor(mag);
		// The recorded track gives the map something to select; GPS is then switched off so the
		// screen starts with it off.
		traccia(11);
		HMPJniInterface.GPSSetAttivo(false);
		HMPJniInterface.MostraOggetto(1, 9993);
		assertTrue(HMPViewWebAppActivity.checkWebApp(RuntimeEnvironment.getApplication().getAssets()));
		start();
		HMPViewScala s = a.findViewById(R.id.areaScala);
		assertEquals("1.7 km", s.testo);
		// The first two children next to the GPS button zoom: one step roughly halves the scale
		// text from 1.7 km to 836 m, and the other brings it back.
		ViewGroup z = (ViewGroup) a.findViewById(R.id.btn_gps).getParent();
		z.getChildAt(0).performClick();
		assertEquals("836 m", s.testo);
		z.getChildAt(1).performClick();
		assertEquals("1.7 km", s.testo);

		assertEquals(INVISIBLE, vis(R.id.btn_centra));
		click(R.id.btn_gps);
		assertEquals(R.drawable.btn_gps, img(R.id.btn_gps));
		// VISIBLE is 0, so a sum of 0 means both buttons are visible.
		assertEquals(VISIBLE, vis(R.id.btn_centra) + vis(R.id.btn_traccia));
		click(R.id.btn_centra);
		assertFalse(HMPJniInterface.GPSIsCentrato());
		assertEquals(R.drawable.btn_gps_centrato_spento, img(R.id.btn_centra));
		click(R.id.btn_gps);
		assertEquals(R.drawable.btn_gps_spento, img(R.id.btn_gps));
		// INVISIBLE is 4, and ANDing the two values gives 4 only when both are INVISIBLE, since 4
		// & 0 and 4 & 8 are both 0.
		assertEquals(INVISIBLE, vis(R.id.btn_centra) & vis(R.id.btn_traccia));

		click(R.id.btn_bussola);
		assertEquals(VISIBLE, vis(R.id.areaBussola));
		// Gravity straight along z with a field of (20, 0, -40) must turn the compass to about -90
		// degrees.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, 9.81f}).build());
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, new float[] {20, 0, -40}).build());
		assertEquals(-90, ((HMPViewBussola) a.findViewById(R.id.areaBussola)).valBussola, 0.5);

		assertEquals(VISIBLE, vis(R.id.btn_selezione) + vis(R.id.btn_guida));
		// After a drag from (0,0) to (0,300), the first selection press shows the selected object
		// and the second clears it and hides the button.
		tap(0, 0, 300);
		click(R.id.btn_selezione);
		assertTrue(HMPJniInterface.IsOggettoSelezionatoVisibile());
		click(R.id.btn_selezione);
		assertFalse(HMPJniInterface.IsOggettoSelezionato());
		assertEquals(INVISIBLE, vis(R.id.btn_selezione));
		click(R.id.btn_guida);
		next(HMPViewWebAppActivity.class);

		ViewGroup m = a.findViewById(R.id.mainMenu);
		// KEYCODE_MENU toggles the menu. Its first four entries open settings, notes, show and
		// search, in that order, and a second key press hides the menu.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(m.isShown());
		Class<?>[] k = {HMPConfigActivity.class, HMPNoteActivity.class, HMPMostraActivity.class, HMPSearchActivity.class};
		for (int i = 0; i < 4; i++) {
			m.getChildAt(i).performClick();
			next(k[i]);
		}
		a.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertEquals(INVISIBLE, m.getVisibility());
	}

	@Test
	public void positionsUpdateCoordinatesAndTrackOnlyWithGps() {
		start();
		click(R.id.btn_gps);
		assertEquals(VISIBLE, vis(R.id.tx_coordinate));
		click(R.id.btn_traccia);
		pos(46.123456, 1200, 200);
		// Latitude is cut to four decimals, not rounded: 46.123456 is shown as 46.1234.
		assertEquals("Lat: 46.1234, Lon: 11.0, Q: 1200.0 m", txt(a, R.id.tx_coordinate));
		pos(46.2, 1300, 300);
		Integer h = new Integer(0);
		// After two positions, the in-progress track, asked for with id -1, has an analysis array
		// of length 2.
		assertEquals(2, HMPJniInterface.TrkGetAnalisi(-1, h, h, h, h, h, h, h, h).length);
		// With COORDINATE_ON off, the next centring click hides the coordinates. After GPS is
		// switched off, a new position no longer updates them, so they still show 46.2.
		HMPJniInterface.SetConfigParameterI("COORDINATE_ON", 0);
		click(R.id.btn_centra);
		assertEquals(INVISIBLE, vis(R.id.tx_coordinate));
		click(R.id.btn_gps);
		pos(46.3, 0, 400);
		assertTrue(txt(a, R.id.tx_coordinate).contains("46.2,"));
	}

	@Test
	public void recordingContinueNewStopAndCancelDeletes() {
		start();
		click(R.id.btn_gps);
		click(R.id.btn_traccia);
		assertEquals(R.drawable.btn_track, img(R.id.btn_traccia));
		assertEquals(VISIBLE, vis(R.id.btn_logtrk));
		// Each round reopens the recording dialog. Positive keeps recording and opens nothing.
		// Neutral opens the editor and recording goes on. Negative opens the editor and stops
		// recording. The last intent therefore refers to track 2.
		int[] b = {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE};
		Intent i = null;
		for (int w : b) {
			click(R.id.btn_traccia);
			HMPTrkRteActivityTest.btn(w);
			i = shadowOf(a).getNextStartedActivity();
			assertEquals(w != BUTTON_POSITIVE, i != null);
			assertEquals(w != BUTTON_NEGATIVE, HMPJniInterface.IsTracciamentoIncorso());
		}
		assertEquals(2, i.getIntExtra("TrkRteIdDb", -1));
		// With TrkDestroyOnCancel set, cancelling the editor deletes track 2 and leaves only track
		// 1.
		assertTrue(i.getBooleanExtra("TrkDestroyOnCancel", false));
		assertEquals(INVISIBLE, vis(R.id.btn_logtrk));
		HMPTrkRteActivity t = Robolectric.buildActivity(HMPTrkRteActivity.class, i).setup().get();
		assertEquals("Traccia 2", txt(t, R.id.campo_titolo));
		t.onCancel(null);
		assertNull(HMPJniInterface.GetTrkRte(HMPJniInterface.TTrkRteGetCome.conIdDb, 2));
		assertEquals(1, HMPJniInterface.TrkRteGetRegistrazioni(0).trkrte.size());
	}

	@Test
	public void trackInfoShowsRecordingTrackAndFollowsPositions() {
		start();
		click(R.id.btn_gps);
		click(R.id.btn_traccia);
		// Two fixes 600 s apart with 0.01 degrees of latitude and 100 m of climb give 1.11 km, 10
		// minutes and 100 m of ascent.
		pos(46, 1000, 1000);
		pos(46.01, 1100, 1600);
		click(R.id.btn_logtrk);
		Intent i = next(HMPViewTrkInfoActivity.class);
		// The main screen is paused before the info screen is built, yet the later position still
		// updates the info screen.
		c.pause();
		HMPViewTrkInfoActivity t = Robolectric.buildActivity(HMPViewTrkInfoActivity.class, i).setup().get();
		assertEquals("1.11", txt(t, R.id.fldDistanza));
		assertEquals("0h 10m", txt(t, R.id.fldDurata));
		assertEquals("100", txt(t, R.id.fldSalite));
		// The third fix, 600 s later, doubles distance and time and adds 50 m of descent; the
		// lowest altitude stays 1000.
		pos(46.02, 1050, 2200);
		assertEquals("2.22", txt(t, R.id.fldDistanza));
		assertEquals("0h 20m", txt(t, R.id.fldDurata));
		assertEquals("50", txt(t, R.id.fldDiscese));
		assertEquals("1000", txt(t, R.id.fldQMin));
		c.stop().destroy();
		// Destroying the main screen must leave no location listener registered.
		assertTrue(shadowOf((android.location.LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void proximityAlertSpeaksNoteTitle() {
		JTHMP_SP_RecAnnotazioni n = new JTHMP_SP_RecAnnotazioni();
		n.an_Id = -1;
		n.an_Titolo = "Rifugio";
		n.an_Segnala = 1;
		HMPJniInterface.SaveAnnotazione(n);
		HMPJniInterface.SetConfigParameterI("GPS_SEGNALA", 1);
		start();
		ShadowActivity sa = shadowOf(a);
		// The first voice data check fails and must start the install action. After a resume, a
		// second check passes, and no further activity is started after that.
		for (int r : new int[] {TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS}) {
			Intent i = sa.getNextStartedActivity();
			assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, i.getAction());
			sa.receiveResult(i, r, null);
			if (r == TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL)
				assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, sa.getNextStartedActivity().getAction());
			c.pause().resume();
		}
		assertNull(sa.getNextStartedActivity());
		click(R.id.btn_gps);
		// A fix at 46.0005 speaks the approaching message and one at 46 speaks the arrival
		// message.
		pos(46.0005, 0, 100);
		ShadowTextToSpeech t = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("Ti stai avvicinando a Rifugio", t.getLastSpokenText());
		pos(46, 0, 200);
		assertEquals("Sei arrivato a Rifugio", t.getLastSpokenText());
	}

	@Test
	public void mapTapOpensEditorOrChoice() {
		start();
		JTHMP_SP_RecAnnotazioni n = new JTHMP_SP_RecAnnotazioni();
		n.an_Id = -1;
		n.an_Titolo = "Nota";
		HMPJniInterface.SaveAnnotazione(n);
		// A 3-pixel drag still counts as a tap and opens the note editor for note 0, with
		// TrovaOClick 1.
		tap(100, 200, 203);
		Intent i = next(HMPNoteActivity.class);
		assertEquals(1, i.getIntExtra("TrovaOClick", 0));
		assertEquals(0, i.getIntExtra("NotaId", -1));
		traccia(11.0002);
		// A tap at x 140 opens nothing. At x 100 the note and the new track are both hit, so a
		// choice dialog lists them with the track second, and picking it opens the track editor.
		tap(140, 200, 200);
		assertNull(shadowOf(a).getNextStartedActivity());
		tap(100, 200, 200);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Traccia 1", shadowOf(d).getItems()[1].toString());
		shadowOf(d).clickOnItem(1);
		i = next(HMPTrkRteActivity.class);
		assertEquals(1, i.getIntExtra("TrkRteId", -1));
		assertEquals(1, i.getIntExtra("TrovaOClick", 0));
		// A 50-pixel drag opens nothing.
		tap(100, 200, 250);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
