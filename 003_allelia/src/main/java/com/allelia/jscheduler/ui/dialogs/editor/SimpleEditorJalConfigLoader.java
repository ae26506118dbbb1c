package com.allelia.jscheduler.ui.dialogs.editor;

import org.w3c.dom.Document;

/**
 * Reads the JAL editor configuration (groups of statements with their parameters) used by the
 * paste dialog and the token marker.
 */
public class SimpleEditorJalConfigLoader
{
    private static Document config = loadDocument();

    public static Document getDocument()
    {
        return config;
    }

    public static Document loadDocument()
    {
        if(config == null)
        {
            config = SimpleEditorJsConfigLoader.parse("editorjalconf.xml");
        }
        return config;
    }
}
