/*
 * Process-wide static settings: a debug flag, the app package and folder names, and the Dropbox
 * app key and secret. Each is held in a static field with a setter and a getter, and none is
 * synchronized.
 */
package it.gm.common;

public class Const
{
	private static boolean _debuggable = false;
	public static void setDebuggable(boolean b)
	{
		// Each change of the debug flag is logged through Trace before it is stored.
		Trace.ww("J DEBUG = " + (b?"SI":"NO"));
		_debuggable = b;
	}

	public static boolean isDebug()
	{
		return _debuggable;
	}

	// APP_PACKAGE_NAME
	
	private static String _app_package_name = "";
	public static void setAppPackageName(String s)
	{
		_app_package_name = s;
	}
	
	public static String getAppPackageName()
	{
		return _app_package_name;
	}
	
	// APP_FOLDER_NAME
	private static String _app_folder_name = "";
	public static void setAppFolderName(String s)
	{
		_app_folder_name = s;
	}

	public static String getAppFolderName()
	{
		return _app_folder_name;
	}

	// DROP BOX
	
	private static String DropBox_AppKey;
	public static void setDropBoxAppKey(String s)
	{
		DropBox_AppKey = s;
	}
	public static String getDropBoxAppKey()
	{
		return DropBox_AppKey;
	}
	
	private static String DropBox_AppSecret;
	public static void setDropBoxAppSecret(String s)
	{
		DropBox_AppSecret = s;
	}
	public static String getDropBoxAppSecret()
	{
		return DropBox_AppSecret;
	}

}
