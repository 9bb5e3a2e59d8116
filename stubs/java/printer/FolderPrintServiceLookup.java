/*
 * Stand-in for a printer, a device this machine does not have. It is on the test class path
 * and on the class path of "mvn jetty:run", never in the war.
 *
 * Its default print service is the JDK's PostScript stream print service, writing each print
 * job to a new file print-<time>-<n>.ps in the folder named by the system property
 * fr.print.dir (default: java.io.tmpdir).
 */
package printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;

public class FolderPrintServiceLookup extends PrintServiceLookup {

	private static int count;

	/**
	 * A new stream service for every job: the server looks the default service up once per
	 * print. The file is made when the job writes its first byte.
	 */
	public PrintService getDefaultPrintService() {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
		final File file = new File(System.getProperty("fr.print.dir", System.getProperty("java.io.tmpdir")),
				"print-" + System.currentTimeMillis() + "-" + (++count) + ".ps");
		return factories.length == 0 ? null : factories[0].getPrintService(new OutputStream() {
			private OutputStream out;

			private OutputStream out() throws IOException {
				if (out == null) {
					file.getParentFile().mkdirs();
					out = new FileOutputStream(file);
				}
				return out;
			}

			public void write(int b) throws IOException {
				out().write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				out().write(b, off, len);
			}

			public void flush() throws IOException {
				out().flush();
			}

			public void close() throws IOException {
				out().close();
			}
		});
	}

	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		return new PrintService[0];
	}

	public PrintService[] getPrintServices() {
		return new PrintService[0];
	}

	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}
}
