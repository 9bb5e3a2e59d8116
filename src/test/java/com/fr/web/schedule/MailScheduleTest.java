package com.fr.web.schedule;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.TestServer;
import com.fr.TestXML;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.dav.Env;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.web.core.MailHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class MailScheduleTest {

	/**
	 * The host and sender here match the GreenMail account set up below.
	 */
	private static final String MAIL_CONFIG = "<Config><ReportWebAttr mailHost=\"127.0.0.1\" user=\"sender@localhost\" password=\"secret\"/></Config>";
	private static GreenMail greenMail;
	private File dir;

	@BeforeClass
	public static void startMailServer() {
		// Listens on port 25 of the loopback address the config names.
		greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// Creates the sender account with the login and password the config uses.
		greenMail.setUser("sender@localhost", "sender@localhost", "secret");
	}

	@AfterClass
	public static void stopMailServer() {
		greenMail.stop();
	}

	@Before
	public void setUp() throws Exception {
		// Emptying every mailbox keeps mail from an earlier test out of this test's counts.
		greenMail.purgeEmailFromAllMailboxes();
		// A new folder for each test; the Env below reads the dir field each time getPath is
		// called.
		dir = Files.createTempDirectory("env").toFile();
		new File(dir, "reportlets").mkdirs();
		Files.copy(getClass().getResourceAsStream("/com/fr/report/sales.cpt"), new File(dir, "reportlets/sales.cpt").toPath());
		new File(dir, "resources").mkdirs();
		Files.write(new File(dir, "resources/config.xml").toPath(), MAIL_CONFIG.getBytes("UTF-8"));
		// Only getPath is overridden, and it points the environment at this folder.
		FRContext.setCurrentEnv(new Env() {
			public String getPath() {
				return dir.getPath();
			}
		});
		TestDB.create("rep", new String[]{"DROP ALL OBJECTS", "CREATE TABLE orders (id INT, region VARCHAR(9), amount INT)",
				"INSERT INTO orders VALUES (1, 'North', 10), (2, 'South', 20), (3, 'North', 30)"});
		FRContext.getDatasourceManager().putTableData("orders", new DBTableData(new NameDatabaseConnection("rep"),
				"SELECT id, amount FROM orders WHERE region = ${region} ORDER BY id"));
		// regions lists North and South, one row each, and the view-report test uses it as its
		// parameter source.
		FRContext.getDatasourceManager().putTableData("regions", new DBTableData(new NameDatabaseConnection("rep"),
				"SELECT DISTINCT region FROM orders ORDER BY region"));
	}

	/**
	 * Part 0 is the text body in these mails, so attachments start at index 1.
	 */
	private static String attachmentName(MimeMessage message, int part) throws Exception {
		return ((MimeMultipart) message.getContent()).getBodyPart(part).getFileName();
	}

	/**
	 * Waits up to 8 s for count mails in the inbox of address and gives that inbox's mails, so
	 * that a test reads only the mail meant for it, whatever another test sends late.
	 */
	private static MimeMessage[] inbox(String address, int count) throws Exception {
		// Polls every 50 ms until count mails arrive or 8 s pass, then returns whatever is there;
		// after a timeout the array can be shorter than count, even empty.
		long end = System.currentTimeMillis() + 8000;
		while (true) {
			// The user is null until a mail for that address has arrived, and a null user is
			// treated as an empty inbox.
			GreenMailUser user = greenMail.getManagers().getUserManager().getUserByEmail(address);
			List messages = user == null ? Collections.EMPTY_LIST : greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
			if (messages.size() >= count || System.currentTimeMillis() > end) {
				MimeMessage[] mails = new MimeMessage[messages.size()];
				for (int i = 0; i < mails.length; i++) {
					mails[i] = ((StoredMessage) messages.get(i)).getMimeMessage();
				}
				return mails;
			}
			Thread.sleep(50);
		}
	}

	private static Element action(String xml) throws Exception {
		// Wraps the fragment in a ScheduleAction root, the element that readXML is given.
		return BaseXMLUtils.readXMLFile(new java.io.ByteArrayInputStream(("<ScheduleAction>" + xml + "</ScheduleAction>").getBytes("UTF-8")));
	}

	@Test
	public void mailReachesToCcAndBccWithTheAttachment() throws Exception {
		File file = new File(dir, "note.txt");
		Files.write(file.toPath(), "hello".getBytes("UTF-8"));
		MailHelper.setSMTPHost("127.0.0.1", "sender@localhost", "secret");
		// The arguments are, in order: to, cc, bcc, from, subject, text and the file to attach.
		MailHelper.send("to@a.test", "cc@b.test", "bcc@c.test", "sender@localhost", "Report", "See the file", file);
		String[] addresses = {"to@a.test", "cc@b.test", "bcc@c.test"};
		for (int i = 0; i < addresses.length; i++) {
			assertEquals(1, inbox(addresses[i], 1).length);
		}
		assertEquals("note.txt", attachmentName(inbox("bcc@c.test", 1)[0], 1));
		// The To recipient's copy must not reveal the Bcc address in a header.
		assertNull(inbox("to@a.test", 1)[0].getHeader("Bcc"));
	}

	@Test
	public void sendEmailActionSkipsBlankAddresses() throws Exception {
		SendEmailScheduleAction action = new SendEmailScheduleAction();
		// The address list splits on ;, and the blank and trailing empty entries are skipped.
		action.readXML(action("<Action name=\"ping\" address=\"a@x.test; ;b@y.test;\" subject=\"Hi\" content=\"Hello\"/>"));
		action.execute(new ScheduleExecutionContext(new Date(), Collections.singletonMap("TaskName", "t")));
		MimeMessage[] toA = inbox("a@x.test", 1);
		MimeMessage[] toB = inbox("b@y.test", 1);
		// Each address's To list starts with that address, which a single mail to both could not
		// give both inboxes, so the action sends one mail per address.
		assertEquals(2, toA.length + toB.length);
		assertEquals("a@x.test", toA[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("b@y.test", toB[0].getRecipients(Message.RecipientType.TO)[0].toString());
		// The action has no from, so the sender comes from the config.
		assertEquals("sender@localhost", toA[0].getFrom()[0].toString());
	}

	@Test
	public void viewReportActionSavesOneSetPerDataRowAndMailsThem() throws Exception {
		File saveAs = new File(dir, "out");
		ViewReportScheduleAction action = new ViewReportScheduleAction();
		// region takes each value in column 0 of regions, so the report runs once for North and
		// once for South; day is the formula =$date and note a fixed text.
		action.readXML(action("<Action name=\"daily\"/><ReportletInfo path=\"/sales.cpt\" saveAsPath=\"" + saveAs + "\" cpt=\"true\""
				+ " excel=\"true\" pdf=\"true\" mailTo=\"boss@z.test\"><Parameter name=\"region\"><O t=\"column\" index=\"0\">regions</O></Parameter>"
				+ "<Parameter name=\"day\"><O t=\"formula\">=$date</O></Parameter><Parameter name=\"note\"><O t=\"java.lang.String\">fixed</O></Parameter>"
				+ "</ReportletInfo>"));
		action.execute(new ScheduleExecutionContext(new Date(), Collections.singletonMap("TaskName", "nightly")));
		// Files go to the saveAs folder under the task name and then the action name, in one
		// folder per run.
		File[] runs = new File(saveAs, "nightly/daily").listFiles();
		assertEquals(1, runs.length);
		String[] files = runs[0].list();
		Arrays.sort(files);
		// Seven files: info.xml plus cpt, xls and pdf for each of the two regions; the first
		// sorted name must be info.xml or a sales .cpt with 17 digits.
		assertEquals(7, files.length);
		assertTrue(files[0].matches("info.xml|sales\\d{17}\\.cpt"));
		FileInputStream in = new FileInputStream(new File(runs[0], "info.xml"));
		Element info = BaseXMLUtils.readXMLFile(in);
		in.close();
		// info.xml lists one Saved entry per region and all six files, and it names both regions.
		assertEquals(2, info.getElementsByTagName("Saved").getLength());
		assertEquals(6, info.getElementsByTagName("File").getLength());
		assertTrue(info.getTextContent().indexOf("North") >= 0 && info.getTextContent().indexOf("South") >= 0);
		MimeMessage mail = inbox("boss@z.test", 1)[0];
		assertEquals("daily", mail.getSubject());
		// The subject is the action name; the five parts are the text and four attachments, the
		// first two an .xls and a .pdf.
		assertEquals(5, ((MimeMultipart) mail.getContent()).getCount());
		assertTrue(attachmentName(mail, 1).endsWith(".xls") && attachmentName(mail, 2).endsWith(".pdf"));
	}

	@Test
	public void viewReportActionFinishesTheRunWhenATemplateCannotBeRead() throws Exception {
		// A truncated template cannot be parsed.
		Files.write(new File(dir, "reportlets/broken.cpt").toPath(), "<WorkBook>".getBytes("UTF-8"));
		ViewReportScheduleAction action = new ViewReportScheduleAction();
		action.readXML(action("<Action name=\"daily\"/><ReportletInfo path=\"/broken.cpt\" cpt=\"true\"/>"));
		action.execute(new ScheduleExecutionContext(new Date(), Collections.singletonMap("TaskName", "nightly")));
		// Without saveAsPath the run goes under schedule in the environment folder, and it still
		// ends with info.xml alone.
		File[] runs = new File(dir, "schedule/nightly/daily").listFiles();
		assertArrayEquals(new String[]{"info.xml"}, runs[0].list());
	}

	@Test
	public void actionsAreWrittenAndReadBack() throws Exception {
		SendEmailScheduleAction send = new SendEmailScheduleAction();
		// &amp; is read as & and must be escaped again on writing for the round trip to give Hi &
		// bye.
		send.readXML(action("<Action name=\"ping\" address=\"a@x.test\" from=\"night@x.test\" subject=\"Hi &amp; bye\" content=\"Hello\" filePath=\"/tmp/f\"/>"));
		SendEmailScheduleAction sendRead = new SendEmailScheduleAction();
		sendRead.readXML(TestXML.written(send));
		assertEquals("ping|a@x.test|night@x.test|Hi & bye|Hello|/tmp/f", sendRead.getName() + "|" + sendRead.getToAddress() + "|"
				+ sendRead.getFromAddress() + "|" + sendRead.getSubject() + "|" + sendRead.getContent() + "|" + sendRead.getFilePath());
		ViewReportScheduleAction view = new ViewReportScheduleAction();
		view.readXML(action("<Action name=\"daily\"/><ReportletInfo path=\"/sales.cpt\" excel=\"true\" mailTo=\"b@z.test\">"
				+ "<Parameter name=\"region\"><O t=\"column\" index=\"1\">regions</O></Parameter></ReportletInfo>"));
		ViewReportScheduleAction viewRead = new ViewReportScheduleAction();
		viewRead.readXML(TestXML.written(view));
		ReportletInfo info = viewRead.getReportletInfo();
		// pdf was not set and reads back false; a column parameter prints as table[index].
		assertEquals("daily|/sales.cpt|false|true|b@z.test|regions[1]", viewRead.getName() + "|" + info.getReportletPath() + "|"
				+ info.isConvertToPdf() + "|" + info.isConvertToExcel() + "|" + info.getMailToAdd() + "|" + info.getParameter(0).getValue());
	}

	@Test
	public void taskOfScheduleXmlIsFiredByQuartzInTheServlet() throws Exception {
		// A Quartz cron with * in every field from seconds to day fires each second, so the first
		// tick comes well within inbox's 8 s.
		TestServer server = new TestServer(new String[0], new String[]{"config.xml", MAIL_CONFIG, "schedule.xml",
				"<ScheduleManager><Task name=\"ticker\" cron=\"* * * * * ?\"><ScheduleAction class=\"com.fr.web.schedule.SendEmailScheduleAction\">"
						+ "<Action name=\"tick\" address=\"watch@w.test\" subject=\"tick\" content=\"still here\"/></ScheduleAction></Task></ScheduleManager>"});
		try {
			assertEquals("tick", inbox("watch@w.test", 1)[0].getSubject());
		} finally {
			server.stop();
		}
	}

	@Test
	public void emailOpDeliversThePdf() throws Exception {
		TestServer server = new TestServer(new String[]{"/com/fr/report/sales.cpt"}, new String[]{"config.xml", MAIL_CONFIG});
		try {
			// setUp runs again after the server is built, so the Env, mailboxes and table data it
			// sets are the ones in place when the op runs.
			setUp();
			String sessionID = server.open("reportlet=/sales.cpt&region=North");
			// op=email answers true and mails the report as sales.pdf in attachment part 1, whose
			// bytes start with %PDF.
			assertEquals("true", server.get("op=email&to=reader@r.test&sessionID=" + sessionID));
			MimeMessage mail = inbox("reader@r.test", 1)[0];
			assertEquals("sales.pdf", attachmentName(mail, 1));
			byte[] start = new byte[4];
			((MimeMultipart) mail.getContent()).getBodyPart(1).getInputStream().read(start);
			assertEquals("%PDF", new String(start, "ISO-8859-1"));
		} finally {
			server.stop();
		}
	}
}
