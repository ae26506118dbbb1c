package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.ui.controller.UIController;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * Base for wizard pages. Subclasses reach uiController directly, and whatever init() registers,
 * dispose() must remove.
 */
abstract class WizardPage extends JPanel {

   final UIController uiController;

   WizardPage(UIController controller, LayoutManager layout) {
      super(layout);
      this.uiController = controller;
   }
   
   /**
    * This method needs to clean up anything set up in the init() method.
    */
   abstract void dispose();
   
   /**
    * This method needs to init the page.
    */
   abstract void init();

}
