/*
 * Adapts the settings list to a ListView; each position maps straight to the HMPConfigItem at that
 * index in the list passed in, which is held, not copied.
 */
package it.gm.hotmap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Settings rows; each row builds its own view, and section headers cannot be selected.
 */
public class HMPConfigAdapter extends BaseAdapter {
	Context context;
	ArrayList<HMPConfigItem> items;

	HMPConfigAdapter(Context context, ArrayList<HMPConfigItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position, which is how section
		// header rows end up ignoring clicks.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !(items.get(position) instanceof HMPConfigItemSection);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates a new row, and a text row's listener
		// stays bound to its own parameter.
		return items.get(position).CreateView(LayoutInflater.from(context));
	}
}
