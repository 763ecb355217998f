/*
 * Keeps the login credentials, the two expiry values and a generated device id in the app's
 * SharedPreferences, which are named after the package name, and mirrors them into native code.
 * The credential and expiry setters each commit their change and then call SetDownloadInterface,
 * which rereads every stored value and hands the whole set to
 * TMJniInterface.TMSetDownloadInterface, so the native side always follows the preferences.
 * GetDevId builds the device id on first use and caches it. aggiornaScadenzaAbbonamento refreshes
 * the stored expiry through HMPUtilitys.regEsiste when native code reports the subscription as
 * expired.
 */
package it.gm.hotmap;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import it.gm.common.CSTInteger;
import it.gm.common.Const;
import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;
import it.gm.tm.TMJniInterface;

import java.util.UUID;

public class HMPUserDefault {

	final static String USER_DEFAULTS_KEY_EMAIL = "email";
	final static String USER_DEFAULTS_KEY_USER = "usr";
	final static String USER_DEFAULTS_KEY_PASW = "psw";
	final static String USER_DEFAULTS_KEY_SCAD = "scad";
	final static String USER_DEFAULTS_KEY_SCADEMO = "scaddemo";
	/**
	 * Holds the cached device id; reset never removes it, so the id survives a logout.
	 */
	final static String USER_DEFAULTS_KEY_UUID = "dev";
	

	/**
	 * With modo 0 it clears the credentials, both expiry values and three extra ERE keys; with
	 * modo 1 it only sets the expiry to 100. Any other modo commits nothing and skips the native
	 * resync.
	 */
	public static void reset(ContextWrapper contextw,int modo) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);

		Trace.e("HMPUserDefault.Reset: "+modo);

		SharedPreferences.Editor editor = prefs.edit();
		if (modo==0) {
			editor.remove(USER_DEFAULTS_KEY_EMAIL);
			editor.remove(USER_DEFAULTS_KEY_USER);
			editor.remove(USER_DEFAULTS_KEY_PASW);
			editor.remove(USER_DEFAULTS_KEY_SCAD);
			editor.remove(USER_DEFAULTS_KEY_SCADEMO);
			editor.remove("ERE01");
			editor.remove("ERE02");
			editor.remove("ERE03");
			// commit writes synchronously, so the SetDownloadInterface call that follows already
			// reads the cleared values.
			editor.commit();
			SetDownloadInterface(contextw);
		}
		if (modo==1) {
			editor.putInt(USER_DEFAULTS_KEY_SCAD, 100);
			editor.commit();
			SetDownloadInterface(contextw);
		}
	}
	
	public static void Remove(ContextWrapper contextw,String key) {
    	if (key==null) 
    		return;
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * A null key is ignored. Unlike the typed setters, this does not resync native code.
	 */
	public static void SaveString(ContextWrapper contextw,String key,String s) {
    	if (key==null) 
    		return;
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, s);
		editor.commit();
	}

	public static String GetString(ContextWrapper contextw,String key) {
    	if (key==null) 
    		return null;
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		// A missing key yields an empty string; only a null key returns null.
		String s = prefs.getString(key, "");					
		return s;
	}

	public static String GetDevId(ContextWrapper contextw) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		String devId = prefs.getString(USER_DEFAULTS_KEY_UUID, "");					
		// An empty value means no id has been made yet. Once built, it is stored and returned
		// unchanged on later calls.
		if (devId.length()==0) {
			TelephonyManager tm = (TelephonyManager) contextw.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null result into the text "null", so the hashCode
			// calls below cannot throw.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(contextw.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The high 64 bits come from the ANDROID_ID hash. The low 64 bits combine the device
			// hash, shifted into the upper half, with the SIM serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			// The "A" prefix goes in front of the 36-character UUID text, giving a 37-character
			// id.
			devId = "A"+deviceUuid.toString();
			Trace.d("CST","DevID = "+devId);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(USER_DEFAULTS_KEY_UUID, devId);
			editor.commit();
		}
		return devId;
	}

	public static void SaveUserId(ContextWrapper contextw,String userid) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_USER, userid);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	public static String GetUserId(ContextWrapper contextw) {
    	String userId;
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		userId = prefs.getString(USER_DEFAULTS_KEY_USER, "");					
		return userId;
	}

	public static void SaveEmail(ContextWrapper contextw,String email) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_EMAIL, email);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	public static String GetEmail(ContextWrapper contextw) {
    	String email;
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		email = prefs.getString(USER_DEFAULTS_KEY_EMAIL, "");					
		return email;
	}

	public static void SavePassword(ContextWrapper contextw,String psw) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_PASW, psw);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	public static String GetPassword(ContextWrapper contextw) {
    	String psw;
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		psw = prefs.getString(USER_DEFAULTS_KEY_PASW, "");					
		return psw;
	}

	/**
	 * Both values go in one commit, so native code is resynced only once.
	 */
	public static void SaveUsrPsw(ContextWrapper contextw,String userid, String psw) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(USER_DEFAULTS_KEY_USER, userid);
		editor.putString(USER_DEFAULTS_KEY_PASW, psw);
		editor.commit();
		SetDownloadInterface(contextw);
	}

	public static void SaveScadenza(ContextWrapper contextw, int scadenza) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(USER_DEFAULTS_KEY_SCAD, scadenza);
		editor.commit();
		SetDownloadInterface(contextw);
	}
	public static int GetScadenza(ContextWrapper contextw) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		// Returns 0 when no expiry has ever been saved.
		return prefs.getInt(USER_DEFAULTS_KEY_SCAD,0);
	}
	public static void SaveScadenzaDemo(ContextWrapper contextw, int scadenza) {
		Trace.d("Salvo scadenza demo: "+scadenza);
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(USER_DEFAULTS_KEY_SCADEMO, scadenza);
		editor.commit();
		SetDownloadInterface(contextw);
	}
	public static void EstendiScadenzaDemo(ContextWrapper contextw, int gg) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Native code computes the new demo expiry from gg; the value stored here is not read
		// first.
		int scad = TMJniInterface.TMGetScadenzaDemoEstesa(gg);
		editor.putInt(USER_DEFAULTS_KEY_SCADEMO, scad);
		editor.commit();
		SetDownloadInterface(contextw);
	}
	public static int GetScadenzaDemo(ContextWrapper contextw) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		return prefs.getInt(USER_DEFAULTS_KEY_SCADEMO,0);
	}
	
	/**
	 * Missing values are passed as an empty string or 0. The GetDevId call may create and store
	 * the device id as a side effect.
	 */
	public static void SetDownloadInterface(ContextWrapper contextw) {
		SharedPreferences prefs = contextw.getSharedPreferences(Const.getAppPackageName(), 0);
		String email = prefs.getString(USER_DEFAULTS_KEY_EMAIL, "");
		String usr = prefs.getString(USER_DEFAULTS_KEY_USER, "");					
		String psw = prefs.getString(USER_DEFAULTS_KEY_PASW, "");					
		String dev = GetDevId(contextw);
		int scad = prefs.getInt(USER_DEFAULTS_KEY_SCAD, 0);					
		int scadd = prefs.getInt(USER_DEFAULTS_KEY_SCADEMO, 0);
		Trace.e(Const.getAppPackageName()+" - "+email+" - "+scad);
		TMJniInterface.TMSetDownloadInterface(email, usr, psw, dev, "1", scad, scadd);
	}

	
	/**
	 * Returns true only when the server expiry is later than the stored one. For example, stored
	 * 100 and returned 200 saves 200 and gives true, while a returned 100 leaves it unchanged and
	 * gives false. The check runs only with a password plus a user or email, and only while native
	 * code reports the subscription as expired.
	 */
	public static boolean aggiornaScadenzaAbbonamento(ContextWrapper contextw) {
		boolean bAggiornato = false;
		int scadPre = GetScadenza(contextw);
		String usr = GetUserId(contextw);
		String eml = GetEmail(contextw);
		String psw = GetPassword(contextw);
		if ((!usr.isEmpty() || !eml.isEmpty()) && !psw.isEmpty() && TMJniInterface.TMIsAbbonamentoScaduto()) {
			CSTInteger scad = new CSTInteger();
			if (HMPUtilitys.regEsiste(contextw, usr, eml, psw, scad)) {
				if (scad.get()>scadPre) {
					SaveScadenza(contextw, scad.get());
					bAggiornato = true;
				}
			}
		}
		return bAggiornato;
	}
	
	
	public static boolean isLoggato(ContextWrapper contextw) {
    	boolean bresul;
		// Being logged in depends only on a non-empty stored password; the user id and email are
		// not checked.
		bresul = (GetPassword(contextw).length()>0);
		Trace.d("Loggato: "+bresul);
		return bresul;
	}
	

}
