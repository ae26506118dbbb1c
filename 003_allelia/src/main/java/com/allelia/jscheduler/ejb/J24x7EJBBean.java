/*
 * Every business call is forwarded to one j24x7 proxy held in remote24x7, and its integer status
 * codes and RemoteExceptions are turned into J24x7EJBException. Callers open a session first with
 * openSession. Nearly every other method begins with checkConnected, which reads the proxy's
 * connectedToRemote flag and throws code 1 when it is false. Output values come back through
 * holder objects created for each call and are unwrapped into an Integer, a String or a content
 * object such as AgentProfileContent. Failures use two codes: 1 for a missing connection or a
 * transport problem, and 2 for a status the server rejected, paired with the proxy's getLastError
 * text. The proxy and the connected flag are the only state, shared by all methods of one bean
 * instance.
 */
package com.allelia.jscheduler.ejb;

import com.allelia.scheduler.j24x7;
import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

public class J24x7EJBBean implements SessionBean {
    /**
     * Every call goes through this proxy. The constructor creates it and setRemote24x7 can replace
     * it, so each method acts on whichever instance is set at the moment it runs.
     */
    private j24x7 remote24x7;
    /**
     * A successful openSession sets this to true and closeSession sets it to false. Only
     * isConnected reads it; the guard uses the proxy's own connectedToRemote flag instead.
     */
    private boolean connected;

    /**
     * Each bean instance builds its own proxy before any session exists, so the guarded methods
     * fail with code 1 until openSession succeeds.
     */
    public J24x7EJBBean() {
        remote24x7 = new j24x7();
        connected = false;
    }

    public j24x7 getRemote24x7() {
        return remote24x7;
    }

    /**
     * Swapping the proxy leaves `connected` unchanged, so isConnected can report the previous
     * proxy's state until openSession or closeSession runs again.
     */
    public void setRemote24x7(j24x7 j24x7) {
        remote24x7 = j24x7;
    }

    /**
     * All container lifecycle callbacks are empty. Setup happens in the constructor, and the
     * remote session exists only between openSession and closeSession.
     */
    public void ejbCreate() {
    }

    public void ejbPostCreate() {
    }

    public void ejbRemove() {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The SessionContext is not stored, so no method here can reach container services through it.
     */
    public void setSessionContext(SessionContext ctx) {
    }

    /**
     * The argument order differs from the proxy call: port comes first here, while the proxy takes
     * host first.
     */
    public void openSession(Integer port, String host, String username,
            String password, String domain) throws J24x7EJBException {
        Integer i;
        try {
            i = remote24x7.openSession(host, port, username, password, domain);
            // Zero and positive results both count as success here, unlike the stricter checks
            // below. A negative result throws and leaves `connected` as it was: code 2 with the
            // server's last error for a refused login, code 1 when the connection failed.
            if (i.intValue() >= 0) {
                connected = true;
            } else {
                throw new J24x7EJBException(remote24x7.connectedToRemote ? 2 : 1, remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            // A transport failure during login yields code 1 with no message text, unlike the
            // refused-login path above.
            throw new J24x7EJBException(1);
        }
    }

    /**
     * The guard runs before the server is contacted. `connected` becomes false only when the
     * proxy's closeSession returns without a RemoteException, so a failed close leaves it true.
     */
    public void closeSession() throws J24x7EJBException {
        checkConnected();
        try {
            remote24x7.closeSession();
            connected = false;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Returns the bean's own flag. The flag is kept apart from the proxy's connectedToRemote,
     * which is what the guarded methods actually test, so the two can differ.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * The guard throws code 1 without a message, the same code a transport failure gets, so code 1
     * covers both a missing connection and a network error.
     */
    private void checkConnected() throws J24x7EJBException {
        if (!remote24x7.connectedToRemote) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Mutating calls like this one accept only a status of exactly 1. A status of 0, a negative
     * value or a value such as 2 all throw code 2 with the server's last error text. The port
     * travels as a String here, unlike openSession's Integer.
     */
    public void addAgentProfile(String profileName, String server, String port,
            String username, String password) throws J24x7EJBException {
        try {
            Integer v;
            checkConnected();
            v = remote24x7.addAgentProfile(profileName, server, port, username,
                    password);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * The new calendar's id comes back through the IntegerHolder seeded with 0, not through the
     * status. For example, with status 1 and the holder set to 17, the method returns 17.
     */
    public Integer addCalendar(String calendarName, Boolean enabled)
            throws J24x7EJBException {
        try {
            checkConnected();
            IntegerHolder id = new IntegerHolder(new Integer(0));
            Integer v = remote24x7.addCalendar(calendarName, enabled, id);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            // Reading the id only after the status check means a failed call never returns the
            // seed value 0 as if it were an id.
            return (Integer) id.getValue();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Returns the status value itself rather than an id, and after the check that value can only
     * be 1.
     */
    public Integer addCalendarDay(Integer id, Integer month, Integer day,
            Integer year, String status) throws J24x7EJBException {
        try {
            checkConnected();
            IntegerHolder result = new IntegerHolder(new Integer(0));
            Integer v = remote24x7.addCalendarDay(id, month, day, year, status);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return v;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * The guard sits outside the try, but its exception would pass through anyway, because only
     * RemoteException and NullPointerException are caught. A NullPointerException, such as one
     * from a null status, becomes code 1 with an empty message.
     */
    public void addDatabaseProfile(String profileName, String server,
            String user, String password, Boolean integratedsecurity,
            String newpassword, String database) throws J24x7EJBException {
        checkConnected();
        try {
            Integer v = remote24x7.addDatabaseProfile(profileName, server,
                    user, password, integratedsecurity, newpassword, database);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        } catch (NullPointerException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The three Integers and the String go to the proxy in the given order, with no range or null
     * checks in this method. Only a status of exactly 1 counts as success.
     */
    public void addHoliday(Integer i1, Integer i2, Integer i3, String s)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.addHoliday(i1, i2, i3, s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * This plain variant forwards only a name and a count; addJobQueueEx below forwards the extra
     * settings as well.
     */
    public void addJobQueue(String queueName, Integer count)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.addJobQueue(queueName, count);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Seven arguments are forwarded positionally, so callers must match the proxy's order. Exactly
     * 1 is the only accepted status.
     */
    public void addJobQueueEx(String queueName, Integer count,
            Integer maxRuntime, Boolean enabled, String user, String server,
            String options) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.addJobQueueEx(queueName, count, maxRuntime,
                    enabled, user, server, options);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * The template text is passed through whole alongside its folder and description. A status of
     * 1 is success and anything else throws code 2.
     */
    public void addTemplate(String templateName, String templateFolder,
            String templateDescription, String templateText)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.addTemplate(templateName, templateFolder,
                    templateDescription, templateText);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Renames by name rather than by the numeric id that createFolder returns.
     */
    public void changeFolder(String folderName, String newName)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.changeFolder(folderName, newName);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Unlike the add methods, any positive status counts as success, so 1 or 5 both pass while 0
     * throws. The folder id is read from the holder, and a RemoteException here gives code 1 with
     * an empty message rather than none.
     */
    public Integer createFolder(String folderName, String parentFolder)
            throws J24x7EJBException {
        try {
            checkConnected();
            IntegerHolder id = new IntegerHolder(new Integer(0));
            Integer v = remote24x7.createFolder(folderName, parentFolder, id);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return (Integer) id.getValue();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The positive status itself is returned to the caller; for example, a status of 42 comes back
     * as 42, while 0 or a negative value throws code 2.
     */
    public Integer createJob(String jobName) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.createJob(jobName);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return v;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Removes by profile name. Any status other than 1, including 0, throws code 2 with the last
     * error.
     */
    public void deleteAgentProfile(String profileName) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteAgentProfile(profileName);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Takes an Integer id, the kind addCalendar returns, rather than a calendar name.
     */
    public void deleteCalendar(Integer i) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteCalendar(i);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Four Integers are passed straight through in the given order. Nothing here names or
     * validates them, so the caller's order must match the proxy's.
     */
    public void deleteCalendarDay(Integer i1, Integer i2, Integer i3,
            Integer i4) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteCalendarDay(i1, i2, i3, i4);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Profiles are addressed by name. The exactly-1 rule applies, and a transport failure gives
     * code 1 with no message.
     */
    public void deleteDatabaseProfile(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteDatabaseProfile(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Folders are deleted by name here, although createFolder reports a numeric id.
     */
    public void deleteFolder(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteFolder(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Three Integers identify the holiday and are forwarded unchecked. Only status 1 succeeds.
     */
    public void deleteHoliday(Integer i1, Integer i2, Integer i3)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteHoliday(i1, i2, i3);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Jobs are deleted by name, whereas killJob, holdJob and releaseJob take an Integer.
     */
    public void deleteJob(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteJob(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Removes a queue by name. A status of 0 or 2 throws code 2 just as a negative one does.
     */
    public void deleteJobQueue(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteJobQueue(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Two strings and a flag are forwarded in order. The flag's meaning is left entirely to the
     * proxy.
     */
    public void deleteTemplate(String s1, String s2, Boolean b)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.deleteTemplate(s1, s2, b);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Counterpart to enableJob; both address the job by name and accept only a status of exactly
     * 1.
     */
    public void disableJob(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.disableJob(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    public void enableJob(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.enableJob(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Read methods use a looser rule than mutations, so any status above 0 is success. The list
     * text is taken from the holder seeded with an empty string. A null there or a null status
     * raises NullPointerException, which becomes code 1 with an empty message.
     */
    public String getAgentList(Boolean b) throws J24x7EJBException {
        checkConnected();
        try {
            StringHolder sh1 = new StringHolder("");
            Integer v = remote24x7.getAgentList(sh1, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh1.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        } catch (NullPointerException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Four StringHolders receive the profile's fields in the proxy's output order and are handed
     * to AgentProfileContent in that same order, so reordering either side swaps fields.
     */
    public AgentProfileContent getAgentProfile(String s)
            throws J24x7EJBException {
        checkConnected();
        try {
            StringHolder holder1 = new StringHolder("");
            StringHolder holder2 = new StringHolder("");
            StringHolder holder3 = new StringHolder("");
            StringHolder holder4 = new StringHolder("");
            Integer v = remote24x7.getAgentProfile(s, holder1, holder2, holder3, holder4);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            } else {
                return new AgentProfileContent(
                        holder1.getValue().toString(),
                        holder2.getValue().toString(),
                        holder3.getValue().toString(),
                        holder4.getValue().toString());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        } catch (NullPointerException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The enabled flag is rebuilt from its string form. new Boolean(String) gives true only for
     * "true" in any letter case, so "TRUE" maps to true and "yes" maps to false.
     */
    public CalendarContent getCalendar(Integer id) throws J24x7EJBException {
        checkConnected();
        try {
            StringHolder calname = new StringHolder("");
            BooleanHolder enabled = new BooleanHolder(false);
            Integer v = remote24x7.getCalendar(id, calname, enabled);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            } else {
                return new CalendarContent(calname.getValue()
                        .toString(), new Boolean(enabled.getValue().toString()));
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        } catch (NullPointerException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Unlike getAgentList, this method does not catch NullPointerException, so one reaches the
     * caller as is instead of becoming code 1.
     */
    public String getDatabaseList(Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getDatabaseList(sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * There are six outputs. Holders 1 to 3 and 5 to 6 are strings, and holder 4 is a boolean
     * seeded with true and rebuilt through its string form, so only "true" in any case yields
     * true. All values reach DatabaseProfileContent in the proxy's output order.
     */
    public DatabaseProfileContent getDatabaseProfile(String s)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder holder1 = new StringHolder("");
            StringHolder holder2 = new StringHolder("");
            StringHolder holder3 = new StringHolder("");
            BooleanHolder holder4 = new BooleanHolder(new Boolean(true));
            StringHolder holder5 = new StringHolder("");
            StringHolder holder6 = new StringHolder("");
            Integer v = remote24x7.getDatabaseProfile(s, holder1, holder2, holder3, holder4,
                    holder5, holder6);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            } else {
                return new DatabaseProfileContent(holder1.getValue().toString(),
                        holder2.getValue().toString(), holder3.getValue().toString(),
                        new Boolean(holder4.getValue().toString()), holder5.getValue()
                                .toString(), holder6.getValue().toString());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Same pattern as the other list getters: status above 0, then the text is read from the
     * holder, with an empty seed if the proxy leaves it unchanged.
     */
    public String getFolderList(Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getFolderList(sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * s1 and s2 are forwarded first and second, and the property value is then read from the
     * holder. A status of 0 throws even if the holder was filled.
     */
    public String getFolderProperty(String s1, String s2)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getFolderProperty(s1, s2, sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The holder comes before the flag in the proxy call, the reverse of most single-key getters
     * below.
     */
    public String getForecast(Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh1 = new StringHolder("");
            Integer v = remote24x7.getForecast(sh1, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh1.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Counterpart to setGlobalVariable, but with the looser rule above 0, so a status of 2 is
     * accepted here though it would make a set fail.
     */
    public String getGlobalVariable(String s) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getGlobalVariable(s, sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The Integer goes first, then the holder, then the flag. The holiday text is returned only
     * when the status is positive.
     */
    public String getHolidays(Integer i, Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh1 = new StringHolder("");
            Integer v = remote24x7.getHolidays(i, sh1, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh1.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The job name is forwarded first and the definition text comes back through the holder.
     */
    public String getJobDefinition(String s, Boolean b)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh1 = new StringHolder("");
            Integer v = remote24x7.getJobDefinition(s, sh1, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh1.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Returns the job list text from the holder once the status is positive.
     */
    public String getJobList(Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobList(sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The holder comes first in the proxy call and the extra String last, unlike the bean's own
     * parameter order.
     */
    public String getJobListEx(Boolean b, String s) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobListEx(sh, b, s);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The log text is read from the holder once the status is positive.
     */
    public String getJobLog(String s, Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobLog(s, sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The size is read from the IntegerHolder seeded with 0, while the status only signals
     * success. For example, status 1 with the holder set to 12 returns 12.
     */
    public Integer getJobQueueSize(String s) throws J24x7EJBException {
        try {
            checkConnected();
            IntegerHolder ih = new IntegerHolder(new Integer(0));
            Integer v = remote24x7.getJobQueueSize(s, ih);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return (Integer) ih.getValue();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Returns the queue list text once the status is positive.
     */
    public String getJobQueueList(Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobQueueList(sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The queue name goes first, then the holder, then the flag. Any positive status is accepted.
     */
    public String getJobQueueMonitor(String s, Boolean b)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobQueueMonitor(s, sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The property value comes from the holder, not from the status.
     */
    public String getJobProperty(String s1, String s2)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobProperty(s1, s2, sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Follows the same pattern as getJobProperty but calls the proxy's Ex method, whose status is
     * checked with the same rule above 0.
     */
    public String getJobPropertyEx(String s1, String s2)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getJobPropertyEx(s1, s2, sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * There is no status check at all. The proxy's value, including 0 or a negative one, goes back
     * to the caller to interpret.
     */
    public Integer getJobStatus(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.getJobStatus(s);
            return v;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Three holders map in order onto JobTemplateContent. A status of 0 or below throws before any
     * holder is read.
     */
    public JobTemplateContent getJobTemplateData(String name)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder holder1 = new StringHolder("");
            StringHolder holder2 = new StringHolder("");
            StringHolder holder3 = new StringHolder("");
            Integer v = remote24x7.getJobTemplateData(name, holder1, holder2, holder3);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return new JobTemplateContent(holder1.getValue().toString(), holder2
                    .getValue().toString(), holder3.getValue().toString());
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * An Integer key, then the holder, then the flag. Any positive status returns the holder's
     * text.
     */
    public String getMonitor(Integer i, Boolean b) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getMonitor(i, sh, b);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Reads one template's text by name. setTemplate below writes it but requires a status of
     * exactly 1.
     */
    public String getTemplate(String templateName) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getTemplate(templateName, sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Takes no arguments besides the holder, and the catalog text is returned once the status is
     * positive.
     */
    public String getTemplateCatalog() throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder("");
            Integer v = remote24x7.getTemplateCatalog(sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The holder is seeded with s1 rather than left empty, so the proxy receives s1 as input. Its
     * String result is returned without any status check, and the holder is not read afterwards.
     */
    public String getToken(String s1, String s2) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder(s1);
            String v = remote24x7.getToken(sh, s2);
            return v;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Although named as a getter, it returns nothing and uses the strict exactly-1 rule of the
     * mutating calls.
     */
    public void getStatusReport(String s) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.getStatusReport(s);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    public Integer getUserRole(String s) throws J24x7EJBException {
        try {
            Integer v;
            checkConnected();
            v = remote24x7.getUserRole(s);
            // Only -1 is treated as failure, so 0 and other negatives such as -2 are returned as
            // the role.
            if (v.intValue() == -1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return v;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Five values are forwarded in order, and exactly 1 means the message was accepted.
     */
    public void logMessage(Integer code, String source, Integer id, String message,
            Boolean flag) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.logMessage(code, source, id, message, flag);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The password is passed wrapped in a StringHolder rather than as a plain String. Nothing
     * reads the holder after the call.
     */
    public void protectJob(String jobName, String user, String password)
            throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder(password);
            Integer v = remote24x7.protectJob(jobName, user, sh);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Jobs are started by name with a flag forwarded as is. Only status 1 succeeds.
     */
    public void runJob(String jobName, Boolean flag) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.runJob(jobName, flag);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Jobs here are addressed by an Integer, while runJob, deleteJob and enableJob take a name
     * String.
     */
    public void killJob(Integer i) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.killJob(i);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Pairs with releaseJob: both take the same Integer and accept only status 1.
     */
    public void holdJob(Integer i) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.holdJob(i);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Reverses holdJob for the same Integer. Any status other than 1 throws code 2.
     */
    public void releaseJob(Integer i) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.releaseJob(i);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Takes an Integer, the same shape of key that killJob uses. Exactly 1 is success.
     */
    public void killShellCommand(Integer i) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.killShellCommand(i);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Signals only success or failure. utilRunScript below also returns text taken from a holder.
     */
    public void runScript(String script) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.runScript(script);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The status is held in a local named `i`, but the check is the same exactly-1 rule as the
     * other commands.
     */
    public void runShellCommand(String command, String options, Boolean flag, Integer value)
            throws J24x7EJBException {

        try {
            checkConnected();
            Integer i = remote24x7.runShellCommand(command, options, flag, value);
            if (i.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Three strings are forwarded unchanged. The read side, getFolderProperty, accepts any
     * positive status while this write demands exactly 1.
     */
    public void setFolderProperty(String folderName, String property, String value)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.setFolderProperty(folderName, property, value);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * A status of 2 fails here even though getGlobalVariable would accept it.
     */
    public void setGlobalVariable(String name, String value)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.setGlobalVariable(name, value);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Writes one job property by name. Exactly 1 is the only accepted status.
     */
    public void setJobProperty(String jobName, String property, String value)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.setJobProperty(jobName, property, value);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The Ex variant takes the same three strings and applies the same exactly-1 check.
     */
    public void setJobPropertyEx(String jobName, String property, String value)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.setJobPropertyEx(jobName, property, value);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Three values are forwarded in position order after the name; getJobTemplateData reads three
     * values back.
     */
    public void setJobTemplateData(String name, String value1, String value2, String value3)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.setJobTemplateData(name, value1, value2, value3);

            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Replaces a template's text by name, with exactly 1 as success.
     */
    public void setTemplate(String templateName, String templateText) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.setTemplate(templateName, templateText);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The only business method that skips checkConnected, so it reaches the proxy even before
     * openSession. Its result is returned unchecked.
     */
    public Integer test(Integer i) throws J24x7EJBException {
        try {
            Integer v = remote24x7.test(i);
            return v;
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * s2 is passed wrapped in a StringHolder, and the holder is not read after the call.
     */
    public void unprotectJob(String s1, String s2) throws J24x7EJBException {
        try {
            checkConnected();
            StringHolder sh = new StringHolder(s2);
            Integer v = remote24x7.unprotectJob(s1, sh);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Five strings are forwarded in order with no checks, and exactly 1 counts as success.
     */
    public void updateAgentProfile(String s1, String s2, String s3,
            String s4, String s5) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.updateAgentProfile(s1, s2, s3, s4, s5);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * The calendar is identified by its Integer id, with a new name and flag forwarded as given.
     */
    public void updateCalendar(Integer i, String s, Boolean b)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.updateCalendar(i, s, b);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Seven arguments are forwarded positionally, the boolean in fifth place, so callers must keep
     * that order.
     */
    public void updateDatabaseProfile(String s1, String s2, String s3,
            String s4, Boolean b, String s5, String s6) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.updateDatabaseProfile(s1, s2, s3, s4, b, s5,
                    s6);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Both strings pass through unchanged. Any status other than 1 throws code 2.
     */
    public void updateJob(String s1, String s2) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.updateJob(s1, s2);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * Updates a queue's count by name, with the same exactly-1 rule as addJobQueue.
     */
    public void updateJobQueue(String queueName, Integer count)
            throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.updateJobQueue(queueName, count);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }

    /**
     * A RemoteException here gives code 1 with no message, as in the add methods, while the other
     * update methods pass an empty message.
     */
    public void updateJobQueueEx(String s1, Integer i, Integer i1, Boolean b,
            String s2, String s3, String s4) throws J24x7EJBException {
        try {
            checkConnected();
            Integer v = remote24x7.updateJobQueueEx(s1, i, i1, b, s2, s3, s4);
            if (v.intValue() != 1) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
        } catch (RemoteException e) {
            throw new J24x7EJBException(1);
        }
    }

    /**
     * Any positive status is accepted. The returned text is whatever the proxy left in the holder,
     * which is an empty string if the proxy never changed it.
     */
    public String utilRunScript(String s) throws J24x7EJBException {
        checkConnected();
        StringHolder sh = new StringHolder("");
        try {
            Integer v = remote24x7.utilRunScript(s, sh);
            if (v.intValue() <= 0) {
                throw new J24x7EJBException(2,
                        remote24x7.getLastError());
            }
            return sh.getValue().toString();
        } catch (RemoteException e) {
            throw new J24x7EJBException(1, "");
        }
    }
}
