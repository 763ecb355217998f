/*
 * Header row of the settings list: it carries only a title resource name, and HMPConfigAdapter
 * disables it so it cannot be selected.
 */
package it.gm.hotmap;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The header row of a settings category.
 */
public class HMPConfigItemSection extends HMPConfigItem {
    //---------------------------------------------------------------------------------------------
    HMPConfigItemSection(String name) {
        // name is a string resource name; getTitle resolves it only when the view is built.
        this.titolo = name;
    }
    //---------------------------------------------------------------------------------------------
    @Override
	public View CreateView(LayoutInflater vi) {
		// With no parent given, the inflated row gets no layout parameters from its root element.
		View v = vi.inflate(R.layout.hmp_config_cellsection, null);
		TextView tvTitle 	= (TextView)v.findViewById(R.id.config_item_title);
		tvTitle.setText(getTitle(v.getContext()));
		return v;
    }
}
