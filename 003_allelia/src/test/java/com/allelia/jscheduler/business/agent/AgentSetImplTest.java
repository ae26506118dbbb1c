/*
 * AgentSetImpl is built on a BusinessInternal proxy that returns three do-nothing proxies, for
 * settings, link mapper and notifier, so the set works without a running scheduler. The test adds
 * an agent, edits a clone, passes it to update, and then reads the stored agent back by the id the
 * settings proxy assigned on add.
 */
package com.allelia.jscheduler.business.agent;

import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/** Agent profiles kept by the set: an edit changes the stored agent. */
public class AgentSetImplTest {

	/** An interface whose methods do nothing; addAgent of settings gives the agent an id. */
	private static Object quiet(Class type) {
		// Each call returns null, or false for a primitive boolean result. Any other primitive
		// return type would fail when null is unboxed, so the code under test may only use methods
		// returning objects, void or boolean.
		return Proxy.newProxyInstance(AgentSetImplTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("addAgent"))
					((JobAgent) args[0]).setId(new JID(7L));
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	@Test
	public void editTurnsEncryptionOn() throws Exception {
		final Object settings = quiet(Settings.class), linkMapper = quiet(LinkMapper.class), notifier = quiet(Notifier.class);
		BusinessInternal business = (BusinessInternal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BusinessInternal.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getSettings"))
							return settings;
						if (method.getName().equals("getLinkMapper"))
							return linkMapper;
						return method.getName().equals("getNotifier") ? notifier : null;
					}
				});
		AgentSetImpl agents = new AgentSetImpl(business);
		JobAgent agent = new JobAgent();
		agent.setName("remote");
		agent.setLocation("host");
		agents.add(agent);
		// Because a clone is edited rather than agent itself, the flag can reach the set only
		// through update.
		JobAgent edited = (JobAgent) agent.clone();
		edited.setEncrypted(true);
		agents.update(edited);
		assertTrue(agents.get(agent.getId()).isEncrypted());
	}
}
