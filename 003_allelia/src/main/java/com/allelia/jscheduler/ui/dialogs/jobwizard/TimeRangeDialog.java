/*
 * Dialog asking for a start and an end time of day, each returned as minutes since midnight.
 * setRange fills the two spinners from a RecurrencePattern's repeat range, or from a whole-day
 * default. doDialog shows the dialog and reports whether OK was pressed, and getStartTime and
 * getEndTime then read the spinners. The result flag ties these together: only OK sets it, and
 * setRange and doDialog both clear it, so the getters return -1 unless the last showing ended with
 * OK.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;

public class TimeRangeDialog extends BaseDialog
{
   private static final String RES_PREFIX = "TimeRangeDialog.";

   // Time controls
   private JSpinner spStartTime;
   private JSpinner spEndTime;

   private JButton btOk;
   private JButton btCancel;

   /**
    * True only after OK was pressed in the current showing; the getters check it before reading
    * the spinners.
    */
   private boolean result;

   TimeRangeDialog(UIController controller, JFrame owner) {
      super(controller, owner, true,
         "overview", "TimeRangeDialog");

      setResizable(false);

      createUI();
      result = false;
   }

   private void createUI() {
      initUI();
      setTitle(Resources.get(RES_PREFIX + "title"));
      // Enter clicks Cancel when that button has focus and OK otherwise, so Enter can still be
      // used to cancel.
      getRootPane().registerKeyboardAction(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
              if (btCancel.hasFocus()) {
                  btCancel.doClick();
              } else {
                  btOk.doClick();
              }
          }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
          JComponent.WHEN_IN_FOCUSED_WINDOW);

      JPanel contentPanel = new JPanel(new GridBagLayout());
      contentPanel.add(createInputPanel(), new GridBagConstraints(0, 0, 1, 1,
            0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(10, 10, 10, 10), 0, 0));
      contentPanel.add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1,
            0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(10, 10, 10, 10), 0, 0));

      getRootPane().setDefaultButton(btOk);
      setContentPane(contentPanel);

      // Cancel only runs escAction and never sets result, so result stays false.
      btCancel.addActionListener(escAction);
      pack();
	  
   }

   private JPanel createInputPanel() {

      JPanel panel = new JPanel(new GridBagLayout());
      JLabel startEndTimeLabel = new JLabel(Resources.get(RES_PREFIX
            + "jobtimerange"));
      spStartTime = ControlUtil.createDateSpinner("StartTimeSpinner",
          DateFormat.MEDIUM);
      spEndTime = ControlUtil.createDateSpinner("EndTimeSpinner",
                                                DateFormat.MEDIUM);
      

      JLabel startTimeLabel = new JLabel(Resources.get(RES_PREFIX
            + "starttime"));

      JLabel endTimeLabel = new JLabel(Resources.get(RES_PREFIX
            + "endtime"));

      panel.add(startEndTimeLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
      panel.add(startTimeLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 0, 0), 0, 0));
      panel.add(spStartTime, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 0), 0, 0));
      panel.add(endTimeLabel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 10, 0, 0), 0, 0));
      panel.add(spEndTime, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 0), 0, 0));

      return panel;
   }

   private JPanel createButtonPanel() {
      JPanel panel = new JPanel(new GridBagLayout());

      btOk = new SButton(Resources.get("Global.ok"));
      btOk.setName("OK_Button");
      // Sets result before cancel() closes the dialog, so doDialog reads true.
      btOk.addActionListener(new ActionListener() {

         public void actionPerformed(ActionEvent e) {
            result = true;
            cancel();
         }
      });
      btCancel = new SButton(Resources.get("Global.cancel"));
      btCancel.setName("CancelButton");

      panel.add(btOk, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
                  0, 0), 0, 0));
      panel.add(btCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5,
                  0, 0), 0, 0));

      return panel;
   }
   
   /**
    * Clears result, shows the dialog and reads result once setVisible returns. The spinners keep
    * whatever setRange or the last showing left in them, so call setRange first to preset them.
    */
   boolean doDialog(RecurrencePattern props) {
      result = false;
      
      setVisible(true);
      return result;
   }
   
   public int getStartTime() {
      int time = -1;
      if (result) {
         
         Calendar cal = Calendar.getInstance();
         cal.setTime((java.util.Date)spStartTime.getModel().getValue());
         
         // Minutes since midnight: 14:30 gives 14*60+30 = 870. The date and the seconds are
         // dropped.
         time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
         
      }
      return time;
   }

   public int getEndTime(){
      
      // Same conversion as getStartTime, using the end spinner; returns -1 if the dialog was not
      // confirmed.
      int time = -1;
      if (result) {
         
         Calendar cal = Calendar.getInstance();
         cal.setTime((java.util.Date)spEndTime.getModel().getValue());
         time = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
      }
      
      return time;
   }
   
   public void setRange(RecurrencePattern props){
      result = false;
      // The calendar starts at the current date and time. Only hour and minute are set here, and
      // the getters read nothing else.
      Calendar cal = Calendar.getInstance();
      
      if (props != null) {
          // Splits a minute count into hour and minute: 870 gives 870/60 = 14 and 870%60 = 30,
          // i.e. 14:30.
          cal.set(Calendar.HOUR_OF_DAY, props.getRepeatRangeMin() / 60);
          cal.set(Calendar.MINUTE, props.getRepeatRangeMin() % 60);
          spStartTime.getModel().setValue(cal.getTime());
          cal.set(Calendar.HOUR_OF_DAY, props.getRepeatRangeMax() / 60);
          cal.set(Calendar.MINUTE, props.getRepeatRangeMax() % 60);
          spEndTime.getModel().setValue(cal.getTime());
          
      } else {
          
          // Without a pattern, the range covers the whole day, 00:00 to 23:59 (0 to 1439 minutes).
          cal.set(Calendar.HOUR_OF_DAY, 0);
          cal.set(Calendar.MINUTE, 0);
          spStartTime.getModel().setValue(cal.getTime());
          cal.set(Calendar.HOUR_OF_DAY, 23);
          cal.set(Calendar.MINUTE, 59);
          spEndTime.getModel().setValue(cal.getTime());
          
      }
      
   }
   
   public boolean getResult() {
      return result;
   }
   
   public void show() {
      // Centres the dialog on the owner frame each time before showing it.
      setLocationRelativeTo(getFrame());
      super.show();
   }
   
}
