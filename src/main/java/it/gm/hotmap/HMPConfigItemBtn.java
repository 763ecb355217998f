/*
 * Button row of the settings list. The row shows the parameter title, and a tap compares the
 * parameter code with five codes from HMPJniInterface. The matches open the login screen, run an
 * annotation GPX export with a dialog reporting the outcome, show a confirmation dialog that opens
 * the file list for GPX import, or open the track list with or without the personal flag. Any
 * other code does nothing.
 */
package it.gm.hotmap;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import it.gm.common.Const;
import it.gm.common.Trace;

public class HMPConfigItemBtn extends HMPConfigItem {
    //---------------------------------------------------------------------------------------------
    HMPConfigItemBtn(JTHMP_SP_ConfigParameter param) {
        this.param 	= param;
        this.titolo = param.nomeProprieta;
    }
    //---------------------------------------------------------------------------------------------
    @Override
	public View CreateView(LayoutInflater vi) {
		// Inflated without a parent, so this call does not apply the layout root's size
		// attributes.
		View v = vi.inflate(R.layout.hmp_config_cellbtn, null);
		TextView tvTitle 	= (TextView)v.findViewById(R.id.config_item_title);
		ImageButton btn 	= (ImageButton)v.findViewById(R.id.config_item_btn);
		
	    if(tvTitle != null) tvTitle.setText  (getTitle(v.getContext()));
		btn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(final View v) {
	        	// The code is read at click time from the parameter this row was built with.
	        	String codProp = getCodProp();
	        	Trace.d("CST", "btn: "+getCodProp());
	        	if 		(codProp.equals(HMPJniInterface.HMP_SP_CPS_TRAILMAP_LOGIN)){
			        Intent myIntent = new Intent(v.getContext(), HMPViewLoginRegActivity.class);
			        v.getContext().startActivity(myIntent);       	
	        	}else if (codProp.equals(HMPJniInterface.HMP_SP_CPS_GPX_EXP_NOTE)){
					String msgResult = "" ;
					// On success the message adds the app folder name; on failure only the failure
					// text is shown. OK just closes the dialog.
					if (HMPJniInterface.AnnotazioniExportGPX()){
						msgResult = v.getResources().getString(R.string.msg_export_ok);
						msgResult = msgResult +"\n"+ v.getResources().getString(R.string.nella_cartella)+"\n"+Const.getAppFolderName();
					}else
						msgResult = v.getResources().getString(R.string.msg_export_no);
					new AlertDialog.Builder(v.getContext())
							.setTitle(R.string.attenzione)
							.setMessage(msgResult)
						      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int id) { }
						      })
						   .show();
				}else if (codProp.equals(HMPJniInterface.HMP_SP_CPS_GPX_IMP)){
		    		// The file list opens only after OK; Annulla closes the dialog and nothing
		    		// else happens.
		    		new AlertDialog.Builder(v.getContext())
				    	.setTitle(R.string.attenzione)
							    	.setMessage(v.getResources().getString(R.string.msg_mostra_contenuto_documenti)+"\n"+Const.getAppFolderName())
							    	.setPositiveButton("OK"
							    			, (new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
			    	// The clicked view, captured as final, supplies the context that starts the
			    	// activity from inside the dialog listener.
			    	HMPListFilesActivity.presentActivity(HMPListFilesActivity.INTENT_OPERATION_LOAD, "GPX", null, null, v.getContext()); // GPX di default 
												}
											}))
							    	.setNegativeButton(R.string.annulla, new DialogInterface.OnClickListener() {
							    		public void onClick(DialogInterface dialog, int which) { 
							    			}
						    })
							    	.setIcon(android.R.drawable.ic_dialog_info)
							    	.show();
		    	}else if (codProp.equals(HMPJniInterface.HMP_SP_CPS_TRKRTE_ARC_REG)){
                    Intent myIntent = new Intent(v.getContext(), HMPViewListTracceActivity.class);
                    // Opens the same activity as the next branch; the two differ only by this
                    // extra being set to true.
                    myIntent.putExtra(HMPViewListTracceActivity.INTENT_PARAMETER_TRACCE_PERSONALI, true);
			        v.getContext().startActivity(myIntent);

		        }else if (codProp.equals(HMPJniInterface.HMP_SP_CPS_TRKRTE_ARC_IMP)){
                    Intent myIntent = new Intent(v.getContext(), HMPViewListTracceActivity.class);
                    v.getContext().startActivity(myIntent);
		        } 
	        }
	    });
		
		return v;
    }
}
