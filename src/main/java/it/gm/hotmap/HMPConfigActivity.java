/*
 * Builds the settings list from the native engine's configuration parameters. A section header row
 * is added whenever the category name changes, each parameter becomes a button, check or string
 * row by its type, and the rows go to HMPConfigAdapter. On resume the activity closes itself when
 * HMPMainActivity.isResumeMain returns true.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import it.gm.common.Const;

import java.util.ArrayList;

public class HMPConfigActivity extends Activity {
    //----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_config_activity);

        ListView listView = (ListView) findViewById(R.id.listViewConfig);

        ArrayList<JTHMP_SP_ConfigParameter>citems = HMPJniInterface.GetConfigParameters();
        ArrayList<HMPConfigItem> items = new ArrayList<HMPConfigItem>();
        // Headers are inserted only on a change from the previous parameter, so the list must
        // arrive grouped by category; a category met again later gets a second header.
        String catPre = "";
        for (int i=0; i<citems.size(); i++){
        	JTHMP_SP_ConfigParameter item = citems.get(i);
        	if (! catPre.equals(item.nomeCategoria)){
        		items.add(new HMPConfigItemSection(item.nomeCategoria));
        		catPre = item.nomeCategoria;
        	}
			// The header is added before this check, so a category whose only parameter is DROPBOX
			// still shows its header when no app key is set.
			if ((item.codProprieta.equals(HMPJniInterface.HMP_SP_CPS_DROPBOX))&&
				(Const.getDropBoxAppKey() == null)) {
				continue;
				}
        	switch (item.tipoProprieta){
				case HMPJniInterface.HMP_SP_CPTIPO_BTN   	:
					items.add(new HMPConfigItemBtn(item));
					break;
				case HMPJniInterface.HMP_SP_CPTIPO_CHECK 	:
					items.add(new HMPConfigItemCheck(item));
					break;
				// Switch parameters use the same check row as check parameters.
				case HMPJniInterface.HMP_SP_CPTIPO_SWITCH   :
					items.add(new HMPConfigItemCheck(item));
					break;
				case HMPJniInterface.HMP_SP_CPTIPO_STRING   :
					items.add(new HMPConfigItemString(item));
					break;
        	// With assertions disabled, as is normal at run time, an unknown type just adds no
        	// row.
        	default: assert(false);
        	}
        }
        HMPConfigAdapter adapter = new HMPConfigAdapter(this, items);
        listView.setAdapter(adapter);
    }
    //----------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        super.onResume();
        if (HMPMainActivity.isResumeMain())
            finish(); //chiudo l'activity di config
    }
    //----------------------------------------------------------------------------------
}
