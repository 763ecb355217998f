/*
 * Java side of the bridge to the native map engine. It declares static native methods for drawing,
 * touch, search, configuration, tracks, annotations, GPS, the web app and menus. It also holds the
 * integer and string codes both sides have to agree on, plus a small SharedPreferences store. The
 * natives resolve against the hotmap library that HMPAppInit loads, and HMPAppInit.initMapView
 * switches the preference file name to the package name.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import it.gm.common.Trace;

import java.util.ArrayList;

@SuppressWarnings("unused")

public class HMPJniInterface {
  /**
   * Default file name, used until setPrefFile is called; preferences saved before that land in
   * this file rather than the package-named one.
   */
  static String PrefFileName = "it.gm.hotmap";
  static public void setPrefFile(String  name){
	  PrefFileName = name;
  }
  /**
   * commit writes synchronously and its success flag is ignored; the log line is written either
   * way.
   */
  static public void  SavePref(String key, String val){
			SharedPreferences prefs = HMPApp.getAppContext().getSharedPreferences(
					  PrefFileName, 
					  Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, val);
			editor.commit();
			Trace.d("CST", "SavePref: "+key+"="+val);
  }
  static public String  LoadPref(String key){
			SharedPreferences prefs = HMPApp.getAppContext().
					getSharedPreferences(
					  PrefFileName, 
					  Context.MODE_PRIVATE);
			// A missing key returns the empty string, so callers cannot tell an absent key from a
			// stored empty value.
			return prefs.getString(key, "");
  }
 
  public enum TPathFolder {
	  pathBundle, 
      pathDati,
      pathTracce,
      pathPublicDocuments,
      pathPrivateDocuments,
      pathArchiveDocuments,
      pathTemp,
      pathCache,
      pathWebApp
  };
		  
//############################################################  
  public static final int HMP_OGGETTI_CERCATI 		= 0;
  public static final int HMP_OGGETTI_CLICCATI		= 1;

  public enum Tap_Result {
	  tapr_Nessuno,
	  tapr_SingoloOggettoTrovato,
	  tapr_ElencoOggettiTrovati
  };
//----------------  
  public enum Touch_Fase {
	  ftouchNone,
	  ftouchStart,
	  ftouchMove,
	  ftouchEnd
  };
  public enum Touch_Result {
	  rtouchNone,
	  rtouchPan,
	  rtouchZoom,
	  rtouchTap
  };

  public static native void OnSurfaceCreated();
  public static native void OnDrawFrame();
  public static native int Tap(int x, int y);
  public static native int Touch(int fase, int[] xypx);
  public static native ArrayList<JTHMP_SP_OggettoTrovato> GetTrovatiOCliccati(int elencoOggettiCome);
  public static native boolean   MostraOggetto(int idDb, int tid);
  public static native void      MostraOggettoSelezionato();
  public static native String    GetOggettoUrlScheda(int aidOggetto, int aidSezione);
  public static native boolean   MostraOggettoTrovato(int indiceTrovato);
  public static native boolean   IsOggettoSelezionato();
  public static native void OggettoSelezionatoReset();
  public static native boolean   IsOggettoSelezionatoVisibile();
  public static native ArrayList<JTHMP_SP_OggettoTrovato> EseguiRicerca(String filtro);
  public static native int    GetScalaDinamica();
  public static native int    mmDec2Pix(int mmdec);
  public static native int    ZomPiuOMeno(int piu);
  /**
   * Arguments are positional, and the names differ from the caller's. initMapView passes its
   * bundle path as pathDati, private docs as pathUserDoc, shared docs as pathSharedDoc and the
   * download archive as pathTracce, then the temporary and cache folders.
   */
  public static native void ViewInit(int width, int height, float displayDensity, String lang, String pathDati, String pathUserDoc, String pathSharedDoc, String pathTracce, String pathTemp, String pathCache, AssetManager assetManager);
  /**
   * Called by initMapView immediately after ViewInit.
   */
  public static native void ViewCarica();
  public static native String ViewGetPath(int tipoPercorso);
  //----------------
  public static final int GPX_ARC_TRACCE          = 0;
  public static final int GPX_ARC_ANNOTAZIONI     = 1;
  public static native String EsportaGPX          (int fonteArc, int conRecord, String path);
  public static native boolean ModImportaGPX      (String fileName);
  // -------------------- accesso configurazione -------------------------
  public static final int    HMP_SP_CPTIPO_SWITCH  = 0;
  public static final int    HMP_SP_CPTIPO_CHECK   = 1;
  public static final int    HMP_SP_CPTIPO_STRING  = 2;
  public static final int    HMP_SP_CPTIPO_BTN     = 3;

  /**
   * These codes are compared with codProprieta and passed to ConfigParameterIsOn. SDCARD is read
   * at start-up to decide where the archive lives and is toggled by a check row. DROPBOX is hidden
   * from the settings list when no app key is set. TM_LOGIN, GPX_EXP_NOTE, GPX_IMP and the two
   * TRKRTE_ARC codes are handled by the button row.
   */
  public static final String HMP_SP_CPS_SDCARD    	= "SDCARD"; // presenza di sdcard salva gli archivi su sdcard
  public static final String HMP_SP_CPS_COORDINATE_ON = "COORDINATE_ON";
  public static final String HMP_SP_CPS_SCALA_ON    	= "SCALA_ON";
  public static final String HMP_SP_CPS_HELP    		= "HELP";
  public static final String HMP_SP_CPS_TRAILMAP_LOGIN = "TM_LOGIN";
  public static final String HMP_SP_CPS_TRK_NAME   	= "TRK_NAME";
  public static final String HMP_SP_CPS_GPS_SEGNALA   = "GPS_SEGNALA";
  public static final String HMP_SP_CPS_GPX_EXP_NOTE  = "GPX_EXP_NOTE";
  public static final String HMP_SP_CPS_GPX_IMP       = "GPX_IMP";
  public static final String HMP_SP_CPS_TRKRTE_ARC_IMP = "TRKRTE_ARC_IMP";
  public static final String HMP_SP_CPS_TRKRTE_ARC_REG = "TRKRTE_ARC_REG";
  public static final String HMP_SP_CPS_DROPBOX	    = "DROPBOX";
  /**
   * HMPConfigActivity builds its list from this result in order, inserting a header at each change
   * of category.
   */
  public static native ArrayList<JTHMP_SP_ConfigParameter> GetConfigParameters();
  public static native boolean ConfigParameterIsOn(String nomeParametro);
  public static native void SetConfigParameterI(String nomeParametro, int valConsigliato);
  public static native void SetConfigParameterS(String nomeParametro, String valConsigliato);
  // -------------------- accesso tracce e annotazioni -------------------------
  public static native JCHMP_SP_TrkRteArray TrkRteGetRegistrazioni(int tipiTracciamento);
  public static native boolean TrkRteCaricaScarica(int id_trk_rte,  int cosa ); 
  // cosa: -1 scarica, 0 mostra, 1 carica
  public static native boolean CancellaTrkRte(int idTrkRte);
  // interface per registrazione nuova traccia
  public static native void GPSTracciaOpen(boolean avvio); 

  public static native boolean GPSTracciaClose(Integer idTrk_token);
  
  public enum TGPSQualeValore {
	  posx,  //GPS_DBL_POSX   
	  posy,  //GPS_DBL_POSY
	  quota, //GPS_DBL_QUOTA
	  velocita //GPS_DBL_VEL
  };
  public static native JCHMP_SP_TrkRte GetTrkRte(TTrkRteGetCome comePosizionare, int quale);
  public enum TTrkRteGetCome{
      conIdDb,
      conIndiceTrovati,
      conIndiceCliccati
  };
  
  public static native JTHMP_SP_RecAnnotazioni GetAnnotazione       (int comePosizionare, int quale);
  public static native boolean SaveAnnotazione                      (JTHMP_SP_RecAnnotazioni annotazione);
  public static native boolean CancellaAnnotazione (int idAnotazione);
  public static native boolean SaveTrkRte(JCHMP_SP_TrkRte trkRte);
  public static native double GPSGetValue(int gpsValori);

  public static native boolean  GPSNewPosition(double posx,
                                   double posy,
                                   double quota,
                                   int	tempo,
                                   double velocita,
                                   double precisione);
  public static native void	  GPSSetAttivo(boolean yes);
  public static native boolean  GPSIsAttivo();
  public static native void	  GPSSetCentrato(boolean yes);
  public static native boolean  GPSIsCentrato();
  public static native boolean  GPSIsTargetRaggiunto(JTHMP_SP_Target target);
  public static native boolean  IsTracciamentoIncorso();
  //--------------  WebApp  ------------------------------ 
  public static native boolean WebAppGoMap(String url);
  public static native String WebAppGetIndex();
  
  public static native boolean CheckPacksForUpdate();

  public static native boolean MostraGetMenuCheck(int sezione, int indice);  // false e` inalto (item 0) , true e`  in basso (item 1)
  public static native boolean MostraSetMenuCheck(int menuItemIndice, int value);
  public static native String MostraGetMenuTitolo(int iSez, int iItem);  
  public static native int  MostraGetNumSezioni();
  public static native int  MostraGetNumMenuSezione(int iSez);

  /**
   * The button row treats true as a successful export and false as a failed one.
   */
  public static native boolean AnnotazioniExportGPX();

  public static native int[] TrkGetAnalisi(int idTrk_token,
   										   Integer dataInizio,
   										   Integer durata_s, // secondi
   										   Integer lunghezza_m, // metri 
   										   Integer qmin_m, // metri 
   										   Integer qmax_m, // metri 
   										   Integer dislivello_m, // metri 
   										   Integer salite_m, // metri 
   										   Integer discese_m); // metri 
     										  
                                           /**
                                            * Forwards every argument unchanged to TrkGetAnalisi,
                                            * passing -1 as the track token.
                                            */
                                           public static int[] TrkCorrenteGetAnalisi(Integer dataInizio,
                                           Integer durata_s, // secondi
                                           Integer lunghezza_m, // metri
                                           Integer qmin_m, // metri
                                           Integer qmax_m, // metri
                                           Integer dislivello_m, // metri
                                           Integer salite_m, // metri
                                           Integer discese_m) { // metri
	   											return TrkGetAnalisi(-1, dataInizio, durata_s, 
	   															 lunghezza_m, qmin_m, qmax_m,
	   															 dislivello_m,
	   															 salite_m, discese_m);
   	}
}
