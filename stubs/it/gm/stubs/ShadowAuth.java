// Stand-in for the Dropbox sign-in (com.dropbox.core.android.Auth) under Robolectric: no browser is
// opened; a started sign-in comes back with a fresh token, or with none after setNextSignInWithoutToken(true).
package it.gm.stubs;

import android.content.Context;

import com.dropbox.core.android.Auth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = Auth.class, isInAndroidSdk = false)
public class ShadowAuth {

	private static String token;
	private static boolean noToken;
	private static int signIns;

	/** The next sign-in comes back without a token (as when the user refuses). */
	public static void setNextSignInWithoutToken(boolean b) {
		noToken = b;
	}

	public static int getSignInCount() {
		return signIns;
	}

	@Implementation
	protected static void startOAuth2Authentication(Context context, String appKey) {
		signIns++;
		token = noToken ? null : "token-" + signIns;
		noToken = false;
	}

	@Implementation
	protected static String getOAuth2Token() {
		return token;
	}

	@Resetter
	public static void reset() {
		token = null;
		noToken = false;
		signIns = 0;
	}
}
