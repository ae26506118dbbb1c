/*
 * Turns stored job definitions into time, semaphore or email triggers and hands due jobs to their
 * run queues. start() clears the sorted trigger list and loads jobs from the database, queueing
 * startup jobs at once and passing the others to scheduleJobs(). scheduleJobs() builds and sets up
 * triggers, inserts them in start-time order, then calls restartTimer(). restartTimer() re-sorts
 * the list and arms one java.util.Timer for the earliest start time. When that fires,
 * checkTriggers() queues every due job and arms the timer again, so a single timer is active at a
 * time and the trigger list is guarded by this object's lock.
 */
package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.report.JobRun;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobMonitorInfo;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.QueuedJob;
import com.allelia.jscheduler.common.RecurrencePattern;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedPtrn;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 ******************************************************************************
 * JobScheduler class. Loads jobs from the database and puts them to execution
 * when their time comes. Has a pool (sorted list) of triggers to be
 * scheduled. Fires scheduler status change events.
 ******************************************************************************
 */
public class JobSchedulerImpl implements JobScheduler
{
	private static Logger log = Logger.getLogger(JobSchedulerImpl.class);
	private static final int POOL_INITIAL_CAPACITY = 100;

	private BusinessInternal business;
	private Notifier notifier;
	/**
	 * Sorted by start time through triggerComparator, with null start times first; index 0 is the
	 * earliest trigger and sets the timer.
	 */
	private List triggerList;
	private Timer timer;
	/**
	 * Holds the clock reading from the last checkSystemTimeShift() call; -1 until the first call,
	 * which only records the time.
	 */
	private long lastTickTime;
	private Comparator triggerComparator;

	public JobSchedulerImpl(BusinessInternal business)
	{
		this.business = business;
		notifier = business.getNotifier();
		triggerList = new ArrayList(POOL_INITIAL_CAPACITY);
		triggerComparator = createComparator();
		lastTickTime = -1;// not initialized
	}

	private Comparator createComparator()
	{
		return new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				// Orders triggers by start time; a trigger with no start time sorts before any
				// dated one, and two nulls compare equal.
				Date startTime1 = ((ExecutionTrigger)o1).getStartTime();
				Date startTime2 = ((ExecutionTrigger)o2).getStartTime();
				int rval = 0;

				if (startTime1 == startTime2)
					rval = 0;
				else if (startTime1 == null)
					rval = -1;
				else if (startTime2 == null)
					rval = 1;
				else
					rval = startTime1.compareTo(startTime2);

				return rval;
			}
		};
	}

	public void init()
	{
	}

	/**
	 * Start scheduler if not started. Clears the trigger list and loads the
	 * jobs to be executed from the database.
	 */
	public synchronized void start(boolean isStartup) throws SchedException
	{
		// With the timer disabled, nothing is loaded and no triggers exist, so the scheduling
		// queries return empty results.
		if (business.isTimerDisabled())
			return;

		// Callers must call stop() before a second start(), as checkSystemTimeShift() does.
		if (timer != null)
			throw new IllegalStateException("call stop() first");

		triggerList.clear();
		// No timer is created here directly; it is armed by scheduleJobs() inside loadJobs(), and
		// only if the job database is open.
		loadJobs(isStartup);
	}

	public synchronized void queueJobs(List jobData, List jobHistories)
			throws SchedException
	{

		// Each distinct queue id gets one pass over the whole list, so each queue receives its
		// jobs in a single put() call.
		Set queueIds = getQueueIds(jobData);
		for (Iterator it = queueIds.iterator(); it.hasNext();)
		{
			JID queueId = (JID)it.next();
			submitJobsToQueue(queueId, jobData, jobHistories);
		}
	}

	/**
	 * Load jobs to be executed; at startup, jobs of schedule type 6 are queued
	 * at once, all others are scheduled.
	 */
	private void loadJobs(boolean isStartup) throws SchedException
	{
		JobDb db = business.getJobDb();
		if (db.isOpened())
		{
			List queueJobs = new ArrayList();
			List scheduleJobs = new ArrayList();

			SchedIterator jobs = db.getJobsToExecute();
			while (jobs.hasNext())
			{

				JobProperties jobData = (JobProperties)jobs.next();
				// Startup-type jobs are queued only when isStartup is true; on a later restart
				// they become ordinary scheduled entries.
				if (isStartup && jobData.getScheduleType() == SchedPtrn.STARTUP)
				{
					queueJobs.add(jobData);
				}
				else
				{
					scheduleJobs.add(jobData);
				}
			}

			// Queueing runs before scheduling, so an exception from queueJobs() leaves the
			// scheduled jobs unloaded.
			queueJobs(queueJobs, null);
			scheduleJobs(scheduleJobs);
		}
	}

	private Set getQueueIds(List jobData)
	{
		Set set = new HashSet();
		for (Iterator it = jobData.iterator(); it.hasNext();)
		{
			JobProperties props = (JobProperties)it.next();
			set.add(props.getQueueId());
		}
		return set;
	}

	private void submitJobsToQueue(JID queueId, List jobData,
			List jobHistories) throws SchedException
	{
		List jobsToQueue = new ArrayList();
		QueueSet queueSet = business.getQueueSet();
		JobQueue q = queueSet.get(queueId);

		for (Iterator it = jobData.iterator(); it.hasNext();)
		{
			JobProperties jp = (JobProperties)it.next();
			// The multi-instance rule is checked only against jobs already in queue q, not against
			// other entries in the same jobData list.
			int contolType = jp.getMultiInstanceControl();
			if (queueId.equals(jp.getQueueId()))
			{
				JID jobId = jp.getId();
				String jobName = jp.getName();
				switch (contolType)
				{
				case JobProperties.MULTI_INSTANCE_SKIPJOB:
					// skip the new instance
					if (q.containsJobID(jobId))
					{
						log
								.debug("Job with id [" + jobId
										+ "] is already queuued, new instanse skipped.");
						LogRecord record = new LogRecord(
								jp,
								LogRecord.WARNING_TYPE,
								Resources
										.get(
												LogRecord.JOB_ALREADY_RUNNING_SKIP_NEW,
												jobName));
						business.getLogger().addLogRecord(record);
						continue; // skip rest of the code
					}
					break;
				case JobProperties.MULTI_INSTANCE_RAISEERROR:
					if (q.containsJobID(jobId))
					{
						// should trow error
						log
								.debug("Found instances of job with id ["
										+ jobId
										+ "] already queuued or running, raising error.");
						String s = Resources.get(LogRecord.JOB_ALREADY_RUNNING,
								jobName);
						LogRecord record = new LogRecord(jp, LogRecord.ERROR_TYPE, s);
						business.getLogger().addLogRecord(record);
						// The throw happens before q.put(), so none of the jobs collected for this
						// queue in this call are queued; queues handled earlier in queueJobs()
						// keep their jobs.
						throw new SchedException(SchedException.JOB_ALREADY_RUNNING_ERROR,
								s);
					}
					break;
				case JobProperties.MULTI_INSTANCE_KILLJOB:
					if (q.containsJobID(jobId))
					{
						// kill old job in queue.
						// enqueue new job
						log
								.debug("Found instances of job with id ["
										+ jobId
										+ "] already queuued or running, terminating these instances and submitting new instance.");
						LogRecord record = new LogRecord(
								jp,
								LogRecord.WARNING_TYPE,
								Resources
										.get(
												LogRecord.JOB_ALREADY_RUNNING_KILL_OLD,
												jobName));
						business.getLogger().addLogRecord(record);
						// Old instances are removed before the new one is added below, so the new
						// instance is the only one left in the queue.
						q.removeMultipleJobInstances(jobId);
					}
					break;
				default:
					// enqueue the job
					break;
				}
				jobsToQueue.add(jp);
			}
		}
		q.put(jobsToQueue, jobHistories);
	}

	private void scheduleJobs(List jobData)
	{
		JobProperties job;

		for (Iterator it = jobData.iterator(); it.hasNext();)
		{
			try
			{
				job = (JobProperties)it.next();
				ExecutionTrigger trigger = createTrigger(job);

				// A null trigger means an unsupported schedule type; setup() returning false drops
				// the job, for example when it has no future run.
				if (trigger == null
						|| !trigger.setup(new Date(getCurrentTimeMillis())))
					continue;

				addToPool(trigger);
			}
			catch (Exception e)
			{
				log.error(e);
			}
		}
		// Called once after the whole batch, so the timer is re-armed only once for many jobs.
		restartTimer();
	}

	private synchronized void addToPool(ExecutionTrigger trigger)
	{
		// binarySearch returns the match index, or -(insertion point)-1 if absent. Example: start
		// times [10, 20, 30] and a new trigger at 25 give -3, so i = 2 and it goes between 20 and
		// 30.
		int i = (triggerList.size() == 0) ? -1 : Collections.binarySearch(
				triggerList, trigger, triggerComparator);
		if (i < 0)
			i = -(i + 1);// (-(i+1)) is where it points, (i+1) is how many
		triggerList.add(i, trigger);
	}

	public synchronized void stop()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public void checkSystemTimeShift() throws SchedException
	{
		long now = getCurrentTimeMillis();
		// Ticks are expected about a second apart, so a gap above 1500 ms means the clock jumped.
		// Example: last tick 10:00:00, now 10:05:00 gives 300000 ms, so runs due in those five
		// minutes are queued and the scheduler restarts.
		if (lastTickTime != -1
				&& Math.abs(now - lastTickTime) > 1500)
		{
			// the time span since the last tick is too large:
			// the system time has changed.
			if (business.getJobDb().isOpened())
			{
				if (now > lastTickTime)
				{
					// time moved forward, queue the runs skipped in between

					List runs = getScheduledRunsForTimePeriod(new Date(
							lastTickTime), new Date(now), false);

					// Sorting by run time makes jids list each job in the order of its first
					// missed run.
					Collections.sort(runs);
					// Get JIDs from scheduled jobs
					List jids = new LinkedList();
					for (Iterator it = runs.iterator(); it.hasNext();)
					{
						JobRun next = (JobRun)it.next();
						JID id = next.getJobId();
						if (!jids.contains(id))
						{
							jids.add(id);
						}
					}

					List jobProperties = new LinkedList();
					for (Iterator it = jids.iterator(); it.hasNext();)
					{
						JID id = (JID)it.next();
						ExecutionTrigger trigger = getTrigger(id);
						JobProperties jobProperty = trigger.getJobProperties();
						jobProperties.add(jobProperty);
					}
					// queue jobs
					queueJobs(jobProperties, null);
				}
				// Restarting in both directions rebuilds every trigger from the new clock; a
				// backward jump queues nothing and only reloads.
				stop();
				start(false);
			}
		}
		lastTickTime = now;
	}

	/**
	 * Single source of the current time for scheduling; subclasses can override it to supply a
	 * different clock.
	 */
	protected long getCurrentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	public synchronized void schedule(JobProperties jobProps)
			throws SchedException
	{
		if (business.isTimerDisabled())
			return;

		// Clearing the job's old triggers first stops a rescheduled job from firing twice.
		removeJobFromTaskPool(jobProps);
		scheduleJobs(Collections.singletonList(jobProps));
	}

	private synchronized void removeJobFromTaskPool(JobProperties props)
	{
		JID jobId = props.getId();
		for (Iterator it = triggerList.iterator(); it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			if (trigger.getID().equals(jobId))
				it.remove();
		}
	}

	public synchronized void remove(JID jobId)
	{
		for (Iterator it = triggerList.iterator(); it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			if (trigger.getID().equals(jobId))
			{
				it.remove();
			}
		}
		restartTimer();
	}

	public synchronized Date getScheduledTime(JID jobId)
	{
		Date date = null;
		// Stops at the first match; since the list is sorted, that is the job's earliest trigger.
		for (Iterator it = triggerList.iterator(); date == null
				&& it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			if (trigger != null && trigger.getID().equals(jobId))
			{
				date = trigger.getStartTime();
			}
		}
		return date;
	}

	public synchronized Date getNextScheduledExecutionTime()
	{
		// find out the next job setting in the trigger list
		for (Iterator it = triggerList.iterator(); it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			// Only triggers whose counter is shown count here, so the result can be later than
			// triggerList.get(0).
			if (trigger.isCounterShown())
			{
				return trigger.getStartTime();
			}
		}
		return null;
	}

	public synchronized JID getNextScheduledJobId()
	{
		// find out the next job setting in the trigger list
		for (Iterator it = triggerList.iterator(); it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			if (trigger.isCounterShown())
			{
				return trigger.getID();
			}
		}
		return null;
	}

	public synchronized List getScheduledRunsForTimePeriod(Date fromDate,
			Date toDate, boolean runForOneTimeJobs) throws SchedException
	{
		// Equal dates are rejected too, since the range must have positive length.
		if (!toDate.after(fromDate))
		{
			throw new IllegalArgumentException(
					"end date must be later than start date!");
		}
		List programMessages = new LinkedList();
		// The calculation itself does not change the list, so the copy only decouples the loop
		// from later edits to triggerList.
		List triggers = new LinkedList(triggerList); // work on copy to avoid
														// changes while
														// processing
		for (Iterator it = triggers.iterator(); it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			// only time triggers have calculable runs
			if (trigger instanceof TimeExecutionTrigger)
			{
				TimeExecutionTrigger ttrigger = (TimeExecutionTrigger)trigger;
				Date scheduledDate = fromDate;
				while (scheduledDate.before(toDate))
				{
					// Each result becomes the base for the next call, stepping through occurrences
					// until one reaches toDate or none remains.
					scheduledDate = ttrigger.getOccurrence(scheduledDate);
					if (scheduledDate == null) // more runs not expected
					{
						break;
					}
					if (!runForOneTimeJobs)
					{
						// skip type 1 patterns repeating more often than every 15 minutes
						RecurrencePattern cp = (RecurrencePattern)ttrigger
								.getPattern();
						if ((cp.getType() == RecurrencePattern.ALL_DAY)
								&& (cp.getRepeatEveryMin() < 15))
						{
							// The skip comes after scheduledDate has advanced, so the loop still
							// moves forward. Example: every 5 minutes from 10:00 to 10:30 adds no
							// runs at all.
							continue;
						}
						if (scheduledDate.before(toDate))
						{
							programMessages.add(new JobRun(ttrigger.getID(),
									scheduledDate));
						}
					}
					else
					{
						// add runs only before the end date
						if (scheduledDate.before(toDate))
						{
							programMessages.add(new JobRun(ttrigger.getID(),
									scheduledDate));
						}
					}
				}
			}
		}
		return programMessages;
	}

	public List getJobMonitorInfo(Date from, Date to) throws SchedException
	{
		List response = new ArrayList();

		// first get list of jobs to be executed in the next time interval.
		// Status = PENDING
		List pendingJobs = getNextJobsScheduleTime(new Date(), to);
		log.debug("Number of pending jobs: " + pendingJobs.size());
		// Holds job ids as strings so each job appears once, with queued or running status taking
		// priority over scheduled.
		List existing = new ArrayList();

		JobDb jobDb = business.getJobDb();

		// get job statuses from job running queue
		QueueSet queueSet = business.getQueueSet();
		Enumeration queues = queueSet.queues();
		while (queues.hasMoreElements())
		{
			JobQueue q = (JobQueue)queues.nextElement();
			List jobQueueItems = q.getAllQueued();
			int size = jobQueueItems.size();
			for (int i = 0; i < size; i++)
			{
				QueuedJob item = (QueuedJob)jobQueueItems.get(i);
				int itemStatus = item.getStatus();
				if (itemStatus == QueuedJob.AWAITING_STATUS
						|| itemStatus == QueuedJob.RUNNING_STATUS)
				{
					int status = (itemStatus == QueuedJob.AWAITING_STATUS) ? JobMonitorInfo.QUEUED_JOB
							: JobMonitorInfo.RUNNING_JOB;
					Date runTime =
							(status == JobMonitorInfo.QUEUED_JOB) ? item
									.getTimeQueued() : item.getTimeStarted();
					JobProperties jp = item.getJobProperties();
					if (!existing.contains(jp.getId().toString()))
					{
						// The job properties are changed in place: the queue id is set to the
						// queued item's id before the entry is reported.
						jp.setQueueId(item.getId());
						jp.setQueueName(q.getName());
						JobMonitorInfo mi = new JobMonitorInfo(status, jp,
								runTime);
						existing.add(jp.getId().toString());
						response.add(mi);
					}
				}
			}
			// Background jobs are read once per queue pass, and the existing check keeps later
			// passes from adding them again.
			List asyncJobs = queueSet.getBackgroungQueueJobs();
			int cnt = asyncJobs.size();
			for (int i = 0; i < cnt; i++)
			{
				QueuedJob item = (QueuedJob)asyncJobs.get(i);
				JobProperties jp = item.getJobProperties();
				if (!existing.contains(jp.getId().toString()))
				{
					jp.setQueueId(item.getId());
					jp.setAsynch(true);
					JobMonitorInfo mi = new JobMonitorInfo(
							JobMonitorInfo.RUNNING_JOB, jp,
							item.getTimeStarted());
					existing.add(jp.getId().toString());
					response.add(mi);
				}
			}
		}

		// now add pending jobs to the list if not already included
		int size = pendingJobs.size();
		for (int i = 0; i < size; i++)
		{
			JobRun data = (JobRun)pendingJobs.get(i);
			JID jobId = data.getJobId();
			Date fireTime = data.getStartTime();
			JobProperties jp = jobDb.getJob(jobId);

			if (!existing.contains(jp.getId().toString()))
			{
				JobMonitorInfo mi = new JobMonitorInfo(
						JobMonitorInfo.SCHEDULED_JOB, jp, fireTime);
				response.add(mi);
			}
		}
		// last add finished jobs for reference
		response.addAll(business.getJobExecutor().getFinishedAndFailedJob(from,
				to));
		return response;
	}

	protected List getNextJobsScheduleTime(Date startTime, Date endTime)
			throws SchedException
	{
		JobDb jobDb = business.getJobDb();
		SchedIterator itr = jobDb.getAllJobs();
		List schedJobProperties = new ArrayList();
		while (itr.hasNext())
		{
			JobProperties jp = (JobProperties)itr.next();
			int schedType = jp.getScheduleType();
			// Only time-based types have a start time that can be compared; semaphore and email
			// jobs are left out.
			if (schedType == SchedPtrn.ALL_DAY
					|| schedType == SchedPtrn.DAILY
					|| schedType == SchedPtrn.MONTHLY
					|| schedType == SchedPtrn.ONE_TIME)
			{
				Date fireTime = getScheduledTime(jp.getId());
				// Both bounds are exclusive: a run exactly at startTime or endTime is not listed.
				if (fireTime != null && fireTime.after(startTime)
						&& fireTime.before(endTime))
				{
					JobRun data = new JobRun(jp.getId(), fireTime);
					schedJobProperties.add(data);
				}
			}
		}
		return schedJobProperties;
	}

	protected synchronized ExecutionTrigger getTrigger(JID jobId)
	{
		for (Iterator it = triggerList.iterator(); it.hasNext();)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)it.next();
			if (trigger != null && trigger.getID().equals(jobId))
			{
				return trigger;
			}
		}
		return null;
	}

	private ExecutionTrigger createTrigger(JobProperties jobProperties)
	{
		int type = jobProperties.getScheduleType();

		ExecutionTrigger trigger = null;
		if (type == SchedPtrn.ONE_TIME || type == SchedPtrn.ALL_DAY
				|| type == SchedPtrn.DAILY
				|| type == SchedPtrn.MONTHLY)
		{
			// All four time-based types, including ONE_TIME, get isOneTime false here; only
			// addShiftedOneTimeJobTask() passes true.
			trigger = createTimeExecutionTrigger(jobProperties, false);
		}
		else if (type == SchedPtrn.SEMAPHORE)
		{
			trigger = new SemaphoreExecutionTrigger(business, jobProperties);
		}
		else if (type == SchedPtrn.EMAIL)
		{
			trigger = new EmailExecutionTrigger(business, jobProperties);
		}
		return trigger;
	}

	private ExecutionTrigger createTimeExecutionTrigger(
			JobProperties jobProperties, boolean isOneTime)
	{
		return new TimeExecutionTrigger(business, jobProperties, isOneTime);
	}

	/*
	 * restart timer to trigged the next job in the trigeer list.
	 */
	private synchronized void restartTimer()
	{
		stop();
		if (triggerList.size() > 0)
		{
			// sort triggers since new trigger(s) were added
			Collections.sort(triggerList, triggerComparator);
			createTimer();
		}
		// The event fires even when the list is empty and no timer runs, so listeners also learn
		// that nothing is scheduled.
		notifier.fire(new SchedEvent(this, SchedEvent.SCHEDULED_EXECUTION_TIME_CHANGED));
	}

	private synchronized void createTimer()
	{
		Date d = ((ExecutionTrigger)triggerList.get(0)).getStartTime();
		// If the earliest trigger has no start time, no timer is armed and checkTriggers() is not
		// called by this path.
		if (d != null)
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					try
					{
						// stop() inside restartTimer() cancels the timer running this task, and a
						// new single-shot timer replaces it.
						checkTriggers();
					}
					catch (SchedException e)
					{
						log.error("checkTriggers ", e);
					}
				}
			}, d);
		}
	}

	/*
	 * checks the ready triggers against the start time of the first trigger,
	 * queues the jobs due and restarts the timer.
	 */
	private synchronized void checkTriggers() throws SchedException
	{
		if (triggerList.size() > 0)
		{
			// The reference time is the earliest trigger's start time, not the system clock, so a
			// late timer still matches the trigger it was set for.
			Date now = ((ExecutionTrigger)triggerList.get(0)).getStartTime();

			List noMultipleInstanceJobs = new ArrayList();
			for (int i = 0; i < triggerList.size(); i++)
			{
				ExecutionTrigger trigger =
						(ExecutionTrigger)triggerList.get(i);
				if (trigger.getStatus() == ExecutionTrigger.ENABLED_STATUS)
				{
					// check() is expected to move the trigger on to its next start time; when none
					// is left, the trigger is removed below.
					if (trigger.check(now))
					{
						noMultipleInstanceJobs.add(trigger.getJobProperties());
					}
					// drop a trigger without a next start time
					if (trigger.getStartTime() == null)
					{
						// i-- cancels the loop's i++, so the element that shifts into slot i is
						// checked next.
						triggerList.remove(i--);
					}
				}
			}
			// If a job is already queued and its control type is 17, this throws, and the timer
			// is restarted before the exception is passed on.
			try
			{
				queueJobs(noMultipleInstanceJobs, null);
			}
			catch (SchedException e)
			{
				// The timer is re-armed before rethrowing, so one rejected job does not stop later
				// scheduling.
				restartTimer();
				throw e;
			}
		}
		restartTimer();
	}

	/*
	 * adds a one-time trigger for the job, shifted from now by the given
	 * number of milliseconds.
	 */
	public synchronized void addShiftedOneTimeJobTask(JobProperties jobData,
			int timerShiftInMilliSecs)
	{
		String cn = "addShiftedOneTimeJobTask(...) : ";
		log.debug(cn + "start");
		Calendar c = Calendar.getInstance();
		// Example: a shift of 5000 gives a start time five seconds from now; a negative shift
		// gives a past time, which sorts to the front.
		c.add(Calendar.MILLISECOND, timerShiftInMilliSecs);

		ExecutionTrigger trigger = createTimeExecutionTrigger(jobData, true);
		trigger.setStartTime(c.getTime());
		addToPool(trigger);
		restartTimer();
		log.debug(cn + "end");
	}

	public synchronized void disableJob(JID id)
	{
		String cn = "disableJob(...) : ";
		for (int i = 0; i < triggerList.size(); i++)
		{
			ExecutionTrigger trigger = (ExecutionTrigger)triggerList.get(i);
			if (trigger.getID().equals(id))
			{
				// i-- keeps the index on the element that shifted into the removed slot, so
				// adjacent triggers of the same job are all removed.
				triggerList.remove(i--);
				log.debug(cn + "Job with id [" + trigger.getID()
						+ "] is removed.");
			}
		}
		restartTimer();
	}

}
