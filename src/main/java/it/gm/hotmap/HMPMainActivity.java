/*
 * Runs the main map screen as an abstract activity that subclasses finish. It connects the layout
 * widgets, location updates, accelerometer and magnetometer readings, and text-to-speech to static
 * calls on HMPJniInterface, which holds the GPS, track, selection and configuration state.
 * Listeners start in onResume and stop in onPause, and aggiornaInterfaccia reads that state again
 * to refresh button images and visibility after each change. Each location fix goes to native
 * code; when native code accepts it, the map, the coordinate label and any spoken target alert are
 * updated. Static fields hold the live instance and flags that other activities set to make this
 * screen resume or finish.
 */
package it.gm.hotmap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.gm.common.Const;
import it.gm.common.Trace;

public abstract class HMPMainActivity extends Activity implements LocationListener, SensorEventListener, TextToSpeech.OnInitListener {

	/**
	 * Set in onCreate and cleared in onDestroy. Static helpers such as chiudiAppDaAltreActivity
	 * dereference Get(), so they need a live instance.
	 */
	private static HMPMainActivity _this = null;
	
	/**
	 * Used as the Intent target in chiudiAppDaAltreActivity, so it must be set before that call.
	 */
	static Class<?> mainActivityClass = null;
	
	static void setMainActivityClass( Class<?> c) {
		mainActivityClass = c;
	}
	
	public static Class<?> GetMainActivityClass() {
		return mainActivityClass;
	}
	
	
	public static HMPMainActivity Get() {
		return _this;
	}
	
	/**
	 * Cleared at every onResume, so isResumeMain reports true only until this activity comes back
	 * to the front.
	 */
	private static boolean resumeMainActivity = false;
	/**
	 * Once set, every later onResume calls finish(); the shown code never clears it.
	 */
	private static boolean exitApp = false;
	public static void resumeMain() {
		resumeMainActivity = true;
	}
	
	public static void resumeMainAndExit() {
		resumeMainActivity = true;
		exitApp = true;
	}
	
	public static boolean isResumeMain() {
		return resumeMainActivity;
	}

	private HMPSurfaceView mGLSurfaceView;

	/**
	 * Request code that onActivityResult matches to recognise the result of the TTS data check.
	 */
	int TTS_DATA_CHECK_CODE = 0; 

	
	/**
	 * Set as the last step of onCreate; onResume skips all UI and listener work until it is true.
	 */
	boolean bActivityInizializzata = false;
	/**
	 * Local toggle flipped by gpsStartStop. It can disagree with the native GPS state, see
	 * gpsStartStop.
	 */
	boolean gpsAcceso = false;
	ImageButton btnSelezione = null;
	ImageButton btnGps = null;
	ImageButton btnGpsCentrato = null;
	ImageButton btnTraccia = null;
	ImageButton btnTracciamento = null;
	ImageButton btnWebApp = null;	
	ImageButton btnBussola = null;
	TextView txCoordinate = null;
	HMPViewScala areaScala = null;
	HMPViewBussola areaBussola = null;
	LinearLayout main_Menu = null;
	/**
	 * Flipped by btnBussolaTap; sensor listeners are registered only while it is true.
	 */
	boolean bBussolaVisibile = false;
	private LocationManager lm;
	
	private TextToSpeech tts = null;

	Sensor accelerometer;
	Sensor magnetometer;

	/**
	 * Latest accelerometer and magnetometer readings; onSensorChanged needs both before it can
	 * compute a heading.
	 */
	float[] mGravity;
	float[] mGeomagnetic;
	private SensorManager sm;
	
	/**
	 * Subclasses may supply another layout, but it must still contain every id looked up in
	 * onCreate.
	 */
	protected int getLayout(){
		return R.layout.hmp_activity_main;
	}

	/**
	 * Zero keeps the layout's own image; any other resource replaces imageView1.
	 */
	protected int getResourceLogo() {
		return 0;
	}
	
	/**
	 * Makes the Const.isDebug() call in onResume run only on the first resume.
	 */
	boolean bOpenPrimaVolta = true;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so Get() returns this activity while the rest of setup runs.
		_this = this;
		
		// Must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Any thread without its own handler that throws now logs and kills the whole process, so
		// no crash dialog appears and the earlier default handler is replaced.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			  public void uncaughtException(Thread t, Throwable e) {
				  Trace.d("---------- uncaughtException termino");
				  android.os.Process.killProcess(android.os.Process.myPid());
                  System.exit(0);
			  }
		});

		setContentView(getLayout());

		mGLSurfaceView = (HMPSurfaceView) findViewById(R.id.glsurfaceview);
		btnSelezione = (ImageButton)findViewById(R.id.btn_selezione);
		btnGps = (ImageButton) findViewById(R.id.btn_gps);
		btnGpsCentrato = (ImageButton) findViewById(R.id.btn_centra);
		btnTraccia = (ImageButton) findViewById(R.id.btn_traccia);
		btnTracciamento = (ImageButton) findViewById(R.id.btn_logtrk);
		btnWebApp = (ImageButton) findViewById(R.id.btn_guida);
		btnBussola = (ImageButton) findViewById(R.id.btn_bussola);
		txCoordinate = (TextView) findViewById(R.id.tx_coordinate);
		areaScala = (HMPViewScala) findViewById(R.id.areaScala);
		areaBussola = (HMPViewBussola) findViewById(R.id.areaBussola);
		main_Menu = (LinearLayout) findViewById(R.id.mainMenu);
		if (getResourceLogo()!=0) {
			ImageView imgLogo = (ImageView) findViewById(R.id.imageView1);
			imgLogo.setImageResource(getResourceLogo());
		}
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		sm = (SensorManager)getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null when the device lacks the sensor; a null magnetometer
		// hides the compass button and makes BussolaListenerStartStop do nothing.
		accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		bActivityInizializzata = true;		
	 }
	
	/**
	 * Sets exitApp, then starts the main activity class with FLAG_ACTIVITY_CLEAR_TOP, which
	 * removes the activities stacked above it. When it resumes, onResume sees exitApp and
	 * finishes.
	 */
	static void chiudiAppDaAltreActivity() {
		exitApp = true;
		final Intent intent = new Intent(HMPMainActivity.Get(), GetMainActivityClass());
		HMPMainActivity.Get().startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	@Override
	public void onDestroy() {
		Trace.d("Destroy Main");
		// Removed here without conditions because GPSListenerStartStop(false) keeps updates while
		// a track or proximity alerts are on.
		if (lm!=null) lm.removeUpdates(this);
		BussolaListenerStartStop(false);
		// Stops any speech in progress and releases the engine before the activity goes away.
		if (tts!=null) {
			tts.stop();
			tts.shutdown();
		}
		_this = null;
		Trace.d("Destroy Main.");
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
		}
		// Location updates may outlive the pause, see GPSListenerStartStop; sensor listeners are
		// always removed.
		GPSListenerStartStop(false);
		BussolaListenerStartStop(false);
    }

	@Override
	protected void onResume() {
		super.onResume();
		resumeMainActivity = false;
		// finish() does not return early, so the rest of this method still runs and registers
		// listeners that onPause and onDestroy remove.
		if (exitApp) finish();
		 if (bActivityInizializzata) {
			if (bOpenPrimaVolta) {
				bOpenPrimaVolta = false;
				Const.isDebug();
			}
			if (mGLSurfaceView != null) {
				mGLSurfaceView.onResume();
			}
			aggiornaInterfaccia();
			GPSListenerStartStop(true);
			BussolaListenerStartStop(true);
			controlliPeriodici();

			// The engine is set up only when HMP_SP_CPS_GPS_SEGNALA is on and none exists yet. The
			// data check result arrives in onActivityResult, which creates the TextToSpeech
			// instance.
			if(HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_GPS_SEGNALA) && (tts==null)) {
				Intent checkTTSIntent = new Intent();
	            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA); 
	            startActivityForResult(checkTTSIntent, TTS_DATA_CHECK_CODE);
			}
		 }
	 }

	/**
	 * Hook for subclasses; the base class returns false and onResume ignores the result.
	 */
	protected boolean controlliPeriodici() {
		return false;
	}

	 /**
	  * Back never reaches super, so it does not close this activity. It only opens the web app
	  * view when one exists.
	  */
	 @Override
	 public void onBackPressed() {
		 if (HMPViewWebAppActivity.IsWebApp()) {
			 btnWebAppTap(null);
		 }
	 }
	 
	 /**
	  * Stays 1 until setDisplayDensity is called; this class never reads it.
	  */
	 private static float displayDensity = 1;
	 public static void setDisplayDensity(float dd) {
		 displayDensity = dd;
	 }
	 public static float getDisplayDensity() {
		return displayDensity;
	 }
	 
	 /**
	  * Both GPS and network providers are requested, at 1000 ms and 5 m minimums. With bResume
	  * true but GPS off, the stop branch runs. Updates are kept while tracking or proximity alerts
	  * are on, so onPause does not interrupt them; onDestroy removes them.
	  */
	 public void GPSListenerStartStop(boolean bResume) {
		 if (lm!=null) {
			if(bResume && isGpsAttivo()) {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 5, this);
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 5, this);
				Trace.d("GPS", "location start");
			} else {
				if (!isTracciamentoAttivo() && !isGpsAvvicinamentoAttivo()) {
					lm.removeUpdates(this);
			  		Trace.d("GPS", "location stop");
			  	}
			}
		 }
	 }

	 /**
	  * Does nothing without a magnetometer. unregisterListener(this) removes this listener from
	  * every sensor at once.
	  */
	 public void BussolaListenerStartStop(boolean bResume) {
		 if (sm!=null && magnetometer != null) {
			if(bResume && bBussolaVisibile) {
				sm.registerListener(this, accelerometer,SensorManager.SENSOR_DELAY_NORMAL);
				sm.registerListener(this, magnetometer,SensorManager.SENSOR_DELAY_NORMAL);
				Trace.d("bussola start");
			} else {
				sm.unregisterListener(this);
				Trace.d("bussola stop");
			}
		}
	 }
		
	/**
	 * Must run after onCreate has found the widgets. GPS-dependent buttons are hidden while native
	 * GPS is off, and the track info button shows only during tracking.
	 */
	void aggiornaInterfaccia() {
		boolean bGps = isGpsAttivo();
		boolean bGpsCentrato = isGpsCentrato();
		boolean bTracciamento = isTracciamentoAttivo();
		btnGps.setImageResource(bGps?R.drawable.btn_gps:R.drawable.btn_gps_spento);
		btnGpsCentrato.setImageResource(bGpsCentrato?R.drawable.btn_gps_centrato:R.drawable.btn_gps_centrato_spento);
		btnGpsCentrato.setVisibility(bGps?View.VISIBLE:View.INVISIBLE);
		btnTraccia.setImageResource(bTracciamento?R.drawable.btn_track:R.drawable.btn_track_spento);
		btnTraccia.setVisibility(bGps?View.VISIBLE:View.INVISIBLE);
		btnTracciamento.setVisibility(bTracciamento?View.VISIBLE:View.INVISIBLE);
		btnSelezione.setVisibility(selezioneIsPresente()?View.VISIBLE:View.INVISIBLE);
		btnWebApp.setVisibility(HMPViewWebAppActivity.IsWebApp()?View.VISIBLE:View.INVISIBLE);
		btnBussola.setVisibility(magnetometer!=null?View.VISIBLE:View.INVISIBLE);
		btnBussola.setImageResource(bBussolaVisibile?R.drawable.btn_bussola:R.drawable.btn_bussola_spento);
		areaBussola.setVisibility(bBussolaVisibile?View.VISIBLE:View.INVISIBLE);
		// The coordinate label needs both active GPS and the HMP_SP_CPS_COORDINATE_ON parameter.
		txCoordinate.setVisibility(isGpsAttivo() && HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_COORDINATE_ON)?View.VISIBLE:View.INVISIBLE);
		areaScala.setVisibility(HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SCALA_ON)?View.VISIBLE:View.INVISIBLE);
	}
	

	/**
	 * Returning false shows no options menu; the menu key toggles the custom panel in onKeyDown
	 * instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // An exception here is printed and falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
           	try {
           		Trace.d("CST", "Mostra menu: " + !main_Menu.isShown());
           		mostraMenu(!main_Menu.isShown());
           		return true;
           	} catch (Exception e) {
           		e.printStackTrace();
   			} 
        }
        return super.onKeyDown(keyCode, event);
    }   

    public void mostraMenu(boolean bMostra) {
       	// Does nothing when the panel is already in the requested state. isShown is also false
       	// when an ancestor view is hidden.
       	if (bMostra!=main_Menu.isShown()) {
       		if (bMostra) {
       			main_Menu.setVisibility(View.VISIBLE);
       			main_Menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
       		} else {
       			main_Menu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
       			main_Menu.setVisibility(View.INVISIBLE);
       		}
       	}
    }
    public void onMenuConfig(View view) {
    	final Intent myIntent = new Intent(this, HMPConfigActivity.class);
    	startActivity(myIntent);
	}

    public void onMenuAnnotazioni(View view) {
    	final Intent myIntent = new Intent(this, HMPNoteActivity.class);
    	startActivity(myIntent);
	}

    public void onMenuMostra(View view) {
    	final Intent myIntent = new Intent(this, HMPMostraActivity.class);
    	startActivity(myIntent);
	}

    public void onMenuSincronizza(View view) {
	}

    public void onMenuCerca(View view) {
    	final Intent myIntent = new Intent(this, HMPSearchActivity.class);
    	startActivity(myIntent);
	}
    
    void viewAggiorna() {
    	if (mGLSurfaceView != null) {
    		mGLSurfaceView.aggiorna();
    	}
    }
    
    boolean isGpsAttivo() {
    	return HMPJniInterface.GPSIsAttivo(); 
    }
    
    /**
     * Flips the native centering flag and redraws only when centering is turned on, so the map
     * moves to the position.
     */
    boolean toogleGpsCentrato() {
    	boolean centrato = !isGpsCentrato();
    	HMPJniInterface.GPSSetCentrato(centrato);
    	if (centrato) {
    		viewAggiorna();
    	}
    	return centrato;
    }
    
    boolean isGpsCentrato() {
    	return HMPJniInterface.GPSIsCentrato(); 
    }
    
    boolean isTracciamentoAttivo() {
    	return HMPJniInterface.IsTracciamentoIncorso(); 
    }
    
    /**
     * Proximity alerts use the same parameter that starts TTS setup in onResume.
     */
    boolean isGpsAvvicinamentoAttivo() {
    	return HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_GPS_SEGNALA);
    }
    
    /**
     * gpsAcceso flips first, and native state changes only when it then differs. Example: native
     * GPS on and gpsAcceso false; the first tap makes it true, nothing changes and true is
     * returned, and a second tap turns GPS off. When turning off, GPSListenerStartStop(true) takes
     * its stop branch because native GPS is now inactive.
     */
    public boolean gpsStartStop() {
    	gpsAcceso = !gpsAcceso;
    	if (gpsAcceso!=isGpsAttivo()) {
    		if (gpsAcceso) {
    			HMPJniInterface.GPSSetAttivo(true);
    			HMPJniInterface.GPSSetCentrato(true);
    			GPSListenerStartStop(true);
    			viewAggiorna();
    		} else {
    			trkStartStop(false);
    			HMPJniInterface.GPSSetAttivo(false);
    			GPSListenerStartStop(true);
    		}
    	}
    	return gpsAcceso;
    }

    /**
     * With GPS active and nuovaTraccia true, an open track is closed and reopened as a split
     * track. In every other case, including nuovaTraccia true with GPS off, the current track is
     * only closed. Whenever closing succeeds, HMPTrkRteActivity opens on the id object that was
     * passed to GPSTracciaClose.
     */
    public void trkStartStop(boolean nuovaTraccia) {
    	if (isGpsAttivo() && nuovaTraccia) {
    		boolean bTracciaSpezzata = false;
    		if (nuovaTraccia && isTracciamentoAttivo()) {
    			Integer trkIdDb = new Integer(-1);
    			if (HMPJniInterface.GPSTracciaClose(trkIdDb)) {
    		    	final Intent myIntent = new Intent(this, HMPTrkRteActivity.class);
    		    	myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_OBJ_IDDB, trkIdDb);
    		    	myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_DESTROY_ON_CANCEL, true);
    		    	startActivity(myIntent);
    			}
    			// Tells GPSTracciaOpen that the new track continues one that was just closed.
    			bTracciaSpezzata = true;
    		}
    		HMPJniInterface.GPSTracciaOpen(bTracciaSpezzata);
    	} else {
			Integer trkIdDb = new Integer(-1);
			if (HMPJniInterface.GPSTracciaClose(trkIdDb)) {
		    	final Intent myIntent = new Intent(this, HMPTrkRteActivity.class);
		    	myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_OBJ_IDDB, trkIdDb);
		    	myIntent.putExtra(HMPTrkRteActivity.INTENT_PARAMETER_DESTROY_ON_CANCEL, true);
		    	startActivity(myIntent);
			}
    	}
    }

    boolean selezioneIsPresente() {
    	return HMPJniInterface.IsOggettoSelezionato();
    }
    
    boolean selezioneIsVisibile() {
    	return HMPJniInterface.IsOggettoSelezionatoVisibile();
    }
    
    void rimuoviSelezione() {
    	HMPJniInterface.OggettoSelezionatoReset();
    	viewAggiorna();
    }
    
    void mostraSelezione() {
    	HMPJniInterface.MostraOggettoSelezionato();
    	viewAggiorna();
    }
    
    /**
     * A visible selection is cleared and its button hidden; otherwise the selected object is
     * brought into view.
     */
    public void btnSelezioneTap(View view) {
    	if (selezioneIsVisibile()) {
    		rimuoviSelezione();
    		btnSelezione.setVisibility(View.INVISIBLE);
    	} else {
    		mostraSelezione();
    	}
    }
    
    public void btnGpsTap(View view) {
    	gpsStartStop();
    	aggiornaInterfaccia();
    }
    
    public void btnZoomPiuTap(View view) {
    	// Both zoom buttons redraw the map and then the scale bar, because the zoom change is made
    	// in native code.
    	HMPJniInterface.ZomPiuOMeno(0);
    	viewAggiorna();
    	HMPViewScala.aggiorna();
    }
    
    public void btnZoomMenoTap(View view) {
    	HMPJniInterface.ZomPiuOMeno(1);
    	viewAggiorna();
    	HMPViewScala.aggiorna();
    }
    
    public void btnGpsCentraTap(View view) {
    	toogleGpsCentrato();
    	aggiornaInterfaccia();
    }
    
    /**
     * With no track running, one is started. Otherwise a dialog offers three choices: Continua
     * does nothing, Termina closes the track and refreshes the buttons, and Nuova traccia splits
     * the track. Nuova traccia does no refresh because tracking stays on.
     */
    public void btnTracciaTap(View view) {
    	if (!isTracciamentoAttivo()) {
    		trkStartStop(true);
    		aggiornaInterfaccia();
    	} else {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Traccia");
            alertDialog.setMessage("Tracciamento in corso...");      
         
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Continua", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            } });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Termina", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	trkStartStop(false);
                	aggiornaInterfaccia();
                } });
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Nuova traccia", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                 	trkStartStop(true);
                 } });
            alertDialog.show();

    	}
    	
    }
    
    public void btnTracciamentoTap(View view) {
    	final Intent intent = new Intent(this, HMPViewTrkInfoActivity.class);
    	startActivity(intent);
    }
    
    /**
     * Flips the flag, refreshes the buttons, then calls BussolaListenerStartStop(true), which
     * registers when the flag is true and unregisters when it is false.
     */
    public void btnBussolaTap(View view) {
    	if (areaBussola != null) {
    		bBussolaVisibile = !bBussolaVisibile;
    		aggiornaInterfaccia();
    		BussolaListenerStartStop(true);
    	}
    	
    }
    
    public void btnWebAppTap(View view) {
    	if (HMPViewWebAppActivity.IsWebApp()) {
    		HMPViewWebAppActivity.mostra( this);
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // On success the engine is created with this activity as its init listener. Otherwise the
        // installer is started and tts stays null, so the next onResume checks again.
        if (requestCode == TTS_DATA_CHECK_CODE) {
        	Trace.d("TTS Check: " + requestCode);
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            	tts = new TextToSpeech(this,this);
            	Trace.d("TTS Creato");
            } else {
            	Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
       }
       super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    /**
     * Fixes from both providers arrive here and are ignored while native GPS is off.
     */
    @Override
    public void onLocationChanged(Location location) {
    	String lat = String.valueOf(location.getLatitude());
    	String lon = String.valueOf(location.getLongitude());
	  	Trace.d("GPS", "location changed: lat="+lat+", lon="+lon);
	  	if (isGpsAttivo()) {
		  	// Milliseconds become whole seconds in an int, for example 12,345,678 ms gives 12,345
		  	// s.
		  	int timeSeconds = (int)(location.getTime()/1000);
		  	double speed = location.getSpeed();
		  	double accuracy = location.getAccuracy();
		  	if (HMPJniInterface.GPSNewPosition(location.getLongitude(), location.getLatitude(), location.getAltitude(), timeSeconds, speed, accuracy)) {
	    		HMPViewTrkInfoActivity.aggiorna();
	    		viewAggiorna();
	    		// Keeps four decimals by truncating toward zero: 45.123456 becomes 451234.56, then
	    		// 451234, then 45.1234, and -7.12349 becomes -7.1234. Altitude is printed without
	    		// rounding.
	    		String coordinates = "Lat: " + (int)(location.getLatitude()*10000)/10000.0;
		        coordinates += ", Lon: " + (int)(location.getLongitude()*10000)/10000.0;
			    coordinates += ", Q: " + location.getAltitude() + " m";
			    txCoordinate.setText(coordinates);
	    		// GPSIsTargetRaggiunto fills target. An empty message is built from tg_Tipo, an
	    		// index into THMP_TARGET_TIPO, and any other type keeps the fallback text.
	    		// tg_NomeOggetto fills the format placeholder.
	    		JTHMP_SP_Target target = new JTHMP_SP_Target();
	    		if (HMPJniInterface.GPSIsTargetRaggiunto(target)) {
		    		String msg = target.tg_Msg;
		    		if (msg.length()==0) {
		    			String sMsgBase = "Tipo target sconosciuto";
		    			switch (THMP_TARGET_TIPO.values()[target.tg_Tipo]) {
		    			case targetVicino:
		    				sMsgBase = getResources().getString(R.string.msg_obiettivo_vicino);
		    				break;
		    			case targetRaggiunto:
		    				sMsgBase = getResources().getString(R.string.msg_obiettivo_raggiunto);
		    				break;
		    			}
		    			msg = String.format(sMsgBase, target.tg_NomeOggetto);
		    		}
	    			speakOut(msg);
	    		}
		  	}
	  	}
    }

	@Override
	public void onProviderDisabled(String provider) {
	  	Trace.d("GPS", "posizionamento disabilitato " + provider);
		
	}

	@Override
	public void onProviderEnabled(String provider) {
	  	Trace.d("GPS", "posizionamento abilitata " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	  	Trace.d("GPS", "posizionamento status changed to " + provider + " [" + status + "]");
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	  	// Readings from other sensor types are ignored.
	  	if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	    	mGravity = event.values;
	  	else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) 
	    	mGeomagnetic = event.values;
	  	else
	  		return;
	    
	  	if (mGravity == null || mGeomagnetic == null) {
	     	return;
	  	}

	  	float R[] = new float[9];
	  	float I[] = new float[9];
	  	boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);

	  	if (success) {
	        float orientation[] = new float[3];
	        SensorManager.getOrientation(R, orientation);
	        // orientation[0] is the azimuth in radians, from -π to π; for example -π/2 gives -90
	        // degrees.
	        float val = (float)Math.toDegrees(orientation[0]);
	        areaBussola.setVal(val);

	  	}
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			Trace.e("TTS", "Initilization Failed!");
		} 
	}
	
	/**
	 * For API 20 and below. QUEUE_FLUSH drops any speech still queued, so each new alert
	 * interrupts the previous one.
	 */
	@SuppressWarnings("deprecation")
	private void ttsFinoALivello20(String text) {
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void ttsDaLivello21(String text) {
        // The id comes from this activity's hashCode, so every utterance shares the same id.
        String utteranceId=hashCode()+"";
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
	}

	/**
	 * Stays silent while tts is null, that is, before the data check passes or while the install
	 * is pending.
	 */
	private void speakOut(String msg) {
		if (tts!=null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				ttsDaLivello21(msg);
			} else {
				ttsFinoALivello20(msg);
			}
		}
	}

}
