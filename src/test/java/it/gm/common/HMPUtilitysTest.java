/*
 * Exercises HMPUtilitys against a local HttpServer. urlGet is checked into a string and into a
 * file, with ordered progress, error callbacks and refusal of a second request while one is
 * pending. callServer is checked for text and for a 404, along with resource lookup by name and
 * Alert dialogs.
 */
package it.gm.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.R;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HMPUtilitysTest {
	/**
	 * Static so that stop can shut down whatever server the test started.
	 */
	static HttpServer srv;
	/**
	 * Written by the callbacks and read by the test thread, hence a concurrent list and a volatile
	 * result.
	 */
	final List<Double> p = new CopyOnWriteArrayList<>();
	volatile String res;
	final HMPInterfacciaUrlGet r = new HMPInterfacciaUrlGet() {
		public void urlGetProgress(double v) { p.add(v); }
		public void urlGetErrore(String c, String e) { res = c + "!"; }
		public void urlGetCompletata(String c, String s) { res = c + ":" + s; }
	};

	/** Serves body on 127.0.0.1, 404 on path /no. */
	public static String serve(String body) throws Exception {
		// Port 0 lets the system choose a free port, which the returned URL includes.
		srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", x -> {
			byte[] b = body.getBytes();
			// The path /no gets 404; any other path gets 200 with the body's exact length.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/no") ? 404 : 200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		srv.start();
		return "http://127.0.0.1:" + srv.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		if (srv != null) srv.stop(0);
		srv = null;
		// Clearing urlGetAsync keeps a request left over from one test from making the next urlGet
		// refuse.
		HMPUtilitys.urlGetAsync = null;
	}

	String await() throws Exception {
		// Waits up to 500 rounds of 10 ms, idling the main looper each time so that callbacks
		// posted there get to run.
		for (int i = 0; i < 500 && res == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String s = res;
		// The result is reset so that the next await waits for a new callback.
		res = null;
		return s;
	}

	@Test
	public void urlGetToStringAndFileWithProgressAndErrors() throws Exception {
		// The body is "ok", a newline and 9000 x's, or 9003 bytes in all.
		String body = "ok\n" + "x".repeat(9000), u = serve(body);
		assertTrue(HMPUtilitys.urlGet("s", u, r));
		// While "s" is still pending, a second request is refused and starts nothing.
		assertFalse(HMPUtilitys.urlGet("t", u, r));
		// The string result drops the newline.
		assertEquals("s:" + body.replace("\n", ""), await());
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "g");
		assertTrue(HMPUtilitys.urlGet("f", u, f.getPath(), r));
		// A download to a file completes with an empty result, while the file holds the body byte
		// for byte, newline included.
		assertEquals("f:", await());
		assertEquals(body, new String(Files.readAllBytes(f.toPath())));
		assertEquals(1.0, p.get(p.size() - 1), 0);
		// Progress rises strictly and ends at exactly 1.0.
		for (int i = 1; i < p.size(); i++) assertTrue(p.get(i) > p.get(i - 1));
		// A 404 still starts the request; the failure arrives through urlGetErrore as "e!".
		assertTrue(HMPUtilitys.urlGet("e", u + "no", f.getPath(), r));
		assertEquals("e!", await());
		assertEquals(body.replace("\n", ""), HMPUtilitys.callServer(u));
		// callServer gives the same newline-free text, and null for a 404.
		assertNull(HMPUtilitys.callServer(u + "no"));
	}

	@Test
	public void resourceNamesAndAlert() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The upper-case name "CFG_SDCARD" finds the lower-case resource cfg_sdcard; an unknown
		// name comes back unchanged.
		assertEquals(a.getString(R.string.cfg_sdcard), HMPUtilitys.GetResourceStringOfName(a, "CFG_SDCARD"));
		assertEquals("NO_RES", HMPUtilitys.GetResourceStringOfName(a, "NO_RES"));
		HMPUtilitys.Alert(a, "T", "M");
		// Alert shows its dialog at once, with the title as the second argument and the message as
		// the third.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("M", shadowOf(d).getMessage().toString());
		assertEquals("T", shadowOf(d).getTitle().toString());
	}
}
