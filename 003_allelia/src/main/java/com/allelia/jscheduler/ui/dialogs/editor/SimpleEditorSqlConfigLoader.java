/*
 * Parses the editor's XML style configuration once, during class initialization, and turns it into
 * two lookup tables for syntax colouring. Each stylegroup under the first styleconf element maps
 * its name to a numeric style code, and that code maps to the group's hex RGB colour. Groups with
 * codes 11 to 13 also register their key names, uppercased, so that getKeywordType can look up
 * words without regard to case. The field order matters: config is loaded first, then the tables
 * are created, and only then does the static block fill them.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.Color;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class reads the SQL editor syntax style configuration
 * and provides access to the information.
 */

public class SimpleEditorSqlConfigLoader 
{

    public static final String defaultStyle 	= "default";  
    public static final String commentsStyle 	= "comments";    
    public static final String numbersStyle 	= "numbers";    
    public static final String stringsStyle 	= "strings";    
    public static final String stringNotCompleteStyle   = "string_not_complete";    
    public static final String sqlKeywords   	= "sql_keywords";    
    public static final String sqlFunctions 	= "sql_functions";  
    public static final String sqlOperators  	= "sql_operators";	  

    public static final String jsKeywords 	= "js_keywords";  
    public static final String jsFunctions 	= "js_functions";  
    public static final String jsOperators  	= "js_operators";	
    
    
    /**
     * Initialized before the tables below and the static block, which reads it; loadDocument
     * returns null if the file cannot be read or parsed.
     */
    private static Document config = loadDocument(); 


	private static Hashtable mapKeywordToType  = new Hashtable(300);
	private static Hashtable mapStyleToColor   = new Hashtable(10);

    static{
		// Only the first styleconf element is read; stylegroups nested elsewhere are ignored.
		NodeList stylegroups = ((Element)config.getDocumentElement().getElementsByTagName("styleconf").item(0)).getElementsByTagName("stylegroup");      
		for(int i=0;i<stylegroups.getLength();i++)
		{
		    int keywordType = 0; 
		    Element stylegroup = (Element)stylegroups.item(i);
		    // The colour is hex without a prefix, so "FF0000" becomes 16711680.
		    int rgbcolor = Integer.parseInt(stylegroup.getAttribute("rgbcolor"),16); 
		
		    String name = stylegroup.getAttribute("name");
		    
		    // mapStyleToColor
		    if( name.equals(sqlFunctions))
		    {
		        keywordType = 11;
		    } 
		    else if( name.equals(sqlKeywords))
		    {
		        keywordType = 12;
		    }		    
		    else if( name.equals(sqlOperators))
		    {
		        keywordType = 13;
		    }		    
		    else if( name.equals(stringsStyle))
		    {
		        keywordType = 14;
		    }	   
		    else if( name.equals(stringNotCompleteStyle))
		    {
		        keywordType = 15;
		    }	   
		    else if( name.equals(numbersStyle))
		    {
		        keywordType = 17;
		    }	    
		    else if( name.equals(commentsStyle))
		    {
		        keywordType = 16;
		    }	    		    
		    else if( name.equals(defaultStyle))
		    {
		        keywordType = 0;		        
		    }	    		    		    		    		    
			// An unrecognised name keeps code 0 and replaces the default colour; a later group
			// with the same code overwrites an earlier one.
			mapStyleToColor.put(new Integer(keywordType), new Integer(rgbcolor) );			      
		    
		    // mapKeywordToType
		    if( keywordType == 11 || keywordType == 12 || keywordType == 13) 
		    {
			    // Only the function, keyword and operator groups supply keys; a key listed in two
			    // groups keeps the later group's code.
			    NodeList keys = stylegroup.getElementsByTagName("key");		    
			    for(int k=0; k < keys.getLength();k++)
			    {
			        Element key = (Element) keys.item(k);
			        String ukey = key.getAttribute("name").toUpperCase();
			        mapKeywordToType.put( ukey, new Integer(keywordType) );
			    }
		    }
		
		}	    
    }
	
	public static Document getDocument()
	{
		return config;
	}	
	

	/**
	 * Matching ignores case because keys are stored uppercased; an unlisted word returns 0, the
	 * default style.
	 */
	public static byte getKeywordType(String key )
	{
		Integer itype = (Integer) mapKeywordToType.get( key.toUpperCase() ); 
		if( itype == null )
			return 0;
		else
			return itype.byteValue();
	}

	/**
	 * The code must be one registered by some stylegroup, because an unknown code has no colour
	 * entry to unbox.
	 */
	public static Color getStyleColor (byte code) 
	{
		Integer rgbcolor = (Integer)  mapStyleToColor.get(new Integer(code));
		return new Color( rgbcolor.intValue() );
	}	

	
	public static Document loadDocument() 
	{	
		// The parsed document is cached, so repeated calls do not read the stream again.
		if(config != null ) 
		{
		    return config;   
		}
       
		try 
		{             
			DocumentBuilderFactory documentBuilderFactory = 
			                    DocumentBuilderFactory.newInstance();
				                          
			documentBuilderFactory.setIgnoringComments(true);
			// Coalescing merges CDATA sections into the adjacent text nodes.
			documentBuilderFactory.setCoalescing(true);
			documentBuilderFactory.setNamespaceAware(false);
			documentBuilderFactory.setValidating(false);
				         
			DocumentBuilder documentBuilder = 
			                   documentBuilderFactory.newDocumentBuilder();
				            
			config = documentBuilder.parse(Resources.getStream("editorsqlconf.xml"));
			return config;

		} catch(ParserConfigurationException ex3){	         
		   	 ex3.printStackTrace(); 
		} catch(SAXException ex2){
			 ex2.printStackTrace(); 
		} catch(IOException ex1){
			 ex1.printStackTrace(); 
		}
		return null;
	}


}
