package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.log.Logger;
import com.allelia.jscheduler.business.runner.SchedulerFork;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.ServerSocket;

import org.junit.Test;

/** The agent-mode business. */
public class AgentTest {

	/** Shutting the agent down stops its agent server, so its port is free again. */
	@Test
	public void shutdownStopsTheAgentServer() throws Exception {
		Agent agent = new Agent(true);
		agent.setLogger((Logger) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Logger.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
		int port = SchedulerFork.freePort();
		agent.getAgentServer().start(port);
		agent.shutdown();
		// RMI's accept thread lets the port go a moment after the stop
		for (long end = System.currentTimeMillis() + 5000;; Thread.sleep(50)) {
			try {
				new ServerSocket(port).close();
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}
	}
}
