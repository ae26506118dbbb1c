/*
 * Collects timing data per job in memory, appends it as one tab-separated line per job to a file
 * in a directory under the working directory, and later reads those files back to build agent
 * usage and queue statistics. Callers fill a job's record through the add methods, keyed by JID,
 * then call save, which removes the record and writes it only if its queue-entry, queue-leave,
 * start and end times are all set. getAgentStatistic and getQueueStatistic reload the saved lines
 * whose end time is at or after the given date. They sort the records with the inner comparators
 * and turn them into AgentStatisticData, QueueAverageTimeStatistic and QueueOrderStatistic lists.
 * The map of unsaved records is shared by the add methods, save and clearData.
 */
package com.allelia.jscheduler.business.statistic;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class PerformanceDataCollectorImpl implements PerformanceDataCollector{
	/**
	 * The HashMap, where information about jobs for performance is stored
	 */
	private LinkedHashMap data = new LinkedHashMap();
	/**
	 * Directory name, resolved against the user.dir system property; save creates it and both
	 * statistics getters read every file in it.
	 */
	private static final String PERFORMANCE_DIR = "Performance Data";
	/**
	 * Ends each saved line; readLine splits on \n, \r or \r\n, so any of these ends a line when
	 * the files are read back.
	 */
	private static final String ENTER = System.getProperty("line.separator");
	private static final String TAB = "\t";
	/**
	 * 60000 ms; getAverageTimeInQueueForPeriod divides summed wait milliseconds by this and by the
	 * job count to get minutes.
	 */
	private static final int MINUTE_MILLIS = 1000*60;
	private static Logger log = Logger.getLogger(PerformanceDataCollectorImpl.class);
    /**
     * Comparators reused by every statistics call; they are inner classes because they call
     * compareDateTime and compareWeekDateTime, and each returns -1 when either argument is not of
     * its expected type.
     */
    private DayTimeComparator dayComparator = new DayTimeComparator();
    private WeekTimeComparator weekComparator = new WeekTimeComparator();
    private StartDateComparator startComparator = new StartDateComparator();
    private WeekDateComparator weekDateComparator = new WeekDateComparator();
    private PerformanceInfoComparator infoComparator = new PerformanceInfoComparator();
    private QueueOrderComparator orderComparator = new QueueOrderComparator();
    private QueueAverageTimeComparator averageTimeComparator = new QueueAverageTimeComparator();
    private AgentTimeComparator agentTimeComparator = new AgentTimeComparator();
    private AgentWeekComparator agentWeekComparator = new AgentWeekComparator();
    
    /**
     * Used only by getQueueStatistic, to list the queues whose names pick records for the
     * average-time statistic.
     */
    private Business business;
    
   /**
     * PerformanceDataCollectorImpl constructor.
     * <br>
     * Create an PerformanceDataCollectorImpl object.
     * @param business Business object
     * 
     */
    public PerformanceDataCollectorImpl(Business business){
        this.business = business;
    }

	@Override
	public void addQueueName(JID jid, String queueName) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setQueueName(queueName);
	}

	@Override
	public void addJobTimePutInQueue(JID jid, Date dateEnterQueue) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setDateEnterQueue(dateEnterQueue);
	}

	@Override
	public void addOrderInQueue(JID jid, int order) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setOrder(order);
	}

	@Override
	public void addJobStartTime(JID jid, Date startTime) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setStartTime(startTime);
	}

	@Override
	public void addJobEndTime(JID jid, Date endTime) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setEndTime(endTime);
		
	}

	@Override
	public void addAgentName(JID jid, String agentName) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setAgentName(agentName);
		
	}
  
	/**
	 * Sets the same field as addJobTimeLeftQueue; it is not declared in PerformanceDataCollector,
	 * so callers reach it only through this class type.
	 */
	public void addDateLeftQueue(JID jid, Date dateLeftQueue) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setDateLeftQueue(dateLeftQueue);
		
	}
	
	@Override
	public void addJobTimeLeftQueue(JID jid, Date dateLeftQueue) {
		PerformanceInfo performanceInfo = getInfo(jid);
		performanceInfo.setDateLeftQueue(dateLeftQueue);
	}
	
	@Override
	public void save(JID jid) throws SchedException {
		// The directory must exist before RandomAccessFile opens the file below, because opening
		// creates the file but not a missing parent directory.
		createPerformanceDirectory();
		// The record leaves the map here whether or not a line is written, so a job missing any of
		// the four dates below is dropped without a saved line.
		PerformanceInfo performanceInfo = (PerformanceInfo) data.remove(jid);
		StringBuffer buf = new StringBuffer();
		SimpleDateFormat timeFormat = DateUtil.getDateTimeWithoutAm();
		Date dateStart = performanceInfo.getStartTime();
		Date dateEnterQueue = performanceInfo.getDateEnterQueue();
		Date dateLeftQueue = performanceInfo.getDateLeftQueue();
		// The epoch formatted with the same pattern, written as filler in fields 3, 5 and 6.
		String addTimeMillisText = timeFormat.format(new Date(0));
		Date dateEnd = performanceInfo.getEndTime();
		// Each line has 25 fields, each followed by a tab: 0 end, 1-2 zero, 3 filler, 4 end, 5-6
		// filler, 7-15 zero, 16 start, 17 left queue, 18 zero, 19 queue name, 20 entered queue, 21
		// order, 22 agent, 23-24 zero. loadPerformanceInfo finds fields by counting tabs, so any
		// change to this layout must be matched there.
		if((dateEnterQueue != null) && (dateStart != null) && (dateEnd != null) && (dateLeftQueue != null)){
			String startTime = timeFormat.format(dateStart);
			String endTime = timeFormat.format(dateEnd);
			
			// fields that are not collected are written as zeros
			buf.append(endTime);
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append(addTimeMillisText);
			buf.append(TAB);
			buf.append(endTime);
			buf.append(TAB);
			buf.append(addTimeMillisText);
			buf.append(TAB);
			buf.append(addTimeMillisText);
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append(startTime);
			buf.append(TAB);
			buf.append(timeFormat.format(dateLeftQueue));
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append(performanceInfo.getQueueName());
			buf.append(TAB);
			buf.append(timeFormat.format(dateEnterQueue));
			buf.append(TAB);
			buf.append(performanceInfo.getOrder());
			buf.append(TAB);
			buf.append(performanceInfo.getAgentName());
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append('0');
			buf.append(TAB);
			buf.append(ENTER);
			String currDir = System.getProperty("user.dir");
			// One file per job, named after JID.toString(); a second save for the same JID adds
			// another line to that file, and the loader reads both lines.
			String dirPath = currDir+File.separator+PERFORMANCE_DIR+File.separator+jid.toString()+".jpd";
			File dirFile = new File(dirPath);
			try {
				RandomAccessFile raf = new RandomAccessFile(dirFile, "rw");
				try {
					// Seeking to the current length appends; without it, rw mode would overwrite
					// the file from its first byte.
					raf.seek(raf.length());
					// writeBytes keeps only the low eight bits of each char, so the line is
					// written as one byte per character.
					raf.writeBytes(buf.toString());
				} finally {
					raf.close();
				}
			} catch (IOException e) {
				// I/O failures reach the caller as SchedException.INPUT_OUTPUT_ERROR with the
				// IOException as cause; the record has already left the map.
				SchedException se = new SchedException(SchedException.INPUT_OUTPUT_ERROR);
				se.initCause(e);
				throw se;
			}
		}
		
	}
	
	@Override
	public AgentStatistic getAgentStatistic(Date fromDate) {
		AgentStatistic agentStatistic = new AgentStatistic();
		ArrayList performanceInfoArray = null;
		// A read error is logged and leaves performanceInfoArray null, so the returned
		// AgentStatistic keeps null lists; a missing directory instead gives an empty list and
		// empty results.
		try {
			performanceInfoArray = loadPerformanceInfo(fromDate);
		} catch (IOException e) {
			log.error("Can't get statistic data", e);
		}
		if(performanceInfoArray != null){
			// Sorted by start time of day for the day pass and re-sorted by week time for the week
			// pass; each pass relies on its order when narrowing its scans.
			Collections.sort(performanceInfoArray, startComparator);
			// Start points: each record's start time gets the share of loaded records whose
			// interval covers it on the time-of-day scale.
			List dayStartStatistic = getStatisticData(performanceInfoArray, dayComparator, true);
			List dayList = new ArrayList();
			dayList.addAll(dayStartStatistic);
			// End points: the same scan at each record's end time, with the record itself taken
			// out.
			List dayEndStatistic = getStatisticData(performanceInfoArray, dayComparator, false);
			dayList.addAll(dayEndStatistic);
			// Sorting the merged start and end points by time of day interleaves them into one
			// series; each point carries its own record's agent name.
			Collections.sort(dayList, agentTimeComparator);
			// The week pass needs records ordered by weekday then time, the scale weekComparator
			// uses to test coverage.
			Collections.sort(performanceInfoArray, weekDateComparator);
			List weekStartStatistic = getStatisticData(performanceInfoArray, weekComparator, true);
			List weekEndStatistic = getStatisticData(performanceInfoArray, weekComparator, false);
			List weekList = new ArrayList();
			weekList.addAll(weekStartStatistic);
			weekList.addAll(weekEndStatistic);
			Collections.sort(weekList, agentWeekComparator);
			agentStatistic.setDayStatistic(dayList);
			agentStatistic.setWeekStatistic(weekList);
		}
		return agentStatistic;
	}

	@Override
	public QueueStatistic getQueueStatistic(Date fromDate) {
		QueueStatistic queueStatistic = new QueueStatistic();
		ArrayList performanceInfoArray = null;
		// As in getAgentStatistic, a read error leaves both lists null and a missing directory
		// gives empty lists.
		try {
			performanceInfoArray = loadPerformanceInfo(fromDate);
		} catch (IOException e) {
			log.error("Can't get statistic data", e);
		}
		if(performanceInfoArray != null){
			// getAverageTimeStatistic needs records ordered by queue-entry time to merge
			// overlapping waits into periods.
			Collections.sort(performanceInfoArray, infoComparator);
			List averageQueueStatistic = new ArrayList();
			// Averages cover only queues now in the business queue set; a record whose queue name
			// matches none of them still appears in the order list.
			Enumeration enumUserQueues = business.getQueueSet().queues();
	        while(enumUserQueues.hasMoreElements()){
		        JobQueue jobQueue  = (JobQueue)enumUserQueues.nextElement();
				List averageStatistic = getAverageTimeStatistic(performanceInfoArray, jobQueue.getName());
				// Each queue's periods are sorted by start, but the combined list stays grouped by
				// queue in enumeration order.
				Collections.sort(averageStatistic, averageTimeComparator);
				averageQueueStatistic.addAll(averageStatistic);
	        }
			List orderQueueStatistic = getOrderInQueueStatistic(performanceInfoArray);
			Collections.sort(orderQueueStatistic, orderComparator);
			queueStatistic.setAverageTimeList(averageQueueStatistic);
			queueStatistic.setOrderList(orderQueueStatistic);
		}
		return queueStatistic;
	}

	
	@Override
	public void clearData() {
		// Drops only records not yet saved; lines already on disk stay.
		data.clear();
	}
	
    
    /**
     * Gets the performanceInfo for job. Helper method.
     * @param jid 
     * @return performanceInfo object
     */
    protected PerformanceInfo getInfo(JID jid){
    	PerformanceInfo performanceInfo = (PerformanceInfo) data.get(jid);
    	// Creating the record on first lookup lets any add method be the first call for a JID.
    	if(performanceInfo == null){
    		performanceInfo = new PerformanceInfo();
    		data.put(jid, performanceInfo);
    	}
        return performanceInfo;
    }
    
   
	/**
	 * Turns records, already sorted to match comparator, into one AgentStatisticData per record at
	 * its start or end time. Usage counts the records j in iStart..i whose start-end interval
	 * contains that point on the comparator's scale, divided by the number of all records. Example
	 * by time of day with A 9:00-10:00, B 9:30-11:00, C 10:30-12:00: start points give 1/3, 2/3
	 * (A, B) and 2/3 (B, C).
	 */
	protected List getStatisticData(ArrayList performanceInfoArray, Comparator comparator, boolean startTime) {
		ArrayList statisticArray = new ArrayList();
		int arraySize = performanceInfoArray.size();
		int iStart = 0;
		for(int i = 0; i<arraySize; i++){
			PerformanceInfo performanceInfo = (PerformanceInfo)performanceInfoArray.get(i);
			Date date = null;
			AgentStatisticData statisticData = null;
			if(startTime){
				date = performanceInfo.getStartTime();
			}else{
				date = performanceInfo.getEndTime();	
			}
			int countUsage = 0;
			// Index of the first record in this scan that covers the point; -1 if none does.
			int iFinal = -1;
			for(int j = iStart; j<=i; j++){
				PerformanceInfo periodInfo = (PerformanceInfo)performanceInfoArray.get(j);
				Date startPeriod = periodInfo.getStartTime();
				Date endPeriod = periodInfo.getEndTime();
				if((comparator.compare(date, startPeriod) >= 0)&&(comparator.compare(date, endPeriod) <= 0)){
					countUsage++;
                    if(iFinal == -1){
                    	iFinal = j;
                    }
				}
			}
			// The next scan starts at the first covering record and skips earlier ones; when none
			// covered, iFinal is -1 and the scan restarts at 0.
			iStart = Math.max(iFinal, 0);
			statisticData = new AgentStatisticData();
			statisticData.setAgentName(performanceInfo.getAgentName());
			statisticData.setTime(date);
			// A record's own interval contains its end point, so it is taken out at end points but
			// counted at start points; A alone ending at 10:00 gives 0.
			if(!startTime){
				countUsage--;            			
			}
			// Divides by the number of loaded records, not agents; an empty record list never
			// enters the loop, so there is no division by zero.
			statisticData.setUsage((double)countUsage/arraySize);
			statisticArray.add(statisticData);
		}	
		return statisticArray;
	}


	/**
	 * One QueueOrderStatistic per record, copying entry time, order and queue name in input order.
	 */
	protected List getOrderInQueueStatistic(ArrayList performanceInfoArray) {
		ArrayList orderQueueStatistic = new ArrayList();
		int arraySize = performanceInfoArray.size();
		for(int i = 0; i<arraySize; i++){
			PerformanceInfo performanceInfo = (PerformanceInfo)performanceInfoArray.get(i);
			Date enterQueueTime = performanceInfo.getDateEnterQueue();
			int order = performanceInfo.getOrder();
			QueueOrderStatistic orderStatistic = new QueueOrderStatistic();
			orderStatistic.setDateEntered(enterQueueTime);
			orderStatistic.setOrder(order);
			orderStatistic.setQueueName(performanceInfo.getQueueName());
			orderQueueStatistic.add(orderStatistic);
		}
		return orderQueueStatistic;
	}


	/**
	 * Expects records sorted by queue-entry time. For each record of queueName it opens a period
	 * from that record's entry to its leave time. It then pulls in later records of the same queue
	 * that enter by the period's end, moving the end to the latest leave time; the first one
	 * entering after the end closes the period. Records of other queues are passed over. Example:
	 * A 9:00-9:10, B 9:05-9:20, C 9:15-9:18, D 9:30-9:40 give 9:00-9:20 with A, B, C (waits 10,
	 * 15, 3, average 9) and 9:30-9:40 with D.
	 */
	protected List getAverageTimeStatistic(ArrayList performanceInfoArray, String queueName) {
		ArrayList averageQueueStatistic = new ArrayList();
		int arraySize = performanceInfoArray.size();
		for(int i = 0; i<arraySize; i++){
			PerformanceInfo periodInfo = (PerformanceInfo)performanceInfoArray.get(i);
			String queue = periodInfo.getQueueName();
			if(queue.equals(queueName)){
				ArrayList performanceArray = new ArrayList();
				Date fromDate = periodInfo.getDateEnterQueue();
				Date toDate = periodInfo.getDateLeftQueue();
				performanceArray.add(periodInfo);
				if(i != (arraySize-1)){
					for(int j = i+1; j<arraySize; j++){
						PerformanceInfo perfInfo = (PerformanceInfo)performanceInfoArray.get(j);
						String queueFinal = perfInfo.getQueueName();
						if(queueFinal.equals(queueName)){
							Date littleDate = perfInfo.getDateEnterQueue();
							if((littleDate.compareTo(fromDate) >= 0)&&(littleDate.compareTo(toDate) <= 0)){
								// Moving i to the last joined record makes the outer loop resume
								// after it, so each record of this queue lands in one period.
								i = j;
								performanceArray.add(perfInfo);
								Date bigDate = perfInfo.getDateLeftQueue();
								// toDate only grows, ending as the latest leave time in the
								// period.
								if(bigDate.compareTo(toDate) >= 0){
									toDate = bigDate;
								}
							}else{
								break;
							}
						}
					}
				}
				// Every record in the period enters at or after fromDate and leaves at or before
				// toDate, so all are averaged and jobsCount is at least one here.
				int averageTime = getAverageTimeInQueueForPeriod(fromDate, toDate, performanceArray);
				QueueAverageTimeStatistic averageTimeStatistic = new QueueAverageTimeStatistic();
				averageTimeStatistic.setAverageTime(averageTime);
				averageTimeStatistic.setStart(fromDate);
				averageTimeStatistic.setEnd(toDate);
				averageTimeStatistic.setQueueName(periodInfo.getQueueName());
				averageQueueStatistic.add(averageTimeStatistic);
			}
		}
		return averageQueueStatistic;
	}
	
	/**
	 * Averages time from queue entry to queue leave, in minutes rounded to nearest, over jobs entering
	 * at or after fromPeriod and leaving at or before toPeriod. Example: 4 and 7 minutes give 5.5,
	 * returned as 6. With no qualifying job 0/0 is NaN, which Math.round turns into 0.
	 */
	protected int getAverageTimeInQueueForPeriod(Date fromPeriod, Date toPeriod, ArrayList periodArray){
		int averageTime = 0;
		int jobsCount = 0;
		int arraySize = periodArray.size();
		long waitingTime = 0;
		for(int i = 0; i<arraySize; i++){
			PerformanceInfo periodInfo = (PerformanceInfo)periodArray.get(i);
			Date enterTime = periodInfo.getDateEnterQueue();
			Date leftTime = periodInfo.getDateLeftQueue();
			if((enterTime.compareTo(fromPeriod) >= 0)&&(leftTime.compareTo(toPeriod) <= 0)){
				jobsCount++;
				waitingTime+=(leftTime.getTime()-enterTime.getTime());
			}
		}
		averageTime = (int)Math.round(waitingTime/(double)MINUTE_MILLIS/(double)jobsCount);
		return averageTime;
	}
	
	/**
	 * Creates only the last directory level; if mkdir fails, the file open in save throws and is
	 * reported as the SchedException.
	 */
	private void createPerformanceDirectory(){
		String currDir = System.getProperty("user.dir");
		String dirPath = currDir+File.separator+PERFORMANCE_DIR;
		File dirFile = new File(dirPath);
		if(!dirFile.exists()){
			dirFile.mkdir();
		}
	}
	
	/**
	 * Reads every line of every file in the directory and returns one PerformanceInfo per line
	 * whose end time is at or after fromDate, in file and line order; a missing directory gives an
	 * empty list. A line is logged and skipped when it has no tab, an unparsable end time, a read
	 * field with no closing tab, or a non-numeric order. Unparsable start, leave or entry dates
	 * are logged and left unset, and the line is kept.
	 */
	private ArrayList loadPerformanceInfo(Date fromDate) throws IOException {
		ArrayList performanceInfoArray = new ArrayList();
		SimpleDateFormat timeFormat = DateUtil.getDateTimeWithoutAm();
		Date endDate = null;
		// These carry values from line to line, but a record gets a field only from a successful
		// parse of its own line.
		Date startTime = null;
		Date dateEnterQueue = null;
		Date dateLeftQueue = null;
		String queueName = null;
		int orderServing = 0;
		String agentId = null;
		String currDir = System.getProperty("user.dir");
		String dirPath = currDir+File.separator+PERFORMANCE_DIR;
		File dirFile = new File(dirPath);
		if(dirFile.exists()){
			// Every file is read, whatever its name or extension.
			File[] childFiles = dirFile.listFiles();
			for(int i = 0; i<childFiles.length; i++){
				File file = childFiles[i];
				FileReader fileReader = new FileReader(file);
				BufferedReader reader = new BufferedReader(fileReader);
				try {
				String perfString;
				while((perfString = reader.readLine())!= null){
					int prev = 0;
					int next = perfString.indexOf(TAB);
					if (next == -1) {
						log.error("Invalid file format " + perfString);
						continue;
					}
					String endTime = perfString.substring(prev, next);
					prev = next+1;
					try {
						endDate = timeFormat.parse(endTime);
					} catch (ParseException e) {
						log.error("Invalid date format ", e);
						continue;
					}
					// Compared as a full date and time, not as time of day.
					if(endDate.compareTo(fromDate) >= 0){
						PerformanceInfo performanceInfo = new PerformanceInfo();
						performanceInfo.setEndTime(endDate);
						try{
							// Skips fields 1 to 15, leaving prev at the start of field 16, the
							// start time.
							for(int i1 = 0; i1 <15; i1++){
								next = perfString.indexOf(TAB, prev);
								prev = next+1;
							}
							
							next = perfString.indexOf(TAB, prev);
							String startTimeText = perfString.substring(prev, next);
							prev = next+1;
							try {
								startTime = timeFormat.parse(startTimeText);
								performanceInfo.setStartTime(startTime);
							} catch (ParseException e) {
								log.error("Invalid date format ", e);
							}
							
							next = perfString.indexOf(TAB, prev);
							String dateLeftQueueText = perfString.substring(prev, next);
							prev = next+1;
							try {
								dateLeftQueue = timeFormat.parse(dateLeftQueueText);
								performanceInfo.setDateLeftQueue(dateLeftQueue);
							} catch (ParseException e) {
								log.error("Invalid date format ", e);
							}
							for(int i2 = 0; i2 < 1; i2++){
								next = perfString.indexOf(TAB, prev);
								prev = next+1;
							}
							next = perfString.indexOf(TAB, prev);
							queueName = perfString.substring(prev, next);
							prev = next+1;
							performanceInfo.setQueueName(queueName);
							
							next = perfString.indexOf(TAB, prev);
							String dateEnterQueueText = perfString.substring(prev, next);
							prev = next+1;
							try {
								dateEnterQueue = timeFormat.parse(dateEnterQueueText);
								performanceInfo.setDateEnterQueue(dateEnterQueue);
							} catch (ParseException e) {
								log.error("Invalid date format ", e);
							}
							next = perfString.indexOf(TAB, prev);
							String orderServingText = perfString.substring(prev, next);
							prev = next+1;
							orderServing = Integer.parseInt(orderServingText);
							performanceInfo.setOrder(orderServing);
							
							next = perfString.indexOf(TAB, prev);
							agentId = perfString.substring(prev, next);
							prev = next+1;
							performanceInfo.setAgentName(agentId);
							performanceInfoArray.add(performanceInfo);
						}catch(NoSuchElementException e ){
							log.error("Invalid file format ", e);
							break;
						}catch(IndexOutOfBoundsException e ){
							log.error("Invalid file format ", e);
							continue;
						}catch(NumberFormatException e ){
							log.error("Invalid file format ", e);
							continue;
						}
					}
				}
				} finally {
				fileReader.close();
				reader.close();
				}
			}
		}
		return performanceInfoArray;
	}
	
	/**
	 * Compares only time of day in the default time zone, by hour, then minute, second and
	 * millisecond, returning -1, 0 or 1. Dates are ignored, so 23:00 on one day compares as later
	 * than 08:00 four days after it.
	 */
	private int compareDateTime(Date lastTime, Date time){
		Calendar date = Calendar.getInstance();
		date.setTime(lastTime);
		int hourDate = date.get(Calendar.HOUR_OF_DAY);
		int minutesDate = date.get(Calendar.MINUTE);
		int secondsDate = date.get(Calendar.SECOND);
		int millisDate = date.get(Calendar.MILLISECOND);
		date.setTime(time);
		int hourTime = date.get(Calendar.HOUR_OF_DAY);
		int minuteTime = date.get(Calendar.MINUTE);
		int secondsTime = date.get(Calendar.SECOND);
		int millisTime = date.get(Calendar.MILLISECOND);
		if(hourDate > hourTime){
			return 1;
		}else if(hourDate < hourTime){
			return -1;
		}else if(hourDate == hourTime){
			if(minutesDate > minuteTime){
				return 1;
			}else if(minutesDate < minuteTime){
				return -1;
			}else if(minutesDate == minuteTime){
				if(secondsDate > secondsTime){
					return 1;
				}else if(secondsDate < secondsTime){
					return -1;
				}else if(secondsDate == secondsTime){
					if(millisDate > millisTime){
						return 1;
					}else if(millisDate < millisTime){
						return -1;
					}else{
						return 0;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Orders by Calendar.DAY_OF_WEEK, where SUNDAY is 1 and SATURDAY 7, then by time of day;
	 * Monday 23:00 comes before Tuesday 01:00, and Sunday sorts before every other day.
	 */
	private int compareWeekDateTime(Date lastTime, Date time){
		Calendar date = Calendar.getInstance();
		date.setTime(lastTime);
		int dayOfWeekDate = date.get(Calendar.DAY_OF_WEEK);
		date.setTime(time);
		int dayOfWeekTime = date.get(Calendar.DAY_OF_WEEK);
		if(dayOfWeekDate > dayOfWeekTime){
			return 1;
		}else if(dayOfWeekDate < dayOfWeekTime){
			return -1;
		}if(dayOfWeekDate == dayOfWeekTime){
			return compareDateTime(lastTime, time);	
		}
		return 0;
	}
	

	/**
	 * Compares Date values by time of day; getStatisticData uses it to test whether a point lies
	 * inside a record's interval.
	 */
	private class DayTimeComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof Date) && (date instanceof Date)){
				Date lastTime = (Date) lastDate;
				Date time = (Date) date;
				return compareDateTime(lastTime, time);
			}
			return -1;
		}
	}
	
	/**
	 * Compares Date values by weekday then time of day, for the week pass of getStatisticData.
	 */
	private class WeekTimeComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof Date) && (date instanceof Date)){
				Date lastTime = (Date) lastDate;
				Date time = (Date) date;
				return compareWeekDateTime(lastTime, time);
			}
			return -1;
		}
	}
	
	/**
	 * Orders records by the time of day of their start.
	 */
	private class StartDateComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof PerformanceInfo) && (date instanceof PerformanceInfo)){
				PerformanceInfo lastPerformanceInfo = (PerformanceInfo)lastDate;
				PerformanceInfo performanceInfo = (PerformanceInfo)date;
				Date lastTime = lastPerformanceInfo.getStartTime();
				Date time = performanceInfo.getStartTime();
				return compareDateTime(lastTime, time);
			}
			return -1;
		}
	}
	
	/**
	 * Orders records by the weekday and then the time of day of their start.
	 */
	private class WeekDateComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof PerformanceInfo) && (date instanceof PerformanceInfo)){
				PerformanceInfo lastPerformanceInfo = (PerformanceInfo)lastDate;
				PerformanceInfo performanceInfo = (PerformanceInfo)date;
				Date lastTime = lastPerformanceInfo.getStartTime();
				Date time = performanceInfo.getStartTime();
				return compareWeekDateTime(lastTime, time);
			}
			return -1;
		}
	}
	
	/**
	 * Orders records by full queue-entry date and time.
	 */
	private class PerformanceInfoComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof PerformanceInfo) && (date instanceof PerformanceInfo)){
				PerformanceInfo lastPerformanceInfo = (PerformanceInfo)lastDate;
				PerformanceInfo performanceInfo = (PerformanceInfo)date;
				Date lastTime = lastPerformanceInfo.getDateEnterQueue();
				Date time = performanceInfo.getDateEnterQueue();
				return lastTime.compareTo(time);
			}
			return -1;
		}
	}
	
	/**
	 * Orders order samples by full queue-entry date and time.
	 */
	private class QueueOrderComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof QueueOrderStatistic) && (date instanceof QueueOrderStatistic)){
				QueueOrderStatistic lastOrderStatistic = (QueueOrderStatistic)lastDate;
				QueueOrderStatistic orderStatistic = (QueueOrderStatistic)date;
				Date lastTime = lastOrderStatistic.getDateEntered();
				Date time = orderStatistic.getDateEntered();
				return lastTime.compareTo(time);	
			}
			return -1;
		}
	}

	/**
	 * Orders average-time periods by their start.
	 */
	private class QueueAverageTimeComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof QueueAverageTimeStatistic) && (date instanceof QueueAverageTimeStatistic)){
				QueueAverageTimeStatistic lastAverageTimeStatistic = (QueueAverageTimeStatistic)lastDate;
				QueueAverageTimeStatistic averageTimeStatistic = (QueueAverageTimeStatistic)date;
				Date lastTime = lastAverageTimeStatistic.getStart();
				Date time = averageTimeStatistic.getStart();
				return lastTime.compareTo(time);	
			}
			return -1;
		}
	}
	
	/**
	 * Orders agent usage points by time of day.
	 */
	private class AgentTimeComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof AgentStatisticData) && (date instanceof AgentStatisticData)){
				AgentStatisticData lastAgentData = (AgentStatisticData)lastDate;
				AgentStatisticData agentData = (AgentStatisticData)date;
				Date lastTime = lastAgentData.getTime();
				Date time = agentData.getTime();
				return compareDateTime(lastTime, time);	
			}
			return -1;
		}
	}
	
	/**
	 * Orders agent usage points by weekday then time of day.
	 */
	private class AgentWeekComparator implements Comparator{
		public int compare(Object lastDate, Object date){
			if((lastDate instanceof AgentStatisticData) && (date instanceof AgentStatisticData)){
				AgentStatisticData lastAgentData = (AgentStatisticData)lastDate;
				AgentStatisticData agentData = (AgentStatisticData)date;
				Date lastTime = lastAgentData.getTime();
				Date time = agentData.getTime();
				return compareWeekDateTime(lastTime, time);	
			}
			return -1;
		}
	}
	
}
