package it.gm.common;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CSTFile
{
	/**
	 * Copies a file, replacing the destination; false when either side can't be opened.
	 */
	public static boolean fileCopy(String src, String dst)
	{
		try(InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst))
		{
			byte[] buf = new byte[4096];
			int len;
			while((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			return true;
		}
		catch(IOException e)
		{
			Trace.e("CST", "fileCopy: " + e);
			return false;
		}
	}
}
