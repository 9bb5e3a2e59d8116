/*
 * Sends one email per recipient as a scheduled action, with an optional file attachment. The
 * constructor fills the sender, SMTP host, user and password from the report web configuration.
 * readXML can then replace the recipients, sender, subject, body and file path from the Action
 * element's attributes, and writeXML writes those values back in the same form. execute splits the
 * recipient list on semicolons and sends a separate message to each non-empty entry, so a failure
 * for one address does not stop the others.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.web.core.MailHelper;

import java.io.File;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.mail.MessagingException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SendEmailScheduleAction extends AbstractScheduleAction {

    /**
     * Semicolon-separated recipient list; execute splits it directly, so it must be non-null
     * before execute runs.
     */
    private String toAddress = null;
    private String fromAddress = null;
    private String subject = null;
    private String content = null;
    private String filePath = null;

    /**
     * SMTP connection settings are taken from the configuration in the constructor only; no setter
     * or XML attribute changes them.
     */
    private String mailHost = null;
    private String user = null;
    private String password = null;

    public SendEmailScheduleAction() {
        // The sender defaults to the same configured value as the SMTP user until setFromAddress
        // or a from attribute replaces it.
        fromAddress = FRContext.getConfigManager().getReportWebAttr().getUser();
        mailHost = FRContext.getConfigManager().getReportWebAttr().getMailHost();
        user = FRContext.getConfigManager().getReportWebAttr().getUser();
        password = FRContext.getConfigManager().getReportWebAttr().getPassword();
    }

    public void execute(ScheduleExecutionContext ctx) throws ScheduleExecutionException {
        // Example: "a@x; ;b@x" splits into "a@x", " " and "b@x", and trimming turns the middle
        // entry into "", which the loop below skips.
        String[] addresses = toAddress.split(";");
        //trim all address.
        for (int i = 0; i < addresses.length; i++){
            addresses[i] = addresses[i].trim();
        }

        for (int i = 0; i< addresses.length; ++i) {
            if (addresses[i].length() == 0) {
                continue;
            }
            // Only MessagingException is caught per recipient, so a failed send is logged and the
            // remaining addresses are still tried.
            try {
                File file = null;
                // With no file path set, null is passed to MailHelper as the file.
                if (this.filePath != null) {
                    file = new File(this.filePath);
                }
                // The SMTP settings are set again before each send because they are static on
                // MailHelper, so every message uses this action's host and credentials.
                MailHelper.setSMTPHost(this.mailHost, this.user, this.password);
                MailHelper.send(addresses[i], this.fromAddress, this.subject, this.content, file);
            } catch (MessagingException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    public String getToAddress() {
        return this.toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getFromAddress() {
        return this.fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reads only child elements named Action; a missing attribute leaves the current value, so the
     * configured sender survives when there is no from attribute. If several Action children
     * exist, later ones overwrite earlier values attribute by attribute.
     */
    public void readXML(Element ele) {
        NodeList nlLevel1 = ele.getChildNodes();

        for (int i = 0; i < nlLevel1.getLength(); ++i) {
            Node nLevel1 = nlLevel1.item(i);
            if (!(nLevel1 instanceof Element)) {
                continue;
            }

            Element eLevel1 = (Element)nLevel1;
            if ("Action".equals(eLevel1.getTagName())) {
                String value = null;
                if ((value = BaseUtils.getAttrValue(eLevel1, "name")) != null) {
                    this.setName(value);
                }
                if ((value = BaseUtils.getAttrValue(eLevel1, "address")) != null) {
                    this.setToAddress(value);
                }
                if ((value = BaseUtils.getAttrValue(eLevel1, "from")) != null) {
                    this.setFromAddress(value);
                }
                if ((value = BaseUtils.getAttrValue(eLevel1, "subject")) != null) {
                    this.setSubject(value);
                }
                if ((value = BaseUtils.getAttrValue(eLevel1, "content")) != null) {
                    this.setContent(value);
                }
                if ((value = BaseUtils.getAttrValue(eLevel1, "filePath")) != null) {
                    this.setFilePath(value);
                }
            }
        }
    }

    /**
     * Writes all six values on one self-closing Action element, using the attribute names that
     * readXML reads back.
     */
    public void writeXML(PrintWriter writer) {
        StringBuffer sb = new StringBuffer();

        sb.append("<Action name=\"")
            .append(BaseXMLUtils.xmlAttrEncode(this.getName()))
            .append("\"");

        sb.append(" address=\"")
            .append(BaseXMLUtils.xmlAttrEncode(this.getToAddress()))
            .append("\"");

        sb.append(" from=\"")
            .append(BaseXMLUtils.xmlAttrEncode(this.getFromAddress()))
            .append("\"");

        sb.append(" subject=\"")
            .append(BaseXMLUtils.xmlAttrEncode(this.getSubject()))
            .append("\"");

        sb.append(" content=\"")
            .append(BaseXMLUtils.xmlAttrEncode(this.getContent()))
            .append("\"");

        sb.append(" filePath=\"")
            .append(BaseXMLUtils.xmlAttrEncode(this.getFilePath()))
            .append("\"");

        sb.append("/>");

        // The element goes out as a single line; the caller owns the writer and decides when it is
        // flushed or closed.
        writer.println(sb.toString());
    }

}
