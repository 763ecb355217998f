// Stand-in for the native map engine (library "hotmap", it.gm.hotmap.HMPJniInterface) under Robolectric:
// keeps map view, settings, GPS, tracks, notes and GPX files in memory and does the data work the
// screens need; the drawing itself is not rebuilt.
package it.gm.stubs;

import android.content.res.AssetManager;

import it.gm.hotmap.HMPJniInterface;
import it.gm.hotmap.HMPJniInterface.TTrkRteGetCome;
import it.gm.hotmap.HMPJniInterface.Tap_Result;
import it.gm.hotmap.HMPJniInterface.Touch_Fase;
import it.gm.hotmap.HMPJniInterface.Touch_Result;
import it.gm.hotmap.JCHMP_SP_TrkRte;
import it.gm.hotmap.JCHMP_SP_TrkRteArray;
import it.gm.hotmap.JTHMP_SP_ConfigParameter;
import it.gm.hotmap.JTHMP_SP_OggettoTrovato;
import it.gm.hotmap.JTHMP_SP_RecAnnotazioni;
import it.gm.hotmap.JTHMP_SP_Target;
import it.gm.hotmap.THMP_TARGET_TIPO;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import sun.misc.Unsafe;

@Implements(HMPJniInterface.class)
public class ShadowHMPJniInterface {

	private static final double RAGGIO_TERRA = 6371000;
	private static final double METRI_GRADO = 111319.49; // metres per degree of latitude
	private static final int SEZIONE_TRACCE = 9993;

	// categoria, codice, tipo (HMP_SP_CPTIPO_*), default
	private static final String[][] CFG = {
		{"CAT_MAPPA", "SCALA_ON", "0", "1"},
		{"CAT_MAPPA", "COORDINATE_ON", "0", "1"},
		{"CAT_MAPPA", "HELP", "0", "1"},
		{"CAT_GPS", "GPS_SEGNALA", "1", "0"},
		{"CAT_GPS", "TRK_NAME", "2", "Traccia"},
		{"CAT_ARCHIVIO", "SDCARD", "1", "0"},
		{"CAT_ARCHIVIO", "DROPBOX", "1", "0"},
		{"CAT_ARCHIVIO", "TRKRTE_ARC_REG", "3", ""},
		{"CAT_ARCHIVIO", "TRKRTE_ARC_IMP", "3", ""},
		{"CAT_ARCHIVIO", "GPX_IMP", "3", ""},
		{"CAT_ARCHIVIO", "GPX_EXP_NOTE", "3", ""},
		{"CAT_ACCOUNT", "TM_LOGIN", "3", ""}
	};
	// per section: title, then its items
	private static final String[][] MENU = {
		{"Annotazioni", "Mostra annotazioni"},
		{"Tracce", "Tracce registrate", "Tracce importate", "Rotte"}
	};

	private static final Unsafe UNSAFE;
	private static final long VALORE_INTEGER;
	static {
		try {
			Field f = Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (Unsafe) f.get(null);
			VALORE_INTEGER = UNSAFE.objectFieldOffset(Integer.class.getDeclaredField("value"));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static class Nota {
		JTHMP_SP_RecAnnotazioni r = new JTHMP_SP_RecAnnotazioni();
		double lon, lat;
		int stato = -1; // THMP_TARGET_TIPO ordinal last reported, -1 out of range
	}

	private static class Trk {
		JCHMP_SP_TrkRte r = new JCHMP_SP_TrkRte();
		ArrayList<double[]> p = new ArrayList<double[]>(); // lon, lat, quota (m), tempo (s)
	}

	private static class Stato {
		int width, height;
		float density = 1;
		String pathDati, pathUserDoc, pathSharedDoc, pathTracce, pathTemp, pathCache;
		double lon = 11.0, lat = 46.0;
		int zoom = 12;
		int[] tUltimo;
		double tPinch, tMosso;
		ArrayList<Object> trovati = new ArrayList<Object>(), cliccati = new ArrayList<Object>();
		ArrayList<Nota> note = new ArrayList<Nota>();
		ArrayList<Trk> tracce = new ArrayList<Trk>();
		int idNota = 1, idTrk = 1;
		Trk sel, reg;
		boolean gps, centrato;
		double[] pos;
	}

	private static Stato stato;

	private static Stato s() {
		if (stato == null)
			stato = new Stato();
		return stato;
	}

	@Resetter
	public static void reset() {
		stato = null;
	}

	// ---------------------------------------------------------------- view

	// The renderer (OnSurfaceCreated, OnDrawFrame) is not rebuilt: those natives stay no-ops.

	@Implementation
	protected static void ViewInit(int width, int height, float displayDensity, String lang, String pathDati,
			String pathUserDoc, String pathSharedDoc, String pathTracce, String pathTemp, String pathCache,
			AssetManager assetManager) {
		Stato s = s();
		s.width = width;
		s.height = height;
		s.density = displayDensity > 0 ? displayDensity : 1;
		s.pathDati = pathDati;
		s.pathUserDoc = pathUserDoc;
		s.pathSharedDoc = pathSharedDoc;
		s.pathTracce = pathTracce;
		s.pathTemp = pathTemp;
		s.pathCache = pathCache;
		for (String p : new String[] {pathDati, pathUserDoc, pathSharedDoc, pathTracce, pathTemp, pathCache}) {
			if (p != null) new File(p).mkdirs();
		}
	}

	// Loads the maps of the archive folder; the stand-in has none to load.
	@Implementation
	protected static void ViewCarica() {
	}

	@Implementation
	protected static String ViewGetPath(int tipoPercorso) {
		Stato s = s();
		// in TPathFolder order
		String[] p = {s.pathDati, s.pathDati, s.pathTracce, s.pathSharedDoc, s.pathUserDoc, s.pathTracce,
				s.pathTemp, s.pathCache, s.pathDati};
		return tipoPercorso >= 0 && tipoPercorso < p.length ? p[tipoPercorso] : null;
	}

	private static double metriPixel(Stato s) {
		return 156543.03 * Math.cos(Math.toRadians(s.lat)) / Math.pow(2, s.zoom) / s.density;
	}

	// screen position of a point, linear around the centre
	private static double[] aPixel(Stato s, double lon, double lat) {
		double m = metriPixel(s);
		return new double[] {s.width / 2.0 + (lon - s.lon) * METRI_GRADO * Math.cos(Math.toRadians(s.lat)) / m,
				s.height / 2.0 - (lat - s.lat) * METRI_GRADO / m};
	}

	private static void spostaCentro(Stato s, double dx, double dy) {
		double m = metriPixel(s);
		s.lon += dx * m / (METRI_GRADO * Math.cos(Math.toRadians(s.lat)));
		s.lat -= dy * m / METRI_GRADO;
	}

	private static int limitaZoom(long z) {
		return (int) Math.max(1, Math.min(20, z));
	}

	@Implementation
	protected static int mmDec2Pix(int mmdec) {
		return (int) Math.round(mmdec / 254.0 * 160 * s().density);
	}

	@Implementation
	protected static int GetScalaDinamica() {
		return (int) Math.round(metriPixel(s()) * mmDec2Pix(100));
	}

	@Implementation
	protected static int ZomPiuOMeno(int piu) {
		Stato s = s();
		s.zoom = limitaZoom(s.zoom + (piu == 0 ? 1 : -1));
		return s.zoom;
	}

	@Implementation
	protected static int Touch(int fase, int[] xypx) {
		Stato s = s();
		Touch_Fase f = fase >= 0 && fase < Touch_Fase.values().length ? Touch_Fase.values()[fase] : Touch_Fase.ftouchNone;
		int[] p = xypx != null && xypx.length >= 2 ? xypx.clone() : null;
		if (f == Touch_Fase.ftouchStart) {
			s.tUltimo = p;
			s.tPinch = distanzaDita(p);
			s.tMosso = 0;
			return Touch_Result.rtouchNone.ordinal();
		}
		if (s.tUltimo == null) return Touch_Result.rtouchNone.ordinal();
		if (p != null) s.tMosso += Math.hypot(p[0] - s.tUltimo[0], p[1] - s.tUltimo[1]);
		if (f == Touch_Fase.ftouchEnd) {
			s.tUltimo = null;
			return (s.tMosso < 10 ? Touch_Result.rtouchTap : Touch_Result.rtouchNone).ordinal();
		}
		if (f != Touch_Fase.ftouchMove || p == null) return Touch_Result.rtouchNone.ordinal();
		int[] prima = s.tUltimo;
		s.tUltimo = p;
		if (p.length >= 4) {
			// one zoom level per doubling (or halving) of the distance between the fingers
			double d = distanzaDita(p);
			if (s.tPinch <= 0 || d <= 0) {
				s.tPinch = d;
			} else {
				long passi = Math.round(Math.log(d / s.tPinch) / Math.log(2));
				if (passi != 0) {
					s.zoom = limitaZoom(s.zoom + passi);
					s.tPinch = d;
				}
			}
			return Touch_Result.rtouchZoom.ordinal();
		}
		s.tPinch = 0;
		spostaCentro(s, prima[0] - p[0], prima[1] - p[1]);
		return Touch_Result.rtouchPan.ordinal();
	}

	private static double distanzaDita(int[] p) {
		return p != null && p.length >= 4 ? Math.hypot(p[2] - p[0], p[3] - p[1]) : 0;
	}

	@Implementation
	protected static int Tap(int x, int y) {
		Stato s = s();
		double raggio = 30 * s.density;
		s.cliccati.clear();
		for (Nota n : s.note) {
			if (vicino(s, n.lon, n.lat, x, y, raggio)) s.cliccati.add(n);
		}
		for (Trk t : s.tracce) {
			for (double[] p : t.p) {
				if (vicino(s, p[0], p[1], x, y, raggio)) {
					s.cliccati.add(t);
					break;
				}
			}
		}
		return Math.min(s.cliccati.size(), Tap_Result.tapr_ElencoOggettiTrovati.ordinal());
	}

	private static boolean vicino(Stato s, double lon, double lat, int x, int y, double raggio) {
		double[] p = aPixel(s, lon, lat);
		return Math.hypot(p[0] - x, p[1] - y) <= raggio;
	}

	// ---------------------------------------------------------------- found / clicked, selection

	@Implementation
	protected static ArrayList<JTHMP_SP_OggettoTrovato> GetTrovatiOCliccati(int elencoOggettiCome) {
		Stato s = s();
		return oggetti(elencoOggettiCome == HMPJniInterface.HMP_OGGETTI_CERCATI ? s.trovati : s.cliccati);
	}

	private static ArrayList<JTHMP_SP_OggettoTrovato> oggetti(ArrayList<Object> elenco) {
		ArrayList<JTHMP_SP_OggettoTrovato> r = new ArrayList<JTHMP_SP_OggettoTrovato>();
		for (Object o : elenco) {
			JTHMP_SP_OggettoTrovato ot = new JTHMP_SP_OggettoTrovato();
			if (o instanceof Nota) {
				ot.nome = ((Nota) o).r.an_Titolo;
				ot.tipo = JTHMP_SP_OggettoTrovato.TIPO_ANNOTAZIONE;
			} else {
				JCHMP_SP_TrkRte t = ((Trk) o).r;
				ot.nome = t.tr_Nome;
				ot.tipo = t.tr_RegImpRte == 2 ? JTHMP_SP_OggettoTrovato.TIPO_ROTTA : JTHMP_SP_OggettoTrovato.TIPO_TRACCIA;
			}
			r.add(ot);
		}
		return r;
	}

	@Implementation
	protected static ArrayList<JTHMP_SP_OggettoTrovato> EseguiRicerca(String filtro) {
		Stato s = s();
		String f = filtro == null ? "" : filtro.toLowerCase(Locale.ROOT);
		s.trovati.clear();
		for (Nota n : s.note) {
			if (contiene(n.r.an_Titolo, f)) s.trovati.add(n);
		}
		for (Trk t : s.tracce) {
			if (contiene(t.r.tr_Nome, f)) s.trovati.add(t);
		}
		return oggetti(s.trovati);
	}

	private static boolean contiene(String nome, String filtro) {
		return nome != null && nome.toLowerCase(Locale.ROOT).contains(filtro);
	}

	private static Object elemento(ArrayList<Object> elenco, int i) {
		return i >= 0 && i < elenco.size() ? elenco.get(i) : null;
	}

	@Implementation
	protected static boolean MostraOggetto(int idDb, int sezione) {
		Stato s = s();
		Trk t = sezione == SEZIONE_TRACCE ? traccia(s, idDb) : null;
		if (t == null) return false;
		s.sel = t;
		centra(s, t);
		return true;
	}

	private static void centra(Stato s, Trk t) {
		if (t == null || t.p.isEmpty()) return;
		s.lon = t.p.get(0)[0];
		s.lat = t.p.get(0)[1];
	}

	@Implementation
	protected static void MostraOggettoSelezionato() {
		Stato s = s();
		centra(s, s.sel);
	}

	@Implementation
	protected static boolean IsOggettoSelezionato() {
		return s().sel != null;
	}

	@Implementation
	protected static void OggettoSelezionatoReset() {
		s().sel = null;
	}

	@Implementation
	protected static boolean IsOggettoSelezionatoVisibile() {
		Stato s = s();
		if (s.sel == null) return false;
		for (double[] p : s.sel.p) {
			double[] xy = aPixel(s, p[0], p[1]);
			if (xy[0] >= 0 && xy[0] < s.width && xy[1] >= 0 && xy[1] < s.height) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- settings

	private static String[] parametro(String codice) {
		for (String[] c : CFG) {
			if (c[1].equals(codice)) return c;
		}
		return null;
	}

	private static String valore(String[] c) {
		String v = HMPJniInterface.LoadPref(c[1]);
		return v == null || v.isEmpty() ? c[3] : v;
	}

	private static boolean acceso(String v) {
		try {
			return Integer.parseInt(v.trim()) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Implementation
	protected static ArrayList<JTHMP_SP_ConfigParameter> GetConfigParameters() {
		ArrayList<JTHMP_SP_ConfigParameter> r = new ArrayList<JTHMP_SP_ConfigParameter>();
		for (String[] c : CFG) {
			JTHMP_SP_ConfigParameter p = new JTHMP_SP_ConfigParameter();
			p.nomeCategoria = c[0];
			p.codProprieta = c[1];
			p.nomeProprieta = "cfg_" + c[1].toLowerCase(Locale.ROOT);
			p.tipoProprieta = Integer.parseInt(c[2]);
			p.valProprieta = valore(c);
			r.add(p);
		}
		return r;
	}

	@Implementation
	protected static boolean ConfigParameterIsOn(String nomeParametro) {
		String[] c = parametro(nomeParametro);
		if (c == null) return false;
		int tipo = Integer.parseInt(c[2]);
		return (tipo == HMPJniInterface.HMP_SP_CPTIPO_SWITCH || tipo == HMPJniInterface.HMP_SP_CPTIPO_CHECK)
				&& acceso(valore(c));
	}

	@Implementation
	protected static void SetConfigParameterI(String nomeParametro, int valConsigliato) {
		HMPJniInterface.SavePref(nomeParametro, String.valueOf(valConsigliato));
	}

	@Implementation
	protected static void SetConfigParameterS(String nomeParametro, String valConsigliato) {
		HMPJniInterface.SavePref(nomeParametro, valConsigliato);
	}

	// ---------------------------------------------------------------- GPS and recording

	@Implementation
	protected static void GPSSetAttivo(boolean yes) {
		s().gps = yes;
	}

	@Implementation
	protected static boolean GPSIsAttivo() {
		return s().gps;
	}

	@Implementation
	protected static void GPSSetCentrato(boolean yes) {
		s().centrato = yes;
	}

	@Implementation
	protected static boolean GPSIsCentrato() {
		return s().centrato;
	}

	// the app passes the fix time (s), speed and accuracy in the last three
	@Implementation
	protected static boolean GPSNewPosition(double lon, double lat, double quota, int tempo, double velocita,
			double precisione) {
		Stato s = s();
		if (!s.gps) return false;
		s.pos = new double[] {lon, lat, quota, tempo};
		if (s.centrato) {
			s.lon = lon;
			s.lat = lat;
		}
		if (s.reg != null) s.reg.p.add(s.pos.clone());
		return true;
	}

	@Implementation
	protected static void GPSTracciaOpen(boolean avvio) {
		s().reg = new Trk();
	}

	@Implementation
	protected static boolean IsTracciamentoIncorso() {
		return s().reg != null;
	}

	@Implementation
	protected static boolean GPSTracciaClose(Integer idTrk_token) {
		Stato s = s();
		Trk t = s.reg;
		if (t == null) return false;
		s.reg = null;
		t.r.tr_IdDb = s.idTrk++;
		t.r.tr_Nome = valore(parametro(HMPJniInterface.HMP_SP_CPS_TRK_NAME)) + " " + t.r.tr_IdDb;
		t.r.tr_Note = "";
		t.r.tr_RegImpRte = 0;
		s.tracce.add(t);
		metti(idTrk_token, t.r.tr_IdDb);
		return true;
	}

	// writes into an Integer holder (the native side does the same through JNI)
	private static void metti(Integer contenitore, long valore) {
		if (contenitore == null) return;
		UNSAFE.putInt(contenitore, VALORE_INTEGER, (int) valore);
	}

	private static double distanza(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * RAGGIO_TERRA * Math.asin(Math.sqrt(a));
	}

	@Implementation
	protected static int[] TrkGetAnalisi(int idTrk_token, Integer dataInizio, Integer durata_s, Integer lunghezza_m,
			Integer qmin_m, Integer qmax_m, Integer dislivello_m, Integer salite_m, Integer discese_m) {
		Stato s = s();
		Trk t = idTrk_token == -1 ? s.reg : traccia(s, idTrk_token);
		if (t == null) return null;
		int n = t.p.size();
		int[] quote = new int[n];
		double lunghezza = 0, salite = 0, discese = 0;
		double qmin = n > 0 ? t.p.get(0)[2] : 0, qmax = qmin;
		for (int i = 0; i < n; i++) {
			double[] p = t.p.get(i);
			quote[i] = (int) Math.round(p[2]);
			qmin = Math.min(qmin, p[2]);
			qmax = Math.max(qmax, p[2]);
			if (i == 0) continue;
			double[] q = t.p.get(i - 1);
			lunghezza += distanza(q[0], q[1], p[0], p[1]);
			if (p[2] > q[2]) salite += p[2] - q[2];
			else discese += q[2] - p[2];
		}
		metti(dataInizio, n > 0 ? (long) t.p.get(0)[3] : 0);
		metti(durata_s, n > 0 ? (long) (t.p.get(n - 1)[3] - t.p.get(0)[3]) : 0);
		metti(lunghezza_m, Math.round(lunghezza));
		metti(qmin_m, Math.round(qmin));
		metti(qmax_m, Math.round(qmax));
		metti(dislivello_m, Math.round(qmax) - Math.round(qmin));
		metti(salite_m, Math.round(salite));
		metti(discese_m, Math.round(discese));
		return quote;
	}

	// a note with an_Segnala is reported when it enters 100 m (vicino) or 20 m (raggiunto)
	@Implementation
	protected static boolean GPSIsTargetRaggiunto(JTHMP_SP_Target target) {
		Stato s = s();
		if (s.pos == null || target == null) return false;
		for (Nota n : s.note) {
			int prima = n.stato;
			n.stato = -1;
			if (n.r.an_Segnala > 0) {
				double d = distanza(s.pos[0], s.pos[1], n.lon, n.lat);
				if (d <= 20) n.stato = THMP_TARGET_TIPO.targetRaggiunto.ordinal();
				else if (d <= 100) n.stato = THMP_TARGET_TIPO.targetVicino.ordinal();
			}
			if (n.stato >= 0 && n.stato != prima) {
				target.tg_Tipo = n.stato;
				target.tg_NomeOggetto = n.r.an_Titolo;
				target.tg_Msg = "";
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- tracks and notes

	private static Trk traccia(Stato s, int id) {
		for (Trk t : s.tracce) {
			if (t.r.tr_IdDb == id) return t;
		}
		return null;
	}

	private static Nota nota(Stato s, int id) {
		for (Nota n : s.note) {
			if (n.r.an_Id == id) return n;
		}
		return null;
	}

	private static JCHMP_SP_TrkRte copia(JCHMP_SP_TrkRte t) {
		JCHMP_SP_TrkRte c = new JCHMP_SP_TrkRte();
		c.tr_IdDb = t.tr_IdDb;
		c.tr_Nome = t.tr_Nome;
		c.tr_Note = t.tr_Note;
		c.tr_RegImpRte = t.tr_RegImpRte;
		return c;
	}

	@Implementation
	protected static JCHMP_SP_TrkRteArray TrkRteGetRegistrazioni(int tipiTracciamento) {
		JCHMP_SP_TrkRteArray r = new JCHMP_SP_TrkRteArray();
		for (Trk t : s().tracce) {
			if ((t.r.tr_RegImpRte == 0) == (tipiTracciamento == 0)) r.trkrte.add(copia(t.r));
		}
		return r;
	}

	@Implementation
	protected static JCHMP_SP_TrkRte GetTrkRte(TTrkRteGetCome comePosizionare, int quale) {
		Stato s = s();
		Object o = null;
		if (comePosizionare == TTrkRteGetCome.conIdDb) o = traccia(s, quale);
		else if (comePosizionare == TTrkRteGetCome.conIndiceTrovati) o = elemento(s.trovati, quale);
		else if (comePosizionare == TTrkRteGetCome.conIndiceCliccati) o = elemento(s.cliccati, quale);
		return o instanceof Trk ? copia(((Trk) o).r) : null;
	}

	@Implementation
	protected static boolean SaveTrkRte(JCHMP_SP_TrkRte trkRte) {
		Trk t = trkRte != null ? traccia(s(), trkRte.tr_IdDb) : null;
		if (t == null) return false;
		t.r.tr_Nome = trkRte.tr_Nome;
		t.r.tr_Note = trkRte.tr_Note;
		return true;
	}

	@Implementation
	protected static boolean CancellaTrkRte(int idTrkRte) {
		Stato s = s();
		Trk t = traccia(s, idTrkRte);
		if (t == null) return false;
		s.tracce.remove(t);
		s.trovati.remove(t);
		s.cliccati.remove(t);
		if (s.sel == t) s.sel = null;
		return true;
	}

	@Implementation
	protected static JTHMP_SP_RecAnnotazioni GetAnnotazione(int comePosizionare, int quale) {
		Stato s = s();
		Object o = elemento(comePosizionare == HMPJniInterface.HMP_OGGETTI_CERCATI ? s.trovati : s.cliccati, quale);
		if (!(o instanceof Nota)) return null;
		JTHMP_SP_RecAnnotazioni a = ((Nota) o).r, c = new JTHMP_SP_RecAnnotazioni();
		c.an_Id = a.an_Id;
		c.an_Titolo = a.an_Titolo;
		c.an_Testo = a.an_Testo;
		c.an_Segnala = a.an_Segnala;
		return c;
	}

	@Implementation
	protected static boolean SaveAnnotazione(JTHMP_SP_RecAnnotazioni annotazione) {
		Stato s = s();
		if (annotazione == null) return false;
		Nota n;
		if (annotazione.an_Id < 0) {
			n = new Nota();
			n.lon = s.pos != null ? s.pos[0] : s.lon;
			n.lat = s.pos != null ? s.pos[1] : s.lat;
			n.r.an_Id = annotazione.an_Id = s.idNota++;
			s.note.add(n);
		} else {
			n = nota(s, annotazione.an_Id);
			if (n == null) return false;
		}
		n.r.an_Titolo = annotazione.an_Titolo;
		n.r.an_Testo = annotazione.an_Testo;
		n.r.an_Segnala = annotazione.an_Segnala;
		return true;
	}

	@Implementation
	protected static boolean CancellaAnnotazione(int idAnotazione) {
		Stato s = s();
		Nota n = nota(s, idAnotazione);
		if (n == null) return false;
		s.note.remove(n);
		s.trovati.remove(n);
		s.cliccati.remove(n);
		return true;
	}

	// ---------------------------------------------------------------- GPX

	private static String xml(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String numero(double d) {
		return BigDecimal.valueOf(d).toPlainString();
	}

	private static String punto(String tag, double lon, double lat, String dentro) {
		return "<" + tag + " lat=\"" + numero(lat) + "\" lon=\"" + numero(lon) + "\">" + dentro + "</" + tag + ">\n";
	}

	private static boolean scriviGPX(File f, String corpo) {
		String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<gpx version=\"1.1\" creator=\"hotmap\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n" + corpo + "</gpx>\n";
		try {
			Files.createDirectories(f.getAbsoluteFile().getParentFile().toPath());
			Files.write(f.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected static String EsportaGPX(int fonteArc, int conRecord, String path) {
		Trk t = fonteArc == HMPJniInterface.GPX_ARC_TRACCE ? traccia(s(), conRecord) : null;
		if (t == null || path == null) return null;
		StringBuilder b = new StringBuilder("<trk><name>" + xml(t.r.tr_Nome) + "</name><desc>" + xml(t.r.tr_Note)
				+ "</desc><trkseg>\n");
		for (double[] p : t.p) {
			String tempo = p[3] != 0 ? "<time>" + Instant.ofEpochSecond((long) p[3]) + "</time>" : "";
			b.append(punto("trkpt", p[0], p[1], "<ele>" + numero(p[2]) + "</ele>" + tempo));
		}
		b.append("</trkseg></trk>\n");
		String file = (t.r.tr_Nome == null ? "" : t.r.tr_Nome).replaceAll("[^A-Za-z0-9_-]", "_") + ".gpx";
		return scriviGPX(new File(path, file), b.toString()) ? file : null;
	}

	@Implementation
	protected static boolean AnnotazioniExportGPX() {
		Stato s = s();
		if (s.note.isEmpty() || s.pathSharedDoc == null) return false;
		StringBuilder b = new StringBuilder();
		for (Nota n : s.note) {
			b.append(punto("wpt", n.lon, n.lat, "<name>" + xml(n.r.an_Titolo) + "</name><desc>" + xml(n.r.an_Testo)
					+ "</desc>"));
		}
		return scriviGPX(new File(s.pathSharedDoc, "annotazioni.gpx"), b.toString());
	}

	private static ArrayList<Element> elementi(Element e, String tag) {
		ArrayList<Element> r = new ArrayList<Element>();
		NodeList l = e.getElementsByTagNameNS("*", tag);
		for (int i = 0; i < l.getLength(); i++) r.add((Element) l.item(i));
		return r;
	}

	// text of a direct child, null when there is none
	private static String testo(Element e, String tag) {
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element && tag.equals(c.getLocalName())) return c.getTextContent().trim();
		}
		return null;
	}

	private static Trk leggiTraccia(Element e, String punti, int tipo, String nomeFile) {
		Trk t = new Trk();
		String nome = testo(e, "name"), desc = testo(e, "desc");
		t.r.tr_Nome = nome != null ? nome : nomeFile;
		t.r.tr_Note = desc != null ? desc : "";
		t.r.tr_RegImpRte = tipo;
		for (Element p : elementi(e, punti)) {
			String ele = testo(p, "ele"), tempo = testo(p, "time");
			t.p.add(new double[] {Double.parseDouble(p.getAttribute("lon")), Double.parseDouble(p.getAttribute("lat")),
					ele != null ? Double.parseDouble(ele) : 0,
					tempo != null ? OffsetDateTime.parse(tempo).toEpochSecond() : 0});
		}
		return t;
	}

	@Implementation
	protected static boolean ModImportaGPX(String fileName) {
		Stato s = s();
		File f = new File(fileName == null ? "" : fileName);
		if (!f.isFile()) return false;
		ArrayList<Trk> tracce = new ArrayList<Trk>();
		ArrayList<Nota> note = new ArrayList<Nota>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // throws without printing
			Element gpx = db.parse(f).getDocumentElement();
			for (Element e : elementi(gpx, "trk")) tracce.add(leggiTraccia(e, "trkpt", 1, f.getName()));
			for (Element e : elementi(gpx, "rte")) tracce.add(leggiTraccia(e, "rtept", 2, f.getName()));
			for (Element e : elementi(gpx, "wpt")) {
				Nota n = new Nota();
				String nome = testo(e, "name"), desc = testo(e, "desc");
				n.lon = Double.parseDouble(e.getAttribute("lon"));
				n.lat = Double.parseDouble(e.getAttribute("lat"));
				n.r.an_Titolo = nome != null ? nome : f.getName();
				n.r.an_Testo = desc != null ? desc : "";
				note.add(n);
			}
		} catch (Exception e) {
			return false;
		}
		// stored only once the whole file has been read
		for (Trk t : tracce) {
			t.r.tr_IdDb = s.idTrk++;
			s.tracce.add(t);
		}
		for (Nota n : note) {
			n.r.an_Id = s.idNota++;
			s.note.add(n);
		}
		return !tracce.isEmpty() || !note.isEmpty();
	}

	// ---------------------------------------------------------------- show menu, web guide

	@Implementation
	protected static int MostraGetNumSezioni() {
		return MENU.length;
	}

	@Implementation
	protected static int MostraGetNumMenuSezione(int iSez) {
		return iSez >= 0 && iSez < MENU.length ? MENU[iSez].length - 1 : 0;
	}

	@Implementation
	protected static String MostraGetMenuTitolo(int iSez, int iItem) {
		boolean ok = iSez >= 0 && iSez < MENU.length && iItem >= -1 && iItem < MENU[iSez].length - 1;
		return ok ? MENU[iSez][iItem + 1] : null;
	}

	@Implementation
	protected static boolean MostraGetMenuCheck(int sezione, int indice) {
		if (indice < 0 || indice >= MostraGetNumMenuSezione(sezione)) return false;
		int piatto = indice;
		for (int i = 0; i < sezione; i++) piatto += MENU[i].length - 1;
		String v = HMPJniInterface.LoadPref("MOSTRA_" + piatto);
		return v == null || v.isEmpty() || acceso(v);
	}

	@Implementation
	protected static boolean MostraSetMenuCheck(int menuItemIndice, int value) {
		HMPJniInterface.SavePref("MOSTRA_" + menuItemIndice, String.valueOf(value));
		return true;
	}

	@Implementation
	protected static String WebAppGetIndex() {
		return "index";
	}

	@Implementation
	protected static boolean WebAppGoMap(String url) {
		int pos = url == null ? -1 : url.indexOf("$com$");
		return pos >= 0 && url.substring(pos + 5).split(",")[0].equalsIgnoreCase("mappa");
	}
}
