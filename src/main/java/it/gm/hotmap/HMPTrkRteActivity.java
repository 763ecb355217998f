/*
 * Shows a track or route record with an editable name and notes plus read-only analysis figures
 * and a graph. onCreate picks the record by database id first, else by its index in the found or
 * clicked results, stores it in the shared trkrte field and titles the screen from tr_RegImpRte.
 * The buttons then act on trkrte: save, cancel (which deletes the record when bDestroyOnCancel is
 * set), confirmed delete, GPX export to the temp folder and showing it on the map. mostraAnalisi
 * is static and takes the activity, so any activity whose layout has the same view ids can use it.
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

import it.gm.common.Trace;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HMPTrkRteActivity extends Activity {
	EditText edit_Titolo;
	EditText edit_Testo;
	JCHMP_SP_TrkRte trkrte = new JCHMP_SP_TrkRte();
	/**
	 * When true, cancelling deletes the record by tr_IdDb and the trash button is hidden; it is
	 * set from the intent extra in onCreate or through setDestroyOnCancel.
	 */
	boolean bDestroyOnCancel = false;
	static final String INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI = "TrkRteId";
	static final String INTENT_PARAMETER_OBJ_IDDB = "TrkRteIdDb";
	static final String INTENT_PARAMETER_TROVATA_CLICCATA = "TrovaOClick";
	static final String INTENT_PARAMETER_DESTROY_ON_CANCEL = "TrkDestroyOnCancel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_trkrte_activity);

		TextView labData;
		TextView labDurata;
		TextView labDislivello;
		TextView labSalite;
		TextView labDiscese;
		
		TextView titolo_scheda = (TextView)findViewById(R.id.titolo_scheda);

		edit_Titolo = (EditText)findViewById(R.id.campo_titolo);
		edit_Testo = (EditText)findViewById(R.id.campo_testo);
		labData = (TextView)findViewById(R.id.labData);
		labDurata = (TextView)findViewById(R.id.labDurata);
		labDislivello = (TextView)findViewById(R.id.labDislivello);
		labSalite = (TextView)findViewById(R.id.labSalite);
		labDiscese = (TextView)findViewById(R.id.labDiscese);
		ImageButton btnCestino = (ImageButton)findViewById(R.id.cestino);
		
		int trkrteIdDb;
		int trkrteIdInRisultati;
		int trovati_o_cliccati;
		Intent myIntent = getIntent();
		// A default of -1 means the extra was not given; when both ids are present, the database
		// id wins over the result index.
		trkrteIdDb = myIntent.getIntExtra(HMPTrkRteActivity.INTENT_PARAMETER_OBJ_IDDB, -1);
		trkrteIdInRisultati = myIntent.getIntExtra(HMPTrkRteActivity.INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, -1);
		// 0 selects the found-results index, and any other value selects the clicked-results
		// index.
		trovati_o_cliccati = myIntent.getIntExtra(HMPTrkRteActivity.INTENT_PARAMETER_TROVATA_CLICCATA, 0);
		bDestroyOnCancel = myIntent.getBooleanExtra(HMPTrkRteActivity.INTENT_PARAMETER_DESTROY_ON_CANCEL, false);

		// Controllo esistenza record
		JCHMP_SP_TrkRte trkrteDaModificare = null;
		if (trkrteIdDb >=0 ){
			trkrteDaModificare = HMPJniInterface.GetTrkRte(HMPJniInterface.TTrkRteGetCome.conIdDb, trkrteIdDb);
		}else
			if (trkrteIdInRisultati >=0 ){
				// lancio la routine di ricerca
				trkrteDaModificare = HMPJniInterface.GetTrkRte(
						((trovati_o_cliccati==0)?HMPJniInterface.TTrkRteGetCome.conIndiceTrovati: HMPJniInterface.TTrkRteGetCome.conIndiceCliccati)
						, trkrteIdInRisultati);
			}
		
		// Se esiste popolo i campi
		if (trkrteDaModificare != null) {
			// With a record found, onOk saves it and the delete paths use its tr_IdDb; with none,
			// trkrte stays a new empty object.
			trkrte=trkrteDaModificare;
			edit_Titolo.setText(trkrte.tr_Nome);
			edit_Testo.setText(trkrte.tr_Note );
		}else{ // altrimenti disabilito il pulsante cestino
			if (btnCestino!=null){
				btnCestino.setVisibility(View.INVISIBLE );
			}
		}
		if (titolo_scheda!=null)
		{
			// 1 titles the screen as an imported track, 2 as a route, and any other value as a
			// recorded track.
			switch (trkrte.tr_RegImpRte){
				case 1 :
					titolo_scheda.setText(R.string.tx_traccia_imp);
					break;
				case 2 : 
					titolo_scheda.setText(R.string.tx_rotta);
					break;
				default : 
					titolo_scheda.setText(R.string.tx_traccia_reg);
					break;
			}
		}
		labData.setText(R.string.data);
		labDurata.setText(R.string.durata);
		labDislivello.setText(R.string.dislivello);
		labSalite.setText(R.string.salite);
		labDiscese.setText(R.string.discese);
		
		// The analysis reads the loaded record's tr_IdDb; without a record the figures stay empty.
		if (trkrteDaModificare != null)
			mostraAnalisi(this, trkrteDaModificare.tr_IdDb);
		
		// Se richiesto disabilito Cestino
		if (bDestroyOnCancel)			{
			// This runs after the lookup, so it hides the trash button even when an existing
			// record was loaded.
			btnCestino.setVisibility(View.INVISIBLE );
		}
	}

	/**
	 * Fills the figures and the graph of the analysis of track idTrk (-1 = the track being
	 * recorded) into the fld* views and viewGrafo of a.
	 */
	static void mostraAnalisi(Activity a, int idTrk) {
		// Every view is looked up in a, so a's layout must hold all these ids for the setText
		// calls below.
		TextView fldData;
		TextView fldVelocitaMedia;
		TextView fldDistanza;
		TextView fldDurata;
		TextView fldQMin;
		TextView fldQMax;
		TextView fldDislivello;
		TextView fldSalite;
		TextView fldDiscese;
		HMPViewGrafo areaGrafo;

		fldData = (TextView)a.findViewById(R.id.fldData);
		fldVelocitaMedia = (TextView)a.findViewById(R.id.fldVelocitaMedia);
		fldDistanza = (TextView)a.findViewById(R.id.fldDistanza);
		fldDurata = (TextView)a.findViewById(R.id.fldDurata);
		fldQMin = (TextView)a.findViewById(R.id.fldQMin);
		fldQMax = (TextView)a.findViewById(R.id.fldQMax);
		fldDislivello = (TextView)a.findViewById(R.id.fldDislivello);
		fldSalite = (TextView)a.findViewById(R.id.fldSalite);
		fldDiscese = (TextView)a.findViewById(R.id.fldDiscese);
		areaGrafo = (HMPViewGrafo)a.findViewById(R.id.viewGrafo);

		String sData;
		String sDurata ="";
		String sVelocitaMedia ="";
		// These holders are passed to TrkGetAnalisi and read after it. Each starts at 0, and the
		// elevation fields below show an empty string for 0.
		Integer dataInizio = new Integer(0);
		Integer durata_s = new Integer(0);
		Integer lunghezza_m = new Integer(0);
		Integer qmin_m = new Integer(0);
		Integer qmax_m = new Integer(0);
		Integer dislivello_m = new Integer(0);
		Integer salite_m = new Integer(0);
		Integer discese_m = new Integer(0);
		
		// The returned array feeds the graph; when it is null or empty, the duration, speed and
		// graph are skipped.
		int[] grafoInfo = HMPJniInterface.TrkGetAnalisi( idTrk,
				dataInizio, durata_s, lunghezza_m,
				qmin_m, qmax_m, dislivello_m, salite_m, discese_m);
		
		sData = "";
		// dataInizio is taken as seconds since the epoch. Multiplying by 1000L converts it to
		// milliseconds in long arithmetic, so large values do not overflow int. It is then shown
		// as dd/MM/yy.
		if (dataInizio > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy", Locale.ITALIAN);
			Date d = new Date(dataInizio*1000L);
		    sData = sdf.format(d);
		}
		fldData.setText(sData);
		
		if (grafoInfo != null && grafoInfo.length>0) {
			if (durata_s > 0) {
				// Example: 3691 s gives th=1 with 91 s left, then tm=1 with 31 s left; since 31 >
				// 30, tm becomes 2, shown as "1h 2m".
				int ts = durata_s;
				int th = ts / 3600;
				ts -= th * 3600;
				int tm = ts / 60;
				ts -= tm * 60;
				if (ts > 30) tm += 1;
				sDurata = String.valueOf(th) + "h " + String.valueOf(tm)+ "m";
				// Average speed is in km/h, truncated to one decimal: 12345 m in 3600 s gives
				// 12.345, then 123.45 becomes 123, shown as 12.3.
				sVelocitaMedia = String.valueOf(((int)((lunghezza_m.doubleValue()/1000.0/durata_s.doubleValue()*3600.0)*10.0))/10.0);
			}
			// The graph gets values only when the array is non-empty, even if the duration is 0.
			areaGrafo.setValArray( grafoInfo );
		}
		fldVelocitaMedia.setText(sVelocitaMedia);
		// Distance is in km, truncated to two decimals (12345 m shows 12.34); it is written even
		// without graph data, so 0 m shows 0.0.
		fldDistanza.setText( String.valueOf(((int)((lunghezza_m.doubleValue()/1000.0)*100.0))/100.0) );

		fldDurata.setText(sDurata);
		// A zero figure shows as blank, so a genuine height of 0 m cannot be told apart from
		// missing data.
		fldQMin.setText(qmin_m==0?"":String.valueOf(qmin_m));
		fldQMax.setText(qmax_m==0?"":String.valueOf(qmax_m));
		fldDislivello.setText(dislivello_m==0?"":String.valueOf(dislivello_m));
		fldSalite.setText(salite_m==0?"":String.valueOf(salite_m));
		fldDiscese.setText(discese_m==0?"":String.valueOf(discese_m));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmptrk_rte, menu);
		return true;
	}
	
	/**
	 * Same flag as the intent extra; it must be set before the user cancels to take effect.
	 */
	public void setDestroyOnCancel( boolean bDestroy){
		this.bDestroyOnCancel = bDestroy;
		
	}
	
	public void onOk(View view){
		
		// The name and notes are copied as typed; unlike the annotation screen, an empty name is
		// not rejected here.
		trkrte.tr_Nome = edit_Titolo.getText().toString(); 
		trkrte.tr_Note = edit_Testo.getText().toString();
		
		//scrivere record trkrte
		if (!HMPJniInterface.SaveTrkRte(trkrte)){
			// A failed save keeps the screen open with an alert instead of finishing.
			Trace.e("CST","Traccia o Rotta non salvata");
			AlertDialog.Builder miaAlert;
			miaAlert = new AlertDialog.Builder(this );
			miaAlert.setTitle(R.string.attenzione);
			miaAlert.setMessage(R.string.msg_registrazione_non_possibile);
			AlertDialog alert = miaAlert.create();
			alert.show();
			return;
		}
		finish();
	}
	
	public void onCancel(View view){
		// Se richiesto distruggo l'oggetto
		if (this.bDestroyOnCancel){
			// The record is deleted before the activity closes, so the object created for this
			// screen does not remain.
			HMPJniInterface.CancellaTrkRte(trkrte.tr_IdDb);
		}
		finish();
	}
	
	public  void onCestina(View view){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.attenzione);
		alertDialog.setMessage(R.string.msg_del_traccia);
		AlertDialog alert = alertDialog.create();
		// The button labelled No is the positive one and only closes the dialog; the negative
		// button labelled Ok deletes by tr_IdDb and closes the screen.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		    	HMPJniInterface.CancellaTrkRte(trkrte.tr_IdDb);				
				finish();
			}
		});
		alert.show();
	}
	
	public  void onGpx(View view){
		// The temp folder path is passed to EsportaGPX; a null file name means no export, so the
		// file list is not opened.
		String sTmpPath = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemp.ordinal());
		String sFileName = HMPJniInterface.EsportaGPX(HMPJniInterface.GPX_ARC_TRACCE, trkrte.tr_IdDb, sTmpPath);
		if (sFileName!=null){
			// The file list opens in save mode with the exported file name and its temp folder.
			HMPListFilesActivity.presentActivity(HMPListFilesActivity.INTENT_OPERATION_SAVE, null, sFileName, sTmpPath, this);
		}
	}

	public  void onMostra(View view){
		// Only when MostraOggetto returns true does control go back to the main activity and this
		// screen close; otherwise the screen stays open.
		if (HMPJniInterface.MostraOggetto(trkrte.tr_IdDb, 9993)){
			HMPMainActivity.resumeMain();
			finish();
		}
	}
}
