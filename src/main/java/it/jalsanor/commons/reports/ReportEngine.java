package it.jalsanor.commons.reports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.fop.apps.Driver;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

/**
 * The ReportEngine renders xml documents through an xsl-fo stylesheet
 * using FOP. It is a facade to FOP.
 */
public class ReportEngine {

	private String xslFilePath;
	private String xmlFilePath;
	private String tmpFilePath;
	public static final int RENDER_PDF = 0;
	public static final int RENDER_TXT = 1;
	public static final int RENDER_RTF = 2;

	public ReportEngine() {
	}

	public ReportEngine(String xmlFilePath, String xslFilePath) {
		this.xmlFilePath = xmlFilePath;
		this.xslFilePath = xslFilePath;
	}

	public String getXslFilePath() {
		return xslFilePath;
	}

	public void setXslFilePath(String xslFilePath) {
		this.xslFilePath = xslFilePath;
	}

	public String getXmlFilePath() {
		return xmlFilePath;
	}

	public void setXmlFilePath(String xmlFilePath) {
		this.xmlFilePath = xmlFilePath;
	}

	public String getTmpFilePath() {
		return tmpFilePath;
	}

	public void setTmpFilePath(String tmpFilePath) {
		this.tmpFilePath = tmpFilePath;
	}

	/**
	 * tmpFilePath must be set first or concat throws NullPointerException; returns only the file
	 * name of the output.
	 */
	public String trasformDocument(int renderType) throws TransformerException,
			IOException {
		File xsl = new File(xslFilePath);
		File xml = new File(xmlFilePath);
		String outFilePath = "";
		tmpFilePath = this.getTmpFilePath();
		String foFilePath = tmpFilePath.concat(".fo");

		// Set output file name
		switch (renderType) {
		case RENDER_PDF:
			outFilePath = tmpFilePath.concat(".pdf");
			break;

		case RENDER_TXT:
			outFilePath = tmpFilePath.concat(".txt");
			break;

		case RENDER_RTF:
			// No output path is set for RTF, so the method returns an empty string and writes
			// nothing.
			break;
		}

		switch (renderType) {
		case RENDER_PDF:
			try {
				XML2PDF(xml, xsl, foFilePath, outFilePath);
			} catch (IOException ie) {
				ie.printStackTrace();
				throw ie;
			} catch (TransformerException te) {
				te.printStackTrace();
				throw te;

			}
			break;
		case RENDER_TXT:
			try {
				XML2TXT(xml, xsl, foFilePath, outFilePath);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			break;

		case RENDER_RTF:
			break;
		}

		// For RENDER_RTF outFilePath is "", lastIndexOf gives -1 and the result is "".
		return outFilePath
				.substring(outFilePath.lastIndexOf(psep) + 1, outFilePath
						.length());

	}

	// -----------------------------------------------------------------------
	// Library Methods
	/**
	 * Applies an xsl-fo stylesheet to an xml-document.
	 * 
	 * @param xml
	 *            an instance of the File class describing a xml-input file.
	 * @param xslt
	 *            an instance of the File class describing a xsl-stylesheet
	 *            file.
	 * @param fo
	 *            the File for the resulting xsl-fo output.
	 */
	public static void convertXML2FO(File xml, File xslt, File fo)
			throws TransformerException, IOException {
		// Opened before the try, so it is closed in finally even when the transform fails.
		OutputStream out = new FileOutputStream(fo);
		try {
			// Setup XSLT
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(
					xslt));

			// Transform the input to the output
			Source src = new StreamSource(xml);
			Result res = new StreamResult(out);
			transformer.transform(src, res);
		} finally {
			out.close();
		}
	}

	/**
	 * Convert the xml through the xsl-fo stylesheet to a text file given by
	 * the output argument.
	 * 
	 * @param xml
	 *            an instance of the File class describing a xml-input file.
	 * @param xslt
	 *            an instance of the File class describing a xsl-stylesheet
	 *            file.
	 * @param fo
	 *            a String for the intermediate xsl-fo file.
	 * @param output
	 *            a String for the path of the output file.
	 */
	public static void XML2TXT(File xml, File xslt, String fo, String output)
			throws TransformerException, IOException {
		try {
			// First step: Transform XML to intermediate format (XSL-FO)
			File intermediate = new File(fo);
			convertXML2FO(xml, xslt, intermediate);

			// Second step: Transform intermediate format to output format
			// (using FOP)
			Driver driver = new Driver();
			Logger logger = new ConsoleLogger(ConsoleLogger.LEVEL_INFO);
			MessageHandler.setScreenLogger(logger);
			driver.setLogger(logger);
			driver.setRenderer(Driver.RENDER_TXT);
			OutputStream out = new FileOutputStream(output);
			driver.setOutputStream(out);

			InputStream in = new FileInputStream(fo);
			try {
				driver.setInputSource(new InputSource(in));
				driver.run();
			} finally {
				// If in.close throws, out is not closed.
				in.close();
				out.close();
			}
		} catch (TransformerException tex) {
			tex.printStackTrace();
			throw tex;
		} catch (IOException iex) {
			iex.printStackTrace();
			throw iex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new TransformerException(ex);
		}
	}

	/**
	 * Convert the xml through the xsl-fo stylesheet to a pdf file given by
	 * the output argument.
	 * 
	 * @param xml
	 *            an instance of the File class describing a xml-input file.
	 * @param xslt
	 *            an instance of the File class describing a xsl-stylesheet
	 *            file.
	 * @param fo
	 *            a String for the intermediate xsl-fo file.
	 * @param output
	 *            a String for the path of the output file.
	 */
	public static void XML2PDF(File xml, File xslt, String fo, String output)
			throws TransformerException, IOException {
		try {
			// First step: Transform XML to intermediate format (XSL-FO)
			File intermediate = new File(fo);
			convertXML2FO(xml, xslt, intermediate);

			// Second step: Transform intermediate format to output format
			// (using FOP)
			Driver driver = new Driver();
			Logger logger = new ConsoleLogger(ConsoleLogger.LEVEL_INFO);
			MessageHandler.setScreenLogger(logger);
			driver.setLogger(logger);
			driver.setRenderer(Driver.RENDER_PDF);
			OutputStream out = new FileOutputStream(output);
			driver.setOutputStream(out);

			InputStream in = new FileInputStream(fo);
			try {
				driver.setInputSource(new InputSource(in));
				driver.run();
			} finally {
				in.close();
				out.close();
			}
		} catch (TransformerException tex) {
			tex.printStackTrace();
			throw tex;
		} catch (IOException iex) {
			iex.printStackTrace();
			throw iex;
		} catch (Exception ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
			throw new TransformerException(ex);
		}
	}

	/**
	 * Initialized with the instance and used only to cut the output name in trasformDocument.
	 */
	private String psep = System.getProperty("file.separator");

}
