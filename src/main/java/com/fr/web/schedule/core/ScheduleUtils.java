package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.ScheduleTask;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Starts the schedule on Quartz.
 */
public class ScheduleUtils {

	private ScheduleUtils() {
	}

	/**
	 * Puts every task of the schedule manager on the default Quartz scheduler, as a ScheduleJob
	 * with the task's name as its "TaskName", and starts the scheduler.
	 */
	public static void startSchedule() throws Exception {
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		ScheduleManager manager = FRContext.getScheduleManager();
		for (int i = 0; i < manager.getScheduleTaskCount(); i++) {
			ScheduleTask task = manager.getScheduleTask(i);
			JobDetail job = JobBuilder.newJob(ScheduleJob.class).withIdentity(task.getName()).usingJobData("TaskName", task.getName()).build();
			scheduler.scheduleJob(job, TriggerBuilder.newTrigger().withIdentity(task.getName())
					.withSchedule(CronScheduleBuilder.cronSchedule(task.getCron())).build());
		}
		scheduler.start();
	}
}
