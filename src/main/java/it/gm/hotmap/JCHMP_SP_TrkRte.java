package it.gm.hotmap;

/**
 * A track or route; tr_RegImpRte: 0 recorded, 1 imported, 2 route.
 */
public class JCHMP_SP_TrkRte {
	public int tr_IdDb = -1;
	public String tr_Nome;
	public String tr_Note;
	public int tr_RegImpRte;
}
