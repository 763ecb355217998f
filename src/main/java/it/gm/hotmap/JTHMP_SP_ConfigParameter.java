package it.gm.hotmap;

/**
 * One settings row as the engine gives it; tipoProprieta is one of HMP_SP_CPTIPO_*.
 */
public class JTHMP_SP_ConfigParameter {
	public String nomeCategoria;
	public String codProprieta;
	public String nomeProprieta;
	public int tipoProprieta;
	public String valProprieta;
}
