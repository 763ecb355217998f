/*
 * Thin wrappers over android.util.Log, in which the one-argument forms log under the shared tag
 * HMP. Every message passes through String.valueOf, so a null message is logged as the text null.
 */
package it.gm.common;

import android.util.Log;

/**
 * Log output: d and w only while Const.isDebug(), e and ww always.
 */
public class Trace
{
	static final String TAG = "HMP";

	public static void d(String msg)
	{
		d(TAG, msg);
	}

	public static void d(String tag, String msg)
	{
		if(Const.isDebug())
			Log.d(tag, String.valueOf(msg));
	}

	public static void w(String msg)
	{
		if(Const.isDebug())
			Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg)
	{
		e(TAG, msg);
	}

	public static void e(String tag, String msg)
	{
		Log.e(tag, String.valueOf(msg));
	}

	public static void ww(String msg)
	{
		ww(TAG, msg);
	}

	public static void ww(String tag, String msg)
	{
		Log.w(tag, String.valueOf(msg));
	}
}
