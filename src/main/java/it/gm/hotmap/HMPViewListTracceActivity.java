/*
 * Lists the stored track recordings in a ListView, and an intent extra selects the personal set.
 * The list is reloaded on every resume, so it picks up recordings changed elsewhere.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

public class HMPViewListTracceActivity extends Activity {

	final static String INTENT_PARAMETER_TRACCE_PERSONALI = "TRK_PERSONALI";
	ListView listTrk = null;
	boolean bPercorsiPersonali = false;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_list_trk_activity);
		listTrk = (ListView) findViewById(R.id.listTrk);
		bPercorsiPersonali = getIntent().getBooleanExtra(INTENT_PARAMETER_TRACCE_PERSONALI,false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmplist_files, menu);
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When HMPMainActivity asks for a return to the main screen, this activity closes instead
		// of reloading.
		if (HMPMainActivity.isResumeMain()) {
			this.finish();
			return;
		}
		// Personal tracks map to 0 and all others to 1. A null result leaves any earlier adapter
		// in place.
		JCHMP_SP_TrkRteArray trkrte = HMPJniInterface.TrkRteGetRegistrazioni(bPercorsiPersonali?0:1);
		if (trkrte!=null) {
			HMPViewListTracceAdapter adapter = new HMPViewListTracceAdapter(this,trkrte);
			listTrk.setAdapter(adapter);
		}
	}

	
	
}
