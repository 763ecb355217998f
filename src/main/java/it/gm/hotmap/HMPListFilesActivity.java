/*
 * Lets the user choose where to import a GPX file from or export a file to: the public documents
 * folder, Dropbox when the config enables it, or a share chooser for export. presentActivity puts
 * the operation, extension filter, file name and source folder in static fields before starting
 * the activity, and onCreate reads them from there. When more than one place is possible a choice
 * dialog comes first; otherwise listing or writing starts at once. A Dropbox choice without a
 * valid session starts authentication, and onResume finishes the job afterwards. Import and export
 * both end with a result alert and finish().
 */
package it.gm.hotmap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import it.gm.common.CSTFile;
import it.gm.common.CSTUtilitys;
import it.gm.common.Const;
import it.gm.common.HMPUtilitys;
import it.gm.common.Trace;
import it.gm.dropbox.DropBox;

import java.io.File;
import java.util.ArrayList;

public class HMPListFilesActivity extends Activity {

	/**
	 * Codes stored in sdId for the choice dialog; SRCDSTID_ANNULLA is the cancel entry and also
	 * the start value of srcdstCosa, meaning nothing chosen yet.
	 */
	final int SRCDSTID_ANNULLA = 0;
	final int SRCDSTID_DOCUMENTI = 1;
	final int SRCDSTID_DROPBOX = 2;
	final int SRCDSTID_EMAIL = 3;

	final static String INTENT_OPERATION_LOAD = "load";
	final static String INTENT_OPERATION_SAVE = "save";

	String sDocPathFiles = "";  

	/**
	 * Static state, filled by presentActivity before the activity starts. tipoOp selects load or
	 * save, and tipoList is the extension filter used when listing.
	 */
	static String tipoOp = "";
	static String tipoList = "";
	static String fileSave = "";
	static String pathFileSave = "";

	// Source/destination chosen in the dialog
	int srcdstCosa = SRCDSTID_ANNULLA;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmp_list_files_activity);

		sDocPathFiles = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathPublicDocuments.ordinal());

		final ArrayList<Integer> sdId = new ArrayList<Integer>();		// SRCDST: Source/Destination
		final ArrayList<String> sdName = new ArrayList<String>();

		sdId.add(SRCDSTID_DOCUMENTI); sdName.add(getResources().getString(R.string.nella_cartella) + "\n" + Const.getAppFolderName());
		if (isDropBox()) { sdId.add(SRCDSTID_DROPBOX);  sdName.add("DropBox");}

		if (isSave()) { sdId.add(SRCDSTID_EMAIL); sdName.add("Export"); }

		// The dialog appears only if something besides the documents folder is offered. For
		// example, a load with Dropbox off has one entry and lists the documents folder directly.
		// A save always adds Export, so it always asks.
		if (sdId.size() > 1) {
			sdId.add(SRCDSTID_ANNULLA); sdName.add(getResources().getString(R.string.annulla));
			final HMPListFilesActivity activity = this;
			final AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setTitle(isSave() ? R.string.msg_dove_scrivo : R.string.msg_dove_leggo)
			.setItems(sdName.toArray(new CharSequence[sdName.size()]), 
					new DialogInterface.OnClickListener() {					    	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes sdName; the parallel sdId list turns it back into a
							// code.
							srcdstCosa = sdId.get(which);

							if (srcdstCosa == SRCDSTID_ANNULLA) {
								finish();
							} else if (srcdstCosa == SRCDSTID_DROPBOX && (! DropBox.isValid()) ) {
								
								// Listing or writing is not done here; onResume retries once
								// DropBox.isValid() holds and srcdstCosa is already set to
								// Dropbox.
								DropBox.create(activity);							
							} else {
								if (isLoad()) caricaElencoFiles();
								else scriviFile( fileSave, pathFileSave );
							}
						}
					}).create();

			// Dismissing the dialog with back closes the whole activity, since nothing has been
			// chosen.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					finish();
					dialog.dismiss();
				}
			});

			alertDialog.show();

		} else {	// if ... size
			if (isLoad()) caricaElencoFiles();
			else scriviFile(fileSave, pathFileSave);
		}

		ListView listFiles = (ListView) findViewById(R.id.listFiles);
		listFiles.setClickable(true);
		// A tapped row's text is the file name passed to caricaFile for import.
		listFiles.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View childView, int position,
	                long id) {

				Object listItem = listFiles.getItemAtPosition(position);
				Trace.d("CST", "file gpx: " + listItem.toString());
			    
				caricaFile(listItem.toString());				
			}
		});
	}

	/**
	 * The data travels through static fields, not intent extras, so they must be set before
	 * startActivity.
	 */
	static void presentActivity(String aTipoOp, String aTipoList, String aFileSave, String aPathFileSave,
			Context context) {

		Intent myIntent = new Intent(context, HMPListFilesActivity.class);

		tipoOp = aTipoOp;
		tipoList = aTipoList;
		fileSave = aFileSave;
		pathFileSave = aPathFileSave;

		context.startActivity(myIntent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hmplist_files, menu);
		return true;
	}


	@Override
	protected void onResume() {

		// This branch only runs after Dropbox was picked, typically when returning from
		// authentication. If login did not succeed, the session is closed and nothing is listed or
		// written.
		if ((srcdstCosa == SRCDSTID_DROPBOX) &&
				DropBox.isValid()) {

			DropBox.get().resumeFromAuthentication();
			if ( DropBox.get().isLoggedIn() )
				if (isLoad()) caricaElencoFiles();
				else scriviFile(fileSave, pathFileSave); 
			else
		    	DropBox.close();
		}
		
		super.onResume();
	}

	boolean isLoad() {
		return tipoOp.equals(INTENT_OPERATION_LOAD);
	}

	boolean isSave() {
		return tipoOp.equals(INTENT_OPERATION_SAVE);
	}

	boolean isDropBox() {
		return HMPJniInterface.ConfigParameterIsOn(HMPJniInterface.HMP_SP_CPS_DROPBOX);
	}

	void caricaElencoFiles() {

		Trace.d("Lista files " + tipoList);

		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, R.layout.hmp_list_files_cel);

		// If there is no valid logged-in Dropbox session, the adapter stays empty and the list
		// shows nothing.
		if (srcdstCosa == SRCDSTID_DROPBOX) {
			if (DropBox.isValid() && DropBox.get().isLoggedIn()) {

				ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading...");

				// The listing call runs between showing and dismissing the progress dialog.
				ArrayList<String> dirFiles = DropBox.get().dirLoad(tipoList);				
				progressDialog.dismiss();

				for (int i = 0; i < dirFiles.size(); i++) {
					String f = dirFiles.get(i);
					listAdapter.add(f);
				}
			}						

		} else {
			
			File mfile = new File(sDocPathFiles);		    
			File[] filelist = mfile.listFiles();
			if (filelist != null)
				for (int i = 0; i < filelist.length; i++) {
					String f = filelist[i].getName();
					// A null tipoList or "*" accepts every file; otherwise only names with the
					// tipoList extension are listed.
					if ((tipoList == null) || tipoList.equals("*") || CSTUtilitys.isFileExt(f, tipoList)) 
						listAdapter.add(f);
				}
		}

		ListView listFiles = (ListView) findViewById(R.id.listFiles);
		listFiles.setAdapter(listAdapter);

	}

	boolean caricaFile(String sFileName) {
		boolean importOk = true;

		// The file is read from the documents folder by default. For Dropbox, it is first
		// downloaded to the temp folder and the path points there.
		String sSrcPathFileGPX  = sDocPathFiles + "/" + sFileName;
		if (srcdstCosa == SRCDSTID_DROPBOX) {
			
			if (DropBox.isValid()) {
				String sTmpPath = HMPJniInterface.ViewGetPath(HMPJniInterface.TPathFolder.pathTemp.ordinal());
				DropBox.get().fileLoad(sFileName, sTmpPath);
				sSrcPathFileGPX  = sTmpPath + "/" + sFileName;
			}
			else
				importOk = false;
		}

		// &= keeps a false from a missing Dropbox session, so the alert reports failure whatever
		// the import returns.
		importOk &= HMPJniInterface.ModImportaGPX(sSrcPathFileGPX);


		HMPUtilitys.Alert(this, R.string.attenzione,  
				importOk ? R.string.msg_import_ok : R.string.msg_import_no);
		
		finish();

		return importOk;
	}

	/**
	 * sSrcPath is the folder holding sFileName; srcdstCosa picks Dropbox upload, share chooser, or
	 * a copy into the documents folder.
	 */
	boolean scriviFile(String sFileName, String sSrcPath) {
		boolean exportOk = true;
		
		if (srcdstCosa == SRCDSTID_DROPBOX) {
			if (DropBox.isValid())
				DropBox.get().fileSave(sFileName, sSrcPath);
			else
				exportOk = false;

		} else if (srcdstCosa == SRCDSTID_EMAIL) {	
			
			// Sends the file as a stream attachment with its name as text. A missing or unreadable
			// file ends the activity early with a toast instead of the alert.
			Intent intent = new Intent(Intent.ACTION_SEND);
	 		intent.setType("text/plain");
	 		intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.msg_invio_file));
	 		intent.putExtra(Intent.EXTRA_TEXT, sFileName);
	 		
	 		File file = new File(sSrcPath + "/" + sFileName);
	        if (!file.exists() || !file.canRead()) {
	            Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
	            finish();
	            return false;
	        }
	        Uri uri = Uri.fromFile(file);
	        intent.putExtra(Intent.EXTRA_STREAM, uri);
	        startActivity(Intent.createChooser(intent, "Export..."));
			 		
		} else {
			
			// For the documents folder choice, the file is copied from sSrcPath into it under the
			// same name.
			String sSrcTmpPathFile = sSrcPath  + "/" + sFileName;
			String sDstPathFile = sDocPathFiles + "/" + sFileName;
			exportOk = CSTFile.fileCopy(sSrcTmpPathFile, sDstPathFile);
		}

		// After the share chooser is launched exportOk is still true, so the success alert shows
		// before the user picks a target.
		HMPUtilitys.Alert(this, R.string.attenzione,  
			exportOk ? R.string.msg_export_ok : R.string.msg_export_no);

		finish();

		return exportOk;
	}

	/**
	 * Save entry point; the filter is empty because saving never lists files.
	 */
	static void SalvaFile(String sFileName, String sSrcPath, Context context) {
		presentActivity(HMPListFilesActivity.INTENT_OPERATION_SAVE, "", sFileName, sSrcPath, context);
	}

}
