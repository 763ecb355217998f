/*
 * Network and dialog helpers. downladXMLFile and callServer are blocking HTTP fetches. urlGet runs
 * one asynchronous fetch at a time through UrlGetAsync and reports to an HMPInterfacciaUrlGet
 * receiver. The registration checks send a URL built by TMJniInterface through callServer and turn
 * the server's reply codes into a result and alert dialogs. The Alert overloads build and show an
 * AlertDialog.
 */
package it.gm.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StrictMode;

import it.gm.hotmap.HMPInterfacciaUrlGet;
import it.gm.hotmap.HMPUserDefault;
import it.gm.hotmap.R;
import it.gm.tm.TMJniInterface;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class HMPUtilitys
{
	/**
	 * Blocking GET that copies the body into dstFile in 4 KB chunks. It returns true once the
	 * stream ends, and false after printing the stack trace of a bad URL or an I/O error.
	 */
	static boolean downladXMLFile(String srcUrl, String dstFile)
	{
		try
		{
			URL url = new URL(srcUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			File file = new File(dstFile);
			FileOutputStream fileOutput = new FileOutputStream(file);
			InputStream inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[4096];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0)
				fileOutput.write(buffer, 0, bufferLength);
		
			fileOutput.close();
			inputStream.close();
			return true;
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Holds the running task. While it is non-null, both urlGet overloads refuse new requests and
	 * return false, until onPostExecute resets it.
	 */
	static UrlGetAsync urlGetAsync = null;
	/**
	 * Text mode: the whole body, as one string, reaches urlGetCompletata together with
	 * codiceRichiesta.
	 */
	static boolean urlGet(String codiceRichiesta, String urlRichiesta, HMPInterfacciaUrlGet ricevitore)
	{
	    boolean bRet = true;
	    if(urlGetAsync == null)
	    {
	    	// UrlGetAsync is an inner class, so it needs an enclosing HMPUtilitys instance,
	    	// created here only for that.
	    	urlGetAsync = new HMPUtilitys().new UrlGetAsync(codiceRichiesta, ricevitore);
	    	urlGetAsync.execute(urlRichiesta);
	    }
	    else
	    	bRet = false;
	    return bRet;
	}
		
	/**
	 * File mode: the body is saved to fileDst, and completion reports an empty string. A null or
	 * empty fileDst falls back to text mode.
	 */
	public static boolean urlGet(String codiceRichiesta, String urlRichiesta, String fileDst, HMPInterfacciaUrlGet ricevitore)
	{
	    boolean bRet = true;
	    if(urlGetAsync == null)
	    {
	    	urlGetAsync = new HMPUtilitys().new UrlGetAsync(codiceRichiesta, fileDst, ricevitore);
	    	urlGetAsync.execute(urlRichiesta);
	    }
	    else
	    	bRet = false;
	    return bRet;
	}
		
	/**
	 * doInBackground fills either out or fileDst, and records any failure in errore. onPostExecute
	 * then runs on the UI thread and calls the receiver with exactly one of the error or
	 * completion callbacks.
	 */
	private class UrlGetAsync extends AsyncTask<String, String, Void>
	{
		String codiceRichiesta;
		String fileDst;
		HMPInterfacciaUrlGet ricevitore;
		StringBuilder out;
		String errore;

		UrlGetAsync(String codiceRichiesta, String fileDst, HMPInterfacciaUrlGet ricevitore)
		{
			this.codiceRichiesta = codiceRichiesta;
			this.ricevitore = ricevitore;
			this.fileDst = fileDst;
			out = null;
			errore = null;
		}

		UrlGetAsync(String codiceRichiesta, HMPInterfacciaUrlGet ricevitore)
		{
			this.codiceRichiesta = codiceRichiesta;
			this.ricevitore = ricevitore;
		}

		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Void doInBackground(String... surl)
		{
			try
			{
				String line;
				URL url = new URL(surl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				int lenghtOfFile = conexion.getContentLength();			// -1 se non è possibile determinare il valore
				double progressRead = 0;
				if(fileDst != null && fileDst.length() > 0)
				{
					File file = new File(fileDst);
					FileOutputStream fileOutput = new FileOutputStream(file);
					InputStream inputStream = conexion.getInputStream();
					byte[] buffer = new byte[4096];
					int bufferLength = 0;
					// A read of 0 or -1 ends the loop.
					while ((bufferLength = inputStream.read(buffer)) > 0)
					{
						fileOutput.write(buffer, 0, bufferLength);
						progressRead += bufferLength;
						// urlGetProgress runs on the background thread. For example, 2048 of 8192
						// bytes gives 0.25. With an unknown length (-1), no progress is reported.
						if(lenghtOfFile > 0)
							ricevitore.urlGetProgress(progressRead / lenghtOfFile);
					}
					
					fileOutput.close();
					inputStream.close();
				}
				else
				{
					// Opens a second stream with url.openStream instead of using conexion.
					// readLine strips line breaks, so "a\nb" becomes "ab".
					InputStream inputStream = new BufferedInputStream(url.openStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					out = new StringBuilder();
					while ((line = reader.readLine()) != null)
						out.append(line);
			
					inputStream.close();
				}
			}
			catch(Exception e)
			{
				// Any exception, including one thrown by the receiver's progress callback, ends up
				// here and is turned into the error callback.
				Trace.e("CST - ANDRO_ASYNC errore", e.toString());
				errore = e.toString();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The slot is cleared before the callbacks, so a receiver can start the next urlGet
			// from inside urlGetErrore or urlGetCompletata.
			urlGetAsync = null;
			if(errore != null)
				ricevitore.urlGetErrore(codiceRichiesta, errore);
			else
				ricevitore.urlGetCompletata(codiceRichiesta, out != null ? out.toString():"");
		}
	}

	/**
	 * Synchronous GET that returns the body lines joined without breaks, or null on an I/O error.
	 * It first sets the calling thread's StrictMode policy to permit everything, so a call from
	 * the main thread is not refused. The policy stays that way afterwards.
	 */
	public static String callServer(String urlString)
	{
        StringBuffer chaine = new StringBuffer("");
        
        try {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
			URL url = new URL(urlString);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        try
	        {					
				InputStream inputStream = connection.getInputStream();
		        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
		        String line = "";
		        while ((line = rd.readLine()) != null) {
		        	chaine.append(line);
		        }
	        }
	        finally
	        {
	        	// Runs even when reading throws. The IOException still reaches the outer catch,
	        	// which returns null.
	        	connection.disconnect();
	        }
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
        return chaine.toString();
	}
	
	public static String GetResourceStringOfName(Context c, String name)
	{
		if(name == null)
		{
			Trace.ww("CST", "GetResourceStringOfName: name null");
			name = "";
		}
		else
		{
			// Locale.ENGLISH keeps the lowercasing independent of the device language. "Msg
			// Errore" is looked up as msg_errore. Without a match, the original name is returned.
			String s = name.toLowerCase(Locale.ENGLISH).replace(" ", "_");
			int id = c.getResources().getIdentifier(s, "string", c.getPackageName());
			if(id != 0)
				name = (String)c.getResources().getText(id);
		}
		return name;
	}
	
	/**
	 * Blocking registration check. A null reply gives a connection-failure alert and false. "no"
	 * gives false silently, and "ok" gives true. "ok,N" stores N in abbScad and gives true:
	 * "ok,30" sets 30. Integer.parseInt throws when N is not a number. Any other reply is shown in
	 * an alert, with "no_email" and "no_psw" mapped to Italian messages.
	 */
	public static boolean regEsiste(Context context, String usr, String email, String psw, CSTInteger abbScad)
	{
		boolean z = false;
		if(email != null && !email.isEmpty())
		{
			String urlPrepared = TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(usr, email, psw);
			String retString = HMPUtilitys.callServer(urlPrepared);
			if(retString == null)
				Alert(context, R.string.msg_collegamento_fallito, 0);
			else if(!retString.equalsIgnoreCase("no"))
			{
				if(retString.equalsIgnoreCase("ok"))
					z = true;
				else
				{
					String[] sParti = retString.split(",");
					if(sParti.length>1 && sParti[0].equalsIgnoreCase("ok"))
					{
						abbScad.set(Integer.parseInt(sParti[1]));
						z = true;
					}
					else
					{
						String msg = null;
						
						if(retString.equalsIgnoreCase("no_email"))
							msg = "EMail errata";
						else if(retString.equalsIgnoreCase("no_psw"))
							msg = "Password errata! Se non la ricordi richiedila";
						else
							msg = retString;
						
						if(msg != null)
							HMPUtilitys.Alert(context, msg, null);
					}
				}
			}
		}
		return(z);
	}
	
	/**
	 * Uses the stored email with an empty password, and sends no request when that email is empty.
	 * Only the reply "abb" returns true. "ok" and "no" give false with no alert. A null reply
	 * alerts a connection failure, and any other reply is shown.
	 */
	public static boolean checkIsAbbonato(ContextWrapper contextw)
	{
		boolean z = false;
		String email = HMPUserDefault.GetEmail(contextw);
		if(email.length()!=0)
		{
			String urlPrepared = TMJniInterface.TMGetRegistrazioneUtenteCheckUrl(null, email, "");
			String retString = HMPUtilitys.callServer(urlPrepared);
			Trace.d("checkIsAbbonato: " + retString);
			if(retString == null)
				Alert(contextw, R.string.msg_collegamento_fallito, 0);
			else if(!retString.equalsIgnoreCase("ok") && !retString.equalsIgnoreCase("no"))
			{
				String msg = null;
				if(retString.equalsIgnoreCase("no_email"))
					msg = "EMail errata";
				else if(retString.equalsIgnoreCase("abb"))
					return true;
				else
					msg = retString;
					
				if(msg != null)
					HMPUtilitys.Alert(contextw, msg, null);
			}
		}
		return(z);
	}
	
	/**
	 * Asks the server to mail the password. Only "ok" returns true, and it also shows a
	 * confirmation alert. "no" and a null reply return false without a reply alert. A null reply
	 * shows the connection-failure alert instead.
	 */
	public static boolean sendPassword(Context context, String email)
	{
		boolean bRet = false;
		String urlPrepared = TMJniInterface.TMGetRegistrazioneUtenteSendPasswordUrl(email);
		String retString = HMPUtilitys.callServer(urlPrepared);
		if(retString == null)
		{
			Alert(context, R.string.msg_collegamento_fallito, 0);
			return(bRet);
		}
		else if(retString.equalsIgnoreCase("no"))
			return(bRet);

		String msg = null;
		bRet = false;
		if(retString.equalsIgnoreCase("ok"))
		{
			msg = "Password inviata";
			bRet = true;
		}
		else if(retString.equalsIgnoreCase("no_email"))
			msg = "EMail errata";
		else if(retString.equalsIgnoreCase("no_psw"))
			msg = "Password errata! Se non la ricordi richiedila";
		else
			msg = retString;
		
		if(msg != null)
			HMPUtilitys.Alert(context, msg, null);
		return(bRet);
	}
	
	public static void Alert(Context context, String titolo, String msg, String btnOk, String btnNo, DialogInterface.OnClickListener listenerOk)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// "Avviso" stays as the title only when msg and titolo are the same String object.
		// Otherwise titolo replaces it.
		builder.setTitle("Avviso");
		if(msg != titolo)
			builder.setTitle(titolo);
		if(msg != null)
			builder.setMessage(msg);
		if(btnOk != null)
			builder.setPositiveButton(btnOk, listenerOk);
		if(btnNo != null)
			builder.setNeutralButton(btnNo, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Takes resource ids, where 0 leaves that part out. Alert(context,
	 * R.string.msg_collegamento_fallito, 0) comes through here and shows that title, no message
	 * and an R.string.ok button.
	 */
	public static void Alert(Context context, int titolo, int msg, int btnOk, int btnNo, DialogInterface.OnClickListener listenerOk)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(titolo > 0)
			builder.setTitle(titolo);
		if(msg > 0)
			builder.setMessage(msg);
		if(btnOk > 0)
			builder.setPositiveButton(btnOk, listenerOk);
		if(btnNo > 0)
			builder.setNeutralButton(btnNo, null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static void Alert(Context context, String titolo, String msg)
	{
		// Shorthand for a single "OK" button with no listener.
		Alert(context, titolo, msg, "OK", null, null);
	}
	
	public static void Alert(Context context, String titolo, String msg, DialogInterface.OnClickListener listenerOk)
	{
		Alert(context, titolo, msg, "OK", null, listenerOk);
	}
	
	public static void Alert(Context context, int titolo, int msg)
	{
		Alert(context, titolo, msg, R.string.ok, 0, null);
	}
	
	public static void Alert(Context context, int titolo, int msg, DialogInterface.OnClickListener listenerOk)
	{
		Alert(context, titolo, msg, R.string.ok, 0, listenerOk);
	}
	
}
