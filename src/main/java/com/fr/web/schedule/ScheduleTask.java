/*
 * Holds a named cron expression and an ordered list of actions, and moves both to and from Task
 * XML. readXML creates each action from the class attribute of a ScheduleAction child, lets the
 * action read its own element, then appends it. writeXML writes the same shape, so a written task
 * reads back with its actions in the same order. A child whose class cannot be loaded,
 * instantiated, cast or read is logged with the task name and skipped, and the children after it
 * still load.
 */
package com.fr.web.schedule;

import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A named task that runs its actions whenever its cron expression fires.
 */
public class ScheduleTask implements Serializable {

	private String name;
	private String cron;
	/**
	 * Kept in insertion order. readXML appends here without clearing first, so reading into a task
	 * that already has actions adds to them.
	 */
	private List actions = new ArrayList();

	public ScheduleTask(String name, String cron) {
		this.name = name;
		this.cron = cron;
	}

	public String getName() {
		return name;
	}

	/**
	 * A Quartz cron expression, e.g. "0 0 6 * * ?" for six o'clock every day.
	 */
	public String getCron() {
		return cron;
	}

	public int getActionCount() {
		return actions.size();
	}

	public AbstractScheduleAction getAction(int index) {
		return (AbstractScheduleAction) actions.get(index);
	}

	public void addAction(AbstractScheduleAction action) {
		actions.add(action);
	}

	/**
	 * Reads the ScheduleAction children of a Task element; each names its class, which reads
	 * the rest.
	 */
	public void readXML(Element ele) {
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			if ("ScheduleAction".equals(node.getNodeName())) {
				try {
					AbstractScheduleAction action = (AbstractScheduleAction) FRCoreContext.classForName(((Element) node).getAttribute("class")).newInstance();
					action.readXML((Element) node);
					addAction(action);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, "Task " + name + ": " + e.getMessage(), e);
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<Task name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\" cron=\"" + BaseXMLUtils.xmlAttrEncode(cron) + "\">");
		for (int i = 0; i < actions.size(); i++) {
			// The class attribute is the action's runtime class name. readXML loads it by that
			// name and creates it with its no-argument constructor.
			writer.println("<ScheduleAction class=\"" + actions.get(i).getClass().getName() + "\">");
			getAction(i).writeXML(writer);
			writer.println("</ScheduleAction>");
		}
		writer.println("</Task>");
	}
}
