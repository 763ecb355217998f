/*
 * The screen is built at run time from the native engine: for each section a title, then one
 * checkbox per item, read by section and item index. A click writes the new state back under a
 * flat index over all sections. It then asks the main screen, if one exists, to refresh its view.
 */
package it.gm.hotmap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Chooses which kinds of objects the map shows: one checkbox per menu item, grouped by section.
 */
public class HMPMostraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_mostra_activity);

		LinearLayout lista = (LinearLayout)findViewById(R.id.mostra_lista);
		// The engine numbers the items over all sections in order.
		int indice = 0;
		for (int s=0; s<HMPJniInterface.MostraGetNumSezioni(); s++) {
			TextView sezione = new TextView(this);
			// Item index -1 asks the engine for the section's own title instead of an item's.
			sezione.setText(HMPJniInterface.MostraGetMenuTitolo(s, -1));
			lista.addView(sezione);
			for (int i=0; i<HMPJniInterface.MostraGetNumMenuSezione(s); i++) {
				// Each checkbox keeps its own flat index. For example, with sections of 2 and 3
				// items, the first item of the second section gets index 2.
				final int indiceMenu = indice++;
				CheckBox check = new CheckBox(this);
				check.setText(HMPJniInterface.MostraGetMenuTitolo(s, i));
				check.setChecked(HMPJniInterface.MostraGetMenuCheck(s, i));
				check.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						HMPJniInterface.MostraSetMenuCheck(indiceMenu, ((CheckBox)v).isChecked()?1:0);
						// The main screen may not exist, so the refresh is skipped when Get
						// returns null.
						if (HMPMainActivity.Get() != null)
							HMPMainActivity.Get().viewAggiorna();
					}
				});
				lista.addView(check);
			}
		}
	}
}
