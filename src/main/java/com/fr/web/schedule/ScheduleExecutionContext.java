package com.fr.web.schedule;

import java.util.Date;
import java.util.Map;

/**
 * One run of a task: when it was to fire, and the job's data (its "TaskName").
 */
public class ScheduleExecutionContext {

	private Date scheduledFireTime;
	private Map jobMap;

	public ScheduleExecutionContext(Date scheduledFireTime, Map jobMap) {
		this.scheduledFireTime = scheduledFireTime;
		this.jobMap = jobMap;
	}

	public Date getScheduledFireTime() {
		return scheduledFireTime;
	}

	public Map getJobMap() {
		return jobMap;
	}
}
