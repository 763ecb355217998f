package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import it.gm.common.HMPUtilitys;

/**
 * A row of the settings list; titolo is the name of the string resource shown as its title.
 */
public abstract class HMPConfigItem {
	JTHMP_SP_ConfigParameter param;
	String titolo;

	String getTitle(Context c) {
		return HMPUtilitys.GetResourceStringOfName(c, titolo);
	}

	String getCodProp() {
		return param.codProprieta;
	}

	boolean isChecked() {
		return HMPJniInterface.ConfigParameterIsOn(getCodProp());
	}

	void setChecked(boolean b) {
		HMPJniInterface.SetConfigParameterI(getCodProp(), b?1:0);
	}

	public abstract View CreateView(LayoutInflater vi);
}
