package it.gm.hotmap;

/**
 * A proximity alert: tg_Tipo is a THMP_TARGET_TIPO ordinal; an empty tg_Msg lets the caller
 * build the message.
 */
public class JTHMP_SP_Target {
	public int tg_Tipo;
	public String tg_Msg = "";
	public String tg_NomeOggetto = "";
}
