package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the VBScript editor configuration (groups of statements with their parameters) used by the
 * paste dialog.
 */
public class SimpleEditorVbConfigLoader
{
    private static Document config = null;

    public static Document loadDocument()
    {
        if(config != null)
        {
            return config;
        }

        try
        {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setIgnoringComments(true);
            documentBuilderFactory.setCoalescing(true);
            documentBuilderFactory.setNamespaceAware(false);
            documentBuilderFactory.setValidating(false);

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            config = documentBuilder.parse(Resources.getStream("editorvbconf.xml"));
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
