/*
 * Runs one report server for the whole class, loaded with sales.cpt, a config and a schedule, and
 * checks its HTTP ops. These are the page shell, page and sheet content, stored images and
 * classpath resources, PDF and Excel export, server printing, page setup, the error page for a
 * missing reportlet, and the Quartz scheduler started from the schedule. server.open starts a
 * session and gives its ID, which later ops take as sessionID; after each call the server object
 * holds the reply's status, content type and body. start also builds a 60-line long.cpt for the
 * page-setup test.
 */
package com.fr.web;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.TestServer;
import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.io.TemplateExporter;
import com.fr.web.core.SessionIDInfor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.JobKey;
import org.quartz.impl.StdSchedulerFactory;

public class ServerTest {

	private static TestServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Resources are given as name and content pairs; the schedule defines the task named
		// nightly that the scheduler test looks up.
		server = new TestServer(new String[]{"/com/fr/report/sales.cpt"}, new String[]{"config.xml", "<Config><ReportWebAttr showPageSetup=\"false\"/></Config>", "schedule.xml", "<ScheduleManager><Task name=\"nightly\" cron=\"0 0 0 1 1 ? 2099\"/></ScheduleManager>"});
		// There are three orders only, so North totals 10 + 30 = 40 on the first sheet.
		TestDB.create("rep", new String[]{"DROP ALL OBJECTS", "CREATE TABLE orders (id INT, region VARCHAR(9), amount INT)",
				"INSERT INTO orders VALUES (1, 'North', 10), (2, 'South', 20), (3, 'North', 30)"});
		FRContext.getDatasourceManager().putTableData("orders", new DBTableData(new NameDatabaseConnection("rep"),
				"SELECT id, amount FROM orders WHERE region = ${region} ORDER BY id"));
		WorkSheet sheet = new WorkSheet();
		for (int i = 0; i < 60; i++) {
			sheet.addCellElement(new CellElement(0, i, "line " + i), true);
		}
		// The sheet is written as template XML straight into the server's reportlet folder, so it
		// can be opened as /long.cpt.
		FileOutputStream out = new FileOutputStream(server.reportlet("long.cpt"));
		new TemplateExporter(out).exportReport(sheet);
		out.close();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void openingATemplateGivesThePageShell() throws Exception {
		String page = server.get("reportlet=/sales.cpt&region=North");
		assertTrue(page.indexOf("<title>sales</title>") > 0);
		assertTrue(page.indexOf("new FR.PagePane(\"") > 0);
		assertTrue(page.indexOf("mainEl.gotoNextPage();") > 0);
		// Opening registers the new session ID in the shared session map.
		assertNotNull(FRCoreContext.getSessionIDMap().get(server.open("reportlet=/sales.cpt")));
	}

	@Test
	public void pageContentWithTheNotice() throws Exception {
		String sessionID = server.open("reportlet=/sales.cpt&region=North");
		String first = server.get("op=page_content&sessionID=" + sessionID + "&pn=1");
		// Page 1 of 2 carries the title text, the North total 40 and the unregistered notice.
		assertTrue(first.indexOf("currentPageIndex=1;FR._p.reportTotalPage=2;") > 0);
		assertTrue(first.indexOf(">Sales for<") > 0 && first.indexOf(">40<") > 0);
		assertTrue(first.indexOf("fr-unregistered") > 0);
		// A page number past the end is served as the last page, 2, still with the notice.
		String pastTheEnd = server.get("op=page_content&sessionID=" + sessionID + "&pn=9");
		assertTrue(pastTheEnd.indexOf("currentPageIndex=2;") > 0);
		assertTrue(pastTheEnd.indexOf("fr-unregistered") > 0);
	}

	@Test
	public void sheetContentOfTheSecondSheet() throws Exception {
		// op=sheet gives the sheet-tab shell; the second sheet's content holds 60, twice the
		// amount 30, and none of the first sheet's title.
		String sessionID = server.open("reportlet=/sales.cpt&op=sheet&region=North");
		assertTrue(new String(server.body, "UTF-8").indexOf("mainEl.init([{text:") > 0);
		String sheet = server.get("op=sheet_content&sessionID=" + sessionID + "&reportIndex=1");
		assertTrue(sheet.indexOf("id=\"sheet-1\"") > 0);
		assertTrue(sheet.indexOf(">60<") > 0);
		assertEquals(-1, sheet.indexOf("Sales for"));
		assertTrue(sheet.indexOf("fr-unregistered") > 0);
	}

	@Test
	public void storedImageAndResources() throws Exception {
		String sessionID = server.open("reportlet=/sales.cpt");
		// The image is stored in the session directly, and the index it returns is what page_image
		// takes.
		int index = ((SessionIDInfor) FRCoreContext.getSessionIDMap().get(sessionID)).addReportPageImage(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB));
		server.get("op=page_image&sessionID=" + sessionID + "&imageIndex=" + index);
		assertEquals("image/png", server.contentType);
		assertEquals(3, ImageIO.read(new ByteArrayInputStream(server.body)).getWidth());
		assertTrue(server.get("op=resource&resource=/com/fr/web/js/report.js").indexOf("FR.PagePane =") >= 0);
		assertTrue(server.contentType.startsWith("application/javascript"));
		// The resource op serves the script from the classpath but answers 404 for a template
		// path.
		server.get("op=resource&resource=/com/fr/report/sales.cpt");
		assertEquals(404, server.status);
	}

	@Test
	public void exportsToPdfAndExcel() throws Exception {
		String sessionID = server.open("reportlet=/sales.cpt&region=North");
		assertTrue(server.get("op=export&format=pdf&sessionID=" + sessionID).startsWith("%PDF"));
		assertEquals("application/pdf", server.contentType);
		server.get("op=export&format=excel&sessionID=" + sessionID);
		assertEquals("application/vnd.ms-excel", server.contentType);
		assertEquals((byte) 0xD0, server.body[0]);
	}

	@Test
	public void serverPrintWritesThroughTheStandIn() throws Exception {
		File dir = Files.createTempDirectory("print").toFile();
		// fr.print.dir names the folder that server printing writes to, and exactly one PostScript
		// file must appear there.
		System.setProperty("fr.print.dir", dir.getPath());
		String sessionID = server.open("reportlet=/sales.cpt");
		assertEquals("true", server.get("op=print_server&sessionID=" + sessionID));
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertTrue(new String(Files.readAllBytes(files[0].toPath()), "ISO-8859-1").startsWith("%!PS"));
	}

	@Test
	public void pageSetupChangesThePageCount() throws Exception {
		String sessionID = server.open("reportlet=/long.cpt");
		assertTrue(server.get("op=page_content&pn=1&sessionID=" + sessionID).indexOf("reportTotalPage=2;") > 0);
		// page_setup answers with the new page count: A5 landscape turns long.cpt's two pages into
		// three, and later page content reports three as well, so the setting stays with the
		// session.
		assertEquals("3", server.get("op=page_setup&paper=A5&landscape=true&sessionID=" + sessionID));
		assertTrue(server.get("op=page_content&pn=1&sessionID=" + sessionID).indexOf("reportTotalPage=3;") > 0);
	}

	@Test
	public void unknownReportletGivesTheErrorPage() throws Exception {
		String page = server.get("reportlet=/missing.cpt");
		assertEquals(500, server.status);
		assertTrue(page.indexOf("Reportlet not found: /missing.cpt") > 0);
	}

	@Test
	public void scheduledTaskStartsTheScheduler() throws Exception {
		// The schedule passed at start makes the server start Quartz's default scheduler with a
		// job keyed by the task name.
		assertTrue(StdSchedulerFactory.getDefaultScheduler().isStarted());
		assertTrue(StdSchedulerFactory.getDefaultScheduler().checkExists(new JobKey("nightly")));
	}
}
