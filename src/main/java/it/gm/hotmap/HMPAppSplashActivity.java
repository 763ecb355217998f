package it.gm.hotmap;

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
}
