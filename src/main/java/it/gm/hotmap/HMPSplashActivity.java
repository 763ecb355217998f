package it.gm.hotmap;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import it.gm.common.Const;
import it.gm.common.Trace;

/**
 * Base splash screen. Subclasses supply the splash image, the main activity class and the app
 * folder name.
 */
public abstract class HMPSplashActivity extends Activity {

    private static String TAG = HMPSplashActivity.class.getName();

    private static long SLEEP_TIME = 1; // Sleep for some time

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The folder name is set first, before the layout is built and the launcher thread starts
        // initialization.
        Const.setAppFolderName(GetAppFolderName());

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getLayout());

        try {
            // Only NameNotFoundException is caught, so the layout must contain R.id.versione.
            TextView tVer = (TextView) findViewById(R.id.versione);
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            tVer.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 0 means no splash image; the image set in the layout stays as it is.
        if (getResourceSplash() != 0) {
            ImageView imgLogo = (ImageView) findViewById(R.id.imageSplash);
            imgLogo.setImageResource(getResourceSplash());
        }

        // Start a thread that initializes and then opens the next activity
        IntentLauncher launcher = new IntentLauncher();
        launcher.start();
    }

    /**
     * Use Resource for Activity layout
     */
    protected int getLayout(){
        // Overrides must still provide R.id.versione, and R.id.imageSplash when getResourceSplash
        // is non-zero.
        return R.layout.hmp_splash_activity;
    }

    /**
     * @return Resource for your splash image
     */
    protected abstract int getResourceSplash();

    /**
     * @return Main Activity class
     */
    protected abstract Class<?> getMainActivityClass();

    protected abstract String GetAppFolderName();

    /**
     * Override if you need to make other initialization (api keys, permissions,
     * maps engines, etc)
     *
     * @return true if everything is allright
     */
    protected boolean inizializzazioniAppSpecifiche(){
        // The launcher thread ignores this result, so returning false does not stop startup.
        return true;
    }

    /**
     * Runs on the launcher thread, not on the UI thread.
     */
    protected void apriActivitySuccessive(){
        boolean isWebApp = HMPViewWebAppActivity.checkWebApp( this.getAssets());
        /**
         * Save main activity Class for Resume mechanism
         * */
        HMPMainActivity.setMainActivityClass(getMainActivityClass());
        // The main class is saved in both branches, so resume works after the web app too.
        if (isWebApp){
            HMPViewWebAppActivity.mostra(this);
        }else {
            Intent intent = new Intent(HMPSplashActivity.this, getMainActivityClass());
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Thread that sleeps and after some time open main activity
     *
     * @see commands on run() method to know what is done
     */
    private class IntentLauncher extends Thread {
        /**
         * Sleep for some time and than start new activity.
         */
        @Override
        public void run() {
            // SLEEP_TIME is in seconds: 1 gives 1000 ms. An interrupted sleep is only logged and
            // startup continues.
            try {
                // Sleeping
                Thread.sleep(1000 * SLEEP_TIME);
            } catch (Exception e) {
                Trace.e(TAG, e.getMessage());
            }

            // Order is map init, then app-specific init, then the next activity.
            HMPAppInit.initMapView(HMPSplashActivity.this);

            inizializzazioniAppSpecifiche();
            // Start main activity
            apriActivitySuccessive();
        }
    }

}
