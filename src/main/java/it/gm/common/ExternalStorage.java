package it.gm.common;

import android.os.Environment;

import it.gm.hotmap.HMPApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorage
{
	/**
	 * "sdCard": the primary external storage. "externalSdCard": this app's folder on a mounted
	 * removable card, absent when there is none.
	 */
	public static Map<String, File> getAllStorageLocations()
	{
		Map<String, File> map = new HashMap<String, File>();
		map.put("sdCard", Environment.getExternalStorageDirectory());
		File[] dirs = HMPApp.getAppContext().getExternalFilesDirs(null);
		for(int i = 1; i < dirs.length; i++)
		{
			File dir = dirs[i];
			if(dir != null && Environment.isExternalStorageRemovable(dir)
					&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir)))
			{
				map.put("externalSdCard", dir);
				break;
			}
		}
		return map;
	}
}
