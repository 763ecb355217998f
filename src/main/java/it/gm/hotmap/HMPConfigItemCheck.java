/*
 * Check row of the settings list: shows the parameter state and stores every toggle at once
 * through setChecked. For SDCARD it then warns that a restart is needed. OK closes the app through
 * HMPMainActivity.chiudiAppDaAltreActivity, while No leaves it running with the new value already
 * stored.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import it.gm.common.Trace;

public class HMPConfigItemCheck extends HMPConfigItem {
    //---------------------------------------------------------------------------------------------
    HMPConfigItemCheck(JTHMP_SP_ConfigParameter param) {
        this.param = param;
        this.titolo = param.nomeProprieta;
    }
    //---------------------------------------------------------------------------------------------
    @Override
	public View CreateView(LayoutInflater vi) {
		View v = vi.inflate(R.layout.hmp_config_cellcheck, null);
		TextView tvTitle 	= (TextView)v.findViewById(R.id.config_item_title);
		CheckBox check 	= (CheckBox)v.findViewById(R.id.config_item_check);
		
	    if(tvTitle != null) tvTitle.setText  (getTitle(v.getContext()));
	    if(check   != null) check  .setChecked(isChecked());
	    	
		check.setOnClickListener(new View.OnClickListener() {
	        public void onClick(final View v) {
	        	CheckBox cb = (CheckBox) v;  
	    		// Stored before any dialog, so choosing No does not undo the change. SDCARD is
	    		// read by HMPAppInit.initMapView at start-up, which is why the new value only acts
	    		// after a restart.
	    		setChecked(cb.isChecked());
	    		Trace.d("CST", "check: "+getCodProp()+" "+(cb.isChecked()?"S":"N"));
    			String sMsg = null;
    			boolean bOkRiavvia = false;
	    		if (getCodProp().equals(HMPJniInterface.HMP_SP_CPS_SDCARD)){
	    			sMsg = v.getResources().getString(R.string.msg_modifica_richiede_riavvio);
	    			bOkRiavvia = true;
	    		}else if (getCodProp().equals(HMPJniInterface.HMP_SP_CPS_DROPBOX)){
					bOkRiavvia = true;
	    		}
	    		if (sMsg != null)
	    		{
	                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
	                alertDialog.setTitle(R.string.attenzione);
	                alertDialog.setMessage(sMsg);
	    			AlertDialog alert  = alertDialog.create();
					// Final copy so the anonymous listener can capture the flag.
					final boolean bRiavviabile = bOkRiavvia;
	    			alert.setButton(AlertDialog.BUTTON_POSITIVE,
							"Ok", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
							    if (bRiavviabile)
								    HMPMainActivity.chiudiAppDaAltreActivity();
	    					}
	    				});
	    			// Only the SDCARD branch sets a message, and it also sets the flag, so
	    			// whenever a dialog appears it has the No button.
	    			if (bOkRiavvia)
	    			alert.setButton(AlertDialog.BUTTON_NEGATIVE,
	    					"No", new DialogInterface.OnClickListener() {
	    				public void onClick(DialogInterface dialog, int id) {
						     }
	    			});
    				alert.show();	 
	    		}
	      }
	    });
		
		return v;
    }
}
