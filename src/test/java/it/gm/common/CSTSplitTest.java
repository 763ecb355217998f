/*
 * Pins the behaviour of CSTSplit and of the CSTUtilitys string checks.
 */
package it.gm.common;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSTSplitTest {
	@Test
	public void splitsOnRegexSeparatorsKeepingTrailingEmpty() {
		CSTSplit s = new CSTSplit("a|b c| d|", "|");
		// "|" splits literally even though it is a regex metacharacter, and the trailing empty
		// piece is kept, giving four pieces.
		assertEquals(4, s.lenght());
		// The piece " d" comes back trimmed.
		assertEquals("d", s.get(2));
		// An empty piece and an index out of range both read as null; the two-argument get returns
		// the default instead.
		assertNull(s.get(3));
		assertNull(s.get(9));
		assertEquals("-", s.get(3, "-"));
		// Joining from index 1 puts the separator after each piece, so the empty last piece leaves
		// a trailing "/".
		assertEquals("b c/d/", s.getString("/", 1));
		assertEquals("1-2-", new CSTSplit("1#2#", "#").getString("-"));
		CSTSplit d = new CSTSplit("x.gpx.", ".");
		assertEquals(3, d.lenght());
		assertEquals("gpx", d.get(1));
		// Empty input joins to null, not to an empty string.
		assertNull(new CSTSplit("", "|").getString("|"));
	}

	@Test
	public void fileExtAndStrValid() {
		assertTrue(CSTUtilitys.isFileExt("a.b.GPX", "gpx"));
		assertFalse(CSTUtilitys.isFileExt("a.gpxx", "gpx"));
		// A name with no dot does not match, even when it equals the extension.
		assertFalse(CSTUtilitys.isFileExt("gpx", "gpx"));
		assertFalse(CSTUtilitys.isFileExt("a.gpx", null));
		assertTrue(CSTUtilitys.isStrValid("a"));
		assertFalse(CSTUtilitys.isStrValid(""));
		assertFalse(CSTUtilitys.isStrValid(null));
	}
}
