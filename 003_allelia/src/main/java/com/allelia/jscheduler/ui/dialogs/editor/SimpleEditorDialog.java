/*
 * Provides a modal editor for a job's script text or a template file, with syntax modes, file load
 * and save, printing, search, and script validation and debugging. One of the constructors builds
 * the window through init, which creates the editor, its helper dialogs and all actions. Menu,
 * toolbar, popup and key bindings all reuse those action objects, so enabling or disabling an
 * action changes every place it appears. A caller then chooses what to edit with setEditingJob or
 * setEditingTemplate and shows the dialog with perform. On exit the text goes back into the job
 * object, or is written to the template file, and the dialog is hidden so it can be reused. Open,
 * save and print each run on a new thread and share one JFileChooser, whose filter and save
 * extension follow the current job's type.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import org.syntax.jedit.SyntaxStyle;
import org.syntax.jedit.tokenmarker.Token;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TextAreaDefaults;
import com.allelia.jscheduler.ui.misc.ActionUtil;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.MenuUtil;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;
import com.allelia.jscheduler.ui.tree.JobDatabaseTreeView;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 *   Editor for job scripts.
 */
public class SimpleEditorDialog extends JDialog
{
	
	/**
	 * Prefix added to every resource key this dialog looks up, including keys passed to
	 * ActionUtil, ToolbarUtil and the menu helpers.
	 */
	private static final String	RES_PREFIX 	= "SimpleEditorDialog.";
	
    private static Logger       log         = Logger.getLogger(SimpleEditorDialog.class);
    private UIController        ctrl        = null;
    /**
     * True only when the JFrame constructor was used. It gates the debug toolbar button, the
     * enabling of debugAction, and debugScript itself.
     */
    private boolean             openedFromFrame = false;
    /**
     * One chooser is shared by open and save. setEditingJob and setEditingTemplate swap its
     * filter, so the chooser remembers its directory between files and edits.
     */
    private JFileChooser		fileChooser;
    /**
     * Each filter is built at construction from resource entries. Most accept a single extension;
     * batFileFilter accepts three.
     */
    private FileFilter  		sqlFileFilter	= new CustomFileFilter(new String[]{Resources.get(RES_PREFIX + "SqlFilterExt")},
    																	Resources.get(RES_PREFIX + "SqlFilterDescription"));
    private FileFilter  		jsFileFilter	= new CustomFileFilter(new String[]{Resources.get(RES_PREFIX + "JsFilterExt")},
    																	Resources.get(RES_PREFIX + "JsFilterDescription"));
    private FileFilter  		vbFileFilter	= new CustomFileFilter(new String[]{Resources.get(RES_PREFIX + "VbFilterExt")},
    																	Resources.get(RES_PREFIX + "VbFilterDescription"));
    private FileFilter  		jalFileFilter	= new CustomFileFilter(new String[]{Resources.get(RES_PREFIX + "JalFilterExt")},
			Resources.get(RES_PREFIX + "JalFilterDescription"));
    private FileFilter  		batFileFilter	= new CustomFileFilter(new String[]{
    							Resources.get(RES_PREFIX + "BatFilterExt"), 
    							Resources.get(RES_PREFIX + "ShFilterExt"), 
    							Resources.get(RES_PREFIX + "CmdFilterExt")},
    							Resources.get(RES_PREFIX + "Bat&ShFilterDescription"));
    private FileFilter  		iniFileFilter	= new CustomFileFilter(new String[]{Resources.get(RES_PREFIX + "IniFilterExt")},
    																	Resources.get(RES_PREFIX + "IniFilterDescription"));
    /**
     * Text component that holds the script. Its undo, cut, paste, case and bookmark actions are
     * placed directly into the menus, toolbar and popup below.
     */
    private SimpleEditor                      editor;
    /**
     * After setEditingJob or setEditingTemplate, at most one of job and template is non-null.
     * exit() checks job first to decide where the text goes.
     */
    private JobProperties       job         = null;
    private JobTemplate     	template    = null;
    /**
     * Passed to the editor with the job just before validation runs. It is stored here but not
     * otherwise used in this class.
     */
    private BusinessInternal    business    = null;

    private AbstractAction      loadAction;
    private AbstractAction      overwriteAction;
    private AbstractAction      saveAction;
    private AbstractAction      exitAction;
    private AbstractAction      commentAction;
    private AbstractAction      uncommentAction;
    private AbstractAction      indentAction;
    private AbstractAction      unindentAction;
    private AbstractAction      selectAllAction;
    private AbstractAction      findAction;
    private AbstractAction      findNextAction;
    private AbstractAction      replaceAction;
    private AbstractAction      goToLineAction;
    private AbstractAction      printAction;
    private AbstractAction      pasteSqlAction;
    private AbstractAction      pasteJsAction;
    private AbstractAction      pasteVbAction;
	private AbstractAction		pasteJalAction;
    private AbstractAction      validateAction;
    private AbstractAction      debugAction;

    /**
     * Created once in init with a reference to the editor, then reused. Any state they keep
     * carries over between searches.
     */
    private FindTextDialog      findDialog;
    private ReplaceTextDialog   replaceDialog;
    private GoToLineDialog      goToLineDialog;
    
    /**
     * Created lazily on the first paste request, so each config document is loaded only if that
     * paste kind is used. Later calls reuse the same dialog and document.
     */
    private PasteSqlDialog		pasteSqlDialog 	= null;
    private PasteJsDialog		pasteJsDialog 	= null;
    private PasteVbDialog		pasteVbDialog 	= null;
	private PasteJalDialog		pasteJalDialog 	= null;
    
    public SimpleEditorDialog(UIController ctrl, JDialog parent)
    {
        // The dialog is modal to its owner. openedFromFrame stays false, so debugging is
        // unavailable for dialogs opened this way.
        super(parent, true);
        init(ctrl);
        setLocationRelativeTo(parent);
    }
    
    public SimpleEditorDialog(UIController ctrl, JFrame parent)
    {
        super(parent, true);
        // Must be set before init, because init builds MainToolBar, and the toolbar reads this
        // flag to decide whether to add the debug button.
        openedFromFrame = true;
        init(ctrl);
        // A null argument centres the dialog on the screen rather than over the frame.
        setLocationRelativeTo(null);
    }
    
    /**
     *  Visually lays out the panel.
     */
    public void init(UIController ctrl)
    {
        // init builds everything in dependency order. The editor comes first because the dialogs
        // and actions refer to it. createActions must run before MainMenu and MainToolBar, since
        // both read the action fields, which are null until then.
        this.ctrl = ctrl;
        
        setName("SimpleEditorFrame");
        Container pane = getContentPane();
        BorderLayout layout = new BorderLayout();
        pane.setLayout(layout);
        
        // the status bar is handed to the editor, which reports caret position and mode in it
        EditorStatusBar editorStatusBar = new EditorStatusBar();
        // Undo and bookmarks are switched on in the settings before the editor is constructed from
        // them.
        TextAreaDefaults settings = TextAreaDefaults.getDefaults();
        settings.enableUndo = true;
        settings.enableBookmark = true;
        editor = new SimpleEditor(settings, editorStatusBar);
        Insets insets = new Insets(10, 20, 10, 20);
        editor.getInsets(insets);
        pane.add(editor, BorderLayout.CENTER);

        fileChooser = new JFileChooser();
        
        // Each dialog is given the editor it searches or moves within.
        findDialog = new FindTextDialog(ctrl, this, editor);
        replaceDialog = new ReplaceTextDialog(ctrl, this, editor);
        goToLineDialog = new GoToLineDialog(ctrl, this, editor);

        // Actions must exist before the menu bar and toolbar are built, because those add the
        // action fields directly.
        createActions();
        setJMenuBar(new MainMenu());    
        pane.add(new MainToolBar(), BorderLayout.NORTH);        
        pane.add(editorStatusBar, BorderLayout.SOUTH);

        // pack() lays out the components, then setSize overrides the packed size with a fixed 1100
        // by 600 window.
        pack();
        setSize(1100, 600);
        setResizable(true);
        
        // Build popup menu
        JPopupMenu popup = new JPopupMenu();
        // The popup mixes the editor's own actions with this dialog's actions. It uses the same
        // instances as the menus, so disabled items stay disabled here too.
        popup.add(editor.undoAction).setName("UndoMenuItem");
        popup.add(editor.redoAction).setName("RedoMenuItem");
        popup.addSeparator();                
        popup.add(editor.cutAction).setName("CutMenuItem");
        popup.add(editor.copyAction).setName("CopyMenuItem");
        popup.add(editor.pasteAction).setName("PasteMenuItem");
        popup.add(editor.deleteAction).setName("DeleteMenuItem");    
        popup.addSeparator();
        popup.add(selectAllAction).setName("SelectAllMenuItem");
        popup.addSeparator();
        
		popup.add(pasteJsAction).setName("PasteJsMenuItem");
		popup.add(pasteVbAction).setName("PasteVbMenuItem");
		popup.add(pasteJalAction).setName("PasteJalMenuItem");
		popup.add(pasteSqlAction).setName("PasteSqlMenuItem");
        popup.addSeparator();
        
        popup.add(editor.goToBookmarkAction).setName("goToBookmarkMenuItem");
        popup.add(editor.setBookmarkAction).setName("SetBookmarkMenuItem");
        popup.addSeparator();
        
        popup.add(commentAction).setName("CommentMenuItem");
        popup.add(uncommentAction).setName("UncommentMenuItem");
        popup.addSeparator();
        
        popup.add(indentAction).setName("IndentMenuItem");
        popup.add(unindentAction).setName("UnindentMenuItem");
        popup.add(editor.upperCaseAction).setName("UpperCaseMenuItem");
        popup.add(editor.lowerCaseAction).setName("UpperCaseMenuItem");
        
        // The editor shows this popup on a right click.
        editor.setRightClickPopup(popup);
    }
    
    private void createActions()
    {
        // Each action below is registered twice. Once in the editor's input handler, with a string
        // such as "C+O" (C is Ctrl, S is Shift, A is Alt). Once through ActionUtil.setupAction,
        // with the matching KeyStroke, the resource keys for its text and mnemonic, and an
        // optional icon.
        loadAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                open();
            }
        };                          
        KeyStroke keyOpen = KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+O", loadAction);
        ActionUtil.setupAction(loadAction, keyOpen, null, RES_PREFIX + "menuFileLoad", RES_PREFIX + "menuFileLoadMnemonic", true, null);
        
        // The Insert key toggles overwrite mode, then refreshes the status text so the mode label
        // shows the change. This action gets no setupAction call and appears in no menu.
        editor.getInputHandler().addKeyBinding("INSERT", overwriteAction = new AbstractAction()
        { public void actionPerformed(ActionEvent e)
        {
            editor.setOverwriteEnabled(!editor.isOverwriteEnabled());
            editor.setStatusText();
        } });   
        
        saveAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                save();
            }
        };                          
        KeyStroke keySave = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+S", saveAction);
        ActionUtil.setupAction(saveAction, keySave, null, RES_PREFIX + "menuFileSave", RES_PREFIX + "menuFileSaveMnemonic", true, null);

        // Exit and a window close both call exit(), so the text is written back to the job or
        // template however the dialog is closed.
        exitAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                exit();
            }
        };                          
        KeyStroke keyExit = KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK);
        editor.getInputHandler().addKeyBinding("A+F4", exitAction);
        ActionUtil.setupAction(exitAction, keyExit, null, RES_PREFIX + "menuFileExit", RES_PREFIX + "menuFileExitMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_exit.gif"));
        
        // The window manager's close does nothing by itself. The listener below routes it through
        // exit(), which hides the window rather than disposing it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                exit();
            }
        });   
        
        // Comment
        commentAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                editor.comment();
            }
        };                          
        KeyStroke keyComment = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+/", commentAction);
        ActionUtil.setupAction(commentAction, keyComment, null,RES_PREFIX +  "menuFormatComment", RES_PREFIX + "menuFormatCommentMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_comment.gif"));
    
        // Uncomment
        uncommentAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                editor.uncomment();
            }
        };                          
        KeyStroke keyUncomment = KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.CTRL_MASK|InputEvent.SHIFT_MASK);
        editor.getInputHandler().addKeyBinding("CS+/", uncommentAction);
        ActionUtil.setupAction(uncommentAction, keyUncomment, null, RES_PREFIX + "menuFormatUncomment", RES_PREFIX + "menuFormatUncommentMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_uncomment.gif"));
    
        // Indent
        indentAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                editor.indent();
            }
        };                          
        KeyStroke keyIndent = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+I", indentAction);
        editor.getInputHandler().addKeyBinding("C+TAB", indentAction);
        ActionUtil.setupAction(indentAction, keyIndent, null, RES_PREFIX + "menuFormatIndent", RES_PREFIX + "menuFormatIndentMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_indent.gif"));
    
        // Unindent
        unindentAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                editor.unindent();
            }
        };                          
        KeyStroke keyUnindent = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK|InputEvent.SHIFT_MASK);
        editor.getInputHandler().addKeyBinding("CS+I", unindentAction);
        editor.getInputHandler().addKeyBinding("CS+TAB", unindentAction);
        ActionUtil.setupAction(unindentAction, keyUnindent, null, RES_PREFIX + "menuFormatUnindent", RES_PREFIX + "menuFormatUnindentMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_unindent.gif"));
    
        // Select All
        selectAllAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                selectAll();
            }
        };                          
        KeyStroke keySelectAll = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+A", selectAllAction);
        ActionUtil.setupAction(selectAllAction, keySelectAll, null, RES_PREFIX + "menuEditSelectAll", RES_PREFIX + "menuEditSelectAllMnemonic", true, null);

        // Find
        findAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                find();
            }
        };                          
        KeyStroke keyFind = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+F", findAction);
        ActionUtil.setupAction(findAction, keyFind, null, RES_PREFIX + "menuEditFind", RES_PREFIX + "menuEditFindMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_find.gif"));
        
        // FindNext
        findNextAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Repeats the last search held by the shared find dialog, without opening it.
                findDialog.findNext();
            }
        };                          
        // F3 with no modifier, given as 0.
        KeyStroke keyFindNext = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
        editor.getInputHandler().addKeyBinding("F3", findNextAction);
        ActionUtil.setupAction(findNextAction, keyFindNext, null, RES_PREFIX + "menuEditFindNext", RES_PREFIX + "menuEditFindNextMnemonic", true, null);
        
        // Replace
        replaceAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                replace();
            }
        };                          
        KeyStroke keyReplace = KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+H", replaceAction);
        ActionUtil.setupAction(replaceAction, keyReplace, null, RES_PREFIX + "menuEditReplace", RES_PREFIX + "menuEditReplaceMnemonic", true, null);
        
        // PasteSql
        pasteSqlAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                pasteSql();
            }
        };                          
        
        // PasteJs
        pasteJsAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                pasteJs();
            }
        };                          
        
		// PasteVb
		pasteVbAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				pasteVb();
			}
		};
		
		// PasteJal
		pasteJalAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent event)
			{
				pasteJal();
			}
		};
        
        // The paste actions are configured together after all four are created. Their enabled
        // state is set later, per job or template.
        ActionUtil.setupAction(pasteSqlAction, null, null, RES_PREFIX + "menuEditPasteSql", RES_PREFIX + "menuEditPasteSqlMnemonic", false, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_pastesql.gif"));
        ActionUtil.setupAction(pasteJsAction, null, null, RES_PREFIX + "menuEditPasteJs", RES_PREFIX + "menuEditPasteJsMnemonic", false, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_pastejal.gif"));
        ActionUtil.setupAction(pasteVbAction, null, null, RES_PREFIX + "menuEditPasteVb", RES_PREFIX + "menuEditPasteVbMnemonic", false, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_pastejal.gif"));
        ActionUtil.setupAction(pasteJalAction, null, null, RES_PREFIX + "menuEditPasteJal", RES_PREFIX + "menuEditPasteJalMnemonic", false, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_pastejal.gif"));
        
        // Validate
        validateAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                validateScript();
            }
        };                          
        // F7 with no modifier triggers validation.
        KeyStroke keyValidate = KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0);
        editor.getInputHandler().addKeyBinding("F7", validateAction);
        ActionUtil.setupAction(validateAction, keyValidate, null, RES_PREFIX + "menuFileValidate", RES_PREFIX + "menuFileValidateMnemonic", false, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_validate.gif"));
        
        // Debug
        debugAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                debugScript();
            }
        };                          
        // No accelerator is given to the debug action, so it has no shortcut of its own.
        KeyStroke keyDebug = null;
        editor.getInputHandler().addKeyBinding("F7", validateAction);
        ActionUtil.setupAction(debugAction, keyDebug, null, RES_PREFIX + "menuFileDebug", RES_PREFIX + "menuFileDebugMnemonic", false, Resources.createIcon("com/allelia/jscheduler/ui/res/debug.gif"));

        // Alternative Replace
        editor.getInputMap().put(KeyStroke.getKeyStroke("ctrl H"), replaceAction);
        
        // Goto line
        goToLineAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                goToLine();
            }
        };                          
        KeyStroke keyGoToLine = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+G", goToLineAction);
        ActionUtil.setupAction(goToLineAction, keyGoToLine, null, RES_PREFIX + "menuEditGoToLine", RES_PREFIX + "menuEditGoToLineMnemonic", true, null);
        
        // Print
        printAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Printing runs on a new thread, so the action returns at once while the print
                // dialog and print job proceed.
                new Thread()
                {
                    public void run()
                    {
                        print();
                    }
                }.start();
            }
        };                          
        KeyStroke keyPrint = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
        editor.getInputHandler().addKeyBinding("C+P", printAction);
        ActionUtil.setupAction(printAction, keyPrint, null, RES_PREFIX + "menuFilePrint", RES_PREFIX + "menuFilePrintMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/editor_print.gif"));

        
        
    }
    /**
     * Builds the SQL paste dialog on first use with the loaded config document, then shows the
     * same instance on every later call. The next three methods follow the same pattern for their
     * own dialog and loader.
     */
    private void pasteSql()
    {
    	if (pasteSqlDialog == null)
    		pasteSqlDialog =  new PasteSqlDialog(ctrl, this, editor, SimpleEditorSqlConfigLoader.loadDocument());
    	pasteSqlDialog.show();
	
    }
    
       private void pasteJs()
    {
    	if (pasteJsDialog == null)
    		pasteJsDialog =  new PasteJsDialog(ctrl, this, editor, SimpleEditorJsConfigLoader.loadDocument());
    	pasteJsDialog.show();
	
    }
	
	private void pasteVb()
	{
		if (pasteVbDialog == null)
			pasteVbDialog =  new PasteVbDialog(ctrl, this, editor, SimpleEditorVbConfigLoader.loadDocument());
		pasteVbDialog.show();
	
	}
	
	private void pasteJal()
	{
		if (pasteJalDialog == null)
			pasteJalDialog =  new PasteJalDialog(ctrl, this, editor, SimpleEditorJalConfigLoader.loadDocument());
		pasteJalDialog.show();
	
	}
	
    private void find()
    {
        findDialog.show();
    }
    
    /**
     * Takes a snapshot of the editor text when printing starts, so later edits do not change the
     * output. If the user cancels the print dialog, nothing is printed and no message is shown.
     */
    private void print()
    {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        float scales[] = { 80f, 160f, 240f, 320f, 400f };
        // The four 10f arguments and the scales array are passed straight to SimpleStringPrinter,
        // which decides how they are used.
        printJob.setPrintable(new SimpleStringPrinter(editor.getText(), 10f, 10f, 10f, 10f, scales));

        if (printJob.printDialog())
        {
            try
            {
                printJob.print();
            }
            catch (PrinterException e)
            {
                // A print failure is reported to the user and not logged.
                CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "printError"), Resources.get(RES_PREFIX + "printErrorTitle"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void replace()
    {
        replaceDialog.show();
    }
    
    private void goToLine()
    {
        goToLineDialog.show();
    }
    
    private void selectAll()
    {
        editor.selectAll();
    }
    
    /**
     * Validates only job scripts. For a template (job null) it returns silently. The editor
     * receives the business link and job first, because validateScriptForErrors uses them, and an
     * empty result string means the script has no errors.
     */
    private void validateScript()
    {
        if (job == null)
            return;
            
        String title = Resources.get(RES_PREFIX + "title", job.getName());
        editor.setBusinessLink(business, job);
        // The wait cursor is set on the dialog's direct child components while validation runs
        // synchronously on the calling thread. It is reset right after, before the result is
        // shown.
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length;)
            comps[i++].setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        String msg = editor.validateScriptForErrors();
        for (int i = 0; i < comps.length;)
            comps[i++].setCursor(Cursor.getDefaultCursor());
        int type = JOptionPane.ERROR_MESSAGE;
        // Example: a returned message "" switches the dialog to an information message with the
        // NoSyntaxErrors text. Any other text is shown as an error.
        if (msg.length() == 0)
        {    
            type = JOptionPane.INFORMATION_MESSAGE;
            msg = Resources.get(RES_PREFIX + "NoSyntaxErrors");
        }
        CustomOptionPane.showMessageDialog(this, msg, title, type);
    }
    
    /**
     * Hands the job to the main window's debugger. This requires a job and the frame constructor,
     * otherwise it returns silently. Any exception along the way, including a missing tree
     * selection, is logged and shown as a debug error, and the dialog stays open.
     */
    private void debugScript()
    {
        if (job == null)
            return;

        if (!openedFromFrame)
            return;
        
        try
        {
            // Assumes the main frame's first content component is a MasterPanel. A different
            // component makes the cast throw, and the catch below handles it.
            JobDatabaseTreeView dblistView = ((MasterPanel) ctrl.getMainFrame().getContentPane().getComponent(0)).getTreeView();
            // 10 is the tree node type of a job
            dblistView.selectNodeByTypeAndId(job.getId(), ModelItem.TYPE_JOB);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) dblistView.getTree().getSelectionPath().getLastPathComponent();
            ModelItem selectedModel = (ModelItem) node.getUserObject();
            // Guards against the tree selecting some other node. Debugging goes ahead only if the
            // selected node is a job with this job's id.
            if (selectedModel.getType() != ModelItem.TYPE_JOB || selectedModel.getId() != job.getId())
                throw new Exception(Resources.get(RES_PREFIX + "debugError"));
            // exit() copies the editor text into the job first. That way updateJob stores the
            // edited script, and the debug command then runs on the saved version.
            exit();
            ctrl.getBusiness().getJobDb().updateJob(job);
            // The debug command is fired with a null event, so it must not depend on the event
            // argument.
            ctrl.getActionByName("debug_cmd").actionPerformed(null);
        }
        catch (Exception e)
        {
            log.error(Resources.get(RES_PREFIX + "debug"), e);
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "debugError"), Resources.get(RES_PREFIX + "debug"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Runs the open dialog and the file read on a new thread. Cancelling the chooser returns
     * before the cursor changes, and the finally block restores the cursor after either success or
     * an error.
     */
    private void open()
    {
        new Thread()
        {
            public void run()
            {
                int result = fileChooser.showOpenDialog(SimpleEditorDialog.this);
                if (result != JFileChooser.APPROVE_OPTION)
                    return;
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                repaint();
                File tmpFile = fileChooser.getSelectedFile();
                try
                {
                    FileReader fr = new FileReader(tmpFile);
                    BufferedReader bf = new BufferedReader(fr);
                    StringBuffer text = new StringBuffer();
                    String line = null;
                    // Every line is appended with '\n'. Line endings become '\n' and the text ends
                    // with a newline, even if the file did not.
                    while ((line = bf.readLine()) != null)
                    {
                        text.append(line);
                        text.append('\n');
                    }
                    String str = text.toString();
                    // The editor is replaced only after the whole file has been read. A read error
                    // leaves the current text unchanged.
                    editor.setText(str);
                    bf.close();
                    fr.close();
                }
                catch (IOException e)
                {
                    log.error(Resources.get(RES_PREFIX + "open"), e);
                    CustomOptionPane.showMessageDialog(SimpleEditorDialog.this, e.getMessage(), Resources.get(RES_PREFIX + "open"), JOptionPane.ERROR_MESSAGE);
                }
                finally
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
             }
        }.start();
    }
    
    /**
     * Saves the editor text on a new thread. Cancelling the chooser returns before any cursor
     * change. After any approved choice, the chooser rescans the folder and clears its selection,
     * so the next dialog starts without a preselected file.
     */
    private void save()
    {
        new Thread()
        {
            public void run()
            {
                int result = fileChooser.showSaveDialog(SimpleEditorDialog.this);
                if (result != JFileChooser.APPROVE_OPTION)
                    return;
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                repaint();
                // The extension is adjusted before the overwrite question, so the file confirmed is
                // the one written.
                File tmpFile = checkExtension(fileChooser.getSelectedFile());
                boolean doSave = true;
                if (tmpFile.exists())
                {
                    JOptionPane tmp = new JOptionPane();
                    String msg = Resources.get(RES_PREFIX + "replaceFile", tmpFile.getAbsolutePath());
                    msg = ControlUtil.breakMessage(msg, 300, tmp);
                    int res = CustomOptionPane.showConfirmDialog(SimpleEditorDialog.this, msg, Resources.get(RES_PREFIX + "saveAs"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    // Only YES_OPTION goes on to save; closing the question saves nothing.
                    if (res != JOptionPane.YES_OPTION)
                        doSave = false;
                }
                if (doSave)
                {
                    try
                    {
                        // FileWriter encodes with the platform default charset, and the text is
                        // written exactly as the editor holds it.
                        FileWriter fout = new FileWriter(tmpFile);
                        BufferedWriter bout = new BufferedWriter(fout);
                        bout.write(editor.getText());
                        bout.close();
                        fout.close();
                    }
                    catch (IOException e)
                    { 
                        log.error(Resources.get(RES_PREFIX + "saveAs"), e);
                        CustomOptionPane.showMessageDialog(SimpleEditorDialog.this, Resources.get(RES_PREFIX + "saveError"), Resources.get(RES_PREFIX + "saveAs"), JOptionPane.ERROR_MESSAGE);
                    }
                }
                // This runs after writing, declining or failing alike, so the chooser's listing
                // includes a newly created file.
                fileChooser.rescanCurrentDirectory();
                fileChooser.setSelectedFile(null);
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }.start();
    }
    
    /**
     * Writes the text back to whichever target is set. A job only receives the text in memory,
     * while a template is written to its file at once. A template write failure is reported, but
     * the dialog still hides. With neither target set, exit just hides the dialog.
     */
    private void exit()
    {
        String text = editor.getText();
        if (job != null)
        {
            job.setText(text);
        }
        else if (template != null)
        {
            try
            {
                template.saveTemplateFile(text);
            }
            catch (IOException ie)
            {
                CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "saveTemplateError",
                        template.getPath(), ie.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
        // The dialog is hidden but not disposed, so the same instance can be filled again with
        // setEditingJob or setEditingTemplate and shown again.
        setVisible(false);
    }
    
    /**
     * The dialog is modal, so setVisible(true) blocks the caller until exit() hides it. After this
     * returns, the job's text or the template file holds the result.
     */
    public void perform()
    {
        setVisible(true);
    }
    
    /**
     * Loads a job's text and sets the actions and syntax mode for its type. Validate and debug
     * start disabled and are enabled again only in the script branches that support them. The SQL
     * paste action is set only in the SQL branch, and the other three paste actions only in the
     * script branch; other job types leave mode, filter and those actions as they were.
     */
    public void setEditingJob(BusinessInternal bus, JobProperties job)
    {
        business = bus;
        this.job = job;
        template = null;
        editor.setText(job.getText());
        setTitle(Resources.get(RES_PREFIX + "title", job.getName()));
        validateAction.setEnabled(false);
        debugAction.setEnabled(false);
        // Example: a protection level equal to SECURE_NONE keeps the job editable. Any higher
        // level makes the editor read-only and disables load, paste, replace, comment and indent.
        boolean isSystem = (job.getProtectionLevel() > JobProperties.SECURE_NONE);
        editor.setEditable(!isSystem);
        loadAction.setEnabled(!isSystem);
        editor.pasteAction.setEnabled(!isSystem);
        replaceAction.setEnabled(!isSystem);
        commentAction.setEnabled(!isSystem);
        uncommentAction.setEnabled(!isSystem);
        unindentAction.setEnabled(!isSystem);
        indentAction.setEnabled(!isSystem);
        // job type 3: SQL, job type 2: script/command
        if (job.getType() == JobProperties.TYPE_SQL)
        {
            // Mode 0 is the mode chosen for SQL jobs. getExtention relies on mode 0 to pick the
            // SQL extension.
            editor.setMode(0);
            // Clearing the chooser's filters first means only this job type's filter is offered,
            // not filters left from an earlier edit.
            fileChooser.resetChoosableFileFilters();
            fileChooser.setFileFilter(sqlFileFilter);
			pasteSqlAction.setEnabled(!isSystem);
        }
        else if (job.getType() == JobProperties.TYPE_SCRIPT)
        {
        	// script types: 11 JavaScript, 12 VBScript, 13 JAL, 14 shell
        	if (job.getScriptType() == JobProperties.STYPE_VBSCRIPT )
        	{
    			editor.setMode(2);
	    		validateAction.setEnabled(!isSystem);
	    		// Debugging also requires the frame constructor, matching the check in
	    		// debugScript.
	    		debugAction.setEnabled(!isSystem && openedFromFrame);
	            fileChooser.resetChoosableFileFilters();
	            fileChooser.setFileFilter(vbFileFilter);
        	}
			else if (job.getScriptType() == JobProperties.STYPE_JALSCRIPT )
			{
				editor.setMode(3);
				validateAction.setEnabled(!isSystem);
				debugAction.setEnabled(!isSystem && openedFromFrame);
				fileChooser.resetChoosableFileFilters();
				fileChooser.setFileFilter(jalFileFilter);
			}
			else if (job.getScriptType() == JobProperties.STYPE_BATCHSCRIPT )
			{
				// Batch scripts get a mode and filter, but validate and debug stay disabled from
				// above.
				editor.setMode(4);
				fileChooser.resetChoosableFileFilters();
				fileChooser.setFileFilter(batFileFilter);
			}
        	else
	        {
				// Any script type not matched above, including JavaScript, gets mode 1 and the
				// JavaScript filter, with validation and debugging enabled.
				editor.setMode(1);
				validateAction.setEnabled(!isSystem);
				debugAction.setEnabled(!isSystem && openedFromFrame);
	            fileChooser.resetChoosableFileFilters();
	            fileChooser.setFileFilter(jsFileFilter);
	        }

			// Each paste action is enabled only for its own script type on an editable job. For
			// example, a batch script ends with all three disabled.
			pasteJsAction.setEnabled(!isSystem && job.getScriptType() == JobProperties.STYPE_JAVASCRIPT);
        	pasteVbAction.setEnabled(!isSystem && job.getScriptType() == JobProperties.STYPE_VBSCRIPT);
        	pasteJalAction.setEnabled(!isSystem && job.getScriptType() == JobProperties.STYPE_JALSCRIPT);
        	
        }
    }
    
    /**
     * Loads a template file for editing. job is cleared so that exit() writes the text to the
     * template file. Every editing and paste action is enabled, whatever was set for a previous
     * job, and validation and debugging are turned off.
     */
    public void setEditingTemplate(BusinessInternal bus, JobTemplate template)
    {
        business = bus;
        job = null;
        this.template = template;
        try
        {
            editor.setText(template.readTemplateFile());
        }
        catch (IOException e)
        {
            // Clear the text of the previous job or template, so exit() does not write it here.
            editor.setText("");
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "readTemplateError",
                    template.getPath(), e.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE);

        }
        // The title is set even if the read failed, so the error case still names the template.
        setTitle(Resources.get(RES_PREFIX + "title", template.getName()));
        editor.setEditable(true);
        validateAction.setEnabled(false);
        debugAction.setEnabled(false);
        loadAction.setEnabled(true);
        editor.pasteAction.setEnabled(true);
        replaceAction.setEnabled(true);
        commentAction.setEnabled(true);
        uncommentAction.setEnabled(true);
        unindentAction.setEnabled(true);
        indentAction.setEnabled(true);

        pasteJsAction.setEnabled(true);
        pasteVbAction.setEnabled(true);
    	pasteJalAction.setEnabled(true);
    	pasteSqlAction.setEnabled(true);
        // Mode 5 and the INI filter are used only for templates. getExtention likewise returns the
        // INI extension whenever no job is set.
        editor.setMode(5);
        fileChooser.resetChoosableFileFilters();
        fileChooser.setFileFilter(iniFileFilter);
        
		// The styles array is read, its LABEL entry is replaced with a darker red style, and the
		// array is set back on the painter. setEditingJob does not reset these styles.
		SyntaxStyle[] styles = editor.getPainter().getStyles();
		styles[Token.LABEL] = new SyntaxStyle(Color.RED.darker(), false, true);
		editor.getPainter().setStyles(styles);
    }
    
	/**
	 * Returns the extension, without a dot, that save should give the file. For jobs, mode 0
	 * selects SQL and otherwise the script type decides, with JavaScript for any type not listed.
	 * With no job, the template extension is used.
	 */
	private String getExtention()
	{
		if (job != null)
		{
			if( editor.getMode() == 0 )
				return Resources.get(RES_PREFIX + "SqlFilterExt");
        	else if (job.getScriptType() == JobProperties.STYPE_VBSCRIPT )
				return Resources.get(RES_PREFIX + "VbFilterExt");
			else if (job.getScriptType() == JobProperties.STYPE_JALSCRIPT )
				return Resources.get(RES_PREFIX + "JalFilterExt");
			else if (job.getScriptType() == JobProperties.STYPE_BATCHSCRIPT)
				return Resources.get(RES_PREFIX + "BatFilterExt");
			else
				return Resources.get(RES_PREFIX + "JsFilterExt");
		}
		else
		{
			return Resources.get(RES_PREFIX + "IniFilterExt");
		}
	}
	
	
	/**
	 * Ensures the saved name ends with the expected extension by appending it when needed; it
	 * never replaces an existing extension. Assuming the expected extension is js: "report"
	 * becomes "report.js", "report." becomes "report.js", "report.js" is kept, and "report.txt"
	 * becomes "report.txt.js". The comparison uses equals, so it is case sensitive.
	 */
	private File checkExtension(File tmpFile)
	{
		// check if there is existing extension
		File tmpFile2 = null;
		String str_name = tmpFile.getName();
		String	str_path = tmpFile.getParent();
		// The path is rebuilt as parent plus the platform separator plus the new name.
		String str_frag = System.getProperty("file.separator");
		
		// make sure there's no dot at the end of name string	
		int pos = str_name.lastIndexOf('.');	
		// Example: for "a.", lastIndexOf gives 1 and the length is 2. The dot is dropped and pos
		// becomes -1, so the extension is appended as if none existed.
		if (pos == str_name.length() - 1)	
		{		
			str_name = str_name.substring(0, str_name.length()-1);
			pos = -1;
		}
				
		// if there is an extension get it from file
		if (pos != -1)
		{
			String ext = str_name.substring(pos + 1);
			if(!getExtention().equals(ext))
			{
				// concatenate extension
				tmpFile2 =  new File(str_path + str_frag + str_name + '.' + getExtention());
			}
			else
			{
				// The extension already matches, so the name is kept as it was, apart from any
				// trailing dot removed above.
				tmpFile2 =  new File(str_path + str_frag + str_name);
			}
			
		}
		else
		{
			tmpFile2 =  new File(str_path + str_frag + str_name + '.' + getExtention());
		}
		return tmpFile2;
	}
	
    /**
     * Status bar at the bottom of the dialog that shows two texts: caret position and editor mode.
     * The labels have fixed preferred widths, so changing text does not shift the layout.
     */
    public class EditorStatusBar extends JPanel
    {
        private JLabel positionLabel;
        private JLabel modeLabel;        
        
        public EditorStatusBar()
        {

            GridBagConstraints gridBagConstraints;
            
            setLayout(new GridBagLayout());
            
            // Initial placeholder text, shown until the editor first calls setText.
            positionLabel = new JLabel("00:00");
            modeLabel = new JLabel("");
            positionLabel.setPreferredSize(new Dimension(60,16));
            modeLabel.setPreferredSize(new Dimension(60,16));
            
            // An empty label takes the default GridBag cell, then panel p, with weightx 1 and an
            // EAST anchor, takes the remaining width. This keeps the labels at the right.
            add(new JLabel());
            // p uses a right-aligned FlowLayout. Its children appear in the order they are added,
            // and the constraint objects passed with them have no effect on that layout.
            JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            p.add(addVerticalSeparator(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            p.add(positionLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 2;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            p.add(addVerticalSeparator(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 3;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            p.add(modeLabel, gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 4;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            p.add(addVerticalSeparator(), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 5;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            p.add(new JLabel("  "), gridBagConstraints);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.weightx = 1.0;
            add(p, gridBagConstraints);
        }
        
        /**
         * Builds a one-pixel-wide gray bar, 16 pixels high. A new panel is needed for each use,
         * because a Swing component can belong to only one parent.
         */
        private JPanel addVerticalSeparator()
        {
            JPanel panel = new JPanel();                                
            panel.setBackground(Color.GRAY);
            panel.setPreferredSize(new Dimension(1,16));
            return panel;
        }

        /**
         * Sets both labels at once. The editor calls this, for example after the overwrite toggle
         * in createActions.
         */
        public void setText(String positionString, String modeString)
        {
            this.positionLabel.setText(positionString);
            this.modeLabel.setText(modeString);
        }        
    }
    
    /**
     * Built inside init after createActions, so every action field it adds is already set. The
     * debug button is added only when openedFromFrame is true.
     */
    private class MainToolBar extends JToolBar
    {
        public MainToolBar()
        {
            setFloatable(false);
            setRollover(true);

            createButton("buttonTooltipClose", "buttonTextClose", exitAction);
            createButton("buttonTooltipPrint", "buttonTextPrint", printAction);
            createButton("buttonTooltipValidate", "buttonTextValidate", validateAction);
            createButton("buttonTooltipFind", "buttonTextFind", findAction);
            createButton("buttonTooltipUndo", "buttonTextUndo", editor.undoAction);
            createButton("buttonTooltipRedo", "buttonTextRedo", editor.redoAction);
            createButton("buttonTooltipCut", "buttonTextCut", editor.cutAction);
            createButton("buttonTooltipCopy", "buttonTextCopy", editor.copyAction);
            createButton("buttonTooltipPaste", "buttonTextPaste", editor.pasteAction);
            createButton("buttonTooltipComment", "buttonTextComment", commentAction);
            createButton("buttonTooltipUncomment", "buttonTextUncomment", uncommentAction);            
            createButton("buttonTooltipIndent", "buttonTextIndent", indentAction);
            createButton("buttonTooltipUnindent", "buttonTextUnindent", unindentAction);
            createButton("buttonTooltipLowerCase", "buttonTextLowerCase", editor.lowerCaseAction);
            createButton("buttonTooltipUpperCase", "buttonTextUpperCase", editor.upperCaseAction);            
            createButton("buttonTooltipPasteJs", "buttonTextPasteJs", pasteJsAction);
            createButton("buttonTooltipPasteVb", "buttonTextPasteVb", pasteVbAction);
			createButton("buttonTooltipPasteJal", "buttonTextPasteJal", pasteJalAction);
            createButton("buttonTooltipPasteSql", "buttonTextPasteSql", pasteSqlAction);

            if (openedFromFrame)
            {
                createButton("buttonTooltipDebug", "buttonTextDebug", debugAction);
            }
        }

        /**
         * The tooltip and text keys are given without the prefix and resolved here under
         * RES_PREFIX.
         */
        private JButton createButton(String tooltip, String name, AbstractAction action)
        {
            JButton button = ToolbarUtil.createToolBarButton(action, RES_PREFIX + tooltip, RES_PREFIX + name);
            add(button);
            return button;
        }
    }

    /**
     * Builds the File, Edit and Format menus from the shared actions. Alt+F, Alt+E and Alt+O open
     * them through doClick. A help menu is then appended by MenuUtil.
     */
    private class MainMenu extends JMenuBar
    {
        public MainMenu()
        {
            JMenu fMenu = createMenu("menuFile", "menuFileMnemonic");
            final JMenu menuFile = fMenu;
            fMenu.setName("FileMenu");
            // Alt+letter bindings are registered in the editor's input handler and open the menu
            // with doClick.
            editor.getInputHandler().addKeyBinding("A+F", new AbstractAction()
                    {public void actionPerformed(ActionEvent e){menuFile.doClick();}});
            fMenu.add(loadAction).setName("OpenMenuItem");
            fMenu.add(saveAction).setName("SaveMenuItem");
            fMenu.addSeparator();
            fMenu.add(validateAction).setName("ValidateMenuItem");
            fMenu.add(debugAction).setName("DebugMenuItem");
            fMenu.addSeparator();
            fMenu.add(printAction).setName("PrintMenuItem");
            fMenu.addSeparator();
            fMenu.add(exitAction).setName("ExitMenuItem");
            JMenu eMenu = createMenu("menuEdit", "menuEditMnemonic");
            final JMenu menuEdit = eMenu;
            editor.getInputHandler().addKeyBinding("A+E", new AbstractAction()
                    {public void actionPerformed(ActionEvent e){menuEdit.doClick();}});
            eMenu.add(editor.undoAction).setName("UndoMenuItem");
            eMenu.add(editor.redoAction).setName("RedoMenuItem");
            eMenu.addSeparator();
            eMenu.add(editor.cutAction).setName("CutMenuItem");
            eMenu.add(editor.copyAction).setName("CopyMenuItem");
            eMenu.add(editor.pasteAction).setName("PasteMenuItem");
            eMenu.add(editor.deleteAction).setName("DeleteMenuItem");
            eMenu.addSeparator();
            
			eMenu.add(pasteJsAction).setName("PasteJsMenuItem");
            eMenu.add(pasteVbAction).setName("PasteVbMenuItem");
            eMenu.add(pasteJalAction).setName("PasteJalMenuItem");
            eMenu.add(pasteSqlAction).setName("PasteSqlMenuItem");
            eMenu.addSeparator();
            
            eMenu.add(findAction).setName("FindMenuItem");
            eMenu.add(findNextAction).setName("FindNextMenuItem");
            // F3 is bound here a second time, this time to the find dialog's own find action.
            editor.getInputHandler().addKeyBinding("F3", findDialog.findAction);
            eMenu.add(replaceAction).setName("ReplaceMenuItem");
            eMenu.addSeparator();
            eMenu.add(goToLineAction).setName("GoToLineMenuItem");
            eMenu.add(editor.goToBookmarkAction).setName("goToBookmarkMenuItem");
            eMenu.add(editor.setBookmarkAction).setName("SetBookmarkMenuItem");
            eMenu.addSeparator();
            eMenu.add(selectAllAction).setName("SelectAllMenuItem");
            JMenu format = createMenu("menuFormat", "menuFormatMnemonic");
            final JMenu menuFormat = format;
            editor.getInputHandler().addKeyBinding("A+O", new AbstractAction()
                    {public void actionPerformed(ActionEvent e){menuFormat.doClick();}});
            format.add(commentAction).setName("CommentMenuItem");
            format.add(uncommentAction).setName("UncommentMenuItem");
            format.addSeparator();
            format.add(indentAction).setName("IndentMenuItem");
            format.add(unindentAction).setName("UnindentMenuItem");
            format.addSeparator();            
            format.add(editor.upperCaseAction).setName("UpperCaseMenuItem");
            format.add(editor.lowerCaseAction).setName("UpperCaseMenuItem");
            
            add(fMenu);
            add(eMenu);
            add(format);

            MenuUtil.addHelpMenu(ctrl, this, SimpleEditorDialog.this);
            // The help menu is taken to be the last menu, since addHelpMenu was the most recent
            // addition to this bar.
            JMenu hMenu = getMenu(getMenuCount() - 1);
            final JMenu helpMenu = hMenu;
            editor.getInputHandler().addKeyBinding("A+H", new AbstractAction()
                    {public void actionPerformed(ActionEvent e){helpMenu.doClick();}});
            // F1 and Shift+F1 run the first listener of the first and second help items. This
            // requires the help menu to have at least two items, each with a listener, or the
            // indexing fails while the dialog is being built.
            editor.getInputHandler().addKeyBinding("F1", helpMenu.getItem(0).getActionListeners()[0]);
            editor.getInputHandler().addKeyBinding("S+F1", helpMenu.getItem(1).getActionListeners()[0]);
        }
        
        /**
         * Creates a menu titled from the prefixed name key. A null mnemonic key skips setting a
         * mnemonic.
         */
        private JMenu createMenu(String nameKey, String mnemonicKey)
        {
            JMenu menu = new JMenu(Resources.get(RES_PREFIX + nameKey));
            if (mnemonicKey != null)
                menu.setMnemonic(Resources.getMnemonic(RES_PREFIX + mnemonicKey));
            return menu;
        }        
    }
}
