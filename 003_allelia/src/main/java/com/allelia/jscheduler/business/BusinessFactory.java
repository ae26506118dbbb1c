package com.allelia.jscheduler.business;

/**
 * Builds the business of the start: the scheduler (mode 1) or the agent (mode 2), with its
 * flags set before init().
 */
public class BusinessFactory {

    /**
     * A job-on-demand instance runs beside a running scheduler, so it starts no agent server of
     * its own.
     */
    public static Business createBusiness(int mode, boolean noGUI, boolean noTimer, boolean jobOnDemand) {
        AbstractBusiness business = mode == Business.AGENT_MODE ? (AbstractBusiness) new Agent() : new Master();
        business.setGUIDisabled(noGUI);
        business.setTimerDisabled(noTimer);
        business.setJobOnDemand(jobOnDemand);
        business.setNetworkDisabled(jobOnDemand);
        return business;
    }
}
