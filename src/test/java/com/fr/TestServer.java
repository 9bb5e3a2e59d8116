package com.fr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The real ReportServlet in an embedded Jetty, on a temporary copy of the web app whose
 * reportlets/ holds the test templates given.
 */
public class TestServer {

	private Server server;
	private File webapp;
	private int port;

	/** status, content type and body of the last answer */
	public int status;
	public String contentType;
	public byte[] body;

	/**
	 * Starts the server; templates are test resource paths copied to reportlets/ under their
	 * file names; resources holds pairs of a file name and the text that replaces that shipped
	 * file of resources/.
	 */
	public TestServer(String[] templates, String[] resources) throws Exception {
		webapp = Files.createTempDirectory("webapp").toFile();
		File webInf = new File(webapp, "WEB-INF");
		String[] shipped = {"web.xml", "resources/config.xml", "resources/datasource.xml", "resources/schedule.xml"};
		for (int i = 0; i < shipped.length; i++) {
			File to = new File(webInf, shipped[i]);
			to.getParentFile().mkdirs();
			Files.copy(new File("src/main/webapp/WEB-INF/" + shipped[i]).toPath(), to.toPath());
		}
		for (int i = 0; i < templates.length; i++) {
			File to = reportlet(templates[i].substring(templates[i].lastIndexOf('/') + 1));
			to.getParentFile().mkdirs();
			Files.copy(TestServer.class.getResourceAsStream(templates[i]), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		for (int i = 0; i < resources.length; i += 2) {
			Files.write(new File(webInf, "resources/" + resources[i]).toPath(), resources[i + 1].getBytes("UTF-8"));
		}
		server = new Server(0);
		WebAppContext context = new WebAppContext(webapp.getPath(), "/");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public File reportlet(String name) {
		return new File(webapp, "WEB-INF/reportlets/" + name);
	}

	/**
	 * Requests /ReportServer?query (POSTing the form body where one is given); gives the answer's
	 * body as text.
	 */
	public String get(String query, String formBody) throws Exception {
		return post(query, "application/x-www-form-urlencoded; charset=UTF-8", formBody == null ? null : formBody.getBytes("UTF-8"));
	}

	/**
	 * Requests /ReportServer?query, POSTing the body of that type where there is one.
	 */
	public String post(String query, String type, byte[] content) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ReportServer?" + query).openConnection();
		if (content != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			conn.getOutputStream().write(content);
		}
		status = conn.getResponseCode();
		contentType = conn.getContentType();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		body = out.toByteArray();
		return new String(body, "UTF-8");
	}

	public String get(String query) throws Exception {
		return get(query, null);
	}

	/**
	 * Opens a reportlet (query: "reportlet=...") and gives the new session's id.
	 */
	public String open(String query) throws Exception {
		String page = get(query);
		int at = page.indexOf("Pane(\"") + 6;
		return page.substring(at, page.indexOf('"', at));
	}

	public void stop() throws Exception {
		server.stop();
	}
}
