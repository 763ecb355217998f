/*
 * create must be called first: it builds the single instance from the stored token and opens
 * DropBoxActivity. resumeFromAuthentication then builds the client that dirLoad, fileLoad and
 * fileSave use. Without a client, those calls fail inside their try blocks, so they return an
 * empty list or false.
 */
package it.gm.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.StrictMode;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import it.gm.common.CSTUtilitys;
import it.gm.common.Const;
import it.gm.common.Trace;
import it.gm.hotmap.HMPUserDefault;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * DropBox app folder: sign-in through DropBoxActivity, token kept in the user defaults.
 */
public class DropBox {

	/**
	 * Key of the token in the user defaults; resumeFromAuthentication writes it and close removes
	 * it.
	 */
	static final String KEY_TOKEN = "dropbox_token";

	/**
	 * Set by create and cleared by close; get returns null before create and after close.
	 */
	private static DropBox instance;

	private final ContextWrapper contextw;
	private final String appKey;
	private String token;
	/**
	 * Becomes true once sign-in has been launched, so isValid counts the instance as usable while
	 * sign-in is under way and no token exists yet.
	 */
	private boolean authStarted = false;
	private DbxClientV2 client;

	private DropBox(Activity activity, String appKey, String token) {
		this.contextw = new ContextWrapper(activity.getApplicationContext());
		this.appKey = appKey;
		this.token = token;
	}

	public static DropBox get() {
		return instance;
	}

	public static boolean isValid() {
		return instance != null && (instance.authStarted || instance.token != null);
	}

	public static void close() {
		// Removing the stored token means the next create starts signed out.
		if (instance != null)
			HMPUserDefault.Remove(instance.contextw, KEY_TOKEN);
		instance = null;
	}

	public static void create(Activity activity) {
		String token = HMPUserDefault.GetString(activity, KEY_TOKEN);
		// An empty stored string is treated as no token, so isValid and isLoggedIn do not count
		// it.
		instance = new DropBox(activity, Const.getDropBoxAppKey(), token.length() > 0 ? token : null);
		activity.startActivity(new Intent(activity, DropBoxActivity.class));
	}

	public void startAuthentication(Context context) {
		Auth.startOAuth2Authentication(context, appKey);
		authStarted = true;
	}

	public void resumeFromAuthentication() {
		String t = Auth.getOAuth2Token();
		// Only a token that differs from the held one replaces it. The client is dropped so that
		// the next step rebuilds it with the new token, and the token is saved for the next
		// create.
		if (t != null && !t.equals(token)) {
			token = t;
			client = null;
			HMPUserDefault.SaveString(contextw, KEY_TOKEN, t);
		}
		if (token != null && client == null) {
			// come HMPUtilitys.callServer: le chiamate partono dal thread principale
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			client = new DbxClientV2(new DbxRequestConfig("HotMap"), token);
		}
	}

	public boolean isLoggedIn() {
		// Also true when Auth already holds a token that resumeFromAuthentication has not
		// collected yet.
		return client != null || token != null || Auth.getOAuth2Token() != null;
	}

	public ArrayList<String> dirLoad(String ext) {
		ArrayList<String> files = new ArrayList<String>();
		try {
			// The empty path lists the root of the app folder. The listing comes in pages, and
			// each page's cursor fetches the next one until getHasMore is false.
			ListFolderResult res = client.files().listFolder("");
			while (true) {
				for (Metadata m : res.getEntries())
					if (m instanceof FileMetadata && CSTUtilitys.isFileExt(m.getName(), ext))
						files.add(m.getName());
				if (!res.getHasMore())
					break;
				res = client.files().listFolderContinue(res.getCursor());
			}
		} catch (Exception e) {
			Trace.e("DropBox.dirLoad: " + e);
			// Any failure, even on a later page, empties the list, so the caller gets either every
			// match or none.
			files.clear();
		}
		return files;
	}

	public boolean fileLoad(String name, String dstDir) {
		// The remote path is the name under the folder root, and the local file dstDir/name is
		// replaced if it exists.
		try (DbxDownloader<FileMetadata> d = client.files().download("/" + name);
				OutputStream out = new FileOutputStream(new File(dstDir, name))) {
			d.download(out);
			return true;
		} catch (Exception e) {
			Trace.e("DropBox.fileLoad: " + e);
			return false;
		}
	}

	public boolean fileSave(String name, String srcDir) {
		try (InputStream in = new FileInputStream(new File(srcDir, name))) {
			// OVERWRITE replaces a remote file with the same name instead of failing or renaming.
			client.files().uploadBuilder("/" + name).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
			return true;
		} catch (Exception e) {
			Trace.e("DropBox.fileSave: " + e);
			return false;
		}
	}
}
