/*
 * Runs a stored reportlet once for each parameter combination, exports every result to files, and
 * can mail the Excel and PDF exports. execute reads the reportlet path and parameters from the
 * ReportletInfo. replaceTableColumnParameter expands table-column parameters into one parameter
 * map per data row, and dealWithFormula evaluates formula values against the scheduled fire time.
 * Each map then yields a report that is created, executed and exported into a directory chosen
 * from the save path or from the task and action names. The file names written for each map go
 * into a ViewScheduleSavedInfo that is saved as info.xml, while fileList gathers this run's mail
 * attachments. readXML and writeXML keep the action name on an Action element and pass the rest to
 * ReportletInfo.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.TableColumn;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.core.MailHelper;
import com.fr.web.core.WebUtils;
import com.fr.web.schedule.core.DateUtils;
import com.fr.web.schedule.core.ScheduleUtils;
import com.fr.web.schedule.core.ViewScheduleSavedInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.mail.MessagingException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 提供了报表调度的执行方法.
 */
public class ViewReportScheduleAction extends AbstractScheduleAction {

    /**
     * Sender and SMTP settings come from the configuration in the constructor only; the sender
     * defaults to the configured user value.
     */
    private String fromAddress = null;
    private String mailHost = null;
    private String user = null;
    private String password = null;

    /**
     * Attachments for the mail sent at the end of execute; it is cleared at the start of each run
     * so that only that run's exports are sent.
     */
    private List fileList = new ArrayList();

    public ViewReportScheduleAction() {
        fromAddress = FRContext.getConfigManager().getReportWebAttr().getUser();
        mailHost = FRContext.getConfigManager().getReportWebAttr().getMailHost();
        user = FRContext.getConfigManager().getReportWebAttr().getUser();
        password = FRContext.getConfigManager().getReportWebAttr().getPassword();
    }

    /**
     * 实施调度任务.
     *
     * @throws ScheduleExecutionException
     */
    public void execute(ScheduleExecutionContext ctx) throws ScheduleExecutionException {
        //获得任务的启动时间
        Date date = ctx.getScheduledFireTime();
        // The fire time, not the current time, is used, so $date in formulas and the save
        // directory both reflect when the run was scheduled.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());

        //根据任务时间和任务名称得到生成的文件的路径.
        String taskName = (String)ctx.getJobMap().get("TaskName");
        ReportletInfo info = getReportletInfo();
        String reportletPath = info.getReportletPath();
        // With no reportlet path, nothing is generated or mailed.
        if (reportletPath == null) {
            return;
        }
        //只发送本次生成的文件
        this.fileList.clear();

        try {
            Reportlet rt = WebUtils.initReportletFromPath(reportletPath);
            if (rt == null) {
                FRContext.getLogger().log(Level.WARNING, "Not found reportlet: " + reportletPath);
            }
            //生成参与生成的报表的参数集合.
            int pCnt = info.getParameterCount();
            Parameter[] paras = new Parameter[pCnt];
            for (int i = 0; i < pCnt; ++i) {
                paras[i] = info.getParameter(i);
            }
            // Example: parameter a=1 plus parameter b bound to a column of table T with rows x and
            // y gives two maps, {a=1,b=x} and {a=1,b=y}, and each map produces its own set of
            // exports.
            List paraValuesList = replaceTableColumnParameter(paras);
            for (int i = 0; i < paraValuesList.size(); ++i) {
                // Formulas are replaced by their values inside each map before any report is built
                // from it.
                this.dealWithFormula((Map)paraValuesList.get(i), cal);
            }
            //生成文件将要存去的路径
            File f = null;
            // A blank or whitespace-only save path counts as none, and the directory is then
            // derived from the task and action names.
            if (info.getSaveAsPath() != null && !info.getSaveAsPath().trim().equals("")) {
                f = ScheduleUtils.getSaveDirectory(info.getSaveAsPath(), taskName, this.getName(), date);
            } else {
                f = ScheduleUtils.getSaveDirectoryFromTaskAction(taskName, this.getName(), date);
            }

            // Records which file names were written for which parameter map; the name loops below
            // also check it so that no name is reused within this run.
            ViewScheduleSavedInfo vInfo = new ViewScheduleSavedInfo();

            for (int i = 0; i < paraValuesList.size(); ++i) {
                Map newParaMap = (Map)paraValuesList.get(i);
                // The request answers getParameter from this map alone.
                ReportletRequest req = new ScheduleReportletRequestImpl(newParaMap);
                Report report = null;
                try {
                    report = rt.createReport(req);
                } catch (ReportletException e) {
                    // This parameter map gives no files; the others still do.
                    FRContext.getLogger().log(Level.WARNING, Inter.getLocText("Not_Found_Reportlet") + ": " + reportletPath);
                    continue;
                }
                // The report is executed with the same map it was created from.
                report = report.execute(newParaMap);
                report.getReportParameterAttr().setShowWindow(false);

                String fileName = reportletPath;
                // Strips the directory and extension, so "/demo/sales.cpt" gives "sales"; the path
                // needs a dot, because with none lastIndexOf returns -1, substring throws, and the
                // outer catch ends the run.
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
                                              fileName.lastIndexOf("."));

                // The template export is recorded in info.xml but never added to fileList, so it
                // is not mailed.
                if (info.isConvertToCpt()) {
                    // The name is the base name plus a timestamp string from DateUtils; if vInfo
                    // already holds that name, the loop sleeps 10 ms and rebuilds it from a later
                    // time until the name is new.
                    String cptFile = fileName + DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
                    while (vInfo.containTemplateFileName(cptFile)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        cptFile = fileName + DateUtils.getDate2AllIncludeSSS(new Date()) + ".cpt";
                    }
                    vInfo.addMapTemplateFileName(newParaMap, cptFile);
                    // Each stream is closed in finally, so a failing export still releases the
                    // file before its exception reaches the outer catch.
                    FileOutputStream fos = new FileOutputStream(new File(f, cptFile));
                    try {
                        TemplateExporter exporter = new TemplateExporter(fos);
                        exporter.exportReport(report);
                    } finally {
                        fos.close();
                    }
                }

                if (info.isConvertToExcel()) {
                    String xlsFile = fileName + DateUtils.getDate2AllIncludeSSS(new Date()) + ".xls";
                    while (vInfo.containTemplateFileName(xlsFile)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        xlsFile = fileName + DateUtils.getDate2AllIncludeSSS(new Date()) + ".xls";
                    }
                    vInfo.addMapTemplateFileName(newParaMap, xlsFile);
                    FileOutputStream fos = new FileOutputStream(new File(f, xlsFile));
                    try {
                        ExcelExporter exporter = new ExcelExporter(fos);
                        exporter.exportReport(report);
                    } finally {
                        fos.close();
                    }

                    // An Excel export joins the mail attachments only after its file has been
                    // fully written and closed.
                    fileList.add(new File(f, xlsFile));
                }

                if (info.isConvertToPdf()) {
                    String pdfFile = fileName + DateUtils.getDate2AllIncludeSSS(new Date()) + ".pdf";
                    while (vInfo.containTemplateFileName(pdfFile)) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                        }
                        pdfFile = fileName + DateUtils.getDate2AllIncludeSSS(new Date()) + ".pdf";
                    }
                    vInfo.addMapTemplateFileName(newParaMap, pdfFile);
                    FileOutputStream fos = new FileOutputStream(new File(f, pdfFile));
                    try {
                        PDFExporter exporter = new PDFExporter(fos);
                        exporter.exportReport(report);
                    } finally {
                        fos.close();
                    }

                    // PDF exports join the mail attachments in the same way.
                    fileList.add(new File(f, pdfFile));
                }

            }
            // info.xml is written once every parameter map has been tried. Any earlier exception
            // other than a report that cannot be created skips it.
            FileOutputStream infoStream = new FileOutputStream(new File(f, "info.xml"));
            try {
                BaseXMLUtils.writeXMLFile(infoStream, vInfo);
            } finally {
                infoStream.close();
            }

        } catch (Exception e) {
            // Any other failure, such as a bad path or a failing export, is logged and ends the
            // run here, so nothing is mailed, not even files already written.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return;
        }

        // Mail goes out only to a non-blank recipient string, which is passed whole to a single
        // send call rather than split per address.
        if (info.getMailToAdd() != null && !info.getMailToAdd().trim().equals("")) {
            try {
                MailHelper.setSMTPHost(mailHost, user, password);
                File[] fileArray = new File[this.fileList.size()];
                for (int i = 0; i < this.fileList.size(); ++i) {
                    fileArray[i] = (File)fileList.get(i);
                }
                // The action name becomes the subject and the body is empty; if no Excel or PDF
                // export was made, the attachment array is empty.
                MailHelper.send(info.getMailToAdd(), fromAddress, this.getName(),
                        "", fileArray);
            } catch (MessagingException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Action supplies the name and ReportletInfo supplies everything execute needs; without a
     * ReportletInfo element, the previously set info stays.
     */
    public void readXML(Element ele) {
        NodeList nlLevel1 = ele.getChildNodes();

        for (int i = 0; i < nlLevel1.getLength(); ++i) {
            Node nLevel1 = nlLevel1.item(i);
            if (nLevel1 instanceof Element) {
                Element eLevel1 = (Element)nLevel1;

                String eLevel1Name = eLevel1.getTagName();
                if ("Action".equals(eLevel1Name)) {
                    String value = null;
                    if ((value = BaseUtils.getAttrValue(eLevel1, "name")) != null) {
                        this.setName(value);
                    }
                }
                if ("ReportletInfo".equals(eLevel1Name)) {
                    ReportletInfo info = new ReportletInfo();
                    info.readXML(eLevel1);
                    this.setReportletInfo(info);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        StringBuffer sb = new StringBuffer();
        // The name goes on its own self-closing Action element, followed by the ReportletInfo
        // element when one is set, which matches what readXML looks for.
        sb.append("<Action name=\"").append(
                BaseXMLUtils.xmlAttrEncode(this.getName())).append("\" />");
        writer.println(sb.toString());

        ReportletInfo info = this.getReportletInfo();
        if (info != null) {
            info.writeXML(writer);
        }
    }

    /**
     * Each Formula value is replaced by its result, evaluated with $date bound to the fire time. A
     * leading = is dropped first, so "=$date" is evaluated as "$date". A formula that fails is
     * logged and stays in the map as a Formula.
     */
    private void dealWithFormula(Map map, Calendar cal) {
        if (map == null) {
            return;
        }
        Iterator keyItr = map.keySet().iterator();
        while (keyItr.hasNext()) {
            Object key = keyItr.next();
            Object value = map.get(key);
            if (value instanceof Formula) {
                Formula f = (Formula)value;
                Calculator c = new Calculator();
                try {
                    c.set("$date", cal.getTime());
                    String v = f.getContent();
                    if (v.startsWith("=")) {
                        v = v.substring(1);
                    }
                    Object result = c.eval(v);
                    map.put(key, result);
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Builds every combination of rows: plain parameters form one starting map, then each table
     * data named by a TableColumn parameter multiplies the current list by its row count.
     */
    private List replaceTableColumnParameter(Parameter[] ps) {
        List result = new ArrayList();
        Map oneMap = new ListMap();
        for (int i = 0; i < ps.length; ++i) {
            if (!(ps[i].getValue() instanceof TableColumn)) {
                oneMap.put(ps[i].getName(), ps[i].getValue());
            }
        }
        // The list starts with one map even when there are no plain parameters, so the first
        // table's rows are merged into it.
        result.add(oneMap);

        Map columnMap = new ListMap();
        for (int i = 0; i < ps.length; ++i) {
            Object v = ps[i].getValue();
            if (v instanceof TableColumn) {
                TableColumn column = (TableColumn)v;
                // Parameters are grouped by table data name, so all columns of one table are read
                // from the same row.
                if (columnMap.containsKey(column.getTableDataName())) {
                    List list = (List)columnMap.get(column.getTableDataName());
                    list.add(ps[i]);
                } else {
                    List list = new ArrayList();
                    list.add(ps[i]);
                    columnMap.put(column.getTableDataName(), list);
                }
            }
        }

        Iterator dsItr = columnMap.keySet().iterator();
        while (dsItr.hasNext()) {
            try {
                String tableDataName = (String)dsItr.next();
                // Example: two maps and a table with 3 rows give 6 maps; a table with 0 rows
                // leaves result empty, and the next table's rows are then added on their own
                // through the tempList.size() == 0 branch.
                List tempList = new ArrayList(result);
                result.clear();
                // result has already been cleared, so if fetching or reading this table fails, the
                // outer catch logs it and result keeps only the maps added before the failure,
                // possibly none.
                TableData td = DataUtils.getClonedTableData(FRContext.getDatasourceManager(),
                        tableDataName);
                for (int rowIndex = 0; rowIndex < td.getRowCount(); ++rowIndex) {
                    Map reportParameterMap = new ListMap();
                    List parameters = (List)columnMap.get(tableDataName);
                    for (int i = 0; i < parameters.size(); ++i) {
                        Parameter p = (Parameter)parameters.get(i);
                        int columnIndex = ((TableColumn)p.getValue()).getColumnIndex();
                        reportParameterMap.put(p.getName(), td.getValueAt(rowIndex, columnIndex));
                    }
                    for (int i = 0; i < tempList.size(); ++i) {
                        Map map = new ListMap();
                        map.putAll((Map)tempList.get(i));
                        // Row values are put last, so they override a plain parameter of the same
                        // name.
                        map.putAll(reportParameterMap);
                        result.add(map);
                    }
                    if (tempList.size() == 0) {
                        result.add(reportParameterMap);
                    }
                }
                try {
                    // A failing release is only logged, and the maps built from this table stay in
                    // result.
                    td.release();
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Exposes one parameter map as a ReportletRequest, so the reportlet sees the combination
     * chosen for this run.
     */
    class ScheduleReportletRequestImpl implements ReportletRequest {
        private Map map = null;

        public ScheduleReportletRequestImpl(Map map) {
            this.map = map;
        }

        public Object getParameter(String key) {
            return map.get(key);
        }
    }


}
