package com.allelia.jscheduler.ui.controller;

import com.allelia.jscheduler.business.Business;

/**
 * Builds the UI controller of the start's mode; headless starts need one too, since its init()
 * sets the error handler.
 */
public class UIControllerFactory {

    public static UIController createUIController(int mode, Business business) {
        return mode == Business.AGENT_MODE ? (UIController) new AgentController(business) : new MasterController(business);
    }
}
