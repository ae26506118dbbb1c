package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads the JavaScript editor configuration (groups of statements with their parameters) used by the
 * paste dialog.
 */
public class SimpleEditorJsConfigLoader
{
    private static Document config = null;

    public static Document loadDocument()
    {
        if(config == null)
        {
            config = parse("editorjsconf.xml");
        }
        return config;
    }

    /**
     * Parses an editor configuration from the class path; null when it can't be read. The VBScript and
     * JAL loaders read theirs with it too.
     */
    static Document parse(String resource)
    {
        try
        {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setIgnoringComments(true);
            documentBuilderFactory.setCoalescing(true);
            documentBuilderFactory.setNamespaceAware(false);
            documentBuilderFactory.setValidating(false);

            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            return documentBuilder.parse(Resources.getStream(resource));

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
