package it.gm.dropbox;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import it.gm.hotmap.R;

public class DropBoxActivity extends Activity {
	//----------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmp_dropbox_activity);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    //----------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // non mettere la super: il tasto indietro viene ignorato
    }
    //----------------------------------------------------------------
    protected void onResume() {
    	// Three outcomes. With no DropBox instance nothing happens and the activity stays open.
    	// With a valid instance the activity always closes. Otherwise authentication starts again
    	// with this activity as the context.
    	if (DropBox.get()!=null){
        	if (DropBox.isValid()){
    			if (! DropBox.get().isLoggedIn())
    				// me ne sono andato per cercare l'apertura url_non corretto oppure non accettato
    				// faccio come se non fosse nulla, ma cancello il preferenziale dropbox
    				DropBox.close();
    			// This runs whether or not the session is logged in. Only the not-logged-in case
    			// calls close() first.
    			finish(); 	//chiudo l'activity vuota
    		} else 
    			DropBox.get().startAuthentication(this); //richiamato dopo che partendo dallo stub avevo aperto il browser 	
    	}
        super.onResume();
    }
}
