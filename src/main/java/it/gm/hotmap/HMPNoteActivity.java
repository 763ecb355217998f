/*
 * Edits one annotation (title, text and an alarm flag) and saves or deletes it through
 * HMPJniInterface. onCreate loads the record named by the intent extras into the shared
 * annotazione field, or keeps a new empty one and hides the trash button. onOk and onCestina then
 * act on that same field.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;

public class HMPNoteActivity extends Activity {
	EditText edit_Titolo;
	EditText edit_Testo;
	ToggleButton allarme;
	/**
	 * Starts as an empty record for a new annotation; onCreate may replace it with the loaded one,
	 * and both saving and deleting use whichever object it holds.
	 */
	JTHMP_SP_RecAnnotazioni annotazione = new JTHMP_SP_RecAnnotazioni();
	static final String INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI = "NotaId";
	static final String INTENT_PARAMETER_TROVATA_CLICCATA = "TrovaOClick";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_note_activity);
		
		TextView titolo_scheda = (TextView)findViewById(R.id.titolo_scheda);
		if (titolo_scheda!=null)
		{
			titolo_scheda.setText(R.string.tx_annotazione);
		}
		
		// recupero i campi
		edit_Titolo = (EditText)findViewById(R.id.campo_titolo);
		edit_Testo = (EditText)findViewById(R.id.campo_testo);
		allarme = (ToggleButton)findViewById(R.id.allarme);
		ImageButton btnCestino = (ImageButton)findViewById(R.id.cestino);
		
		Intent myIntent = getIntent();
		// The default of -1 means no record is requested, so the screen opens for a new
		// annotation; the second extra defaults to 0 and is passed to GetAnnotazione together with
		// the index.
		int idAnnotazioneInRisultati = myIntent.getIntExtra(HMPNoteActivity.INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, -1);
		int trovati_o_cliccati = myIntent.getIntExtra(HMPNoteActivity.INTENT_PARAMETER_TROVATA_CLICCATA, 0);

		// Controllo esistenza record
		JTHMP_SP_RecAnnotazioni annotazioneDaModificare = null;
		if (idAnnotazioneInRisultati >=0 ){
			annotazioneDaModificare = HMPJniInterface.GetAnnotazione(trovati_o_cliccati, idAnnotazioneInRisultati);
		}
		// Se esiste popolo i campi
		if (annotazioneDaModificare != null) {
			// Keeping the loaded object itself, rather than copying its fields, keeps its an_Id
			// for the later save or delete.
			annotazione=annotazioneDaModificare;
			edit_Titolo.setText(annotazione.an_Titolo);
			edit_Testo.setText(annotazione.an_Testo );
			allarme.setChecked(annotazione.an_Segnala>0);
		}else{ // altrimenti disabilito il pulsante cestino
			if (btnCestino!=null){
				// A new annotation has nothing to delete, so the trash button is hidden while
				// still keeping its place in the layout.
				btnCestino.setVisibility(View.INVISIBLE );
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmpnote, menu);
		return true;
	}

	
	/**
	 * Registra l'annotazione e ritorna alla Main
	 * @param view
	 */
	public void onOk(View view){
		annotazione.an_Titolo = edit_Titolo.getText().toString(); 
		annotazione.an_Testo = edit_Testo.getText().toString();
		// The toggle is stored as 1 or 0, and onCreate reads any value above 0 as on.
		annotazione.an_Segnala = (allarme.isChecked()?1:0); 
		
		// An empty title shows a warning and returns, leaving the screen open with the typed
		// values.
		if (annotazione.an_Titolo==null || annotazione.an_Titolo.length()==0) {
			HMPUtilitys.Alert(this, R.string.attenzione, R.string.tx_inserimento_nessun_nome);
			return;
		}
		
		// scrivo il record annotazione
		if (!HMPJniInterface.SaveAnnotazione(annotazione))
		{
			// A failed save logs the error and shows a dialog without finishing, so the user can
			// retry or cancel.
			Trace.e("CST","Annotazione non salvata");
			AlertDialog.Builder miaAlert;
			miaAlert = new AlertDialog.Builder(this );
			miaAlert.setTitle(R.string.attenzione)
					.setMessage(R.string.msg_registrazione_non_possibile)
					.create()
					.show();
			return;
		}
		finish();
	}
	
	/**
	 * Evento chiamato se viene premuto il pulsante "cancel"
	 * @param view
	 */
	public void onCancel(View view){
		finish();
	}
	
	/**
	 * Attiva una dialog per la conferma della cancellazione
	 * Cancella l'annotazione e ritorna alla Main
	 * @param view
	 */
	public  void onCestina(View view){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.attenzione);
		alertDialog.setMessage(R.string.msg_del_annotazione);
		AlertDialog alert = alertDialog.create();
		// The button labelled No is the positive one and only closes the dialog; deletion by
		// an_Id, followed by closing the screen, sits on the negative button labelled Ok.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	HMPJniInterface.CancellaAnnotazione(annotazione.an_Id);				
				finish();
			}
		});
		alert.show();
	}
}
