/*
 * Renders a line, column or pie chart into an in-memory RGB image and writes it as PNG, either to
 * a file or to a servlet response. A caller first sets the size, title, node values and labels,
 * axis coordinates and the top of the Y scale through setters. It then passes one of the three
 * chart constants to disegnaGrafico, which dispatches to the matching private painter. The line
 * and column painters share the same axis layout and scale factors, and keep the previous node's
 * pixel position in fields between loop iterations; the pie painter uses only the Y values and
 * labels. The returned image is then handed to one of the writeImg overloads.
 */
package it.jalsanor.commons;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletResponse;

public class GraphHandler {
	/**
	 * Chart kinds accepted by disegnaGrafico. Being final with constant initializers, they can
	 * serve as case labels even though they are instance fields, so callers reach them through an
	 * instance, as main does.
	 */
	public final int GRAFICO_LINEE = 0;
	public final int GRAFICO_COLONNE = 1;
	public final int GRAFICO_TORTA = 2;

	private int width;
	private int height;
	private String fileToSave;
	private double[] altitudinetappa;
	private double[] distanza;
	private String titolo;
	private int nParametri;
	private Graphics screen;

	/**
	 * Pixel row of the X axis baseline. Node heights are measured upward from it, and the Y scale
	 * divides it by maxaltitudine. Defaults to 280 and can be changed with setLineY before
	 * drawing.
	 */
	private int lineY = 280;

	/**
	 * Pixels per data unit on each axis, recomputed at the start of each line or column drawing.
	 */
	private double rapportoX;
	private double rapportoY;

	/**
	 * Pixel offsets of the current node, kept as fields so the next iteration can read them as the
	 * previous node before overwriting them.
	 */
	private int aa;
	private int bb;
	private String saa;

	/**
	 * Pixel position of the previous node, used as the start of the connecting segment in the line
	 * chart.
	 */
	private int precx;
	private int precy;
	
	/**
	 * Data value that maps to the top of the Y axis. With lineY 280, a value equal to it gives bb
	 * = 280 and a plot row of 10 + 280 - 280 = 10, where the Y axis ends.
	 */
	public double maxaltitudine;
	double[] nodeXValue; // le X
	double[] nodeYValue; // i valori delle Y
	private String[] nodeYLabel;
	private String xLabel;
	private String yLabel;
	private String[] nodeXLabel;

	/**
	 * xRectCoordX and xRectCoordY are the start and end columns of the horizontal X axis, and the
	 * same pair positions the X label text. yRectCoordX is the bottom column of the Y axis, and
	 * with yRectCoordY it places the Y label.
	 */
	int xRectCoordX; // l'asse X
	int xRectCoordY;
	int yRectCoordX; // l'asse Y
	int yRectCoordY;
	
	/**
	 * When true, the line chart also draws a vertical line from the baseline up to each node.
	 */
	boolean designVertLine=false;

	public GraphHandler() {
		lineY = 280;
	}

	/**
	 * Renders the sample weekly data as a pie chart and saves it under a timestamped PNG name, so
	 * repeated runs do not overwrite each other.
	 */
	public static void main(String[] args) throws IOException {

		GraphHandler g = new GraphHandler();
		g.setHeight(320);
		g.setWidth(680);
		g
				.setFileToSave("c:\\temp\\__" + System.currentTimeMillis()
						+ ".png");
		g.setTitolo("Codice: 000-000000");

		g.setNodeXValue(new double[] { 0, 1, 2, 3, 4, 5, 6 });
		g.setNodeXLabel(new String[] { "lunedì", "martedì", "mercoledì",
				"giovedì", "venerdì", "sabato", "domenica" });
		g.setNodeYValue(new double[] { 10, 15, 4, 7, 16, 10, 15 });
		g.setNodeYLabel(new String[] { "10", "15", "4", "7", "16", "10", "15" });
		g.setYLabel("numero di chiamate");
		g.setXLabel("giorni");

		g.setValuemaxaltitudine(20);
		g.setXRectCoordX(10);
		g.setXRectCoordY(650);
		g.setYRectCoordX(10);
		g.setYRectCoordY(10);

		BufferedImage buffer = g.disegnaGrafico(g.GRAFICO_TORTA);
		g.writeImg(buffer);

	}

	/**
	 * Write failures while opening or writing the file are thrown to the caller.
	 */
	public void writeImg(BufferedImage buffer) throws IOException {
		// Try-with-resources closes the stream even when ImageIO.write throws.
		try (FileOutputStream fos = new FileOutputStream(new File(getFileToSave()))) {

			ImageIO.write(buffer, "png", fos);
		}
	}

	public void writeImg(HttpServletResponse response, BufferedImage buffer)
			throws Exception {

		// The content type is set before any body bytes are written. The output stream is flushed
		// and closed after the PNG, so nothing more can be written to this response afterwards.
		response.setContentType("image/png");
		ImageIO.write(buffer, "png", response.getOutputStream());
		response.getOutputStream().flush();
		response.getOutputStream().close();
		response.flushBuffer();

	}

	/**
	 * Returns null for any value other than the three chart constants, since the default branch
	 * leaves grafico unset.
	 */
	public BufferedImage disegnaGrafico(int tipoGrafico) {

		BufferedImage grafico = null;
		switch (tipoGrafico) {
		case GRAFICO_LINEE:
			grafico = disegnaLinee();
			break;
		case GRAFICO_COLONNE:
			grafico = disegnaColonne();
			break;
		case GRAFICO_TORTA:
			grafico = disegnaTorta();
			break;
		default:

		}

		return grafico;
	}

	private BufferedImage disegnaLinee() {
		BufferedImage buffer = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics screen = buffer.createGraphics();

		screen.setColor(Color.white);
		// A new TYPE_INT_RGB image starts black, so the background is painted white first.
		screen.fillRect(0, 0, getWidth(), getHeight());

		// titolo
		screen.setFont(new java.awt.Font("Verdana", Font.BOLD, 16));
		screen.setColor(Color.blue);
		screen.drawString(titolo, 150, 25);

		screen.setColor(Color.black);

		// Disegno X
		screen.drawLine(xRectCoordX, lineY, xRectCoordY, lineY);
		screen.drawLine(yRectCoordX, lineY, 10, 10);

		screen.setFont(new java.awt.Font("Verdana", Font.PLAIN, 9));
		screen.drawString(xLabel, xRectCoordX, xRectCoordY);
		screen.drawString(yLabel, yRectCoordX, yRectCoordY);

		screen.setColor(Color.blue);
		// The last X value is scaled to span 600 pixels and maxaltitudine to span lineY, which
		// assumes X values ascend. With the demo data, X ending at 6 gives rapportoX = 100, and
		// maxaltitudine 20 with lineY 280 gives rapportoY = 14.
		rapportoX = 600 / nodeXValue[nodeXValue.length-1];
		rapportoY = lineY / maxaltitudine;

		
		//disegno coordinate dei nodi
		for (int i = 0; i < nodeXValue.length; i++) {

			
			// Captures the previous node's position before aa and bb are overwritten below. On the
			// first pass there is no previous node, so no segment is drawn.
			if(i>0){
				precx = 20 + aa;
				precy = 10 + lineY - bb;
			}		 
			screen.setColor(Color.darkGray);
			// Example: x 2 and y 4 with the scales above give aa = 200 and bb = 56, so the node
			// sits at column 220 and row 10 + 280 - 56 = 234. nodeYValue, nodeXLabel and
			// nodeYLabel must be at least as long as nodeXValue.
			aa = (int) (nodeXValue[i] * rapportoX);
			bb = (int) (nodeYValue[i] * rapportoY);
			saa=String.valueOf(nodeXValue[i]);

			if(designVertLine) {
				screen.drawLine(20 + aa, lineY, 20 + aa, 10 + lineY - bb);
			}
			// Draws a 5 by 5 marker whose top-left corner is one pixel left of the node point; the
			// black 2 by 2 square drawn next marks the point itself.
			screen.fillRect(19 + aa, 10 + lineY - bb, 5, 5);
			
			screen.setFont(new java.awt.Font("Verdana", Font.PLAIN, 11));
			screen.setColor(Color.black);
			screen.fillRect(19 + aa, 10 + lineY - bb, 2, 2);
			// The X label goes 23 pixels below the baseline, 10 pixels left of the node column.
			screen.drawString(nodeXLabel[i], aa+10, lineY + 23);
			
			if (i > 0) {
				screen.setColor(Color.blue);
				screen.drawLine(precx, precy, 20 + aa, 10 + lineY - bb);
			
			}
			
			screen.setFont(new java.awt.Font("Verdana", Font.BOLD, 10));
			screen.setColor(Color.red);
			// The Y label omits the 10 pixel offset used for the marker, so its text baseline sits
			// 10 pixels above the node.
			screen.drawString(nodeYLabel[i], 20+aa, lineY-bb);			
		}

		return buffer;
	}

	private BufferedImage disegnaColonne() {

		BufferedImage buffer = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics screen = buffer.createGraphics();

		screen.setColor(Color.white);
		screen.fillRect(0, 0, getWidth(), getHeight());

		// titolo
		screen.setFont(new java.awt.Font("Verdana", Font.BOLD, 16));
		screen.setColor(Color.blue);
		screen.drawString(titolo, 150, 25);

		screen.setColor(Color.black);

		// Disegno X
		screen.drawLine(xRectCoordX, lineY, xRectCoordY, lineY);
		screen.drawLine(yRectCoordX, lineY, 10, 10);

		screen.setFont(new java.awt.Font("Verdana", Font.PLAIN, 9));
		screen.drawString(xLabel, xRectCoordX, xRectCoordY);
		screen.drawString(yLabel, yRectCoordX, yRectCoordY);

		screen.setColor(Color.blue);
		// Uses the same scale factors as the line chart, so columns and line nodes fall at
		// identical positions for the same data.
		rapportoX = 600 / nodeXValue[nodeXValue.length-1];
		rapportoY = lineY / maxaltitudine;

		
		//disegno coordinate dei nodi
		for (int i = 0; i < nodeXValue.length; i++) {

			
			if(i>0){
				precx = 20 + aa;
				precy = 10 + lineY - bb;
			}		 
			screen.setColor(Color.darkGray);
			aa = (int) (nodeXValue[i] * rapportoX);
			bb = (int) (nodeYValue[i] * rapportoY);
			saa=String.valueOf(nodeXValue[i]);

			screen.setColor(Color.red);
			// Each column spans from the node row down to the baseline: the height lineY - (10 +
			// lineY - bb) reduces to bb - 10. With bb = 140, a 20 pixel wide bar runs from row 150
			// to row 280; the last argument draws it raised.
			screen.fill3DRect(20 + aa, 10 + (lineY - bb), 20 , (lineY - (10 + lineY - bb)), true);
			screen.setFont(new java.awt.Font("Verdana", Font.PLAIN, 11));
			screen.setColor(Color.black);	
			screen.drawString(nodeXLabel[i], aa+10, lineY + 23);	
			
			screen.setFont(new java.awt.Font("Verdana", Font.BOLD, 10));
			screen.setColor(Color.red);
			screen.drawString(nodeYLabel[i], 20+aa, lineY-bb);				
			
		}

		

		return buffer;
	}

	private BufferedImage disegnaTorta() {

		BufferedImage buffer = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D screen = buffer.createGraphics();

		screen.setColor(Color.white);
		screen.fillRect(0, 0, getWidth(), getHeight());

		// CIRCOLARE
		double total = 0;

		// Sums all Y values so each value can be turned into a share of 360 degrees.
		for (int i = 0; i < nodeYValue.length; i++) {
			total += nodeYValue[i];
		}

		double curValue = 0;
		int startAngle = 0;
		int stepRect = 20;

		screen.setFont(new java.awt.Font("Verdana", Font.BOLD, 12));
		for (int i = 0; i < nodeYValue.length; i++) {

			// The start angle comes from the running sum rather than from adding truncated arcs,
			// so rounding does not build up from slice to slice.
			startAngle = (int) (curValue * 360 / total);

			int arcAngle = (int) (nodeYValue[i] * 360 / total);

			// The last slice takes whatever is left up to 360. With the demo values (total 77), it
			// starts at (int)(62 * 360 / 77) = 289 and gets 71 degrees, where its own share would
			// truncate to 70.
			if (i == nodeYValue.length - 1) {
				arcAngle = 360 - startAngle;
			}

			screen.setColor(getColor(i));

			// The pie fills a box starting at (20, 55), with its width leaving 250 pixels on the
			// right for the legend.
			screen.fillArc(20, 55, getWidth() - 250, getHeight() - 100,
					startAngle, arcAngle);

			// Each legend row is a colour square plus the Y label; rows start at row 40 and step
			// 20 pixels down.
			screen.fillRect(getWidth() - 200, 20 + stepRect, 9, 9);
			screen.setColor(Color.black);
			screen.drawString(nodeYLabel[i], getWidth() - 180, 29 + stepRect);

			curValue += nodeYValue[i];
			stepRect += 20;
		}

		// After the loop, stepRect points one row past the last entry, so the separator line and
		// the total land under the legend.
		screen.drawLine(getWidth() - 200, 15 + stepRect, getWidth() - 30,
				15 + stepRect);
		screen.drawString("Totale: " + total, getWidth() - 200, 29 + stepRect);

		// titolo
		screen.setFont(new java.awt.Font("Verdana", Font.BOLD, 16));
		// The title is drawn last, so it is painted over the pie wherever they overlap.
		screen.setColor(Color.blue);
		screen.drawString(titolo, 150, 25);

		return buffer;

	}

	private Color getColor(int i) {
		Color[] colors = { Color.red, Color.pink, Color.blue, Color.cyan,
				Color.gray, Color.green, Color.magenta, Color.orange,
				Color.yellow, Color.blue.darker(), Color.green.darker(),
				Color.orange.darker(), Color.magenta.darker(),
				Color.yellow.darker() };
		// Only 14 colors exist; from the fifteenth value on they are used again in turn.
		return colors[i % colors.length];
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getFileToSave() {
		return fileToSave;
	}

	public void setFileToSave(String fileToSave) {
		this.fileToSave = fileToSave;
	}

	public void setValuemaxaltitudine(double maxAltitude) {
		this.maxaltitudine = maxAltitude;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public double[] getNodeXValue() {
		return nodeXValue;
	}

	public void setNodeXValue(double[] nodeXValue) {
		this.nodeXValue = nodeXValue;
	}

	public double[] getNodeYValue() {
		return nodeYValue;
	}

	public void setNodeYValue(double[] nodeYValue) {
		this.nodeYValue = nodeYValue;
	}

	public String[] getNodeYLabel() {
		return nodeYLabel;
	}

	public void setNodeYLabel(String[] nodeYLabel) {
		this.nodeYLabel = nodeYLabel;
	}

	public String getXLabel() {
		return xLabel;
	}

	public void setXLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public String getYLabel() {
		return yLabel;
	}

	public void setYLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public String[] getNodeXLabel() {
		return nodeXLabel;
	}

	public void setNodeXLabel(String[] nodeXLabel) {
		this.nodeXLabel = nodeXLabel;
	}

	public int getXRectCoordX() {
		return xRectCoordX;
	}

	public void setXRectCoordX(int xRectCoordX) {
		this.xRectCoordX = xRectCoordX;
	}

	public int getXRectCoordY() {
		return xRectCoordY;
	}

	public void setXRectCoordY(int xRectCoordY) {
		this.xRectCoordY = xRectCoordY;
	}

	public int getYRectCoordX() {
		return yRectCoordX;
	}

	public void setYRectCoordX(int yRectCoordX) {
		this.yRectCoordX = yRectCoordX;
	}

	public int getYRectCoordY() {
		return yRectCoordY;
	}

	public void setYRectCoordY(int yRectCoordY) {
		this.yRectCoordY = yRectCoordY;
	}

	public boolean isDesignVertLine() {
		return designVertLine;
	}

	public void setDesignVertLine(boolean designVertLine) {
		this.designVertLine = designVertLine;
	}

	public void setLineY(int lineY) {
		this.lineY = lineY;
	}

}
