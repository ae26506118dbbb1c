/*
 * Starts the scheduler of RemoteControlEndToEndTest once for the class, reads its test account by
 * reflection, and opens an OpenEJB local InitialContext that deploys the bean. Each test looks up
 * J24x7EJBHome under its JNDI_NAME, creates a bean and drives it through openSession and further
 * calls. stop() closes the context before the scheduler stops. The first test checks a job's
 * effect through a file in a temporary folder. The second checks the code that J24x7EJBException
 * carries in each failure case.
 */
package com.allelia.jscheduler.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.remotecontrol.RemoteControl;
import com.allelia.scheduler.RemoteControlEndToEndTest;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J24x7EJB deployed from META-INF/ejb-jar.xml in an embedded OpenEJB container, driving the
 * scheduler that RemoteControlEndToEndTest starts /nogui (remote-control port 1097 on 127.0.0.1,
 * with the local test account it creates) through the home interface.
 */
public class J24x7EJBTest {
    private static final String HOST = "127.0.0.1";
    /**
     * Boxed because openSession takes the port as an Integer.
     */
    private static final Integer PORT = Integer.valueOf(RemoteControl.DEFAULT_REMOTE_CONTROL_PORT);
    /**
     * Lines of the job definition passed to createJob are separated with the platform line
     * separator.
     */
    private static final String NL = System.lineSeparator();

    private static InitialContext ctx;
    private static String user;
    private static String password;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        RemoteControlEndToEndTest.startScheduler();
        user = credential("user");
        password = credential("password");
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        // the EJB module is the class folder holding META-INF/ejb-jar.xml; the jars are not scanned
        p.put("openejb.deployments.classpath.exclude", ".*\\.jar.*");
        // With the value destroy, closing the InitialContext in stop() also shuts the embedded
        // container down.
        p.put("openejb.embedded.initialcontext.close", "destroy");
        ctx = new InitialContext(p);
    }

    @AfterClass
    public static void stop() throws Exception {
        if (ctx != null) {
            ctx.close();
        }
        RemoteControlEndToEndTest.stopScheduler();
    }

    /**
     * Reads a static field of RemoteControlEndToEndTest by name. setAccessible allows this even
     * when the field is not public.
     */
    private static String credential(String name) throws Exception {
        Field f = RemoteControlEndToEndTest.class.getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(null);
    }

    private static J24x7EJB create() throws Exception {
        return ((J24x7EJBHome) ctx.lookup(J24x7EJBHome.JNDI_NAME)).create();
    }

    /** open a session, create a folder and a job in it, list, run the job, close */
    @Test(timeout = 60000)
    public void sessionDrivesTheScheduler() throws Exception {
        J24x7EJB bean = create();
        bean.openSession(PORT, HOST, user, password, "ejb");
        Integer folderId = bean.createFolder("EJB folder", "");
        // Each folder list entry has the form "id\tname", so the entry is built from the returned
        // id and the name.
        assertTrue(bean.getFolderList(Boolean.FALSE).contains(folderId + "\tEJB folder"));

        File ran = new File(tmp.getRoot(), "ran");
        // Job definition in the [Variables] form. Its command creates the file "ran", and FOLDER
        // names the folder created above.
        Integer jobId = bean.createJob("[Variables]" + NL + "NAME=ejb-touch" + NL + "JOB_TYPE=P" + NL
                + "COMMAND=touch " + ran.getPath() + NL + "FOLDER=EJB folder" + NL);
        assertTrue(bean.getJobList(Boolean.FALSE).contains(jobId + "\tejb-touch"));
        bean.runJob("ejb-touch", Boolean.FALSE);
        // Checked straight after runJob returns, with no wait, so the file must already exist by
        // then.
        assertTrue("the job ran", ran.exists());

        bean.closeSession();
        bean.remove();
    }

    /** a refused login is code 2; a call without a session and a failed connection are code 1 */
    @Test(timeout = 60000)
    public void failuresCarryTheirCode() throws Exception {
        J24x7EJB bean = create();
        try {
            // One extra character makes the password wrong, so the login is refused.
            bean.openSession(PORT, HOST, user, password + "x", "ejb");
            fail("logged in with a wrong password");
        } catch (J24x7EJBException e) {
            assertEquals(2, e.getCode());
        }
        // The bean is removed and a new one created, so the next case starts with no session open.
        bean.remove();

        bean = create();
        try {
            bean.getJobList(Boolean.FALSE);
            fail("listed without a session");
        } catch (J24x7EJBException e) {
            assertEquals(1, e.getCode());
        }
        int closedPort;
        // Binds a free port and closes it at once, so nothing is very likely to be listening on it
        // when openSession connects.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        try {
            bean.openSession(Integer.valueOf(closedPort), HOST, user, password, "ejb");
            fail("opened a session on a closed port");
        } catch (J24x7EJBException e) {
            assertEquals(1, e.getCode());
        }
        bean.remove();
    }
}
