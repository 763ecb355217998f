/*
 * Kinds of proximity alert, stored as ordinals in JTHMP_SP_Target.tg_Tipo, so their order matters.
 */
package it.gm.hotmap;

public enum THMP_TARGET_TIPO {
	targetVicino,
	targetRaggiunto
}
