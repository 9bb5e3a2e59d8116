/*
 * Keeps the schedule tasks in a list and reads and writes them as XML under a ScheduleManager
 * element. fileName gives the file name the XMLFileManager base works with. Tasks can be looked up
 * by index or by name.
 */
package com.fr.web.schedule;

import com.fr.base.XMLFileManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The schedule tasks, kept in resources/schedule.xml.
 */
public class ScheduleManager extends XMLFileManager {

	private List tasks = new ArrayList();

	public String fileName() {
		return "schedule.xml";
	}

	public int getScheduleTaskCount() {
		return tasks.size();
	}

	public ScheduleTask getScheduleTask(int index) {
		return (ScheduleTask) tasks.get(index);
	}

	/**
	 * The task of that name, or null.
	 */
	public ScheduleTask getScheduleTask(String name) {
		for (int i = 0; i < tasks.size(); i++) {
			// The lookup is a linear scan that returns the first match, so a later task with a
			// duplicate name is never found by name.
			if (getScheduleTask(i).getName().equals(name)) {
				return getScheduleTask(i);
			}
		}
		return null;
	}

	public void addScheduleTask(ScheduleTask task) {
		tasks.add(task);
	}

	/**
	 * Reads the Task children of a ScheduleManager element, replacing the tasks.
	 */
	public void readXML(Element ele) {
		// Starting a new list makes each read replace the tasks, not append to them.
		// getElementsByTagName matches Task elements at any depth, not only direct children.
		tasks = new ArrayList();
		NodeList list = ele.getElementsByTagName("Task");
		for (int i = 0; i < list.getLength(); i++) {
			Element el = (Element) list.item(i);
			// Each task is made from the name and cron attributes, then given the same element to
			// read the rest.
			ScheduleTask task = new ScheduleTask(el.getAttribute("name"), el.getAttribute("cron"));
			task.readXML(el);
			addScheduleTask(task);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ScheduleManager>");
		for (int i = 0; i < tasks.size(); i++) {
			getScheduleTask(i).writeXML(writer);
		}
		writer.println("</ScheduleManager>");
	}
}
