/*
 * Backs a ListView with the tracks of a JCHMP_SP_TrkRteArray, reading its list at each call. Row
 * ids are the tracks' database ids, and clicking a row starts HMPTrkRteActivity with that id.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of a track list; a click on a row opens that track's editor.
 */
public class HMPViewListTracceAdapter extends BaseAdapter {
	Context context;
	JCHMP_SP_TrkRteArray trkrte;

	HMPViewListTracceAdapter(Context context, JCHMP_SP_TrkRteArray trkrte) {
		this.context = context;
		this.trkrte = trkrte;
	}

	@Override
	public int getCount() {
		return trkrte.trkrte.size();
	}

	@Override
	public Object getItem(int position) {
		return trkrte.trkrte.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The database id serves as the row id; it is -1 for a track whose tr_IdDb was never set.
		return trkrte.trkrte.get(position).tr_IdDb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused and only a missing one is inflated; passing parent with
		// attachToRoot false applies its layout parameters without adding the row.
		if (v == null)
			v = LayoutInflater.from(context).inflate(R.layout.hmp_list_trk_cel, parent, false);
		final JCHMP_SP_TrkRte trk = trkrte.trkrte.get(position);
		((TextView)v.findViewById(R.id.trk_nome)).setText(trk.tr_Nome);
		// The listener is set again on each bind, so a recycled row opens its current track and
		// not the one it showed before.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(context, HMPTrkRteActivity.class);
				myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_OBJ_IDDB, trk.tr_IdDb);
				context.startActivity(myIntent);
			}
		});
		return v;
	}
}
