/*
 * Works out the ordered list of wizard pages for a job from its attributes and answers questions
 * about positions in that list. getPath rebuilds the list on each call from firstPage.jsp, a
 * job-type section, a schedule page, the message pages switched on with "Y", and the fixed end
 * pages. getTotalPages, getPage and the page lookups all depend on the same attributes.
 * populateWizardAttributes hands request parameters to a reflective setter helper.
 */
package com.oblalio.beans;

import com.oblalio.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class WizardController {

	private String[] newJobPath = new String[]{
			"selectFolder.jsp"};

	private String[] programPath = new String[]{"command" +
			".jsp",
			"additional.jsp",
			"outputPattern.jsp"};

	private String[] scriptPath = new String[]{"script" +
			".jsp"};

	private String[] databasePath = new String[]{"database" +
			".jsp",
			"outputPattern.jsp"};

	private String[] pathBeforeShedule = new String[]{
			"host" +
					".jsp",
			"runtime" +
					".jsp",
			"schedule.jsp"};

	private String[] oneTimeSchedule = new String[]{
			"oneTimeSchedule" +
					".jsp"};

	private String[] allDaySchedule = new String[]{
			"allDaySchedule" +
					".jsp"};

	private String[] dailySchedule = new String[]{
			"dailySchedule.jsp"};

	private String[] monthlySchedule = new String[]{
			"monthlySchedule" +
					".jsp"};

	private String[] fileSchedule = new String[]{
			"fileSchedule.jsp"};


	private String[] emailSchedule = new String[]{
			"emailSchedule" +
					".jsp"};

	private String[] processSchedule = new String[]{
			"processSchedule" +
					".jsp"};

	private String[] endPath = new String[]{"restart.jsp",
			"errors" +
					".jsp",
			"description.jsp"};

	private String pageNumber = "0";


	public List getPath(JobAttributes attr) {
		List path = new ArrayList();

		// First page of wizard
		path.add(new String("firstPage.jsp"));

		// JOB_TYPE must be non-null, since equals is called on it. P, S and D each add their own
		// pages followed by host, runtime and schedule; any other type adds none of these pages.
		if (attr.getJOB_TYPE().equals("P")) {
			path.addAll(getListFromArray(programPath));
			path.addAll(getListFromArray(pathBeforeShedule));
		}

		if (attr.getJOB_TYPE().equals("S")) {
			path.addAll(getListFromArray(scriptPath));
			path.addAll(getListFromArray(pathBeforeShedule));
		}

		if (attr.getJOB_TYPE().equals("D")) {
			path.addAll(getListFromArray(databasePath));
			path.addAll(getListFromArray(pathBeforeShedule));
		}

		// Build path from schedule pages

		if ("O".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(oneTimeSchedule));

		}

		if ("T".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(allDaySchedule));

		}

		if ("D".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(dailySchedule));
		}

		if ("M".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(monthlySchedule));
		}

		if ("F".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(fileSchedule));
		}

		if ("P".equals(attr.getSCHEDULE_TYPE())
				|| "A".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(processSchedule));
		}

		if ("E".equals(attr.getSCHEDULE_TYPE())) {
			path.addAll(getListFromArray(emailSchedule));
		}


		// Actions (messages)
		path.add(new String("messageActions.jsp"));
		// Each message flag that equals exactly "Y" adds one event page after messageActions.jsp,
		// in a fixed order: email, pager, net, trap, database, file, script, job, program.
		if ("Y".equals(attr.getMSG_EMAIL())) {
			path.add(new String("eventEmail.jsp"));
		}


		if ("Y".equals(attr.getMSG_PAGE())) {
			path.add(new String("eventPager.jsp"));
		}


		if ("Y".equals(attr.getMSG_NET())) {
			path.add(new String("eventNet.jsp"));
		}


		if ("Y".equals(attr.getMSG_TRAP())) {
			path.add(new String("eventTrap.jsp"));
		}


		if ("Y".equals(attr.getMSG_DATABASE())) {
			path.add(new String("eventDatabase.jsp"));
		}


		if ("Y".equals(attr.getMSG_FILE())) {
			path.add(new String("eventFile.jsp"));
		}


		if ("Y".equals(attr.getMSG_SCRIPT())) {
			path.add(new String("eventScript.jsp"));
		}


		if ("Y".equals(attr.getMSG_JOB())) {
			path.add(new String("eventJob.jsp"));
		}


		if ("Y".equals(attr.getMSG_PROGRAM())) {
			path.add(new String("eventProgram.jsp"));
		}

		path.addAll(getListFromArray(endPath));

		return path;
	}

	/**
	 * Builds the whole path just to count it. A script job with schedule type D and no messages
	 * gives 1+1+3+1+1+3 = 10 pages.
	 */
	public int getTotalPages(JobAttributes attr) {

		return getPath(attr).size();
	}

	public int getPageNumber() {
		// Parses the stored string on each call, so a non-numeric value throws
		// NumberFormatException.
		return new Integer(pageNumber).intValue();
	}

	/**
	 * Returns the zero-based index of schedule.jsp, for example 6 for a program job (firstPage,
	 * command, additional, outputPattern, host, runtime, then schedule). Returns 0 when the page
	 * is absent, the same index as the first page.
	 */
	public int getSchedulePageNum(JobAttributes attr) {
		List path = getPath(attr);
		int i = 0;
		for (Iterator iterator = path.iterator(); iterator.hasNext(); ) {
			String page = (String) iterator.next();
			if ("schedule.jsp".equals(page)) {
				return i;
			}
			i++;
		}

		return 0;
	}

	/**
	 * Same search for host.jsp: a program job gives 4 and a database job gives 3.
	 */
	public int getHostPageNum(JobAttributes attr) {
		List path = getPath(attr);
		int i = 0;
		for (Iterator iterator = path.iterator(); iterator.hasNext(); ) {
			String page = (String) iterator.next();
			if ("host.jsp".equals(page)) {
				return i;
			}
			i++;
		}

		return 0;
	}


	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getPage(int index, JobAttributes attr) {
		List path = getPath(attr);
		// Out-of-range indexes, negative ones included, give the string "0" instead of a page
		// name.
		return ((index > -1) && (index <
				path.size())) ? (String) path.get(index) : "0";
	}

	private List getListFromArray(String[] array) {
		List ret = new ArrayList();
		for (int i = 0; i < array.length; i++) {
			ret.add(array[i]);
		}
		return ret;
	}


	public void populateWizardAttributes(HttpServletRequest request) {
		List params = Utils.populateRequestParams(request);

		try {

			// Reflection exceptions are printed and not rethrown, so the caller is not told that a
			// setter failed.
			Utils.invokeSetters(this, params);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}


}
