/*
 * Static string helpers: a case-insensitive match on the text after the last dot, and a non-null,
 * non-empty test.
 */
package it.gm.common;

public class CSTUtilitys
{
	public static boolean isFileExt(String fileName, String fileExt )
	{
		boolean bRet = false;
		
		if(fileExt != null)
		{
			// With no dot, or a null fileExt, the result is false; "x.tar.GZ" matches "gz".
			int extStart = fileName.lastIndexOf(".");
			if(extStart >= 0)
				bRet = fileExt.equalsIgnoreCase(fileName.substring(extStart+1));		 
		}
		return bRet;
	}
    
	public static boolean isStrValid(String s)
	{
		return (s != null && s.length() > 0);
	}
	
}
