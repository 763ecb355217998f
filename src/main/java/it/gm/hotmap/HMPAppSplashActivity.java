/*
 * Supplies the app-specific settings to the shared splash screen: the main screen class, the app
 * folder name from resources, and the DropBox app key, which DropBox.create later reads through
 * Const.
 */
package it.gm.hotmap;

import it.gm.common.Const;

public class HMPAppSplashActivity extends HMPSplashActivity {
	@Override
	protected int getResourceSplash() {
		return 0;
	}

	@Override
	protected Class<?> getMainActivityClass() {
		return HMPAppMainActivity.class;
	}

	@Override
	protected String GetAppFolderName() {
		return getString(R.string.app_folder_name);
	}

	@Override
	protected boolean inizializzazioniAppSpecifiche() {
		Const.setDropBoxAppKey(getString(R.string.dropbox_app_key));
		return true;
	}
}
