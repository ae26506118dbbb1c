/*
 * A Swing panel base that builds the application's shared menus, menu items, toolbar and buttons,
 * and a self-updating clock label, for subclasses to assemble into their own layouts. Nearly every
 * item is either built from an action looked up by name on the UIController passed to the
 * constructor, or wired to a listener that uses that controller's main frame. The help menu is
 * built whole in one method, with nested submenus and items that open documents. The clock label
 * subscribes to the business notifier's per-second ticker and rewrites its text only when a new
 * minute starts.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.AboutDialog;
import com.allelia.jscheduler.ui.misc.MenuUtil;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingConstants;

/**
 * Base UI panel providing common menus, toolbar buttons and the clock label.
 */
public class MainPanel extends JPanel
{

  public static final String RES_PREFIX=   "MainPanel.";


  /**
   * Loaded once per class and shared by the help menu item and the help toolbar button.
   */
  public static final ImageIcon helpIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/help2.gif") ;

  //--Class data
  protected Help help;



  /**
   * Source of named actions, the main frame used as dialog parent, and the business layer whose
   * notifier drives the clock; every factory method dereferences it.
   */
  protected UIController ctrl ;


  public MainPanel(UIController ctrl)
  {
    super();
    this.ctrl = ctrl ;

    this.help = Help.getInstance();
    // Binds the help key on the whole panel to the "overview" topic, so each subclass gets it
    // without further setup.
    this.help.enableHelpKey(this, "overview");
  }




  /** Establish a root focus component
  */
  protected void setFocused(final Component component)
  {
    // Marks the panel as its own focus cycle, and the policy's default-component override makes
    // focus entering the cycle land on the given component rather than the first one found by
    // layout order.
    setFocusCycleRoot(true);
    setFocusTraversalPolicy(new LayoutFocusTraversalPolicy(){
                           public Component getDefaultComponent(Container container){
                             return component ;
                           }
                         });
  }



  protected JMenu createFileMenu()
  {
    JMenu m = MenuUtil.createMenu( "menuFile",
                                   "menuFileMnemonic" );
    m.setName("FileMenu");

    return m ;
  }


  /**
   * Each item factory wraps a controller action, so the item's text, icon and enabled state follow
   * that action, and a distinct component name is set on it.
   */
  protected JMenuItem createClearLogMenuItem(){
    JMenuItem  mi = new JMenuItem(ctrl.getActionByName("clear_log_cmd"));
    mi.setName("ClearLogMenuItem");
    return mi ;
  }

  protected JMenuItem createExitMenuItem(){
    JMenuItem  mi = new JMenuItem(ctrl.getActionByName("exit_cmd"));
    mi.setName("FileExitMenuItem");
    return mi ;

  }




  protected JMenu createToolsMenu()
  {
    JMenu m = MenuUtil.createMenu( "menuTools", "menuToolsMnemonic" );
    m.setName("ToolsMenu");

    return m ;
  }


  protected JMenuItem createLogViewerMenuItem(){
    JMenuItem mit = new JMenuItem(ctrl.getActionByName("view_log_cmd"));
    mit.setName("LogViewerMenuItem");
    return mit ;
  }

  protected JMenuItem createOptionsMenuItem(){
    JMenuItem mit = new JMenuItem(ctrl.getActionByName("tools_options_cmd"));
    mit.setName("OptionsMenuItem");
    return mit ;

  }


  protected JMenuItem createJobMonitorMenuItem(){
    JMenuItem mit = new JMenuItem(ctrl.getActionByName("start_monitor_cmd"));
    mit.setName("JobMonitorMenuItem");
    return mit ;
  }




  protected JMenuItem createUsersMenuItem(){
    JMenuItem mi = new JMenuItem(ctrl.getActionByName("tools_users_cmd"));
    mi.setName("UsersMenuItem");
    return mi ;
  }

 




  /**
   * Item order is content (F1 accelerator), search, two guides, then three script documents, the
   * api submenu and About, with separators between the groups. The locals o, o1 and o2 are reused:
   * each is added to its menu before it is reassigned, so earlier items stay in place.
   */
  protected JMenu createHelpMenu()
  {
    JMenuItem o = null ;
    JMenuItem helpContent  = null ;
    JMenuItem helpSearch = null ;
    JMenuItem helpTips = null ;
    JMenuItem tipDay = null ;
    JMenuItem faq = null ;
    JMenuItem orderInfo = null ;
    JMenuItem homePage = null ;


    JMenu m = MenuUtil.createMenu( "menuHelp", "menuHelpMnemonic" );
    m.setName("HelpMenu");

    helpContent = MenuUtil.createMenuItem( "menuHelpContent",
                                           "menuHelpContentMnemonic", null,
                                           KeyStroke.getKeyStroke(
                                                        KeyEvent.VK_F1, 0) );
    helpContent.setName("HelpContentMenuItem");
    Help.getInstance().enableHelp(helpContent, "overview");
    // The help content listener is built once, when the menu is created, with the main frame
    // current at that moment.
    helpContent.addActionListener(Help.getInstance().getHelpContentAL(ctrl.getMainFrame()));
    helpContent.setIcon(helpIcon);
    m.add(helpContent);


    helpSearch = MenuUtil.createMenuItem("menuHelpSearch",
                    "menuHelpSearchMnemonic", null, null ) ;
    helpSearch.setName("HelpSearchMenuItem");    
    helpSearch.addActionListener(Help.getInstance().getHelpSearchAL(ctrl.getMainFrame()));
    m.add(helpSearch);

    // these items are created but not added to the menu
    helpTips = MenuUtil.createMenuItem("menuHelpTips", "menuHelpTipsMnemonic", null, null);
    helpTips.setName("HelpTipsMenuItem");
    tipDay = MenuUtil.createMenuItem("menuHelpTipDay", "menuHelpTipDayMnemonic", null, null);
    tipDay.setName("TipDayMenuItem");
    faq = MenuUtil.createMenuItem("menuHelpFAQ", "menuHelpFAQMnemonic", null, null);
    faq.setName("FAQMenuItem");
    orderInfo = MenuUtil.createMenuItem("menuHelpOrderInfo", "menuHelpOrderInfoMnemonic", null, null);
    orderInfo.setName("OrderInfoMenuItem");
    homePage = MenuUtil.createMenuItem("menuHelpHomePage", "menuHelpHomePageMnemonic", null, null);
    homePage.setName("HelpHomeMenuItem");

    m.add(new JSeparator());


    // Each document item opens its named file through MenuUtil.viewPDF, with the main frame as the
    // parent window.
    JMenuItem o1 = MenuUtil.createMenuItem("usersGuide", "usersGuideMnemonic", null, null);
    o1.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent ev){
                             MenuUtil.viewPDF("24x7UsersGuide.pdf", ctrl.getMainFrame());
                           }
                         });
    o1.setName("UsersGuideMenuItem");

    JMenuItem o2 = MenuUtil.createMenuItem("webConsole", "webConsoleMnemonic", null, null);
    o2.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                             MenuUtil.viewPDF("24x7web_gui.pdf", ctrl.getMainFrame());
                           }
                         });
    o2.setName("WebConsoleMenuItem");


    m.add(o1);
    m.add(o2);
    m.add(new JSeparator());
    
    o1 = MenuUtil.createMenuItem("javaScript", "javaScriptMnemonic", null, null);
    o1.addActionListener(new ActionListener(){
                           public void actionPerformed(ActionEvent e){
                             MenuUtil.viewPDF("24x7JavaScript.pdf", ctrl.getMainFrame());
                           }
                         });
    o1.setName("JavaScriptMenuItem");

    o2 = MenuUtil.createMenuItem("vbScript", "vbScriptMnemonic", null, null);
      o2.addActionListener(new ActionListener(){
                             public void actionPerformed(ActionEvent e){
                               MenuUtil.viewPDF("24x7VBScript.pdf", ctrl.getMainFrame());
                             }
                           });
      o2.setName("VBScriptMenuItem");
      
      o = MenuUtil.createMenuItem("jalScript", "jalScriptMnemonic", null, null);
      o.addActionListener(new ActionListener(){
                            public void actionPerformed(ActionEvent e){
                              MenuUtil.viewPDF("24x7JALScript.pdf", ctrl.getMainFrame());
                            }
                          });
      o.setName("JALScriptMenuItem");

      m.add(o1);
      m.add(o2);
      m.add(o);

      
      // A submenu, returned as JMenu and held as a JMenuItem, so further items can be added
      // beneath it.
      JMenuItem apiItem = MenuUtil.createMenu("api", "apiMnemonic");
      apiItem.setName("api");


      o1 = MenuUtil.createMenuItem("comAPI", "comAPIMnemonic", null, null);
      o1.addActionListener(new ActionListener(){
                             public void actionPerformed(ActionEvent e){
                               MenuUtil.viewPDF("24x7_COM.pdf", ctrl.getMainFrame());
                             }
                           });
      o1.setName("COMAPIMenuItem");

      o2 = MenuUtil.createMenuItem("javaAPI", "javaAPIMnemonic", null, null);
      o2.addActionListener(new ActionListener(){
                             public void actionPerformed(ActionEvent e){
                               MenuUtil.viewPDF("24x7java.pdf", ctrl.getMainFrame());
                             }
                           });
      o2.setName("JavaAPIMenuItem");


      o = MenuUtil.createMenuItem("ejbAPI", "ejbAPIMnemonic", null, null);
      o.addActionListener(new ActionListener(){
                            public void actionPerformed(ActionEvent e){
                              MenuUtil.viewPDF("24x7_EJB.pdf", ctrl.getMainFrame());
                            }
                          });
      o.setName("EJBMenuItem");


      // The submenu is added before its children, which works because the menu holds a reference
      // and the children show whenever the submenu opens.
      m.add(apiItem);
      apiItem.add(o1);
      apiItem.add(o2);
      apiItem.add(o);

    m.add(new JSeparator());
    o = MenuUtil.createMenuItem("menuHelpAbout",
                                "menuHelpAboutMnemonic", null, null);
    o.setName("AboutMenuItem");
    o.addActionListener(new ActionListener(){
                          public void actionPerformed(ActionEvent e){
                                // A fresh dialog is built on every selection; its constructor is
                                // given the controller and the main frame.
                                new AboutDialog(ctrl, ctrl.getMainFrame());
                          }
                        });


    m.add(o);


    return m ;
  }



  protected JToolBar createToolbar()
  {
    JToolBar t = new JToolBar() ;
    // Fixed in place (it cannot be dragged out), with rollover borders on its buttons.
    t.setFloatable(false);
    t.setRollover(true);

    return t ;
  }


  protected JButton createViewLogTButton(){
    // The resource keys are the class-specific RES_PREFIX plus a suffix, giving keys such as
    // "MainPanel.ttLog".
    JButton b = ToolbarUtil.createToolBarButton( ctrl,
                                            "view_log_cmd",
                                            RES_PREFIX + "ttLog",
                                            RES_PREFIX + "blLog");
    b.setName("LogButton");
    return b ;
  }

  protected JButton createJobMonitorTButton(){
    JButton b = ToolbarUtil.createToolBarButton( ctrl,
                                            "start_monitor_cmd",
                                            RES_PREFIX + "ttMonitor",
                                            RES_PREFIX + "blMonitor");
    b.setName("MonitorButton");
    return b ;
  }

  protected JButton createHelpTButton(){
    JButton b = ToolbarUtil.createToolBarButton( ctrl,
                                            "view_help_cmd",
                                            RES_PREFIX + "ttHelp",
                                            RES_PREFIX + "blHelp");

    b.setName("HelpButton");
    // Replaces whatever icon the factory set, so the button matches the help menu item.
    b.setIcon(helpIcon);

    Help.getInstance().enableHelpOnButton(b, "overview");

    return b ;
  }

  protected JLabel createClockLabel()
  {
    // The clock text is right-aligned next to the icon and stays empty until the first ticker
    // event arrives.
    final JLabel clockLabel = new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/clock1.gif"),SwingConstants.RIGHT);

    ctrl.getBusiness().getNotifier().addListener(
               new SchedListener(SchedEvent.EVERY_SECOND_TICKER)
               {
                 // This state belongs to the single listener instance and is reused on every tick,
                 // so one Calendar, buffer and format serve all updates.
                 Calendar cal = Calendar.getInstance() ;                 
                 StringBuffer buf = new StringBuffer() ;
                 SimpleDateFormat fmt = DateUtil.getDateTimeFormatWithoutSeconds();
                 // Zero makes the first tick always pass the check and fill in the label at once.
                 long last = 0 ;
                 public void eventOccurred(SchedEvent ev)
                 {
                   long now = System.currentTimeMillis() ;
                   // Ticks arrive each second but the label is rewritten only once a full minute
                   // has passed since the stored minute start. Math.abs also lets a clock set back
                   // by a minute or more trigger an update, while a smaller backward jump is
                   // ignored until time catches up.
                   if (Math.abs(now - last) < 60000)  // update every min
                     return ;
                   else{
                     cal.setTimeInMillis(now);
                     // format appends to buf, so the buffer has to be emptied right after its text
                     // is taken, or the next minute's text would be appended to the old one.
                     clockLabel.setText((fmt.format(cal.getTime(), buf, new FieldPosition(0))).toString()) ;
                     buf.setLength(0);
                     // last is rounded down to the start of the minute, not the tick's own time.
                     // Example: a tick at 10:05:37.250 shows 10:05 and stores 10:05:00.000, so the
                     // next rewrite comes on the first tick at or after 10:06:00.000, not at
                     // 10:06:37.
                     cal.set(Calendar.SECOND, 0) ;
                     cal.set(Calendar.MILLISECOND, 0) ;
                     last = cal.getTimeInMillis();
                   }
                 }
               });

     return clockLabel ;
  }






}
