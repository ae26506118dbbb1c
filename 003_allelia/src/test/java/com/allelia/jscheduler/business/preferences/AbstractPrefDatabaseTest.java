/*
 * Checks AbstractPrefDatabase against real files in a temporary folder. Objects are added under a
 * parent id or under null for the top level, and they get ids from a counter. They are saved,
 * closed, reopened and read back into fresh instances that get fills. The tests cover the id
 * counter across sessions, how children follow their parent, and the error codes for a damaged
 * file and a read-only one.
 */
package com.allelia.jscheduler.business.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarItem;
import com.allelia.jscheduler.common.BusinessObject;
import com.allelia.jscheduler.common.Configuration;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The preferences file (preferences.xml): objects kept under their parents, ids unique over
 * sessions, values written and read back through the objects' property names.
 */
public class AbstractPrefDatabaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void storesObjectsAcrossSessions() throws Exception {
		String file = new File(tmp.getRoot(), "preferences.xml").getAbsolutePath();
		// A single instance is opened, closed and reopened on the same file.
		AbstractPrefDatabase db = new AbstractPrefDatabase(null);
		db.open(file);
		// The file did not exist, so open creates it.
		assertTrue(db.isCreatedDuringOpen());
		// Ids count from 1: the Configuration gets 1, the Options 2 and the calendar 3.
		assertEquals(new JID(1), db.add(null, new Configuration()));
		Options options = new Options();
		options.setRemotePort(4321);
		options.getFont().setSize(17);
		assertEquals(new JID(2), db.add(null, options));
		JobCalendar calendar = new JobCalendar();
		calendar.setName("Holidays");
		// Item months are 0-based, so 11 is December.
		calendar.getCalendarItems().add(JobCalendarItem.createJobCalendarItem("2026,11,25,Christmas"));
		db.add(null, calendar);
		db.save();
		// A save clears the changed flag.
		assertFalse(db.hasChanged());
		db.close();

		db.open(file);
		assertFalse(db.isCreatedDuringOpen());
		Options read = new Options();
		// get fills the object passed in with the stored values.
		db.get(new JID(2), read);
		assertEquals(4321, read.getRemotePort());
		assertEquals(17, read.getFont().getSize());
		// A top-level query for the Options type finds only id 2.
		assertEquals(Collections.singleton(new JID(2)), db.getIdsByType(null, BusinessObject.OPTIONS_TYPE));
		JobCalendar readCalendar = new JobCalendar();
		db.get(calendar.getId(), readCalendar);
		assertEquals("Holidays", readCalendar.getName());
		// Date takes the year minus 1900 and a 0-based month, so 126,11,25 is December 25, 2026,
		// the day stored above.
		assertTrue(readCalendar.isHoliday(new Date(126, 11, 25)));
		// ids go on from the last one given out in the earlier session
		assertEquals(new JID(4), db.add(null, new DbInterface()));
		// An add after reopening marks the file as changed again.
		assertTrue(db.hasChanged());
	}

	@Test
	public void childrenFollowTheirParent() throws Exception {
		AbstractPrefDatabase db = new AbstractPrefDatabase(null);
		db.open(new File(tmp.getRoot(), "p.xml").getAbsolutePath());
		DbInterface iface = new DbInterface();
		iface.setName("PostgreSQL");
		JID ifaceId = db.add(null, iface);
		DbProfile profile = new DbProfile();
		profile.setName("main");
		// The profile is added under the interface's id, not at the top level.
		JID profileId = db.add(ifaceId, profile);
		// A child is found only by querying under its parent.
		assertEquals(Collections.emptySet(), db.getIdsByType(null, BusinessObject.DB_PROFILE_TYPE));
		assertEquals(Collections.singleton(profileId), db.getIdsByType(ifaceId, BusinessObject.DB_PROFILE_TYPE));

		iface.setName("Postgres");
		// Updating the parent must keep its children.
		db.update(ifaceId, iface);
		assertEquals(Collections.singleton(profileId), db.getIdsByType(ifaceId, BusinessObject.DB_PROFILE_TYPE));
		DbInterface read = new DbInterface();
		db.get(ifaceId, read);
		assertEquals("Postgres", read.getName());

		// Deleting the parent also removes the profile, so a later update of the profile raises
		// JOB_DB_RECORD_NOT_FOUND.
		db.delete(ifaceId);
		assertEquals(Collections.emptySet(), db.getIdsByType(ifaceId, BusinessObject.DB_PROFILE_TYPE));
		try {
			db.update(profileId, profile);
			fail("a deleted parent takes its children along");
		} catch (SchedException e) {
			assertEquals(SchedException.JOB_DB_RECORD_NOT_FOUND, e.getCode());
		}
	}

	@Test
	public void unreadableOrReadOnlyFileIsRefused() throws Exception {
		File broken = tmp.newFile("broken.xml");
		FileWriter w = new FileWriter(broken);
		// A document cut off inside a tag, which must fail with XML_PARSE_ERROR.
		w.write("<preferences><record");
		w.close();
		try {
			new AbstractPrefDatabase(null).open(broken.getAbsolutePath());
			fail("a damaged file opens");
		} catch (SchedException e) {
			assertEquals(SchedException.XML_PARSE_ERROR, e.getCode());
		}

		File file = new File(tmp.getRoot(), "ro.xml");
		AbstractPrefDatabase db = new AbstractPrefDatabase(null);
		db.open(file.getAbsolutePath());
		// The first save writes the file while it is still writable.
		db.add(null, new Configuration());
		db.save();
		// Only the second save, of the Options added after this, meets the read-only file and must
		// raise PREFS_READ_ONLY.
		file.setWritable(false);
		db.add(null, new Options());
		try {
			db.save();
			if (file.canWrite())
				return; // running as a user who can write anything (root): nothing to check
			fail("a read-only file is written");
		} catch (SchedException e) {
			assertEquals(SchedException.PREFS_READ_ONLY, e.getCode());
		}
	}
}
