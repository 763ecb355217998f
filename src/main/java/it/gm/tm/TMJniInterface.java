/*
 * Declares only static native methods, so each call crosses into native code through JNI and this
 * class keeps no Java state of its own. Calling any of them before the JVM has bound its native
 * implementation throws UnsatisfiedLinkError.
 */
package it.gm.tm;

/**
 * The JNI symbol names the native side exports are derived from the package, the class name and
 * each method name, so renaming or moving any of them breaks the link at call time.
 */
public class TMJniInterface {

    public native static boolean TMIsAbbonamentoValido(boolean usaWebServiceMassiveRemoteCheck);
    public native static boolean TMIsAbbonamentoScaduto();
    public native static boolean TMIsCatalogoPieno();
    public native static int TMGetScadenza();
    public native static int TMGetScadenzaDemoEstesa(int giorniDemoEsteso);
    public native static int TMGetScadenzaDemoMancanoGiorni();
    public native static String TMGetIDDevice();
    public native static String TMGetPassword();
    public native static boolean TMAprireIntro();
    public native static void TMCatalogRicarica();
    /**
     * The catalog object is handed to native code as a JNI reference.
     */
    public native static boolean TMCatalogSave(JTHMP_SP_TrailMap catalogo);
    public native static String TMGetUserID();
    /**
     * The status objects returned here and on the next line are built on the native side.
     */
    public native static JCHMP_SP_TrailMapStatus TMGetStatusFromTextString(String prodottoServerTxt);
    public native static JCHMP_SP_TrailMapStatus TMGetStatusFromRemoteXML();
    public native static boolean TMGetStatusRemoteXMLDevUpd();
    public native static int TMGetStatusRemoteXMLAbbScad();
    public native static boolean TMGetStatusAbbFromRemoteXML();
    public native static String TMGetStatusRemoteXMLMsg();
    public native static String TMGetRemoteCatalogdUrl();
    public native static String TMGetRemoteStatusPreparedUrl(boolean ability_IfDownloadingReturnBlank, boolean IfDownloadingReturnNullTrailMap);
    public native static String TMGetRemoteStatusPreparedUrl2(String userId, String password, boolean ability_IfDownloadingReturnBlank, boolean IfDownloadingReturnNullTrailMap);
    public native static String TMGetTmpRemoteStatusFileNameXML();
    public native static void TMSetStatoProdotto(String idProdotto, boolean abilitato);
    public native static String TMGetDemoMapUrl(boolean allowNotCached);
    public native static String TMGetRegistrazioneProdottoUrl(String idProdotto, String pwdProdotto, boolean MettoInRegInternet);
    
    public native static String TMGetRegistrazioneUtenteUrl();
    public native static String TMGetRegistrazioneUtenteCheckUrl(String userId, String email, String password);
    /**
     * Because this name is overloaded with the one-argument form below, JNI matches each overload
     * to a long symbol name that also encodes its parameter types.
     */
    public native static String TMGetRegistrazioneUtenteSendPasswordUrl(String email, String userId, boolean ability_IfDownloadingReturnBlank);
    public native static String TMGetRegistrazioneUtenteSendPasswordUrl(String email);

    /**
     * The native side receives these seven arguments in declaration order, so their order and
     * types must stay in step with it.
     */
    public native static boolean TMSetDownloadInterface(String lNomeEDP, String lNomeDisplay, String lToken, String lIDDevice, String lPortaWeb, int lLingua, int lPassggiPercentuale);
}
