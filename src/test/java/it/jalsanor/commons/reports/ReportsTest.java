/*
 * Builds report XML from a PostgreSQL result set with Section, SectionImpl, DefaultDocument and
 * Document, then renders it through ReportEngine to PDF and text. The connection is opened once
 * for the class and shared by all tests. rows() runs a fresh query on each call, because each
 * section consumes the ResultSet it is given. flat() strips line separators so that section output
 * can be compared with one-line strings.
 */
package it.jalsanor.commons.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import javax.xml.transform.TransformerException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import it.jalsanor.commons.TestDb;

public class ReportsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static DataSource pg;
	static Connection conn;

	@BeforeClass
	public static void server() throws Exception {
		pg = TestDb.postgres();
		conn = pg.getConnection();
	}

	/** Two rows from PostgreSQL: text with '&' and '<', an accented value and a NULL. */
	static ResultSet rows() throws SQLException {
		// PostgreSQL keeps the case of the quoted column names but folds the unquoted note to
		// lower case.
		return conn.createStatement().executeQuery("select * from (values (1, 'Alfa & c.', 'x<y'), (2, 'città', null))"
				+ " as v(\"CODICE\", \"DESCRIZIONE\", note) order by 1");
	}

	static String flat(ISection section) {
		return section.getXmlStringOutput().replace(System.lineSeparator(), "");
	}

	@Test
	public void sectionsSerializeRowsStringsAndNoRows() throws Exception {
		Section body = new Section("BODY");
		body.setResultset(rows());
		// Each row becomes a DETAIL element, "note" becomes NOTE, '&' and '<' are escaped, and the
		// NULL gives an empty element.
		assertEquals("<BODY><DETAIL><CODICE>1</CODICE><DESCRIZIONE>Alfa &amp; c.</DESCRIZIONE><NOTE>x&lt;y</NOTE></DETAIL>"
				+ "<DETAIL><CODICE>2</CODICE><DESCRIZIONE>città</DESCRIZIONE><NOTE></NOTE></DETAIL></BODY>", flat(body));
		Section text = new Section("HEAD");
		text.setstrFile("<TITOLO>Elenco</TITOLO>");
		assertEquals("<HEAD><TITOLO>Elenco</TITOLO></HEAD>", flat(text));
		// A section with neither a result set nor a string still writes one empty DETAIL.
		assertEquals("<EMPTY><DETAIL></DETAIL></EMPTY>", flat(new Section("EMPTY")));

		SectionImpl mapped = new SectionImpl("BODY", "RIGA");
		mapped.setResultset(rows());
		// SectionImpl uses its second argument as the row element, and the columns come out as
		// Codice, Descrizione and note.
		assertEquals("<BODY><RIGA><Codice>1</Codice><Descrizione>Alfa &amp; c.</Descrizione><note>x&lt;y</note></RIGA>"
				+ "<RIGA><Codice>2</Codice><Descrizione>città</Descrizione><note></note></RIGA></BODY>", flat(mapped));
		// With empty names, neither the section element nor the row wrapper is written, only the
		// column elements.
		SectionImpl bare = new SectionImpl("", "");
		bare.setResultset(rows());
		assertEquals("<Codice>1</Codice><Descrizione>Alfa &amp; c.</Descrizione><note>x&lt;y</note>"
				+ "<Codice>2</Codice><Descrizione>città</Descrizione><note></note>", flat(bare));
	}

	@Test
	public void defaultDocumentWritesTheSectionsSetOnIt() throws Exception {
		DefaultDocument doc = new DefaultDocument();
		Section header = new Section("REPORTHEADER");
		header.setstrFile("<TITOLO>Elenco città</TITOLO>");
		doc.setReportHeader(header);
		Section body = new Section("BODY");
		body.setResultset(rows());
		doc.setBody(body);
		// build writes the file at the given path and returns that path, which is parsed here.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(doc.build(tmp.newFile("doc.xml").getPath()))).getDocumentElement();
		List<String> names = new ArrayList<>();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				names.add(n.getNodeName());
			}
		}
		// All five sections are written in this fixed order, even though only the header and body
		// were set.
		assertEquals(List.of("REPORTHEADER", "PAGEHEADER", "BODY", "PAGEFOOTER", "REPORTFOOTER"), names);
		assertEquals("Elenco città", root.getElementsByTagName("TITOLO").item(0).getTextContent());
		// item(1) is the second row's DESCRIZIONE, which checks that the accented text survives
		// the file round trip.
		assertEquals("città", root.getElementsByTagName("DESCRIZIONE").item(1).getTextContent());
	}

	@Test
	public void reportEngineRendersPdfAndText() throws Exception {
		Section body = new Section("BODY");
		body.setResultset(rows());
		String xml = new Document(new ArrayList<>(List.of(body))).build(tmp.newFile("report.xml").getPath());
		ReportEngine engine = new ReportEngine(xml, new File(getClass().getResource("/reports/report.xsl").toURI()).getPath());
		// The temp path has no extension; trasformDocument adds .pdf or .txt and returns only the
		// file name.
		engine.setTmpFilePath(new File(tmp.getRoot(), "report").getPath());

		assertEquals("report.pdf", engine.trasformDocument(ReportEngine.RENDER_PDF));
		byte[] pdf = Files.readAllBytes(new File(tmp.getRoot(), "report.pdf").toPath());
		// A PDF file starts with the bytes "%PDF-".
		assertEquals("%PDF-", new String(pdf, 0, 5, StandardCharsets.ISO_8859_1));
		assertEquals("report.txt", engine.trasformDocument(ReportEngine.RENDER_TXT));
		String txt = Files.readString(new File(tmp.getRoot(), "report.txt").toPath(), StandardCharsets.ISO_8859_1);
		// The text output holds the unescaped '&'; "citt" avoids depending on how the accented
		// letter is encoded.
		assertTrue(txt, txt.contains("1: Alfa &") && txt.contains("2: citt"));

		// Writing into the missing "manca" directory throws IOException.
		assertThrows(IOException.class, () -> new Document(new ArrayList()).build(new File(tmp.getRoot(), "manca/report.xml").getPath()));
		File noPages = tmp.newFile("senza-pagine.xsl");
		// An FO stylesheet whose page-sequence refers to an undefined "A4" master, so both
		// renderers below fail with TransformerException.
		Files.writeString(noPages.toPath(), "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
				+ " xsl:version='1.0'><fo:page-sequence master-reference='A4'/></fo:root>");
		engine.setXslFilePath(noPages.getPath());
		assertThrows(TransformerException.class, () -> engine.trasformDocument(ReportEngine.RENDER_PDF));
		assertThrows(TransformerException.class, () -> engine.trasformDocument(ReportEngine.RENDER_TXT));
	}
}
