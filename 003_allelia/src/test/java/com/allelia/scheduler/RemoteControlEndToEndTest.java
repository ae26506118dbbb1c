/*
 * Starts the scheduler as a separate JVM with /nogui and drives it over its remote-control port
 * with two client libraries. One is j24x7, covering sessions, folders, jobs, queues and options.
 * The other is the web-console library: ConnectorWrapper, UserSessionWrapper and the resource
 * classes. Class setup checks that the port is free, creates a random local account, copies the
 * two Perl scripts into a temporary working directory, and polls until the port accepts
 * connections. stopScheduler kills the process, deletes the directory and removes the account. The
 * four tests share one scheduler and one account, so each creates objects under its own name.
 */
package com.allelia.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.oblalio.ConnectorWrapper;
import com.oblalio.UserSessionWrapper;
import com.oblalio.beans.Day;
import com.oblalio.beans.Folder;
import com.oblalio.beans.Job;
import com.oblalio.beans.User;
import com.oblalio.resources.ConfigResources;
import com.oblalio.resources.FolderResources;
import com.oblalio.resources.JobResources;
import com.oblalio.resources.SupplyResources;
import com.oblalio.utils.JDPBConnectException;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Client library against the scheduler's own remote-control server: the program
 * is started /nogui in a temp working dir (remote port 1097 on 127.0.0.1) with
 * the shipped rcontrol.pl and auth.pl, which check a local account this test
 * creates (as root) and removes again.
 */
public class RemoteControlEndToEndTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = RemoteControl.DEFAULT_REMOTE_CONTROL_PORT;
    private static final String NL = System.lineSeparator();
    /** The registry key whose short date format the server answers with its own. */
    private static final String SHORT_DATE_KEY = "HKEY_CURRENT_USER\\\\Control Panel\\\\International";

    private static Path workDir;
    private static Process scheduler;
    private static String user;
    private static String password;

    @BeforeClass
    public static void startScheduler() throws Exception {
        // An assumption rather than a failure, so a non-root run skips the class; the null checks
        // in stopScheduler cover a setup that stopped early.
        Assume.assumeTrue("creating the local test account needs root", "root".equals(System.getProperty("user.name")));
        // "rc" plus 10 hex digits of a random UUID, so repeated runs do not clash with an existing
        // account name.
        user = "rc" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        password = "Pw-" + UUID.randomUUID().toString().substring(0, 12);
        // -M creates no home directory, and the nologin shell keeps the account from opening an
        // interactive login.
        run("useradd", "-M", "-s", "/usr/sbin/nologin", user);
        Process p = new ProcessBuilder("chpasswd").redirectErrorStream(true).start();
        p.getOutputStream().write((user + ":" + password + "\n").getBytes(StandardCharsets.UTF_8));
        // Closing chpasswd's input ends its input before the test waits for its exit code.
        p.getOutputStream().close();
        assertEquals("chpasswd", 0, p.waitFor());

        // Binding and at once closing a server socket shows that the port is free; otherwise a
        // process already on that port would be tested instead.
        try (ServerSocket free = new ServerSocket(PORT)) {
            // the remote-control port must be free for the scheduler
        } catch (IOException e) {
            fail("port " + PORT + " is taken: " + e);
        }
        workDir = Files.createTempDirectory("rc-e2e");
        for (String script : new String[] {"rcontrol.pl", "auth.pl"}) {
            Path target = workDir.resolve(script);
            // The source path is relative to the test's working directory, so the test has to run
            // from the module root.
            Files.copy(new File("src/main/install", script).toPath(), target, StandardCopyOption.REPLACE_EXISTING);
            target.toFile().setExecutable(true);
        }
        File console = workDir.resolve("console.log").toFile();
        // Uses the same java binary and class path as the test JVM; the working directory is the
        // temporary directory that holds the copied scripts.
        scheduler = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "com.allelia.jscheduler.JSchedulerStarter", "/nogui")
                .directory(workDir.toFile()).redirectErrorStream(true).redirectOutput(console).start();
        // Polls every 250 ms for up to 60 s. A dead process ends the wait early, and the failure
        // message includes console.log.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try (Socket s = new Socket(HOST, PORT)) {
                break;
            } catch (IOException notYet) {
                if (!scheduler.isAlive() || System.currentTimeMillis() > end)
                    fail("the scheduler did not open its remote-control port:\n"
                            + new String(Files.readAllBytes(console.toPath()), StandardCharsets.UTF_8));
                Thread.sleep(250);
            }
        }
    }

    @AfterClass
    public static void stopScheduler() throws Exception {
        if (scheduler != null) {
            scheduler.destroyForcibly().waitFor();
        }
        if (workDir != null) {
            try (Stream<Path> files = Files.walk(workDir)) {
                // Reverse order deletes files before their directories, since a directory must be
                // empty before File.delete can remove it.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        if (user != null) {
            run("userdel", user);
        }
    }

    /** j24x7: open a session, create a folder and a job, list, run, hold and release it, read its log and the options, close. */
    @Test(timeout = 60000)
    public void sessionDrivesTheScheduler() throws Exception {
        j24x7 api = new j24x7();
        // openSession answers 1 on success here and -1 for a refused login, as
        // wrongPasswordIsRefused shows.
        assertEquals(Integer.valueOf(1), api.openSession(HOST, Integer.valueOf(PORT), user, password, "e2e"));

        // non-ASCII text travels both ways with its UTF-8 byte count
        String folder = "Remote äöü";
        // An out parameter: createFolder fills in the new folder's id, which the list check below
        // uses.
        IntegerHolder folderId = new IntegerHolder(Integer.valueOf(0));
        assertEquals(Integer.valueOf(1), api.createFolder(folder, "", folderId));
        StringHolder folders = new StringHolder("");
        assertEquals(Integer.valueOf(1), api.getFolderList(folders, Boolean.FALSE));
        // Each folder line pairs the id and the name with a tab.
        assertTrue(folders.toString(), folders.toString().contains(folderId.getValue() + "\t" + folder));

        String job = "rc-sleep";
        // The job definition is a [Variables] section joined with the platform line separator;
        // FOLDER refers to the folder by its name.
        Integer jobId = api.createJob("[Variables]" + NL + "NAME=" + job + NL + "JOB_TYPE=P" + NL
                + "COMMAND=sleep 2" + NL + "FOLDER=" + folder + NL);
        assertTrue("job id " + jobId, jobId.intValue() > 0);
        StringHolder jobs = new StringHolder("");
        assertEquals(Integer.valueOf(1), api.getJobList(jobs, Boolean.FALSE));
        assertTrue(jobs.toString(), jobs.toString().contains(jobId + "\t" + job));

        assertEquals(Integer.valueOf(1), api.runJob(job, Boolean.FALSE));
        // two runs queued: the second waits behind the first and is held and released
        api.proxy.queuejob(job);
        // The value the second queuejob returns is the handle passed to holdJob and releaseJob.
        Integer waiting = api.proxy.queuejob(job);
        assertEquals(Integer.valueOf(1), api.holdJob(waiting));
        assertEquals(Integer.valueOf(1), api.releaseJob(waiting));

        StringHolder log = new StringHolder("");
        assertEquals(Integer.valueOf(1), api.getJobLog(job, log, Boolean.FALSE));
        assertTrue(log.toString(), log.toString().contains(job));
        StringHolder option = new StringHolder("");
        assertEquals(Integer.valueOf(1), api.getOptions("ConfirmExit", option, Boolean.FALSE));
        // matches tests the whole string, so the option must be exactly Yes or No.
        assertTrue(option.toString(), option.toString().matches("Yes|No"));

        assertEquals(Integer.valueOf(1), api.closeSession());
    }

    /** A bracketed update keeps its last value whole; a queue reports the size it was given. */
    @Test(timeout = 60000)
    public void updateAndQueueSize() throws Exception {
        j24x7 api = new j24x7();
        assertEquals(Integer.valueOf(1), api.openSession(HOST, Integer.valueOf(PORT), user, password, "e2e"));
        String job = "rc-update";
        assertTrue(api.createJob("[Variables]" + NL + "NAME=" + job + NL + "JOB_TYPE=P" + NL + "COMMAND=true" + NL).intValue() > 0);
        // The value 'echo 12' contains a space, and reading it back whole shows the update ends at
        // the closing bracket, not at the space.
        assertEquals(Integer.valueOf(1), api.updateJob(job, "[COMMAND=echo 12]"));
        StringHolder command = new StringHolder("");
        assertEquals(Integer.valueOf(1), api.getJobProperty(job, "COMMAND", command));
        assertEquals("echo 12", command.getValue());

        assertEquals(Integer.valueOf(1), api.addJobQueue("rc-queue", Integer.valueOf(5)));
        IntegerHolder size = new IntegerHolder(Integer.valueOf(0));
        assertEquals(Integer.valueOf(1), api.getJobQueueSize("rc-queue", size));
        // The queue was added with size 5, and the out parameter must report that same 5.
        assertEquals(Integer.valueOf(5), size.getValue());
        assertEquals(Integer.valueOf(1), api.closeSession());
    }

    /** The web-console library: log in, list folders and jobs into beans, run a job, add and delete holidays, close; a user's window settings. */
    @Test(timeout = 60000)
    public void webConsoleLibraryListsAndRuns() throws Exception {
        // The job is created through j24x7 first, so its id is known before the web-console
        // library lists it.
        j24x7 setup = new j24x7();
        setup.openSession(HOST, Integer.valueOf(PORT), user, password, "e2e");
        Integer jobId = setup.createJob("[Variables]" + NL + "NAME=rc-web" + NL + "JOB_TYPE=P" + NL + "COMMAND=true" + NL);
        setup.closeSession();

        ConnectorWrapper con = new ConnectorWrapper(user, password, HOST, PORT, "e2e");
        con.connect();
        User who = new User(user, password, "e2e", "e2e");
        UserSessionWrapper session = new UserSessionWrapper(who, con.getRemoteControl());
        session.openSession();
        // The role is fetched from the server only after the session opens, and is stored on the
        // User bean.
        who.setRole(con.getRemoteControl().getuserrole(user).intValue());

        List folders = new FolderResources(con).getFolders();
        assertTrue(folders.size() > 0);
        JobResources jobResources = new JobResources(con);
        Job found = null;
        // found stays null if the job is not listed, and the getName call that follows then
        // throws, which also fails the test.
        for (Iterator it = jobResources.getJobs().iterator(); it.hasNext(); ) {
            Job job = (Job) it.next();
            if (job.getId() == jobId.intValue())
                found = job;
        }
        assertEquals("rc-web", found.getName());
        boolean inFolder = false;
        for (Iterator it = folders.iterator(); it.hasNext(); )
            inFolder |= ((Folder) it.next()).getId() == found.getFolderID();
        assertTrue("job's folder listed", inFolder);
        jobResources.runJob(jobId.toString(), false);
        try {
            // Queuing a job name that does not exist must throw JDPBConnectException.
            jobResources.runQueueJob("rc-no-such-job");
            fail("an unknown job was queued");
        } catch (JDPBConnectException expected) {
        }

        // holidays added through the library are listed with their dates and deleted again
        SupplyResources supplies = new SupplyResources(con);
        // Holidays already in 2027 are counted first, so the size checks hold whatever the server
        // starts with.
        int before = supplies.getHolidays(Integer.valueOf(2027), false, SHORT_DATE_KEY).size();
        // Dates are given as month/day/year; "03/17/2027" can only be read that way, since 17 is
        // no month.
        for (String date : new String[] {"01/05/2027", "03/17/2027"}) {
            Day day = new Day();
            day.setDate(date);
            supplies.addHoliday(day);
        }
        List holidays = supplies.getHolidays(Integer.valueOf(2027), false, SHORT_DATE_KEY);
        assertEquals(before + 2, holidays.size());
        for (Iterator it = holidays.iterator(); it.hasNext(); ) {
            Day day = (Day) it.next();
            // getMonth is zero-based here: 01/05/2027 reads back as month 0, day 5, so adding 1
            // gives "1/5".
            String date = (day.getMonth() + 1) + "/" + day.getDay();
            if (date.equals("1/5") || date.equals("3/17"))
                supplies.deleteHoliday(day);
        }
        // Deleting both added days brings the count back to its starting number.
        assertEquals(before, supplies.getHolidays(Integer.valueOf(2027), false, SHORT_DATE_KEY).size());

        session.closeSession();
        con.disconnect();

        // a user's default window settings are read back under their own names
        ConfigResources config = new ConfigResources(workDir.resolve("properties.ini").toString(), user);
        config.setDefaultParams(user);
        // After setDefaultParams, the JSON for the 'jdep' window holds Left as the string "0".
        assertTrue(config.getJSONWinParam("jdep", user).contains("\"Left\":\"0\""));
    }

    /** A wrong password is refused by both client libraries. */
    @Test(timeout = 60000)
    public void wrongPasswordIsRefused() throws Exception {
        j24x7 api = new j24x7();
        // A refused login answers -1, and closeSession is still called on the refused session.
        assertEquals(Integer.valueOf(-1), api.openSession(HOST, Integer.valueOf(PORT), user, password + "x", "e2e"));
        api.closeSession();

        ConnectorWrapper con = new ConnectorWrapper(user, password + "x", HOST, PORT, "e2e");
        // connect itself does not reject the wrong password; the refusal comes when the session
        // opens below.
        con.connect();
        try {
            new UserSessionWrapper(new User(user, password + "x", "e2e", "e2e"), con.getRemoteControl()).openSession();
            fail("logged in with a wrong password");
        } catch (RemoteException expected) {
            assertEquals("Connection denied!", expected.getMessage());
        } finally {
            con.disconnect();
        }
    }

    private static void run(String... command) throws Exception {
        // The output is read in full before waitFor, so a command that writes a lot cannot block
        // on a full pipe; the output then goes into the failure message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(String.join(" ", command) + ": " + out, 0, p.waitFor());
    }
}
