package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.event.OccurrenceCalculator;
import com.allelia.jscheduler.business.runner.security.SecurityService;

import java.io.File;
import java.util.Set;

/**
 * The business as the engine's own parts see it: the services beyond Business that runners,
 * queues, triggers and stores use. AbstractBusiness (Master, Agent) implements it.
 */
public interface BusinessInternal extends Business {

    /**
     * The java launcher of this JVM, used to start detached jobs in a child JVM.
     */
    String JAVA_EXEC = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    LinkMapper getLinkMapper();

    MacroParamParser getMacroParamParser();

    MailProcessor getMailProcessor();

    NotificationProcessor getNotificationProcessor();

    OccurrenceCalculator getOccurrenceCalculator();

    SecurityService getSecurityService();

    String getStartupDir();

    String getMasterCmd();

    Set getWaitFinishJobs();

    boolean isUnix();

    boolean isWindows();

    boolean isZos();
}
