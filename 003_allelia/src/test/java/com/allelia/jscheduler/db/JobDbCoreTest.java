/*
 * Exercises JobDbCore.save on a history list holding a new folder with id -1 and two new jobs in
 * that folder. The JobDb behind the business fails only the first createJob call. stub() wraps
 * each collaborator in a proxy that asks an optional handler and turns null into false or 0 for
 * boolean, int and long results. The test records each createFolder call and the folder id each
 * created job carries.
 */
package com.allelia.jscheduler.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JobDbCoreTest {

	/**
	 * The handler may be null, which gives a collaborator that does nothing. The primitive
	 * defaults keep proxy calls with primitive results from returning null.
	 */
	private static Object stub(Class type, final InvocationHandler calls) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
				Object r = calls == null ? null : calls.invoke(proxy, m, args);
				if (r == null && m.getReturnType() == Boolean.TYPE) return Boolean.FALSE;
				if (r == null && m.getReturnType() == Integer.TYPE) return Integer.valueOf(0);
				if (r == null && m.getReturnType() == Long.TYPE) return Long.valueOf(0);
				return r;
			}
		});
	}

	/** A save that fails part way and is repeated creates each pending folder and job once. */
	@Test
	public void repeatedSaveCreatesEachEntryOnce() throws Exception {
		final List folders = new ArrayList();
		final List jobFolderIds = new ArrayList();
		final JobDb target = (JobDb) stub(JobDb.class, new InvocationHandler() {
			// Held per handler, so only the very first createJob of the test throws and later
			// calls succeed.
			boolean failed;
			public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
				if (m.getName().equals("createFolder")) {
					folders.add(args[0]);
					// Every created folder gets id 100 and every created job id 200, which the
					// assertions compare against.
					return new JID(100);
				}
				if (m.getName().equals("createJob")) {
					if (!failed) {
						failed = true;
						throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, "disk full");
					}
					jobFolderIds.add(((JobProperties) args[0]).getFolderId());
					return new JID(200);
				}
				return null;
			}
		});
		final LinkMapper links = (LinkMapper) stub(LinkMapper.class, null);
		BusinessInternal business = (BusinessInternal) stub(BusinessInternal.class, new InvocationHandler() {
			public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) {
				if (m.getName().equals("getJobDb")) return target;
				if (m.getName().equals("getLinkMapper")) return links;
				return null;
			}
		});
		JobDbCore core = new JobDbCore((JobDbStorage) stub(JobDbStorage.class, null), business);
		core.create(new File("jobs.db").toURI());
		core.isActive = true;

		Folder folder = new Folder();
		// The jobs refer to the folder by this same id -1. After save, they must carry the id 100
		// that createFolder returned instead.
		folder.setId(new JID(-1));
		core.historyList.add(folder);
		for (int i = 0; i < 2; i++) {
			JobProperties job = new JobProperties();
			job.setFolderId(new JID(-1));
			job.setQueueId(new JID(1));
			job.setCalendarId(new JID(1));
			core.historyList.add(job);
		}

		// The first save creates the folder and then fails on the first job. The second save must
		// neither create the folder again nor lose the jobs.
		try {
			core.save();
			fail("the first job creation fails");
		} catch (SchedException expected) {
		}
		core.save();

		// Trace: createJob is called three times; the first throws and is not recorded, the other
		// two come from the second save. createFolder is called once.
		assertEquals(1, folders.size());
		assertEquals(2, jobFolderIds.size());
		assertEquals(new JID(100), jobFolderIds.get(0));
		assertEquals(new JID(100), jobFolderIds.get(1));
	}
}
