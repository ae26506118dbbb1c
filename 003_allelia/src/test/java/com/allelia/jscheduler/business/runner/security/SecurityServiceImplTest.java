/*
 * Tests SecurityServiceImpl.authNativeUser against a shell script written as auth.pl into a
 * temporary startup folder. business() builds the BusinessInternal from dynamic proxies. It
 * reports Unix, hands out settings whose options select PAM, gives the startup folder path, and
 * logs nothing. The script fails and prints a message when its arguments contain the password. It
 * prints OK only when the line it reads is the password. The check therefore passes only if the
 * password travels over standard input.
 */
package com.allelia.jscheduler.business.runner.security;

import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.log.Logger;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.Options;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The PAM user check on Unix runs the auth.pl helper of the startup directory. */
public class SecurityServiceImplTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A Unix business with PAM authentication whose startup directory is the given one; its logger does nothing. */
	private BusinessInternal business(final File startupDir) {
		final Options options = new Options();
		options.setAuthMethod("PAM");
		// This Settings proxy answers only getOptions; every other call gets null.
		final Settings settings = (Settings) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Settings.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getOptions") ? options : null;
					}
				});
		// Boolean methods answer false and the others null, so logging calls have no effect.
		final Logger logger = (Logger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Logger.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		return (BusinessInternal) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { BusinessInternal.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getSettings"))
							return settings;
						if (method.getName().equals("getLogger"))
							return logger;
						if (method.getName().equals("getStartupDir"))
							return startupDir.getPath() + File.separator;
						if (method.getName().equals("isUnix"))
							return Boolean.TRUE;
						// All other business calls answer false for boolean methods and null
						// otherwise.
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
	}

	/** The helper gets the password on its standard input; its command line holds only the user. */
	@Test(timeout = 10000)
	public void passwordStaysOffTheHelpersCommandLine() throws Exception {
		File dir = tmp.newFolder("startup");
		File helper = new File(dir, "auth.pl");
		// Here case "$*" matches any argument list containing "secret": the script then prints its
		// message and exits 1. Otherwise it reads one line from standard input and prints OK only
		// if that line is "secret".
		Files.write(helper.toPath(), ("#!/bin/sh\ncase \"$*\" in *secret*) printf 'password on the command line'; exit 1;; esac\n"
				+ "read p\n[ \"$p\" = secret ] && printf OK\n").getBytes());
		// Made executable so the helper can be started directly through its #!/bin/sh line.
		helper.setExecutable(true);
		assertTrue(new SecurityServiceImpl(business(dir)).authNativeUser("operator", "secret"));
	}
}
