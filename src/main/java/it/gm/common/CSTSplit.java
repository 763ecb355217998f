/*
 * Splits a string on a one-character separator into fields. get returns a trimmed field, or null
 * when the field is blank or past the end. getString joins a range of fields back together with
 * any separator. Every field is trimmed again on each read, not once at split time.
 */
package it.gm.common;

public class CSTSplit
{
	/**
	 * Stays null when the input string is null or empty, so lenght returns 0 and getString returns
	 * null.
	 */
	String[] elements = null;

	public CSTSplit(String s, String separatore)
	{
		String sep = separatore;
		// I separatori '|', '#' e '.' sono metacaratteri delle regex e vanno preceduti da '\'
		if(separatore.equals("|") || separatore.equals("#") || separatore.equals("."))
			sep = "\\" + sep;
		
		if(s != null && s.length()> 0)
		{
			// String.split drops trailing empty fields. Padding with a space keeps one: "a|b|"
			// becomes "a|b| ", which splits into ["a","b"," "], and the last field is then set to
			// "". The result is three fields instead of two.
			boolean ultimoElementoVuoto = s.substring(s.length()-1).equals(separatore);
			elements = (ultimoElementoVuoto?s + " ":s).split(sep);
			if(ultimoElementoVuoto)
				elements[elements.length-1] = "";
		}
	}
	
	public int lenght()
	{
		return elements != null ? elements.length:0;
	}
	
	public String get(int id)
	{
		if(elements != null && id < elements.length)
		{
			String s = elements[id].trim();
			if(s != null && s.length()>0)
				return s;
		}
		return null;
	}
	
	public String get(int id, String def)
	{
		String s = get(id);
		return s == null ? def:s;
	}
	
	public String getString(String separatore, int idStart, int idEnd)
	{
		String sRet;
		if(elements == null)
			sRet = null;
		else
		{
			if(idStart < 0)
				idStart = 0;
			if(idEnd < 0)
				idEnd = elements.length-1;
			
			sRet = "";
			// Blank or missing fields still get their separators. Fields ["a","","c"] joined with
			// "-" give "a--c".
			for(int i=idStart; i<=idEnd; i++)
			{
				if(i > idStart)
					sRet += separatore;
				
				String s = get(i);
				if(s != null)
					sRet += s;
			}
		}
		return sRet;
	}
	
	public String getString(String separatore, int idStart)
	{
		return getString(separatore, idStart, -1);
	}
	
	public String getString(String separatore)
	{
		return getString(separatore, -1, -1);
	}
}
