package it.gm.hotmap;

import android.content.ContextWrapper;

import it.gm.common.CSTUtilitys;
import it.gm.common.CSTXmlParser;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Code, version, guide URL and map URLs read from a pack XML.
 */
public class HMPPackXml {
	// XML node keys
	static final String KEY_VER = "ver";
	static final String KEY_CODE = "cod";
	static final String KEY_GUIDA_URL = "guida";
	static final String KEY_MAP_URL = "url";
	static final String KEY_MAP = "map";
	
	
	int versione;
	String codice;
	String urlGuida;
	ArrayList<String> urlMaps = new ArrayList<String>();

	
	
    /**
     * Returns false on every path. An invalid URL, or a download that fails or is no XML, returns
     * before any field is set.
     */
    public boolean Load(String urlXmlPack){
    	boolean bFindNewVersion = false;
    	if (!CSTUtilitys.isStrValid(urlXmlPack)) return bFindNewVersion;
    	
		CSTXmlParser parser = new CSTXmlParser();
		String xml = parser.getXmlFromUrl(urlXmlPack); // getting XML from URL
		Document doc = parser.getDomElement(xml); // getting DOM element
		if (doc == null) return bFindNewVersion;
		
		NodeList nl;
		Element e;
		
		// codice della map.xml
		Element eCod = (Element) doc.getElementsByTagName(KEY_CODE).item(0);
		codice = parser.getElementValue(eCod);

		// versione della map.xml
		Element eVer = (Element) doc.getElementsByTagName(KEY_VER).item(0);
		versione =parser.getElementValueInt(eVer);

		// URL documento guida
		Element eGuida = (Element) doc.getElementsByTagName(KEY_GUIDA_URL).item(0);
		urlGuida = parser.getElementValue(eGuida);
		
		//Recupero tutte le mappe
        nl = doc.getElementsByTagName(KEY_MAP);
        // looping through all map nodes
        for (int i = 0; i < nl.getLength(); i++) {
            e = (Element) nl.item(i);
            //aggiungo questa mappa
            String s =parser.getValue(e, KEY_MAP_URL);
            // urlMaps is not cleared here, so each call to Load appends to the previous list.
            urlMaps.add(s);
        }
          
        return bFindNewVersion;
    }
    
    /**
     * True only when the version stored under codice parses as an int and is lower than versione.
     */
    public boolean IsDaAggiornare(ContextWrapper contextw){
    	boolean bDaDoawnlodare=false;
    	try{
        	String sVer = HMPUserDefault.GetString(contextw, codice);
        	// A missing or non-numeric stored value throws NumberFormatException, which is
        	// swallowed, so the result is false.
        	int attVer = Integer.parseInt(sVer);
        	if (attVer<versione){
        		bDaDoawnlodare=true;
        	}    		
    	}catch(NumberFormatException ex){
 		
    	}

    	return bDaDoawnlodare;
    }
}
