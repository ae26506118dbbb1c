/*
 * Turns scheduler commands raised as COM events by a script into calls on a RemoteOperationsImpl
 * that the constructor builds over the same business object. Each handler reads its by-reference
 * inputs and turns the integer job id into a decimal string, or into an Integer for kill and log.
 * It then calls one remote operation and reports back only through the by-reference success and
 * errorMessage holders instead of throwing. The OPERATION_FAILED result is rethrown as an
 * exception carrying getLastError, so one catch block fills in the failure outputs.
 * MessageBoxEvent shows a Swing dialog, or only logs when the GUI is disabled, and PauseEvent
 * blocks the calling thread.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;
import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.remotecontrol.RemoteOperations;
import com.allelia.jscheduler.business.remotecontrol.RemoteOperationsImpl;
import com.allelia.jscheduler.common.util.Resources;
import com.sybase.dpb.StringHolder;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Implementation of  the __Scheduler interface for COM component.
 */
public class __SchedulerEventImpl implements __Scheduler {

    /**
     * The logger is keyed by the __Scheduler interface class, so its output appears under that
     * category rather than this class.
     */
    private static Logger log = Logger.getLogger(__Scheduler.class);
    private Business business = null;
    private String jobName;
    /**
     * Holds the text of the latest MessageBoxEvent; each call overwrites it before any dialog is
     * queued.
     */
    private String message = "";

    /**
     * Created once per handler in the constructor and shared by every event method, so
     * getLastError refers to the most recent call on this instance.
     */
    RemoteOperationsImpl ro = null;

    /**
     * Creates the event handler for the given job.
     */
    public __SchedulerEventImpl(Business business_, String jobName_) {
        business = business_;
        jobName = jobName_;
        // The cast requires the supplied Business to also be a BusinessInternal, otherwise
        // construction fails with a ClassCastException.
        ro =  new RemoteOperationsImpl((BusinessInternal)business_);
    }

    /**
     * Job event.
     */
    public void RunJobEvent(Object sender, IntegerRef jobId, IntegerRef jobExecId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // The COM integer id becomes its decimal string, for example 42 becomes "42", before it
          // is passed to runJobEx.
          Integer id = ro.runJobEx(new Integer(jobId.getValue()).toString(), Boolean.FALSE, Boolean.TRUE);
          // The failure sentinel becomes an exception so that the single catch below sets success
          // to false and copies the remote error text.
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          // Only on success does the caller receive the execution id returned by the remote call.
          jobExecId.setRef(id);
          log.debug("Scheduler.RunJobEvent success");
        	success.setRef(Boolean.TRUE);
          // The error output is reset to an empty string so the script never sees text left over
          // from an earlier failed call.
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          // Any exception, including a null-value input, ends here, and getMessage may itself be
          // null.
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * Remote job event.
     */
    public void RunRemoteJobEvent(Object sender, IntegerRef jobId, StringRef remoteHost, IntegerRef jobExecId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // The remote host string is passed through unchanged from the COM reference.
          Integer id = ro.runRemoteJob(new Integer(jobId.getValue()).toString(), Boolean.FALSE, Boolean.TRUE, remoteHost.getValue());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          // The execution id returned for the remote run is handed back to the script.
          jobExecId.setRef(id);
          log.debug("Scheduler.RunRemoteJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * Queue job event.
     */
    public void QueueJobEvent(Object sender, IntegerRef jobId, IntegerRef jobExecId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // Queuing uses the same id-to-string conversion, and the id that comes back is reported
          // as the execution id.
          Integer id = ro.queueJob(new Integer(jobId.getValue()).toString());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          jobExecId.setRef(id);
          log.debug("Scheduler.QueueJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * Queue remote job event.
     */
    public void QueueRemoteJobEvent(Object sender, IntegerRef jobId, StringRef remoteHost, IntegerRef jobExecId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // Same as the local queue, with the target host added.
          Integer id = ro.queueRemoteJob(new Integer(jobId.getValue()).toString(), remoteHost.getValue());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          jobExecId.setRef(id);
          log.debug("Scheduler.QueueRemoteJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * KillJobEvent.
     */
    public void KillJobEvent(Object sender, IntegerRef jobId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // killJob takes the id as an Integer, not a string, and its result is used only to
          // detect failure, so no execution id is returned.
          Integer id = ro.killJob(new Integer(jobId.getValue()));
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          log.debug("Scheduler.KillJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * Enables a job.
     */
    public void EnableJobEvent(Object sender, IntegerRef jobId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // Only the failure sentinel matters here, because the returned id is not handed back to
          // the script.
          Integer id = ro.enableJob(new Integer(jobId.getValue()).toString());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          log.debug("Scheduler.EnableJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * Disables a job.
     */
    public void DisableJobEvent(Object sender, IntegerRef jobId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // Same pattern as enabling; the script learns only success or the error text.
          Integer id = ro.disableJob(new Integer(jobId.getValue()).toString());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
         log.debug("Scheduler.DisableJobEvent success");
         success.setRef(Boolean.TRUE);
         errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * SetJobProperty.
     */
    public void SetJobPropertyEvent(Object sender, IntegerRef jobId, StringRef propertyName, StringRef propertyValue, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // The property name and value are read from the COM references and passed as strings.
          Integer id = ro.setJobProperty(new Integer(jobId.getValue()).toString(), propertyName.getValue(), propertyValue.getValue());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          log.debug("Scheduler.SetJobPropertyEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * GetJobPropertyEvent.
     */
    public void GetJobPropertyEvent(Object sender, IntegerRef jobId, StringRef propertyName, StringRef propertyValue, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // An empty StringHolder acts as an output parameter that getJobProperty fills with the
          // property value.
          StringHolder value =  new StringHolder("");
          Integer id = ro.getJobProperty(new Integer(jobId.getValue()).toString(), propertyName.getValue(), value);
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          // The holder's value is cast to String and written into the caller's propertyValue
          // reference only after the call succeeds.
          propertyValue.setRef((String) value.getValue());
          log.debug("Scheduler.GetJobPropertyEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * DeleteJobEvent.
     */
    public void DeleteJobEvent(Object sender, IntegerRef jobId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // On failure the job's state is whatever the remote operation left; this method only
          // reports the error.
          Integer id = ro.deleteJob(new Integer(jobId.getValue()).toString());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          log.debug("Scheduler.DeleteJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * Adds a message to the job log.
     */
    public void LogAddMessageEvent(Object sender, StringRef level, IntegerRef jobId, StringRef logSource,
      StringRef logText, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // The level is mapped case-sensitively: "WARNING" gives 1, "ERROR" gives 2, and any
          // other text, such as "INFO" or "warning", gives 0. A null level throws here and is
          // reported as a failure.
          int severity = 0;
          if (level.getValue().equals("WARNING")) {
            severity = 1;
          } else if (level.getValue().equals("ERROR")) {
            severity = 2;
          }
          // The job id goes as an Integer together with the source, the numeric severity and the
          // text.
          Integer id = ro.logMessage(new Integer(jobId.getValue()), logSource.getValue(), new Integer(severity), logText.getValue(), Boolean.TRUE);
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          log.debug("Scheduler.LogAddMessageEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }


    /**
     * MessageBoxEvent.
     */
    public void MessageBoxEvent(Object sender, StringRef text, BooleanRef success, StringRef errorMessage) throws COMException {
        try {
            // A null text is treated as empty, and surrounding whitespace is trimmed before
            // logging or display.
            this.message = text.getValue();
            if (message == null) {
                message = "";
            }
            message = message.trim();
            log.debug("Scheduler.MessageBox(): " + message);
            // With the GUI disabled, the message goes to the info log and the event counts as
            // successful without any dialog.
            if (business.isGUIDisabled()) {
                log.info(message);
                success.setRef(Boolean.TRUE);
                errorMessage.setRef("");
                return;
            }
            // On the event dispatch thread the dialog is shown directly with no parent and blocks
            // until the user closes it.
            if (SwingUtilities.isEventDispatchThread()) {
                javax.swing.JOptionPane.showMessageDialog(null, message, jobName, javax.swing.JOptionPane.INFORMATION_MESSAGE);
            } else {
                // From any other thread the dialog is queued on the event dispatch thread and this
                // method returns at once, so success is reported before the user has seen the
                // message.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        // The text is captured when the Runnable is created, so a later
                        // MessageBoxEvent that overwrites message cannot change a dialog that is
                        // still pending.
                        private String msgText = message;
                        public void run() {
                            // A temporary frame gives the queued dialog the job name as its title
                            // and the application icon, and it is disposed once the modal dialog
                            // is closed.
                            javax.swing.JFrame frame = new javax.swing.JFrame();
                            frame.setTitle(jobName);
                            frame.setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/bigwatch.gif"));
                            javax.swing.JOptionPane.showMessageDialog(frame, msgText, jobName, javax.swing.JOptionPane.INFORMATION_MESSAGE);
                            frame.dispose();
                        }
                    }
                 );
            }
            log.debug("Scheduler.MessageBoxEvent success");
          	success.setRef(Boolean.TRUE);
            errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
            errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * CreateJobEvent.
     */
    public void CreateJobEvent(Object sender, StringRef jobName, IntegerRef jobId, BooleanRef success, StringRef errorMessage) throws COMException {
      try {
          // The new job's id is written back into the jobId reference as a primitive int.
          Integer id = ro.createJob(jobName.getValue());
          if (id == RemoteOperations.OPERATION_FAILED)  {
             throw new Exception(ro.getLastError());
          }
          jobId.setRef(id.intValue());
          log.debug("Scheduler.CreateJobEvent success");
        	success.setRef(Boolean.TRUE);
          errorMessage.setRef("");
        } catch (Exception e) {
          log.debug(e.getMessage());
          success.setRef(Boolean.FALSE);
          errorMessage.setRef(e.getMessage());
        }
    }

    /**
     * PauseEvent.
     */
    public void PauseEvent(Object sender, IntegerRef seconds, BooleanRef success, StringRef errorMessage) throws COMException {
    	try {
    		// Seconds are converted to milliseconds as an int product, so 5 sleeps for 5000 ms. A
    		// negative value makes Thread.sleep throw, which is reported as a failure, and values
    		// above 2147483 overflow the product.
    		Thread.sleep(seconds.getValue() * 1000);
    		log.debug("Scheduler.CreateJobEvent success");
    		success.setRef(Boolean.TRUE);
    		errorMessage.setRef("");
    	} catch (Exception e) {
    		log.debug(e.getMessage());
    		success.setRef(Boolean.FALSE);
    		errorMessage.setRef(e.getMessage());
    	}
    }    
    
 }
