package it.gm.hotmap;

import java.util.ArrayList;

/**
 * The tracks of one list, as TrkRteGetRegistrazioni gives them.
 */
public class JCHMP_SP_TrkRteArray {
	public ArrayList<JCHMP_SP_TrkRte> trkrte = new ArrayList<JCHMP_SP_TrkRte>();
}
