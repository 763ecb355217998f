/*
 * Runs a search on the engine with the filter text, lists the names of the found objects and shows
 * a no-results label when there are none. A click opens the matching editor through apriOggetto,
 * which HMPSurfaceView also uses for tapped objects. When the main screen has asked to be shown
 * again, this screen closes on resume.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Searches notes, tracks and routes by name; a result opens its editor.
 */
public class HMPSearchActivity extends Activity {
	EditText filtro;
	TextView nessuno;
	ListView listRisultati;
	/**
	 * Replaced on each search; list positions index into it, so it must match the adapter that
	 * onCerca sets.
	 */
	ArrayList<JTHMP_SP_OggettoTrovato> risultati = new ArrayList<JTHMP_SP_OggettoTrovato>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_search_activity);
		filtro = (EditText)findViewById(R.id.search_filtro);
		nessuno = (TextView)findViewById(R.id.search_nessuno);
		listRisultati = (ListView)findViewById(R.id.search_risultati);
		listRisultati.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
				// The position is both the index into risultati and, together with
				// HMP_OGGETTI_CERCATI, the index the editor receives for the engine's list of
				// found objects.
				apriOggetto(HMPSearchActivity.this, risultati.get(position), position, HMPJniInterface.HMP_OGGETTI_CERCATI);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An editor that showed its object on the map asks to go back to the map.
		if (HMPMainActivity.isResumeMain())
			finish();
	}

	public void onCerca(View view) {
		risultati = HMPJniInterface.EseguiRicerca(filtro.getText().toString());
		// A null answer from the engine becomes an empty list, so the loop below and the empty
		// label still work.
		if (risultati == null)
			risultati = new ArrayList<JTHMP_SP_OggettoTrovato>();
		// A new adapter on each search replaces the previous rows instead of adding to them.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		for (JTHMP_SP_OggettoTrovato o : risultati)
			adapter.add(o.nome);
		listRisultati.setAdapter(adapter);
		// The label is shown only when there are no results, for example after a search that
		// matches nothing.
		nessuno.setVisibility(risultati.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Opens the editor of a found (trovaOClick HMP_OGGETTI_CERCATI) or clicked
	 * (HMP_OGGETTI_CLICCATI) object; indice is its position in that list.
	 */
	static void apriOggetto(Context c, JTHMP_SP_OggettoTrovato o, int indice, int trovaOClick) {
		Intent myIntent;
		// Only notes open HMPNoteActivity; any other tipo, whether track, route or an unknown
		// value, opens HMPTrkRteActivity.
		if (o.tipo == JTHMP_SP_OggettoTrovato.TIPO_ANNOTAZIONE) {
			myIntent = new Intent(c, HMPNoteActivity.class);
			myIntent.putExtra(HMPNoteActivity.INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, indice);
			myIntent.putExtra(HMPNoteActivity.INTENT_PARAMETER_TROVATA_CLICCATA, trovaOClick);
		} else {
			myIntent = new Intent(c, HMPTrkRteActivity.class);
			myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_IDOGGETTO_IN_RISULTATI, indice);
			myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_TROVATA_CLICCATA, trovaOClick);
		}
		c.startActivity(myIntent);
	}
}
