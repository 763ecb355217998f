/*
 * Login screen prefilled with the stored email and password. OnLogin checks the pair through
 * HMPUtilitys.regEsiste, saves it and any returned expiry, shows a message and returns RESULT_OK
 * once the user taps Ok. OnAnnulla returns RESULT_CANCELED, and presentView starts the screen for
 * a result.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import it.gm.common.CSTInteger;
import it.gm.common.HMPUtilitys;
import it.gm.tm.TMJniInterface;

public class HMPViewLoginRegActivity extends Activity {

	EditText fieldEmail;
	EditText fieldPassword;

	public static boolean presentView(Activity parent,int codForResult) {
		Intent myIntent = new Intent(parent, HMPViewLoginRegActivity.class);
		parent.startActivityForResult(myIntent, codForResult);
		return true;
	}	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_view_login_reg_activity);
		fieldEmail = (EditText) findViewById(R.id.campo_carta1);
		fieldPassword = (EditText) findViewById(R.id.campo_Password);
		fieldEmail.setText(HMPUserDefault.GetEmail(this));
		fieldPassword.setText(HMPUserDefault.GetPassword(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	void close(boolean result) {
		Intent resultIntent = new Intent();
		setResult(result?Activity.RESULT_OK:Activity.RESULT_CANCELED,resultIntent);
		finish();
	}

	public void OnLogin(View view) {
		String email = fieldEmail.getText().toString();
		String psw = fieldPassword.getText().toString();
		if (email.length()==0 || psw.length()==0) {
			HMPUtilitys.Alert(this,"Inserire email e password",null);
			return;
		}
		CSTInteger abbScad = new CSTInteger();
		// The user id is passed as null, so only the email identifies the account. A failed check
		// shows nothing further here.
		if (HMPUtilitys.regEsiste(this, null,email, psw,abbScad)) {
			HMPUserDefault.SaveEmail(this, email);
			HMPUserDefault.SavePassword(this, psw);
			// Only a positive expiry is saved, so a zero reply does not overwrite a stored one.
			if (abbScad.get()>0) {
				HMPUserDefault.SaveScadenza(this, abbScad.get());
			}
			String msg = "Riceverai una email con importanti informazioni su questa App";
			// SaveScadenza has already resynced native code, so this check sees the newly saved
			// expiry.
			if (!TMJniInterface.TMIsAbbonamentoValido(false)) {
				msg = "Abbonamento scaduto";
			}
			HMPUtilitys.Alert(this,null,msg,"Ok",null,new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The result is returned only after the user dismisses the message.
		        	   close(true);
		           }
		       });
		}
	}

	public void OnAnnulla(View view) {
		close(false);
	}
	
	public void OnSendPassword(View view) {
		String email = fieldEmail.getText().toString();
		// An empty email only shows an alert; any other value asks HMPUtilitys to send the
		// password.
		if (email.length()==0) {
			HMPUtilitys.Alert(this,"Inserire la email",null);
		}
		else {
			HMPUtilitys.sendPassword(this, email);
		}
	}
	
}
