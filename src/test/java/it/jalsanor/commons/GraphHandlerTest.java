/*
 * Checks that GraphHandler draws line, column and pie charts into an image of the configured size,
 * and writes them as PNG either to a file or to a servlet response. A shared builder fills every
 * setting a chart needs. The pixel-count helper turns each drawing into a number, so chart kinds
 * and options can be compared by how much they ink. Files go to a JUnit temporary folder that is
 * removed after each test; the exception is the file main writes in the working folder, which the
 * last test deletes itself.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphHandlerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The path given to setFileToSave is where writeImg without a response writes the PNG.
	 */
	static GraphHandler graph(File png) {
		GraphHandler g = new GraphHandler();
		g.setWidth(500);
		g.setHeight(320);
		g.setFileToSave(png.getPath());
		g.setTitolo("Chiamate");
		g.setNodeXValue(new double[] { 0, 1, 2, 3 });
		g.setNodeXLabel(new String[] { "lun", "mar", "mer", "gio" });
		g.setNodeYValue(new double[] { 10, 15, 4, 7 });
		g.setNodeYLabel(new String[] { "10", "15", "4", "7" });
		g.setXLabel("giorni");
		g.setYLabel("chiamate");
		g.setValuemaxaltitudine(20);
		g.setXRectCoordX(10);
		g.setXRectCoordY(480);
		g.setYRectCoordX(10);
		g.setYRectCoordY(10);
		return g;
	}

	/** Draws the chart, writes it with writeImg and reads the PNG back; answers how many pixels are not white. */
	int drawn(int type, boolean verticalLines) throws IOException {
		// newFile creates an empty file, which writeImg then overwrites.
		File png = tmp.newFile();
		GraphHandler g = graph(png);
		g.setDesignVertLine(verticalLines);
		g.writeImg(g.disegnaGrafico(type));
		BufferedImage image = ImageIO.read(png);
		assertEquals(500, image.getWidth());
		assertEquals(320, image.getHeight());
		int inked = 0;
		for (int x = 0; x < 500; x++) {
			for (int y = 0; y < 320; y++) {
				// Masking off the alpha byte compares colour only, so every pixel that is not pure
				// white counts as ink and a blank background counts zero.
				inked += (image.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF ? 0 : 1;
			}
		}
		return inked;
	}

	@Test
	public void chartsAreWrittenAsPngOfTheSetSize() throws Exception {
		GraphHandler g = new GraphHandler();
		int line = drawn(g.GRAFICO_LINEE, false);
		assertTrue(line > 0);
		// Adding vertical lines adds ink to the line chart, columns ink more than lines, and the
		// pie fills over 10000 pixels.
		assertTrue(drawn(g.GRAFICO_LINEE, true) > line);
		assertTrue(drawn(g.GRAFICO_COLONNE, false) > line);
		assertTrue(drawn(g.GRAFICO_TORTA, false) > 10000);
		// An unknown chart type such as 9 gives null instead of an image.
		assertNull(graph(tmp.newFile()).disegnaGrafico(9));

		// The folder "manca" is never created, so a fifteen-slice pie still draws but writing it
		// fails with IOException.
		GraphHandler fifteen = graph(new File(tmp.getRoot(), "manca/torta.png"));
		double[] values = new double[15];
		String[] labels = new String[15];
		java.util.Arrays.fill(values, 1);
		java.util.Arrays.fill(labels, "1");
		fifteen.setNodeYValue(values);
		fifteen.setNodeYLabel(labels);
		BufferedImage pie = fifteen.disegnaGrafico(g.GRAFICO_TORTA);
		assertThrows(IOException.class, () -> fifteen.writeImg(pie));
	}

	@Test
	public void servletResponseAnswersWithThePng() throws Exception {
		GraphHandler g = graph(tmp.newFile());
		// Port 0 lets Jetty pick a free port, which is read back from the connector after start.
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				try {
					// Writing to the response must set the content type image/png; any failure is
					// wrapped so doGet can rethrow it as IOException.
					g.writeImg(response, g.disegnaGrafico(g.GRAFICO_COLONNE));
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}), "/grafico");
		server.setHandler(context);
		server.start();
		try {
			int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
			HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:" + port + "/grafico").openConnection();
			assertEquals(200, http.getResponseCode());
			assertEquals("image/png", http.getContentType());
			assertEquals(500, ImageIO.read(http.getInputStream()).getWidth());
		} finally {
			server.stop();
		}
	}

	@Test
	public void mainWritesAPieInTheCurrentFolder() throws Exception {
		long start = System.currentTimeMillis();
		GraphHandler.main(new String[0]);
		// Where backslash is not a path separator, the whole string becomes one file name in the
		// working folder. The 10 characters of the prefix and the ".png" suffix are cut, and the
		// rest must parse as a time no earlier than start, so files from earlier runs are ignored.
		File[] written = new File(".").listFiles((dir, name) -> name.startsWith("c:\\temp\\__") && name.endsWith(".png")
				&& Long.parseLong(name.substring(10, name.length() - 4)) >= start);
		assertEquals(1, written.length);
		try {
			assertEquals(680, ImageIO.read(written[0]).getWidth());
		} finally {
			written[0].delete();
		}
	}
}
