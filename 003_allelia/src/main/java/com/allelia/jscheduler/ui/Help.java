package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.HashMap;

import javax.help.CSH;
import javax.help.DefaultHelpBroker;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This 1-instance-per-JVM class allows all user interface element classes throughout the
 * JScheduler application to use the global application instance of help.
 * <br><br>
 * This class contains makeButtonHelp, enableHelp, enableHelpKey and enableHelpOnButton
 * methods which turn on help features for any given element when a help ID is given.
 * The help IDs are defined in the ID mappings file (helpmap.xml).
 * 
 */
public class Help {
	/**
	 * Help topic ID opened first by the standalone viewer in main.
	 */
	public static final String HELP_MAIN = "overview";
	private HelpSet helpSet = null;
	private HelpBroker helpBroker = null;
	private HashMap idMaps = null;
	private String tocName = null;
	private String indexName = null;
	private String searchName = null;
	/**
	 * Set only by getInstance. Instances made through newInstance are never stored here.
	 */
	private static Help instance = null;
	/**
	 * The CSH delegate is created on first use, not in the initializer. Field initializers run
	 * before the constructor assigns helpBroker, so an eager delegate would hold a null broker.
	 */
	private ActionListener focusHelpListener = new ActionListener() {
		private ActionListener defaultFocusHelpListener = null;
		public void actionPerformed(ActionEvent e) {
			if(defaultFocusHelpListener == null) {
				defaultFocusHelpListener = new CSH.DisplayHelpFromFocus(helpBroker);
			}
			defaultFocusHelpListener.actionPerformed(e);
			// The icon fix runs after help is displayed, so the help frame already exists when
			// frames are scanned.
			helpWindowIconChanger.actionPerformed(e);
		}
	};
	private ActionListener helpButtonListener = new ActionListener() {
		ActionListener defaultHelpButtonListener = null;
		public void actionPerformed(ActionEvent e) {
			if(defaultHelpButtonListener == null) {
				defaultHelpButtonListener = new CSH.DisplayHelpAfterTracking(helpBroker);
			}
			defaultHelpButtonListener.actionPerformed(e);
			helpWindowIconChanger.actionPerformed(e);
		}	
	};
	private ActionListener sourceHelpListener = new ActionListener() {
		ActionListener defaultSourceHelpListener = null;
		public void actionPerformed(ActionEvent e) {
			if(defaultSourceHelpListener == null) {
				defaultSourceHelpListener = new CSH.DisplayHelpFromSource(helpBroker);
			}
			defaultSourceHelpListener.actionPerformed(e);
			helpWindowIconChanger.actionPerformed(e);
		}
	};
	private ActionListener helpWindowIconChanger = new ActionListener() {			// gives frames without an icon the first icon found
		public void actionPerformed(ActionEvent e) {
			Frame frms[] = Frame.getFrames();
			Image img = null;
			// Stops at the first frame that has an icon. If no frame has one, img stays null and
			// the second loop sets nothing visible.
			for (int i = 0; i < frms.length && img == null; i++) {
				Image im = frms[i].getIconImage();
				if(im != null)
					img = im;
			}
			for (int i = 0; i < frms.length; i++) {
				if(frms[i].getIconImage() == null)
					frms[i].setIconImage(img);
			}				
		}
	};
	/**
	 * Help for the event source is shown first, then the broker is switched to the index view.
	 */
	private ActionListener helpIndexAL = new ActionListener() {
		public void actionPerformed(ActionEvent e) {			// activate index in helpset
			sourceHelpListener.actionPerformed(e);
			helpBroker.setCurrentView(indexName);
		}
	};
	/** This static method is how other classes should obtain the instance of help for the application.
	 * If the class has not been initialized yet, it will be initialized here with default parameters.
	 * @return The one global application instance for this class.
	 * @throws IllegalArgumentException to signify that the help file did not read properly. */
	public static Help getInstance() throws IllegalArgumentException {
		// If newInstance throws, instance stays null, so the next call tries to load the map
		// again.
		if(instance == null) {
			instance = newInstance("helpmap.xml");
		}
		return instance;
	}
	/**
	 * Standalone viewer: opens the whole helpset at HELP_MAIN in an 800x600 window that closes
	 * without ending other windows.
	 */
	public static void main(String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException, InstantiationException, ClassNotFoundException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		Help help = getInstance();
		JFrame f = new JFrame();
		JHelp jh = new JHelp(help.helpSet);
		jh.setCurrentID(HELP_MAIN);
		f.setSize(800,600);
		f.setTitle(Resources.get("Global.helpTitle"));
		f.setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/24x7.gif"));	
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		f.getContentPane().add(jh);
		f.setVisible(true);
	}
	/** This method allows for different instances of help. This class should be used
	 * as a single instance in an application. Hence, it is recommended that the
	 * public static method getInstance() be used to initialize the one instance,
	 * so that multiple instances of help are not inadvertently created and unsychronized.
	 * This method calls the constructor of the Help class.
	 * @param mapFile The resource location of the map file (ID mappings)
	 * @return A new instance of this class
	 * @throws IllegalArgumentException If the file was not read properly.
	 */
	public static Help newInstance(String mapFile) throws IllegalArgumentException {
		Help help = new Help(mapFile);
		return help;
	}
	/** 
	 * @param mapFile The resource location of the map file (ID mappings)
	 * @throws IllegalArgumentException To signify that the mapFile was not read properly.
	 */
	private Help(String mapFile) throws IllegalArgumentException {
		 // The map must exist before loadIDmappings fills it.
		 idMaps = new HashMap();
		 String helpSetFile = loadIDmappings(mapFile);
		 if(helpSetFile != null) {
			 init(helpSetFile);
		 }
		 // init swallows HelpSetException, so a helpset that cannot be found or read is reported
		 // here with its file name.
		 if(helpSet == null) {
			 throw new IllegalArgumentException("HelpSet is not initialized: "+helpSetFile);
		 }
	}
	/** Parses the XML help ID mappings file pointed to by the map String.
	 * @return The location of the helpset file.
	 * @throws RuntimeException To signify that the file did not read properly. */
	private String loadIDmappings(String map) {
		String helpSetFile = null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Document doc = null;
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			doc = db.parse(Resources.getStream(map));
			Element docEl = doc.getDocumentElement();
			NodeList nl = docEl.getElementsByTagName("helpset");
			// Only the first helpset element is read. If there is none, item(0) is null and the
			// resulting exception is wrapped below.
			Element helpSetEl = (Element) nl.item(0);
			helpSetFile = helpSetEl.getAttribute("name");
			tocName = helpSetEl.getAttribute("toc");
			indexName = helpSetEl.getAttribute("index");
			searchName = helpSetEl.getAttribute("search");
			nl = docEl.getElementsByTagName("mapping");			// Returns NodeList
			for (int i = 0; i < nl.getLength(); i++) {			// Process for mappings
				Element el = (Element) nl.item(i);
				String id = el.getAttribute("id");
				String name = el.getAttribute("name");
				if(id != null && name!= null) {
					// A later mapping with the same id replaces the earlier one.
					idMaps.put(id, name);
				}
			}
		} catch (Exception e) {
			// Parser, I/O and missing-element failures all become one IllegalArgumentException,
			// with the original kept as its cause.
			IllegalArgumentException e2 = new IllegalArgumentException("Error loading help map");
			e2.initCause(e);
			throw e2;
		}
		return helpSetFile;
	}
	/** Initializes the helpset and its helpBroker.
	 * @param filename The name of the helpset file.
	 */
	private void init(String filename) {
		URL hsURL = HelpSet.findHelpSet(null, filename);
		try {
			// On failure helpSet stays null and no broker is created.
			helpSet = new HelpSet(null, hsURL);
		} catch (HelpSetException e) {}
		if(helpSet != null) {
			helpBroker = helpSet.createHelpBroker();
		}
	}
	/** This method will set the button so help can be accessed by pressing the button.
	 * The help to be accessed is based on the ID defined in the helpsets.
	 * @param button The button getting the help.
	 * @param id The help ID; nothing is done if it is null.
	 */
	public void enableHelpOnButton(Component button, String id) {
		if(id != null) {
			// helpBroker is non-null here because the constructor throws whenever helpSet is null.
			helpBroker.enableHelpOnButton(button, id, helpSet);
		}
	}
	/** This method will add an action listener to the specified menu item, which 
	 * when clicked, will cause the item's ID-mapped help to be displayed.
	 * @param mi The declared Menu Item that requires help.
	 * @param id The ID that should be described by the mapped values in the ID mappings file.
	 * @return true if an ID was given; false if the ID was null.
	 */
	public boolean enableHelpOnButton(JMenuItem mi, String id) {
		boolean result = id != null;
		if(result) {
			CSH.setHelpIDString(mi, id);
			CSH.setHelpSet(mi, helpSet);
			// The source listener shows help for this menu item itself and then gives the help
			// window an icon.
			mi.addActionListener(sourceHelpListener);
		}
		return result;
	}
	/** This method provides a simple mechanism for giving miscellaneous (non-Swing) Components help.
	 * @param mi The declared Menu Item that requires help.
	 * @param id The ID that should be described by the mapped values in the ID mappings file.
	 * @return true if an ID was given; false if the ID was null.
	 */
	public boolean enableHelp(MenuItem mi, String id) {
		String id2 = id;
		boolean result = id2 != null;
		if(result) {
			helpBroker.enableHelp(mi, id2, helpSet);
		}
		return result;
	}
	/** This method provides a simple mechanism for giving miscellaneous (non-Swing) Components help by their given name.
	 * @param c The specific component that is receiving help.
	 * @param id The ID that should be described by the mapped values in the ID mappings file.
	 * @return true if an ID was given; false if the ID was null.
	 */
	public boolean enableHelp(Component c, String id) {
		String id2 = id;
		boolean result = id2 != null;
		if(result) {
			helpBroker.enableHelp(c, id2, helpSet);
		}
		return result;
	}
	/** This method provides a simple mechanism for giving context help to
	 * components that use the F1 or HELP key to give context help.
	 * @param swingComp the instantiated swing component that is receiving the help.
	 * @param id The ID that should be described by the mapped values in the ID mappings file.
	 * @return true if an ID was given; false if the ID was null.
	 */
	public boolean enableHelpKey(JComponent swingComp, String id) {
		String id2 = id;
		boolean result = id2 != null;
		if(result) {
			CSH.setHelpIDString(swingComp, id2);
			CSH.setHelpSet(swingComp,helpSet);
			// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the keys work while any child of swingComp
			// has focus. Help is then looked up from the focused component.
			swingComp.registerKeyboardAction(focusHelpListener,KeyStroke.getKeyStroke(KeyEvent.VK_HELP, 0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);		// help key
			swingComp.registerKeyboardAction(focusHelpListener,KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);			// f1 key
		}
		return result;
	}
	/** This method will look through the ID mappings of the map file and will
	 * provide the corresponding mapped value for the key, if one exists.
	 * @param id The ID to translate through the file's mappings.
	 * @return The mapped value if the key was found, else null.
	 */
	public String translateID(String id) {
		// Returns null for an id absent from the map file.
		return (String) idMaps.get(id);
	}
	/** 
	 * This method will set the button so that pressing it starts tracking for
	 * the component whose help should be displayed.
	 * @param button Button that is getting help attached to it.
	 */
	public void makeButtonHelp(JButton button) {
		// Pressing the button starts tracking: the next component clicked gets its help shown.
		// Each call adds the listener again.
		button.addActionListener(helpButtonListener);
	}
	/** Returns a listener that shows the table of contents of the helpset,
	 * using the given window as the activation window. */
	public ActionListener getHelpContentAL(final Window wnd) {
		return new ActionListener() {			// activate table of contents in helpset
			public void actionPerformed(ActionEvent e) {
				((DefaultHelpBroker)helpBroker).setActivationWindow(wnd);
				helpBroker.setCurrentView(tocName);
				helpBroker.setDisplayed(true);		// opens help window if not already open
			}
		};		
	}
	/**
	 * Returns one shared listener, unlike the content and search getters, which build a new
	 * listener per window.
	 */
	public ActionListener getHelpIndexAL() {
		return helpIndexAL;
	}
	/** Returns a listener that shows the search view of the helpset,
	 * using the given window as the activation window. */
	public ActionListener getHelpSearchAL(final Window wnd) {
		return new ActionListener() {			// activate search in helpset
			public void actionPerformed(ActionEvent e) {
				((DefaultHelpBroker)helpBroker).setActivationWindow(wnd);
				helpBroker.setCurrentView(searchName);
				helpBroker.setDisplayed(true);		// opens help window if not already open
			}
		};		
	}
}
