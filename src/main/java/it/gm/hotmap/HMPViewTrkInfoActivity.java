package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;

/**
 * Figures and altitude graph of the track being recorded, refreshed at each new GPS position.
 */
public class HMPViewTrkInfoActivity extends Activity {

	/**
	 * The screen on view, set in onResume and cleared in onPause.
	 */
	static HMPViewTrkInfoActivity _this = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_trkinfo_activity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		_this = this;
		aggiorna();
	}

	@Override
	protected void onPause() {
		super.onPause();
		_this = null;
	}

	static void aggiorna() {
		if (_this != null)
			HMPTrkRteActivity.mostraAnalisi(_this, -1);
	}
}
