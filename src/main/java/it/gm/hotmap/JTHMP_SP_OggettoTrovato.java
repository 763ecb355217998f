package it.gm.hotmap;

/**
 * A search or tap result: its name and kind.
 */
public class JTHMP_SP_OggettoTrovato {
	public static final int TIPO_ANNOTAZIONE = 0;
	public static final int TIPO_TRACCIA = 1;
	public static final int TIPO_ROTTA = 2;

	public String nome;
	public int tipo;
}
