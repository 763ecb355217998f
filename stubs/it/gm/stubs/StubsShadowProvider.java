// Part of the Robolectric host for the stand-ins: clears their state after each test (Robolectric calls
// @Resetter methods only for shadows of its annotation processor, and calls this through
// META-INF/services; the shadows themselves are named in robolectric.properties).
package it.gm.stubs;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

public class StubsShadowProvider implements ShadowProvider {
	@Override
	public void reset(ClassTracker tracker) {
		ShadowHMPJniInterface.reset();
		ShadowTMJniInterface.reset();
		ShadowAuth.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
