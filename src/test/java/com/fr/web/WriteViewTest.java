/*
 * Drives the write view of people.cpt through a report server shared by the class. It covers the
 * form shell and its editor markup, submitting edited cells, the fail link of a failed submit,
 * verifiers, appending and deleting rows, server-side calculation, image upload and an unknown
 * session. Before each test the people table is recreated with its three rows and a write session
 * is opened, so submits in one test never show in the next. send builds the edited cells as a JSON
 * array in the __cells__ field and sends it with any op; row and column are zero-based, with row 0
 * the header.
 */
package com.fr.web;

import static org.junit.Assert.*;

import com.fr.TestDB;
import com.fr.TestServer;
import com.fr.base.FRContext;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WriteViewTest {

	private static TestServer server;
	/**
	 * Both are reset for each test by open.
	 */
	private DatabaseConnection db;
	private String sessionID;

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer(new String[]{"/com/fr/report/people.cpt"}, new String[0]);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void open() throws Exception {
		// Recreated before every test because submits change the rows.
		db = TestDB.create("form", new String[]{"DROP ALL OBJECTS", "CREATE TABLE people (id INT PRIMARY KEY, name VARCHAR(8), score INT)",
				"INSERT INTO people VALUES (1, 'Al', 5), (2, 'Bob', 6), (3, 'Cy', 7)"});
		FRContext.getDatasourceManager().putTableData("people", new DBTableData(new NameDatabaseConnection("form"), "SELECT * FROM people ORDER BY id"));
		// The user parameter given here reappears as who= in the fail link.
		sessionID = server.open("reportlet=/people.cpt&op=write&user=ann");
	}

	/** Sends the op with these edited cells, each {column, row, value} of sheet 0. */
	private String send(String op, String[][] cells) throws Exception {
		// Values are put between quotes as they are, so a test value must not hold a quote or a
		// backslash; an empty cell list sends [].
		StringBuffer json = new StringBuffer("[");
		for (int i = 0; i < cells.length; i++) {
			json.append(i > 0 ? "," : "").append("{\"reportIndex\":0,\"column\":").append(cells[i][0]).append(",\"row\":")
					.append(cells[i][1]).append(",\"value\":\"").append(cells[i][2]).append("\"}");
		}
		// The cells go to server.get as a second, URL-encoded argument.
		return server.get("op=" + op + "&sessionID=" + sessionID, "__cells__=" + URLEncoder.encode(json.append("]").toString(), "UTF-8"));
	}

	@Test
	public void formShellAndContentWithEditors() throws Exception {
		assertTrue(server.get("reportlet=/people.cpt&op=write").indexOf("new FR.FormPane(\"") > 0);
		String content = server.get("op=write_readcontent&reportIndex=0&sessionID=" + sessionID);
		// B2, a name cell, has a text editor that may not be left blank; A2 can append and delete
		// rows and takes numbers.
		assertTrue(content.indexOf("id=\"B2-0\" editor=\"text\" blank=\"false\"") > 0);
		assertTrue(content.indexOf("id=\"A2-0\" ap=\"row\" del=\"row\" editor=\"number\"") > 0);
		assertTrue(content.indexOf("editor=\"combo\" dict=\"d0\"") > 0);
		// The total's formula SUM(C2:C4) is sent with its cell, and dictionary d0 of the combo
		// editor comes from op=dict as value and text pairs.
		assertTrue(content.indexOf("fm=\"SUM(C2:C4)\"") > 0);
		assertEquals("[[1,\"Low\"],[2,\"High\"]]", server.get("op=dict&index=0&sessionID=" + sessionID));
	}

	@Test
	public void editedCellsAreSubmitted() throws Exception {
		// Column 1 row 2 is Bob's name and column 2 row 3 is Cy's score, and both changes reach
		// the table.
		assertEquals("true", send("write_writeContent", new String[][]{{"1", "2", "Bobby"}, {"2", "3", "70"}}));
		assertEquals(Arrays.asList(new Object[]{"1|Al|5", "2|Bobby|6", "3|Cy|70"}), TestDB.rows(db, "SELECT * FROM people ORDER BY id"));
	}

	@Test
	public void failingSubmitFollowsTheFailLink() throws Exception {
		// The name is longer than VARCHAR(8), so the reply is false followed by the fail link with
		// the user filled in, and the table keeps all three rows.
		assertEquals("false,;,window.location=\"/ReportServer?reportlet=/failed.cpt&who=ann\"",
				send("write_writeContent", new String[][]{{"1", "2", "far too long"}}));
		assertEquals(Arrays.asList(new Object[]{"1|Al|5", "2|Bob|6", "3|Cy|7"}), TestDB.rows(db, "SELECT * FROM people ORDER BY id"));
	}

	@Test
	public void verifyListsTheFailedVerifier() throws Exception {
		assertEquals("[]", send("write_verify", new String[0][]));
		// With no edits no verifier fails; setting Bob's score, C3, to -3 lists the one that does,
		// as its expression and message.
		assertEquals("[{expression:\"C3>=0\",message:\"Score must not be negative\"}]", send("write_verify", new String[][]{{"2", "2", "-3"}}));
	}

	@Test
	public void appendedAndDeletedRowsAreSubmitted() throws Exception {
		// Appending after row 3 and deleting row 1 both answer with empty text. The edits sent
		// with the delete fill the new row 4, and the later submit with no cells writes it all: Al
		// is deleted and Nia is inserted with id 9 and no score.
		assertEquals("", send("write_appenddata&reportIndex=0&column=0&row=3", new String[0][]));
		assertEquals("", send("write_deletedata&reportIndex=0&column=0&row=1", new String[][]{{"0", "4", "9"}, {"1", "4", "Nia"}}));
		assertEquals("true", send("write_writeContent", new String[0][]));
		assertEquals(Arrays.asList(new Object[]{"2|Bob|6", "3|Cy|7", "9|Nia|null"}), TestDB.rows(db, "SELECT * FROM people ORDER BY id"));
		// The header name cell does not expand, so appending there gives an error text.
		assertTrue(send("write_appenddata&reportIndex=0&column=1&row=0", new String[0][]).indexOf("does not expand") > 0);
	}

	@Test
	public void calculateWithADate() throws Exception {
		// __pending__ holds the expressions to evaluate; a Date comes back as an object with its
		// time in a date field and a number as itself, and only the day is compared, not the time.
		JSONArray results = new JSONArray(server.get("op=write_calculate&sessionID=" + sessionID,
				"__pending__=" + URLEncoder.encode("[\"DATEDELTA(TODAY(), 1)\", \"2*3+1\"]", "UTF-8")));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		Calendar result = Calendar.getInstance();
		result.setTimeInMillis(results.getJSONObject(0).getLong("date"));
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), result.get(Calendar.DAY_OF_YEAR));
		assertEquals(7, results.getInt(1));
	}

	@Test
	public void uploadedImageIsShownThroughPageImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The multipart body is built by hand, with boundary XyZ around one PNG file part 4 pixels
		// wide.
		ImageIO.write(new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes("UTF-8"));
		body.write(png.toByteArray());
		body.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		String reply = server.post("op=dialog_submitUploadDialog&reportIndex=0&col=3&row=0&sessionID=" + sessionID, "multipart/form-data; boundary=XyZ", body.toByteArray());
		// The reply names a page_image URL, and the query between ? and the closing quote fetches
		// the stored upload.
		assertTrue(reply.startsWith("{image:true,url:\"/ReportServer?op=page_image&sessionID=" + sessionID + "&imageIndex="));
		server.get(reply.substring(reply.indexOf("?") + 1, reply.lastIndexOf('"')));
		assertEquals(4, ImageIO.read(new ByteArrayInputStream(server.body)).getWidth());
	}

	@Test
	public void unknownSessionTimesOut() throws Exception {
		// An unknown session ID gives a 500 whose HTML-escaped message names the ID.
		assertTrue(server.get("op=write_readcontent&reportIndex=0&sessionID=nope").indexOf("SessionID: &quot;nope&quot; time out.") > 0);
		assertEquals(500, server.status);
	}
}
