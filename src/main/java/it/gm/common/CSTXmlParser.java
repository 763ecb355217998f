package it.gm.common;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CSTXmlParser
{
	public String getXmlFromUrl(String url)
	{
		return HMPUtilitys.callServer(url);
	}

	/**
	 * Null when the text is not well-formed XML.
	 */
	public Document getDomElement(String xml)
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		}
		catch(Exception e)
		{
			Trace.e("CST", "getDomElement: " + e);
			return null;
		}
	}

	/**
	 * The element's text; "" for null.
	 */
	public String getElementValue(Node elem)
	{
		return elem == null ? "" : elem.getTextContent().trim();
	}

	/**
	 * The element's text as an int; 0 when it is no number.
	 */
	public int getElementValueInt(Node elem)
	{
		try
		{
			return Integer.parseInt(getElementValue(elem));
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}

	public String getValue(Element item, String tag)
	{
		return getElementValue(item.getElementsByTagName(tag).item(0));
	}
}
