/*
 * Servlet entry point for the report web server. init installs a ServerEnv as the current
 * environment, puts itself and an init timestamp in the servlet context, starts scheduling when
 * tasks exist, and starts the config file monitor. GET and POST both go to ReportDispatcher, and
 * any failure there is logged and passed to the error handler. destroy stops the scheduler and
 * then the monitor.
 */
package com.fr.web;

import com.fr.base.FRContext;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ServerEnv;
import com.fr.web.core.WebUtils;
import com.fr.web.core.monitor.ConfigFileMonitor;
import com.fr.web.schedule.ScheduleManager;
import com.fr.web.schedule.core.ScheduleUtils;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet的处理入口
 */
public class ReportServlet extends HttpServlet {

    private static final long serialVersionUID = 2204797189775876731L;
    private static long initTime = System.currentTimeMillis();
	
    
    /**
     * Servlet 初始化
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        ServletContext context = this.getServletContext();
        FRContext.setCurrentEnv(new ServerEnv(context));
        // The servlet instance is published in the context under its own class name,
        // com.fr.web.ReportServlet.
        context.setAttribute(this.getClass().getName(), this);
        context.setAttribute("__initTime_", new Long(WebUtils.checkTime(System.currentTimeMillis())));
        ScheduleManager manager = FRContext.getScheduleManager();
        // Scheduling starts only when a schedule manager exists and holds at least one task; a
        // failure to start is printed and init still finishes.
        if(manager != null && manager.getScheduleTaskCount() > 0){
        	try {
				ScheduleUtils.startSchedule();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        FRContext.getLogger().setLevel(Level.INFO);
        
        ConfigFileMonitor.initConfigFileMonitor();
    }
    

    /**
     * 正常的Get
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    		throws IOException, ServletException {
        try{
            ReportDispatcher.dealWithRequest(request, response); //处理请求
        } catch (Exception e){
            // Any exception from dispatching is logged at SEVERE and then rendered by the error
            // handler on the same response, so it does not reach the container.
            FRContext.getLogger().log(Level.SEVERE, e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(request, response, e);
        }
    }


	/**
     * 正常的Post
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException {
    	// POST uses GET's dispatch and error handling unchanged.
    	doGet(request, response);
    }

    public void destroy() {
    	ScheduleManager manager = FRContext.getScheduleManager();
    	// This is the same condition as in init, so shutdown is attempted only when scheduling
    	// could have been started; the scheduler comes from a default-configured
    	// StdSchedulerFactory.
    	if(manager != null && manager.getScheduleTaskCount() > 0){
	    	SchedulerFactory sf = new StdSchedulerFactory();
	    	try {
				sf.getScheduler().shutdown();
			} catch (SchedulerException e) {
				e.printStackTrace();
			}
    	}
    	// A failure to stop the monitor is only logged as a warning, so destroy still completes.
    	try{
    		ConfigFileMonitor.destroyConfigFileMonitor();
    	}catch(Exception e){
    		FRContext.getLogger().warning(e.getMessage());
    	}
    }
}
