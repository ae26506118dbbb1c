package com.allelia.jscheduler.common;

import com.allelia.jscheduler.business.ObjectRecordMapper;
import com.allelia.jscheduler.db.Record;
import com.oblalio.license.RecordCipher;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class loads and saves properties of a Job.
 * 
 */
public class JobPropertiesWorkFile {

	/**
	 * This method stores the properties into file.
	 */
	public static void saveJob(String dir, JID jid, JobProperties props)
			throws IOException {
		// dir is joined by plain concatenation, so it must end with a separator: "/work/" plus a
		// JID printing as 42 gives "/work/42.tmp". loadJob and deleteJobFile rebuild the name from
		// a long.
		String fileName = dir + jid.toString() + ".tmp";
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(
				fileName));
		try {
			// Layout, read back in this order by loadJob: JID bytes, record length as int,
			// encrypted record, then UID length and UTF-8 UID bytes. A length of 0 means no UID.
			ObjectRecordMapper mapper = new ObjectRecordMapper();
			Record r = mapper.createRecordFromObject(props);
			byte data[] = r.toByteArray();
			// the JID is written unencrypted so that it can be read
			// without decryption
			dos.write(props.getId().toByteArray());

			dos.writeInt(data.length);
			byte encData[] = RecordCipher.getInstance().encrypt(data);
			dos.write(encData);

			String jobDbUid = props.getJobDbUid();
			if (jobDbUid != null) {
				byte[] b = jobDbUid.getBytes("UTF-8");
				dos.writeInt(b.length);
				dos.write(b);
			} else {
				dos.writeInt(0);
			}
		} finally {
			dos.close();
		}
	}

	/**
	 * This method loads properties from file; null when there is no work file for the id.
	 */
	public static JobProperties loadJob(String dir, long jid) throws IOException {
		String fileName = dir + new Long(jid).toString() + ".tmp";
		if (!new File(fileName).exists()) return null;
		JobProperties properties = new JobProperties();
		DataInputStream dis = new DataInputStream(
				new FileInputStream(fileName));
		try {
			ObjectRecordMapper mapper = new ObjectRecordMapper();

			JID id = new JID(dis);
			byte data[] = new byte[dis.readInt()];

			dis.read(data);
			data = RecordCipher.getInstance().decrypt(data);
			Record r = new Record(data);
			r.setId(id);
			mapper.setObjectFromRecord(r, properties);
			
			// Load the job DB UID

			String jobDbUid = null;
			int jobDbUidLength;
			jobDbUidLength = dis.readInt();
			// A zero length or a short read leaves the UID null.
			if (jobDbUidLength != 0) {
				byte[] b = new byte[jobDbUidLength];
				int len = dis.read(b, 0, jobDbUidLength);
				if (len == jobDbUidLength) {
					jobDbUid = new String(b, "UTF-8");
				}
			}
			properties.setJobDbUid(jobDbUid);
		} finally {
			dis.close();
		}
		return properties;
	}

	/**
	 * This method deletes the Job work file.
	 */
	public static void deleteJobFile(String dir, long jid) throws IOException {
		String fileName = dir + new Long(jid).toString() + ".tmp";
		// Exceptions are swallowed here, so callers never see one.
		try {
			(new File(fileName)).delete();
		} catch (Exception e) {
		}

	}

}
