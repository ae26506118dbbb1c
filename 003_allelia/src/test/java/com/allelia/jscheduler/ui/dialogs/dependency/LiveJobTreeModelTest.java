/*
 * Drives LiveJobTreeModel with events sent by hand and no real scheduler. business builds
 * Business, Notifier and JobDb as dynamic proxies. The notifier keeps every listener passed to
 * addListener, and each JobDb method returns whatever stored holds for its first argument. fire
 * builds a SchedEvent and delivers it to each collected listener whose shouldNotify accepts it.
 * Each test first puts folders and jobs into stored, then fires events and inspects the model's
 * root.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import static org.junit.Assert.assertEquals;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/** The live job tree kept in step with job database events. */
public class LiveJobTreeModelTest {

	/**
	 * Listeners that the model registers through the notifier proxy. Any listener registered by
	 * the model's constructor lands here, because the field is initialized first.
	 */
	private final List<SchedListener> listeners = new ArrayList<SchedListener>();
	private final Map<JID, Object> stored = new HashMap<JID, Object>();

	/**
	 * Field initializers run in textual order, so listeners and stored exist before business()
	 * builds the proxies whose lambdas use them.
	 */
	private final LiveJobTreeModel model = new LiveJobTreeModel(business());

	@Test
	public void movedJobFollowsItsFolder() throws Exception {
		folder(1, "A");
		folder(2, "B");
		JobProperties job = job(10, 1);
		fire(job.getId(), SchedEvent.JOB_CREATED);

		// The job moves from folder 1 to folder 2, and only the update event tells the model about
		// it.
		job.setFolderId(new JID(2));
		fire(job.getId(), SchedEvent.JOB_UPDATED);

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();
		// Folders A and B are the root's children 0 and 1 in creation order. The job must leave A
		// and appear once under B.
		assertEquals(0, root.getChildAt(0).getChildCount());
		assertEquals(1, root.getChildAt(1).getChildCount());
	}

	@Test
	public void eventsForFoldersNotInTheTreeAreIgnored() throws Exception {
		// Folder 3 is stored but never announced with FOLDER_CREATED, so the model has no node for
		// it. Updates and deletes for it, or for its job, must leave the root empty.
		Folder folder = new Folder("C", null);
		folder.setId(new JID(3));
		stored.put(folder.getId(), folder);
		job(11, 3);
		fire(new JID(3), SchedEvent.FOLDER_UPDATED);
		fire(new JID(11), SchedEvent.JOB_UPDATED);
		fire(new JID(3), SchedEvent.FOLDER_DELETED);
		assertEquals(0, ((DefaultMutableTreeNode) model.getRoot()).getChildCount());
	}

	private void folder(long id, String name) throws Exception {
		Folder folder = new Folder(name, null);
		folder.setId(new JID(id));
		stored.put(folder.getId(), folder);
		fire(folder.getId(), SchedEvent.FOLDER_CREATED);
	}

	private JobProperties job(long id, long folderId) {
		JobProperties job = new JobProperties();
		job.setId(new JID(id));
		job.setName("job" + id);
		job.setFolderId(new JID(folderId));
		stored.put(job.getId(), job);
		return job;
	}

	/**
	 * Delivers the event only to listeners whose shouldNotify accepts it, checking each listener
	 * in registration order.
	 */
	private void fire(JID source, int reason) throws Exception {
		SchedEvent event = new SchedEvent(source, reason);
		for (SchedListener l : listeners) {
			if (l.shouldNotify(event)) {
				l.eventOccurred(event);
			}
		}
	}

	/** A business whose notifier calls the listeners directly and whose database is the map. */
	private Business business() {
		final Notifier notifier = (Notifier) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { Notifier.class }, (p, m, a) -> {
					if (m.getName().equals("addListener")) {
						listeners.add((SchedListener) a[0]);
					}
					return null;
				});
		final JobDb jobDb = (JobDb) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { JobDb.class }, (p, m, a) -> stored.get(a[0]));
		return (Business) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Business.class },
				(p, m, a) -> m.getName().equals("getNotifier") ? notifier : jobDb);
	}
}
