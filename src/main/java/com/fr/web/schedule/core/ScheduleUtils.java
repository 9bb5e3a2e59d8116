package com.fr.web.schedule.core;

import com.fr.base.FRContext;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.ScheduleTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Starts the schedule on Quartz, and gives the folders of the files scheduled runs make.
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

	/**
	 * The folder path/task/action/yyyyMMddHHmmss of a run, made where it is missing.
	 */
	public static File getSaveDirectory(String path, String taskName, String actionName, Date date) {
		File dir = new File(new File(new File(path, taskName), actionName), new SimpleDateFormat("yyyyMMddHHmmss").format(date));
		dir.mkdirs();
		return dir;
	}

	/**
	 * The folder of a run under the env's schedule/ folder.
	 */
	public static File getSaveDirectoryFromTaskAction(String taskName, String actionName, Date date) {
		return getSaveDirectory(new File(FRContext.getCurrentEnv().getPath(), "schedule").getPath(), taskName, actionName, date);
	}
}
