package it.gm.hotmap;

/**
 * A note; an_Id is -1 until the engine stores it.
 */
public class JTHMP_SP_RecAnnotazioni {
	public int an_Id = -1;
	public String an_Titolo;
	public String an_Testo;
	public int an_Segnala;
}
