package com.allelia.jscheduler.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class J24x7EJBTest {
    private static InitialContext ctx;

    @BeforeClass
    public static void startContainer() throws Exception {
        Properties p = new Properties();
        p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
        p.put("openejb.deployments.classpath.exclude", ".*\\.jar.*");
        ctx = new InitialContext(p);
    }

    @AfterClass
    public static void stopContainer() throws Exception {
        ctx.close();
    }

    @Test
    public void callsWithoutSessionFailWithCodeOne() throws Exception {
        J24x7EJBHome home = (J24x7EJBHome) ctx.lookup(J24x7EJBHome.JNDI_NAME);
        J24x7EJB bean = home.create();
        try {
            bean.getJobList(Boolean.FALSE);
            fail();
        } catch (J24x7EJBException e) {
            assertEquals(1, e.getCode());
        }
        bean.remove();
    }
}
