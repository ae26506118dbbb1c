/*
 * Command-line walk through a console session. It connects, opens a user session and stores the
 * role the server reports, then prints the folders with their jobs and starts the first job it
 * printed. Finally it closes the session and the connection. The exit code is 2 for a wrong
 * argument count, 1 when the session cannot open or the job start fails, and 0 otherwise.
 */
package com.oblalio.example;

import com.oblalio.ConnectorWrapper;
import com.oblalio.UserSessionWrapper;
import com.oblalio.beans.Folder;
import com.oblalio.beans.Job;
import com.oblalio.beans.User;
import com.oblalio.resources.FolderResources;
import com.oblalio.resources.JobResources;
import com.oblalio.utils.JDPBConnectException;
import com.sybase.dpb.RemoteException;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

/**
 * Logs in to a running scheduler's remote-control port, lists its folders and
 * jobs, runs the first job and closes the session.
 * <p>
 * Usage: SessionExample host port user password
 */
public class SessionExample {

	public static void main(String[] args) throws Exception {
		if (args.length != 4) {
			System.out.println("Usage: SessionExample host port user password");
			System.exit(2);
		}
		// A port argument that is not a number makes parseInt throw NumberFormatException before
		// anything connects.
		ConnectorWrapper con = new ConnectorWrapper(args[2], args[3], args[0], Integer.parseInt(args[1]), "");
		con.connect();
		User user = new User(args[2], args[3], InetAddress.getLocalHost().getHostName(), "");
		UserSessionWrapper session = new UserSessionWrapper(user, con.getRemoteControl());
		try {
			// When the session cannot open, the connection is closed before exiting, because
			// nothing later would close it.
			session.openSession();
		} catch (RemoteException e) {
			System.out.println(e.getMessage());
			con.disconnect();
			System.exit(1);
		}
		user.setRole(con.getRemoteControl().getuserrole(user.getUserName()).intValue());

		List folders = new FolderResources(con).getFolders();
		JobResources jobResources = new JobResources(con);
		List jobs = jobResources.getJobs();
		Job first = null;
		// Each job is printed under the folder whose id equals its folder id, so a job whose
		// folder is not listed is never printed or started. The job to start is the first match,
		// in folder order and then in job-list order.
		for (Iterator fit = folders.iterator(); fit.hasNext(); ) {
			Folder folder = (Folder) fit.next();
			System.out.println("Folder " + folder.getId() + " " + folder.getName());
			for (Iterator jit = jobs.iterator(); jit.hasNext(); ) {
				Job job = (Job) jit.next();
				if (job.getFolderID() == folder.getId()) {
					System.out.println("  Job " + job.getId() + " " + job.getName() + (job.isDisabled() ? " (disabled)" : ""));
					if (first == null)
						first = job;
				}
			}
		}
		int rc = 0;
		if (first != null) {
			try {
				jobResources.runJob(Integer.toString(first.getId()), false);
				System.out.println("Started job " + first.getId() + " " + first.getName());
			} catch (JDPBConnectException e) {
				System.out.println(e.getMessage());
				rc = 1;
			}
		}
		// The session is also closed after a failed job start; only the exit code tells the two
		// outcomes apart.
		session.closeSession();
		con.disconnect();
		System.exit(rc);
	}
}
