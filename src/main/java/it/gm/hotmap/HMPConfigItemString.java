package it.gm.hotmap;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A settings row with a text field; every edit is stored at once.
 */
public class HMPConfigItemString extends HMPConfigItem {
    //---------------------------------------------------------------------------------------------
    HMPConfigItemString(JTHMP_SP_ConfigParameter param) {
        this.param = param;
        this.titolo = param.nomeProprieta;
    }
    //---------------------------------------------------------------------------------------------
    @Override
	public View CreateView(LayoutInflater vi) {
		View v = vi.inflate(R.layout.hmp_config_cellstring, null);
		TextView tvTitle 	= (TextView)v.findViewById(R.id.config_item_title);
		EditText edit 	= (EditText)v.findViewById(R.id.config_item_value);

	    tvTitle.setText(getTitle(v.getContext()));
	    edit.setText(param.valProprieta);
		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				// The row is rebuilt when scrolled back into view, so the parameter keeps the
				// new value too.
				param.valProprieta = s.toString();
				HMPJniInterface.SetConfigParameterS(getCodProp(), param.valProprieta);
			}
		});
		return v;
    }
}
