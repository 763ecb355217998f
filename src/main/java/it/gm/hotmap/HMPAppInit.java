/*
 * Sets up the native map engine at app start. Loading the class loads the hotmap native library.
 * initMapView then chooses the folders the engine will use and moves the download archive to or
 * from an external SD card, according to the SDCARD parameter. It copies the bundled appfiles
 * assets into private storage, measures the screen, and passes everything to
 * HMPJniInterface.ViewInit before calling ViewCarica. copyDirOrFile is the recursive worker behind
 * both the archive move and the asset copy. The move runs before ViewInit, so the engine gets the
 * folder the archive actually ended up in.
 */
package it.gm.hotmap;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import it.gm.common.Const;
import it.gm.common.ExternalStorage;
import it.gm.common.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

public class HMPAppInit {
 static {
        // Runs once, the first time the class is initialised; the native methods declared in
        // HMPJniInterface are bound to this library.
        System.loadLibrary("hotmap");              
 }
//----------------------------------------------------------------------
	public static boolean  copyDirOrFile(String srcDirOrFile, String dstDirOrFile, boolean bMove, AssetManager fromAssetManager) {
	    // Walks the tree depth first: a directory is created at the destination and each child is
	    // copied by a recursive call, while a file is streamed across. The result is true only
	    // when no exception occurred for a file, or when every child of a directory returned true.
	    // Any exception is logged and makes that call return false, leaving whatever was already
	    // copied in place.
	    String[] children;
	    boolean bRet = false;
		final String TAG = "CST";
	    try {
	    	File fsrcDirOrFile = new File(srcDirOrFile);
	    	File fdstDirOrFile = new File(dstDirOrFile);
	    	boolean bIsDir = false;
	    	boolean bFigliOk = true;
	    	
			Trace.d(TAG, "copyDirOrFile: "+srcDirOrFile +" -> "+dstDirOrFile);
			if (fromAssetManager != null) {
			    // Assets carry no directory flag, so a path counts as a directory only when list
			    // returns at least one entry; an empty asset folder is therefore handled as a
			    // file.
			    children = fromAssetManager.list(srcDirOrFile);
		    	if (children.length > 0)
		    		bIsDir = true;
		    	else
		    		bIsDir = false;
			}else{
				// A filesystem source that does not exist is handled as a file; if the destination
				// is also absent, opening the source throws and the call returns false.
				if (fsrcDirOrFile.isDirectory()){
					children = fsrcDirOrFile.list();
					bIsDir = true;
				}else
				    children = null;
			}
			
	    	if (bIsDir){   		
	    		// mkdir creates only the last level, so the destination's parent must already
	    		// exist; an existing directory is reused and the children are merged into it.
	    		if (! fdstDirOrFile.exists())
	    			fdstDirOrFile.mkdir();
				Trace.d(TAG, "copy DIR  from: "+srcDirOrFile+" to: "+dstDirOrFile);
	            String srcDir;
	            String dstDir;
	    		for (int i = 0; i < children.length; i++){
	    			srcDir = srcDirOrFile+"/"+children[i];
	    			dstDir = dstDirOrFile+"/"+children[i];
	    			// The &= keeps a single failure sticky while the loop still goes on copying
	    			// the remaining children.
	    			bFigliOk &= copyDirOrFile(srcDir, dstDir, bMove, fromAssetManager);
	    		}
	    	}else{
	    		// An existing destination file is never overwritten or compared, and it still
	    		// counts as success.
	    		if (! fdstDirOrFile.exists()){
	    			Trace.d(TAG, "copy file from: "+srcDirOrFile+" to: "+dstDirOrFile);
	    	    	InputStream in=null;
	    	    	if (fromAssetManager != null)
	    	    		in = fromAssetManager.open(srcDirOrFile);
	    	    	else
	    	    		in = new FileInputStream(fsrcDirOrFile);
	    	    	OutputStream out = new FileOutputStream(fdstDirOrFile);
	    	        byte[] buf = new byte[1024*1024];
	    	        int len;
	    	        while ((len = in.read(buf)) > 0){
	    	            out.write(buf, 0, len);
	    	        }
	    	    	in.close();
	    	    	out.close();
	    		}
	    	}
			// Asset sources are read-only, so a move only deletes filesystem sources. For a
			// directory this runs after its children were handled; the boolean from delete is
			// ignored, so a directory that still holds entries simply stays.
			if (bMove && fromAssetManager == null){
				Trace.d(TAG, "del: "+srcDirOrFile);
	    		fsrcDirOrFile.delete();
			}
    	    bRet = bFigliOk;
	    } catch (Exception e) {
			Trace.e(TAG, e.getMessage());
	    } 
	    return bRet;
	}
//----------------------------------------------------------------------
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
//----------------------------------------------------------------------
	public boolean isExternalStorageReadable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state) ||
	        Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
//-----------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
	private static Point getSizeFinoALivello12(Display display) {
    	// Display.getWidth and getHeight serve devices below API level 13, where Display.getSize
    	// is not available; initMapView picks this branch there.
    	Point size = new Point();
    	size.x = display.getWidth();  
    	size.y = display.getHeight(); 
    	return size;
    }
//-----------------------------------------------------------------------------
  	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getSizeDaLivello13(Display display) {
    	Point size = new Point();
    	display.getSize(size);
    	return size;
    }
//---------------------------------------------------------------
   public static void initMapView(Activity main) {
	   	String pathBundle        		= "";
	   	String pathPrivateDocs   	= "";
	   	String pathSharedDocs    	= "";
	   	String pathTemporary     	= "";
	   	String pathCache         	= "";
	   	String pathDownloadFiles 	= "";

	   	Const.setDebuggable(false);
		String packageName = main.getApplicationContext().getPackageName();
	   	Trace.ww("Avvio "+packageName+" - cartellina documenti: "+ Const.getAppFolderName());
		Const.setAppPackageName(packageName);
		HMPUserDefault.SetDownloadInterface(main);
		// From here on, SavePref and LoadPref use the SharedPreferences file named after the
		// package instead of the default set in HMPJniInterface.
		HMPJniInterface.setPrefFile(packageName);
		Trace.w("getFilesDir        : "+main.getFilesDir().toString());
		Trace.w("getCacheDir        : "+main.getCacheDir().toString());
		Trace.w("getExternalFilesDir: "+main.getExternalFilesDir("appfiles"));
	    Trace.w("ExtStorageDirectory      : "+Environment.getExternalStorageDirectory());
	    Trace.w("ExtStoragePublicDirectory: "+Environment.getExternalStoragePublicDirectory(""));
	    Trace.w("ExtStorageState          : "+Environment.getExternalStorageState());
	    Trace.w("isExtStorageRemovable    : "+Environment.isExternalStorageRemovable());
		// Only the externalSdCard entry drives the archive decision below; the sdCard entry is
		// just logged. A missing key yields null.
		Map<String,File> sdx = ExternalStorage.getAllStorageLocations();
		File lsd  = sdx.get("sdCard");
		File esd = sdx.get("externalSdCard");
		Trace.w("getAllStorageLocations sd   : "+ lsd);
		Trace.w("getAllStorageLocations esd  : "+ esd);
 
		// The bundle and private documents paths both start at the app's internal files folder;
		// the bundle path later gets /appfiles appended.
		pathBundle        		= main.getFilesDir().toString();
	    pathPrivateDocs   	= main.getFilesDir().toString();
	    pathSharedDocs    	= Environment.getExternalStoragePublicDirectory(Const.getAppFolderName()).toString();
	    // Without mounted external storage there is no external files folder: temporary files go
	    // to the cache.
	    File dirTemp = main.getExternalFilesDir("temp");
	    pathTemporary     	= (dirTemp != null ? dirTemp : main.getCacheDir()).toString();
	    pathCache         	= main.getCacheDir().toString();
	    pathDownloadFiles 	= main.getFilesDir().toString() + "/" + "archive";
		// With no external card, pathESD stays null and the archive is neither moved nor
		// relocated, staying in files/archive.
		String pathESD = null;
		if (esd != null) 
			pathESD = esd.getPath();
		
	    Trace.w("cartelle  : -----------------------");
	    Trace.w("bundle    :" + pathBundle);
	    Trace.w("doc priv  :" + pathPrivateDocs);
	    Trace.w("doc pubb  :" + pathSharedDocs);
	    Trace.w("dir tmp   :" + pathTemporary);
	    Trace.w("dir cache :" + pathCache);
	    Trace.w("dir down  :" + pathDownloadFiles);
	    Trace.w("dir ESD   :" + pathESD);
	    Trace.w("-----------------------------------");
	    
	    // The SDCARD parameter sets the direction. On, the archive is moved into this app's folder on
	    // the card and used from there once the whole move succeeded. Off, that folder is moved back
	    // into files/archive. Toggling it and restarting moves the data each time.
	    if (pathESD != null){
			boolean bArchivioInSDCard = HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_SDCARD);
	    	if (bArchivioInSDCard){
	    		// ho messo la SDCARD:  copio gli archivi in sdcard
	    		if (copyDirOrFile(pathDownloadFiles, pathESD, true, null))
	    			pathDownloadFiles = pathESD;
	    	}else{ // non ho messo la SDCARD:  riporto gli archivi in locale
	    		// The result is ignored: pathDownloadFiles stays at files/archive whether or not
	    		// every file came back.
	    		copyDirOrFile(pathESD, pathDownloadFiles,true, null);
	    	}
	    }
	    pathBundle        	= 	 pathBundle        	+ "/" + "appfiles";
	    // Assets are copied, never moved; because existing destination files are skipped, files
	    // copied on an earlier start are kept as they are.
	    copyDirOrFile("appfiles", pathBundle			,false, main.getAssets());  
		
		DisplayMetrics metrics = new DisplayMetrics();
		main.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int width;
		int height;
		Display display = main.getWindowManager().getDefaultDisplay();
		Point size; 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
			size = HMPAppInit.getSizeDaLivello13(display);
		else
			size = HMPAppInit.getSizeFinoALivello12(display);
	   	width = size.x;
	   	height = size.y;

    Trace.w("DataDir:"+pathBundle);
    Trace.ww("screen w:"+width+" h:"+height);
    Trace.ww("screen density:"+metrics.density+
	   		" scaledDensity:"+metrics.scaledDensity+
	   		" densityDpi:"+metrics.densityDpi);
	HMPMainActivity.setDisplayDensity(metrics.density);	
	// getCountry returns the country code (for example IT for an Italian locale), not the language
	// code, and that is what the engine receives as lang.
	String lang =  Locale.getDefault().getCountry();
	//------------------------------------------------------
   	
	HMPJniInterface.ViewInit(width,height,
							HMPMainActivity.getDisplayDensity(),
							lang, 
							pathBundle, 
							pathPrivateDocs,
							pathSharedDocs,
							pathDownloadFiles,
						    pathTemporary,
							pathCache, 
							main.getAssets()
						   );
	// Runs right after ViewInit, once the engine has received the screen size, density and
	// folders.
	HMPJniInterface.ViewCarica();
} 
}
