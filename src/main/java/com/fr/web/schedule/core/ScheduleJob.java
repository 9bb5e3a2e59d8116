package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import com.fr.web.schedule.ScheduleExecutionContext;
import com.fr.web.schedule.ScheduleExecutionException;
import com.fr.web.schedule.ScheduleTask;

import java.util.logging.Level;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The Quartz job of a schedule task: runs the actions of the task named by "TaskName" in its job
 * data. A failing action is logged and the next one runs.
 */
public class ScheduleJob implements Job {

	public void execute(JobExecutionContext context) {
		String name = context.getMergedJobDataMap().getString("TaskName");
		ScheduleTask task = FRContext.getScheduleManager().getScheduleTask(name);
		for (int i = 0; task != null && i < task.getActionCount(); i++) {
			try {
				task.getAction(i).execute(new ScheduleExecutionContext(context.getScheduledFireTime(), context.getMergedJobDataMap()));
			} catch (ScheduleExecutionException e) {
				FRContext.getLogger().log(Level.WARNING, "Task " + name + ": " + e.getMessage(), e);
			}
		}
	}
}
