package it.gm.hotmap;

/**
 * Receives the progress and the result of HMPUtilitys.urlGet.
 */
public interface HMPInterfacciaUrlGet {
	void urlGetProgress(double progress);
	void urlGetErrore(String codiceRichiesta, String errore);
	void urlGetCompletata(String codiceRichiesta, String risultato);
}
