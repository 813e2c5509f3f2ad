/*
 * Checks that XmlDynCreate writes a query result as an XML file named by getFileName inside the
 * given directory, with an xml-stylesheet instruction for the stylesheet passed to creaXml. It
 * also checks which files deleteTmpXml removes and which it leaves, and that saving into a
 * directory that does not exist throws IOException.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XmlDynCreateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheSessionFileAndDeletesOnlyItsOwnAndOldOnes() throws Exception {
		String dir = tmp.getRoot().getPath();
		XmlDynCreate mine = new XmlDynCreate(dir, "SESS1");
		try (Connection conn = TestDb.postgres().getConnection()) {
			mine.creaXml("prima.xsl", conn.createStatement().executeQuery("select 1 as codice"));
			// The second call on the same instance writes the file that is read below, so the file
			// names report.xsl and holds this row, not the first one.
			mine.creaXml("report.xsl", conn.createStatement().executeQuery("select 7 as codice, 'città & co' as nome"));
		}
		File written = new File(mine.getCompletePathXml());
		assertEquals(new File(dir, mine.getFileName()), written);
		assertTrue(Files.readString(written.toPath(), StandardCharsets.ISO_8859_1).contains("<?xml-stylesheet type='text/xsl' href='report.xsl'?>"));
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(written).getDocumentElement();
		// The lower-case column labels come back as upper-case element names.
		assertEquals("7", root.getElementsByTagName("CODICE").item(0).getTextContent());
		// The '&' in the value must be escaped when written, or the parse above would fail.
		assertEquals("città & co", root.getElementsByTagName("NOME").item(0).getTextContent());

		XmlDynCreate other = new XmlDynCreate(dir, "SESS2");
		other.saveXmltmp("<ROOT/>", other.createXmlFilePath());
		File otherToday = new File(other.getCompletePathXml());
		// Named in the same stamp-plus-session form as the generated files, with a stamp that
		// deleteTmpXml treats as old, as the assertion on oldDay shows.
		File oldDay = new File(dir, "010199120000SESS3.xml");
		File oldText = new File(dir, "010199120000SESS3.txt");
		Files.writeString(oldDay.toPath(), "<ROOT/>");
		Files.writeString(oldText.toPath(), "testo");

		// Removes this session's file and the old .xml file, but keeps another session's file of
		// the same run and any file that is not .xml.
		mine.deleteTmpXml();
		assertFalse(written.exists());
		assertFalse(oldDay.exists());
		assertTrue(otherToday.exists());
		assertTrue(oldText.exists());

		// The "manca" subdirectory is never created, so the write has nowhere to go.
		XmlDynCreate lost = new XmlDynCreate(new File(dir, "manca").getPath(), "SESS4");
		assertThrows(IOException.class, () -> lost.saveXmltmp("<ROOT/>", lost.createXmlFilePath()));
	}
}
