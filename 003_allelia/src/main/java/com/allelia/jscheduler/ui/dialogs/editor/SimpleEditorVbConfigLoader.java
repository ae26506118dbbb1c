package com.allelia.jscheduler.ui.dialogs.editor;

import org.w3c.dom.Document;

/**
 * Reads the VBScript editor configuration (groups of statements with their parameters) used by the
 * paste dialog.
 */
public class SimpleEditorVbConfigLoader
{
    private static Document config = null;

    public static Document loadDocument()
    {
        if(config == null)
        {
            config = SimpleEditorJsConfigLoader.parse("editorvbconf.xml");
        }
        return config;
    }
}
