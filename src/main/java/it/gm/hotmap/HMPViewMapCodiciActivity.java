/*
 * Product-code registration screen, started for a result by presentView. OnInvia sends the code
 * and password to the URL from TMJniInterface. If the server answers ok, it records the product
 * state for that code as true and finishes with RESULT_OK. OnAnnulla finishes with
 * RESULT_CANCELED.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import it.gm.common.HMPUtilitys;
import it.gm.tm.TMJniInterface;

public class HMPViewMapCodiciActivity extends Activity {

	EditText fieldCodice;
	EditText fieldPassword;

	public static boolean presentView(Activity parent,int codForResult) {
		Intent myIntent = new Intent(parent, HMPViewMapCodiciActivity.class);
		parent.startActivityForResult(myIntent, codForResult);
		// Always true; codForResult comes back to the parent with the result.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_view_map_codici_activity);
		fieldCodice = (EditText) findViewById(R.id.campo_codice);
		fieldPassword = (EditText) findViewById(R.id.campo_codice_password);
	}

	void close(boolean result) {
		Intent resultIntent = new Intent();
		// The intent carries no data; only the result code tells the parent what happened.
		setResult(result?Activity.RESULT_OK:Activity.RESULT_CANCELED,resultIntent);
		finish();
	}

	public void OnInvia(View view) {
		String codice = fieldCodice.getText().toString();
		String psw = fieldPassword.getText().toString();
		// An empty code shows an alert and sends nothing; an empty password is allowed.
		if (codice.length()==0) {
			HMPUtilitys.Alert(this,"Inserire il codice",null);
			return;
		}
		// callServer runs on the calling thread. The tests show it returns null for an error
		// status such as 404, which is reported here as a failed connection.
		String retString = HMPUtilitys.callServer(TMJniInterface.TMGetRegistrazioneProdottoUrl(codice, psw, true));
		if (retString == null)
			HMPUtilitys.Alert(this, R.string.msg_collegamento_fallito, 0);
		else if (retString.equalsIgnoreCase("ok")) {
			TMJniInterface.TMSetStatoProdotto(codice, true);
			close(true);
		}
		else {
			HMPUtilitys.Alert(this,retString,null);
		}
	}

	public void OnAnnulla(View view) {
		close(false);
	}
}
