// Stand-in for the Dropbox SDK's network transport under Robolectric: every DbxRequestConfig hands out
// a FolderHttpRequestor, so the API calls are answered from a local folder instead of Dropbox.
package it.gm.stubs;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DbxRequestConfig.class, isInAndroidSdk = false)
public class ShadowDbxRequestConfig {

	@Implementation
	protected HttpRequestor getHttpRequestor() {
		return new FolderHttpRequestor();
	}
}
