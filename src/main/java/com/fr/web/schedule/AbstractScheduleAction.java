package com.fr.web.schedule;

import com.fr.base.XMLable;

/**
 * One action of a schedule task, such as exporting a report or sending a mail.
 */
public abstract class AbstractScheduleAction implements XMLable {

	private String name;
	private ReportletInfo reportletInfo;

	public AbstractScheduleAction() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ReportletInfo getReportletInfo() {
		return reportletInfo;
	}

	public void setReportletInfo(ReportletInfo reportletInfo) {
		this.reportletInfo = reportletInfo;
	}

	public abstract void execute(ScheduleExecutionContext ctx) throws ScheduleExecutionException;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
