/*
 * Exposes scheduler job and folder operations to Windows DDE clients under a fixed service name
 * and topic. start creates a jdde DdeServer, registers the service and attaches four listeners.
 * The connection, disconnect and error listeners only log. The transaction listener turns EXECUTE
 * commands, POKE property writes and REQUEST queries into calls on a fresh RemoteOperationsImpl
 * wrapped around the shared BusinessInternal. That listener keeps one lastNewJobID for all
 * conversations: job and folder creation set it, and the NEW_ID request reads it back. stop
 * unregisters the service and clears the server reference, and does nothing if start was never
 * called.
 */
package com.allelia.jscheduler.business.dde;

import com.google.code.jdde.ddeml.ConvContext;
import com.google.code.jdde.ddeml.constants.DmlError;
import com.google.code.jdde.ddeml.constants.FlagCallbackResult;
import com.google.code.jdde.event.ConnectEvent;
import com.google.code.jdde.event.DisconnectEvent;
import com.google.code.jdde.event.ErrorEvent;
import com.google.code.jdde.event.ExecuteEvent;
import com.google.code.jdde.event.PokeEvent;
import com.google.code.jdde.event.RequestEvent;
import com.google.code.jdde.misc.ClipboardFormat;
import com.google.code.jdde.misc.Conversation;
import com.google.code.jdde.server.DdeServer;
import com.google.code.jdde.server.event.ConnectionAdapter;
import com.google.code.jdde.server.event.ServerDisconnectListener;
import com.google.code.jdde.server.event.ServerErrorListener;
import com.google.code.jdde.server.event.TransactionAdapter;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.remotecontrol.RemoteOperationsImpl;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.StringUtil;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class DDEServer
{
    private static Logger log = Logger.getLogger(DDEServer.class);
    /**
     * Both names are public, static and not final. POKE and REQUEST compare the incoming topic
     * with topic case-insensitively, while EXECUTE commands are run without any topic check.
     */
    public static String service = "24x7 Scheduler";
    public static String topic = "JDL";
    /**
     * Stays null until start runs, and is set back to null by stop once the service is
     * unregistered.
     */
    DdeServer server = null;
    /**
     * Every transaction passes this to a new RemoteOperationsImpl, so all DDE operations act on
     * the same business layer.
     */
    BusinessInternal business = null;

    public DDEServer(BusinessInternal business)
    {
        this.business = business;
    }

    public void start()
    {
        // The service is registered first, and the four listeners are attached only at the end of
        // this method.
        log.debug("Starting DDE service...");
        this.server = new DdeServer();
        this.server.registerService(service);

        com.google.code.jdde.server.event.ConnectionListener connL = new ConnectionAdapter()
        {
            // Returns true for every connection, whatever its topic, so any client can open a
            // conversation and topic filtering happens per transaction.
            public boolean onConnect(ConnectEvent e)
            {
                ConvContext convCtx = e.getConvContext();
                DDEServer.log.debug("DDE connection started. Context: " + (convCtx == null ? "N/A" : convCtx.toString()));
                return true;
            }
        };
        com.google.code.jdde.server.event.TransactionListener transL = new TransactionAdapter()
        {
          // One listener instance serves all conversations, so this value is shared across clients
          // and holds the id from whichever creation ran last. It starts at 0, so NEW_ID returns
          // "0" until something has been created. The callbacks are synchronized on this instance,
          // which runs transactions one at a time and keeps reads and writes of the field
          // consistent.
          private int lastNewJobID = 0;

          public synchronized FlagCallbackResult onExecute(ExecuteEvent e)
          {
            Conversation conv = e.getConversation();
            // Embedded NUL characters are removed before matching. The bytes are decoded with the
            // platform default charset.
            String cmd = new String(e.getCommand()).replaceAll("[\000]", "");
            DDEServer.log.debug(MessageFormat.format("DDE EXECUTE transaction started. Channel: {0,number,#}, command: {1} ", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), cmd }));
            try
            {
              // Verbs are matched on the upper-cased text, including the trailing space, so "ena
              // Job1" matches and "ENABLED" does not. Whatever removeFirstToken leaves after the
              // verb is used as the job name.
              if ((cmd.toUpperCase().startsWith("ENA ")) || (cmd.toUpperCase().startsWith("ENABLE ")))
              {
                String jobName = StringUtil.removeFirstToken(cmd, " ");
                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.enableJob(jobName) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
              }
              else if ((cmd.toUpperCase().startsWith("DIS ")) || (cmd.toUpperCase().startsWith("DISABLE ")))
              {
                String jobName = StringUtil.removeFirstToken(cmd, " ");
                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.disableJob(jobName) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
              }
              else if ((cmd.toUpperCase().startsWith("DEL ")) || (cmd.toUpperCase().startsWith("DELETE ")))
              {
                String jobName = StringUtil.removeFirstToken(cmd, " ");
                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.deleteJob(jobName) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
              } else if (cmd.trim().toUpperCase().equals("ADD")) {
                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                int id = remoteInt.createJob("NAME=New Job");
                if (id == RemoteOperationsImpl.OPERATION_FAILED.intValue()) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                this.lastNewJobID = id;
              } else if (cmd.trim().toUpperCase().equals("ANF")) {
                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                IntegerHolder id = new IntegerHolder(0);
                if (remoteInt.createFolder("New Folder", "", id).intValue() == RemoteOperationsImpl.OPERATION_FAILED.intValue()) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                this.lastNewJobID = ((Integer)id.getValue()).intValue();
              } else if ((cmd.trim().toUpperCase().startsWith("MOV ")) || (cmd.toUpperCase().startsWith("MOVE "))) {
                String args = StringUtil.removeFirstToken(cmd, " ");
                String jobNameSrc = StringUtil.getFirstToken(args, " ").trim();
                String jobNameTgt = StringUtil.removeFirstToken(args, " ");

                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.moveJob(jobNameSrc, jobNameTgt) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
              }
              else if (cmd.trim().toUpperCase().startsWith("SET "))
              {
                String args = StringUtil.removeFirstToken(cmd, " ");
                String jobName = StringUtil.getFirstToken(args, " ").trim();
                String jobDef = StringUtil.removeFirstToken(args, " ");

                RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.updateJob(jobName, jobDef) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
              }
              else if ((cmd.trim().toUpperCase().equals("SAV")) || (cmd.trim().toUpperCase().equals("SAVE")))
              {
                // Writes the whole job database. No other EXECUTE command saves, so the earlier
                // changes persist only if a client sends SAVE.
                DDEServer.this.business.getJobDb().save();
              }
              else if (cmd.toUpperCase().startsWith("LOG "))
              {
                // Adds the message to the scheduler's own log as an INFO record, after StringUtil
                // normalize and trim.
                String message = StringUtil.removeFirstToken(cmd, " ");
                DDEServer.this.business.getLogger().addLogRecord(new LogRecord(LogRecord.INFO_TYPE, StringUtil.trim(StringUtil.normalize(message))));
              }
              else
              {
                // Unknown commands get the same DDE_FNOTPROCESSED result as failed ones, so the
                // client cannot tell the two apart. Only the log can.
                DDEServer.log.warn(MessageFormat.format("DDE EXECUTE transaction rejected. Channel {0}; Error: Invalid command.", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()) }));
                return FlagCallbackResult.DDE_FNOTPROCESSED;
              }
            }
            catch (Exception ex)
            {
              DDEServer.log.warn(MessageFormat.format("DDE EXECUTE transaction failed. Channel: {0,number,#}; Error: {1}", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), ex.getMessage() }));
              return FlagCallbackResult.DDE_FNOTPROCESSED;
            }

            DDEServer.log.debug(MessageFormat.format("DDE EXECUTE transaction completed. Channel {0}, command {1}: ", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), cmd }));
            // DDE_FACK tells the client that the command was accepted and carried out.
            return FlagCallbackResult.DDE_FACK;
          }

          // A POKE writes one job property. The item is "jobNameOrId<TAB>property", and the data
          // is the new value. For example, item "Job1\tDESCRIPTION" with data "Nightly load" leads
          // to setJobProperty("Job1", "DESCRIPTION", "Nightly load").
          public synchronized FlagCallbackResult onPoke(PokeEvent e)
          {
            Conversation conv = e.getConversation();
            String sLoc = new String(e.getItem()).replaceAll("[\000]", "");
            String sData = new String(e.getData()).replaceAll("[\000]", "");
            String sTopic = new String(e.getTopic()).replaceAll("[\000]", "");
            ClipboardFormat format = e.getFormat();
            // Tabs, CR and LF in the item and the data are escaped as \t, \r and \n, so each
            // transaction logs on a single line.
            DDEServer.log.debug(MessageFormat.format("DDE POKE transaction started. Channel: {0,number,#}, topic: {1}, location: {2}, data format: {3}, data: {4} ", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), sTopic, StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(sLoc, "\t", "\\t"), "\r", "\\r"), "\n", "\\n"), Integer.valueOf(format.getValue()), StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(sData, "\t", "\\t"), "\r", "\\r"), "\n", "\\n") }));

            if (!sTopic.equalsIgnoreCase(DDEServer.topic))
            {
              DDEServer.log.warn(MessageFormat.format("DDE POKE transaction rejected. Channel: {0,number,#}; Error: Invalid DDE topic \"{1}\"", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), sTopic }));
              return FlagCallbackResult.DDE_FNOTPROCESSED;
            }

            // The numeric clipboard format values are compared. Any non-TEXT format is refused
            // before its bytes are used.
            if (ClipboardFormat.TEXT.getValue() != format.getValue())
            {
              DDEServer.log.warn(MessageFormat.format("DDE POKE transaction rejected. Channel: {0,number,#}; Error: Invalid data format received, TEXT expected", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()) }));
              return FlagCallbackResult.DDE_FNOTPROCESSED;
            }

            // Exactly two tab-separated fields are required. String.split drops trailing empty
            // strings, so "Job1\t" yields one field and is rejected, as is "a\tb\tc".
            String[] locArr = sLoc.split("\t");
            if (locArr.length != 2)
            {
              DDEServer.log.warn(MessageFormat.format("DDE POKE transaction rejected. Channel: {0,number,#}; Error: Invalid data location reference \"{1}\".", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), sLoc }));

              return FlagCallbackResult.DDE_FNOTPROCESSED;
            }

            String jobNameOrId = locArr[0];
            String jobProp = locArr[1];
            try
            {
              RemoteOperationsImpl remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
              if (remoteInt.setJobProperty(jobNameOrId, jobProp, sData) == RemoteOperationsImpl.OPERATION_FAILED)
                throw new RemoteException(remoteInt.getLastError());
            }
            catch (RemoteException ex)
            {
              DDEServer.log.warn(MessageFormat.format("DDE POKE transaction failed. Channel: {0,number,#}; Error: {1}", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), ex.getMessage() }));

              return FlagCallbackResult.DDE_FNOTPROCESSED;
            }
            DDEServer.log.debug(MessageFormat.format("DDE POKE transaction completed. Channel: {0,number,#}, location: {1}, data accepted: {2} ", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(sLoc, "\t", "\\t"), "\r", "\\r"), "\n", "\\n"), StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(sData, "\t", "\\t"), "\r", "\\r"), "\n", "\\n") }));

            return FlagCallbackResult.DDE_FACK;
          }

          // The reply bytes are the result. Every rejection or failure returns an empty array and
          // not an error text, so the client sees failure only as empty data.
          public synchronized byte[] onRequest(RequestEvent e)
          {
            Conversation conv = e.getConversation();
            String sLoc = new String(e.getItem()).replaceAll("[\000]", "");
            String sTopic = new String(e.getTopic()).replaceAll("[\000]", "");

            if (sLoc == null)
              sLoc = "null";
            else if (sLoc.startsWith("_RC_")) {
              sLoc = sLoc.substring(4);
            }
            DDEServer.log.debug(MessageFormat.format("DDE REQUEST transaction started. Channel: {0,number,#}, topic: {1}, location: {2}", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), sTopic, sLoc }));

            if (!sTopic.equalsIgnoreCase(DDEServer.topic))
            {
              DDEServer.log.warn(MessageFormat.format("DDE REQUEST transaction rejected. Channel: {0,number,#}; Error: Invalid DDE topic \"{1}\"", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), sTopic }));

              return new byte[0];
            }

            RemoteOperationsImpl remoteInt = null;
            try
            {
              // Unlike EXECUTE, REQUEST verbs are case-sensitive and are not trimmed, so "run
              // Job1" does not match and falls through to the property lookup below.
              if (sLoc.startsWith("RUN "))
              {
                String jobName = StringUtil.removeFirstToken(sLoc, " ");
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.runNestedJob(jobName) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                // RUN and QUE return the literal text SUCCESS. Failure returns an empty array
                // through the catch below.
                return "SUCCESS".getBytes();
              }

              if (sLoc.startsWith("QUE "))
              {
                String jobName = StringUtil.removeFirstToken(sLoc, " ");
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

                if (remoteInt.queueJob(jobName) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                return "SUCCESS".getBytes();
              }

              // Creates a job named "Dynamic Job" and returns its id as decimal text, for example
              // the bytes of "42", so a caller does not need a separate NEW_ID request.
              if (sLoc.equals("ADD"))
              {
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                int id = remoteInt.createJob("NAME=Dynamic Job");

                if (id == RemoteOperationsImpl.OPERATION_FAILED.intValue()) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                this.lastNewJobID = id;
                return new Integer(id).toString().getBytes();
              }

              // The whole text after ANJ is passed to createJob as the job definition, in the same
              // form as the "NAME=..." literals used by ADD.
              if (sLoc.startsWith("ANJ "))
              {
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                int id = remoteInt.createJob(StringUtil.removeFirstToken(sLoc, " "));

                if (id == RemoteOperationsImpl.OPERATION_FAILED.intValue()) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                this.lastNewJobID = id;
                return new Integer(id).toString().getBytes();
              }

              // The text after ANF becomes the folder name, the second argument is empty as in the
              // EXECUTE form, and the new id is both stored and returned.
              if (sLoc.startsWith("ANF "))
              {
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                IntegerHolder id = new IntegerHolder(0);
                if (remoteInt.createFolder(StringUtil.removeFirstToken(sLoc, " "), "", id).intValue() == RemoteOperationsImpl.OPERATION_FAILED.intValue()) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                int folderId = ((Integer)id.getValue()).intValue();
                this.lastNewJobID = folderId;
                return new Integer(folderId).toString().getBytes();
              }
              // Only this reply ends in a NUL character. Because lastNewJobID is shared, the id
              // can come from an ADD, ANJ or ANF sent by another conversation.
              if (sLoc.equals("NEW_ID")) {
                return (new Integer(this.lastNewJobID).toString() + "\000").getBytes();
              }

              // Checked before the general tab split below, so "Job1\tJOB STATUS" returns a word
              // and not a property value. The name is taken from the first tab field.
              if (sLoc.endsWith("\tJOB STATUS"))
              {
                String jobNameOrId = sLoc.split("\t")[0];
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                Integer status = remoteInt.getJobStatus(jobNameOrId);

                if (status == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }

                // The status code becomes text: 1 gives FINISHED, 2 gives FAILED, 3 gives UNKNOWN,
                // and any other value, 0 included, is reported as PENDING.
                String sStatus = "PENDING";
                if (status.intValue() == 1)
                  sStatus = "FINISHED";
                else if (status.intValue() == 2)
                  sStatus = "FAILED";
                else if (status.intValue() == 3) {
                  sStatus = "UNKNOWN";
                }
                return sStatus.getBytes();
              }

              // FJL lists the jobs in one folder given by name or id, and DJL and DFL return all
              // jobs and all folders. Each returns the StringHolder text as filled in by
              // RemoteOperationsImpl, and the list calls pass false as their flag.
              if (sLoc.startsWith("FJL "))
              {
                String folderNameOrId = StringUtil.removeFirstToken(sLoc, " ");
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                StringHolder strRes = new StringHolder("");
                if (remoteInt.getFolderJobList(folderNameOrId, strRes) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                return strRes.getValue().toString().getBytes(); }
              if (sLoc.equals("DJL")) {
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                StringHolder strRes = new StringHolder("");
                if (remoteInt.getJobList(strRes, false) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                return strRes.getValue().toString().getBytes(); }
              if (sLoc.equals("DFL")) {
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                StringHolder strRes = new StringHolder("");
                if (remoteInt.getFolderList(strRes, false) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }
                return strRes.getValue().toString().getBytes();
              }

              // GFD assembles a folder's definition from two separate property reads as
              // "NAME=...\nDESCRIPTION=...". If either read fails, nothing is returned. GJD
              // returns the job definition text from getJobDefinition.
              if ((sLoc.startsWith("GFD ")) || (sLoc.startsWith("GJD ")))
              {
                boolean isFld = sLoc.startsWith("GFD ");
                String jobNameOrId = StringUtil.removeFirstToken(sLoc, " ");
                remoteInt = new RemoteOperationsImpl(DDEServer.this.business);
                StringHolder strRes = new StringHolder("");
                if (isFld) {
                  StringHolder sFldName = new StringHolder("");
                  StringHolder sDesc = new StringHolder("");
                  if (remoteInt.getFolderProperty(jobNameOrId, "FOLDER_NAME", sFldName) == RemoteOperationsImpl.OPERATION_FAILED) {
                    throw new RemoteException(remoteInt.getLastError());
                  }
                  if (remoteInt.getFolderProperty(jobNameOrId, "DESCRIPTION", sDesc) == RemoteOperationsImpl.OPERATION_FAILED) {
                    throw new RemoteException(remoteInt.getLastError());
                  }
                  strRes = new StringHolder("NAME=" + sFldName.getValue().toString() + "\n" + "DESCRIPTION=" + sDesc.getValue().toString());
                }
                else if (remoteInt.getJobDefinition(jobNameOrId, strRes, false) == RemoteOperationsImpl.OPERATION_FAILED) {
                  throw new RemoteException(remoteInt.getLastError());
                }

                return strRes.getValue().toString().getBytes();
              }
            }
            catch (RemoteException ex)
            {
              // This catch covers every verb above. Any RemoteException from those verbs ends the
              // request with empty data.
              DDEServer.log.warn(MessageFormat.format("DDE REQUEST transaction failed. Channel: {0,number,#}; Error: {1}", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), ex.getMessage() }));

              return new byte[0];
            }
            // A location that matched no verb is read as "jobNameOrId<TAB>property". Any other
            // shape, such as a single word, an unknown verb or a lower-case verb, is rejected here
            // with empty data.
            String[] locArr = sLoc.split("\t");
            if (locArr.length != 2)
            {
              DDEServer.log.warn(MessageFormat.format("DDE REQUEST transaction rejected. Channel: {0,number,#}; Error: Invalid data location reference \"{1}\".", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), sLoc }));

              return new byte[0];
            }

            String jobNameOrId = locArr[0];
            String jobProp = locArr[1];
            try
            {
              remoteInt = new RemoteOperationsImpl(DDEServer.this.business);

              StringHolder strRes = new StringHolder("");
              // The value comes back through strRes. Its text is logged in escaped form and then
              // returned as bytes in the platform default charset.
              if (remoteInt.getJobProperty(jobNameOrId, jobProp, strRes) == RemoteOperationsImpl.OPERATION_FAILED) {
                throw new RemoteException(remoteInt.getLastError());
              }
              String result = strRes.getValue().toString();
              DDEServer.log.debug(MessageFormat.format("DDE REQUEST transaction completed. Channel: {0,number,#}, location: {1}, returned data: {2} ", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(sLoc, "\t", "\\t"), "\r", "\\r"), "\n", "\\n"), StringUtil.replaceAll(StringUtil.replaceAll(StringUtil.replaceAll(result, "\t", "\\t"), "\r", "\\r"), "\n", "\\n") }));

              return result.getBytes();
            }
            catch (RemoteException ex)
            {
              DDEServer.log.warn(MessageFormat.format("DDE REQUEST transaction failed. Channel: {0,number,#}; Error: {1}", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()), ex.getMessage() }));

              return new byte[0];
            }
          }
        };
        ServerErrorListener errL = new ServerErrorListener()
        {
            // Only logs. A null error is reported as UNKNOWN ERROR, and the channel is -1 when
            // there is no conversation.
            public synchronized void onError(ErrorEvent.ServerErrorEvent e)
            {
                DmlError error = e.getError();
                Conversation conv = e.getConversation();
                DDEServer.log.warn(MessageFormat.format("DDE server error. Error: [{0}], channel: {1,number,#}, context: {2}", new Object[] { error == null ? "UNKNOWN ERROR" : error.name(), Integer.valueOf(conv == null ? -1 : conv.getHConv()), error == null ? "N/A" : error.toString() }));
            }
        };
        ServerDisconnectListener discL = new ServerDisconnectListener()
        {
            public synchronized void onDisconnect(DisconnectEvent.ServerDisconnectEvent e)
            {
                Conversation conv = e.getConversation();
                // Logs the conversation handle, or -1 if the event carries no conversation. No
                // per-conversation state exists to clean up.
                DDEServer.log.debug(MessageFormat.format("DDE connection ended. Context: {0}", new Object[] { Integer.valueOf(conv == null ? -1 : conv.getHConv()) }));
            }
        };
        // A DdeServer holds one listener of each kind, so a later call to the same setter would
        // replace these.
        this.server.setConnectionListener(connL);
        this.server.setTransactionListener(transL);
        this.server.setErrorListener(errL);
        this.server.setDisconnectListener(discL);
        log.debug("DDE service started");
    }

    public void stop() {
        // Does nothing before start or after a successful stop.
        if (this.server != null)
            try
            {
                log.debug("Stopping DDE service...");
                // If unregisterService throws, the empty catch swallows the exception and the
                // assignment to null is skipped, so server stays set and a later stop will try
                // again.
                this.server.unregisterService(service);
                this.server = null;
                log.debug("DDE service stopped");
            } catch (Exception ex) {
            }
    }
}
