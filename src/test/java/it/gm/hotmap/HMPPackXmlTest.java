/*
 * Loads a pack description served over HTTP by HMPUtilitysTest and checks both the parsing and the
 * comparison with a stored version; stop shuts that server down after each test.
 */
package it.gm.hotmap;

import static org.junit.Assert.*;

import android.content.ContextWrapper;
import it.gm.common.HMPUtilitysTest;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HMPPackXmlTest {
	@After
	public void stop() {
		new HMPUtilitysTest().stop();
	}

	@Test
	public void loadReadsPackAndComparesStoredVersion() throws Exception {
		String u = HMPUtilitysTest.serve("<?xml version=\"1.0\"?>\n"
				+ "<pack><cod>P1</cod><ver>3</ver><guida>http://g/i.html</guida>\n"
				+ "<map><url>http://m/1</url></map><map><url>http://m/2</url></map></pack>");
		HMPPackXml x = new HMPPackXml();
		// A wrong address leaves codice null. Both Load calls return false, and only the one with
		// the right address fills the fields.
		assertFalse(x.Load(u + "no"));
		assertNull(x.codice);
		assertFalse(x.Load(u));
		assertEquals("P1", x.codice);
		assertEquals(3, x.versione);
		assertEquals("http://g/i.html", x.urlGuida);
		assertEquals(Arrays.asList("http://m/1", "http://m/2"), x.urlMaps);
		ContextWrapper c = RuntimeEnvironment.getApplication();
		HMPUserDefault.SaveString(c, "P1", "1");
		// The value saved under the pack code is compared with ver 3. "1" gives true, "3" gives
		// false, and the non-numeric "v1" gives false.
		assertTrue(x.IsDaAggiornare(c));
		HMPUserDefault.SaveString(c, "P1", "3");
		assertFalse(x.IsDaAggiornare(c));
		HMPUserDefault.SaveString(c, "P1", "v1");
		assertFalse(x.IsDaAggiornare(c));
	}
}
