package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.EmailPtrn;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.Resources;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Represents trigger which checks mailbox and executes job if email message
 * matches pattern.
 */
public final class EmailExecutionTrigger extends ExecutionTrigger {
    /** Logger */
    private static Logger log = Logger.getLogger(EmailExecutionTrigger.class);

    /** Email unique IDs, which correspond messages which were already checked */
    private Set checkedUIDs = new HashSet();
    
    public EmailExecutionTrigger(BusinessInternal business,
            JobProperties aJobProperties) throws IllegalArgumentException {
        super(aJobProperties, aJobProperties.getEmailPattern(), business);
    }

    /**
     * @see ExecutionTrigger#setup(Date)
     */
    @Override
	public boolean setup(Date baseDate) {
        // The base date is ignored. The first poll comes one poll interval after the current time.
        Date occurrence = getOccurrence(new Date());
        setStartTime(occurrence);

        return occurrence != null;
    }

    /**
     * Return occurrence time which is the pattern's poll interval in minutes
     * later than the given aBaseDate
     */
    private Date getOccurrence(Date aBaseDate) {
        // The poll interval is in minutes. An interval of 5 gives a time 300000 ms after
        // aBaseDate.
        return new Date(aBaseDate.getTime() + 60 * 1000
                * ((EmailPtrn)getPattern()).getPollInterval());
    }

    /**
     * @see ExecutionTrigger#checkImpl(Date)
     */
    @Override
	public boolean checkImpl(Date currentTime) {
        // update status
        setStatus(CHECKING_STATUS);

        // process time
        startMailCheck();

        // get next occurrence
        setStartTime(getOccurrence(currentTime));

        // Initialize shown feld value.
        setCounterShown(false);

        // Always false. A matching message queues the job from the background thread, so the
        // caller never runs it directly.
        return false;
    }

    /**
     * start asynchronous mail check.
     */
    private void startMailCheck() {
        // A new thread is started for each poll because the POP call blocks. Status was set to
        // CHECKING beforehand and stays so until the thread ends, so check() skips this trigger
        // meanwhile.
        new Thread(new Runnable() {
            @Override
			public void run() {
                EmailPtrn ptr = (EmailPtrn)getPattern();

                // check email, calls will block
                try {
                    // The same checkedUIDs set is handed to every poll, so it carries over between
                    // checks of this trigger.
                    TriggeringItem item = business.getMailProcessor().checkPop(
                    		ptr.getPopServer(), ptr.getPopUsername(),
                    		ptr.getPopPassword(), ptr.getSubject(), ptr.getText(),
                            checkedUIDs, ptr.isSaveAttachment());

                    // if item found register it
                    if (item != null) { // correct email found
                        business.getJobScheduler().queueJobs(
                                Collections.singletonList(jobProperties),
                                Collections.singletonList(item));
                    }
                } catch (SchedException se) {
                    // Only SchedException is handled here. It is logged and recorded against the
                    // job, and the status is still reset afterwards.
                    log.debug("startMailCheck.run() ", se);
                    LogRecord record = new LogRecord(jobProperties,
                            LogRecord.ERROR_TYPE, Resources.get(
                                    LogRecord.EMAIL_ERROR_CODE));
                    business.getLogger().addLogRecord(record);
                }

                // reset status
                setStatus(ENABLED_STATUS);
            }
        }).start();
    }
}
