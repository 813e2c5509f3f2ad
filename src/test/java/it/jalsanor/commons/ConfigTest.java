/*
 * Tests Config's static XPath reads over an XML string or a file, its lookup of a description by
 * code, and the exceptions for bad input. The source is static and shared, so tests that read it
 * clear the file first.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String LATIN1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
	static final String DBS = "<conf><db><url>jdbc:a</url><user>ua</user></db><db><user>ub</user><url>jdbc:b</url></db></conf>";

	@Test
	public void readsLeafValuesByXpathFromStringOrFile() throws Exception {
		// A file that is set is read in place of the string, as the missing-file case shows, so it
		// is cleared first.
		Config.setFileXml(null);
		Config.setStringXml(DBS);
		assertEquals(List.of("jdbc:a", "jdbc:b"), Config.getElemento("/conf/db/url"));
		// With a list of names, values come per matched parent in the list's order, not the
		// document's: the first db holds url before user yet gives ua, jdbc:a.
		assertEquals(List.of("ua", "jdbc:a", "ub", "jdbc:b"), Config.getElemento("/conf/db/*", new String[] { "user", "url" }));
		Config.setStringXml(LATIN1 + "<campi><campo><nome>cf</nome><etichetta>Codice fiscale</etichetta></campo><campo><nome>nome</nome>"
				+ "<etichetta>Nome</etichetta></campo><campo><nome>citta</nome><etichetta>Città</etichetta></campo></campi>");
		// The ISO-8859-1 prolog is honoured, so the accented value reads back intact.
		assertEquals(List.of("cf", "Codice fiscale", "nome", "Nome", "citta", "Città"), Config.getElemento("//campo/*", new String[] { "nome", "etichetta" }));
		assertEquals(List.of("Città"), Config.getElemento("//campo[3]/etichetta"));

		File file = tmp.newFile("conf.xml");
		Files.writeString(file.toPath(), "<conf><db><url>jdbc:file</url></db></conf>");
		// Constructing a Config with a file makes later static reads use that file.
		new Config(file);
		assertEquals(List.of("jdbc:file"), Config.getElemento("//url"));
	}

	@Test
	public void leggiDescrizioneFindsTheRidOfTheCodeOrNull() {
		String xml = "<voci><voce cod=\"A\"><RID>Alfa</RID></voce><voce cod=\"B\"><RID>Beta</RID></voce></voci>";
		assertEquals("Beta", Config.leggiDescrizione(xml, "B"));
		assertNull(Config.leggiDescrizione(xml, "Z"));
		// A voce without a cod attribute is skipped.
		assertEquals("Beta", Config.leggiDescrizione("<voci><voce><RID>Senza codice</RID></voce><voce cod=\"B\"><RID>Beta</RID></voce></voci>", "B"));
		assertEquals("Città di residenza", Config.leggiDescrizione(LATIN1 + "<v><voce cod=\"04\"><RID>Città di residenza</RID></voce></v>", "04"));
	}

	@Test
	public void malformedOrUnreadableXmlIsAnError() {
		assertThrows(IllegalArgumentException.class, () -> Config.leggiDescrizione("<voci><voce>", "A"));
		Config.setFileXml(null);
		Config.setStringXml("<conf><db>");
		assertThrows(IllegalArgumentException.class, () -> Config.getElemento("/conf/db"));
		Config.setFileXml(new File(tmp.getRoot(), "manca.xml"));
		try {
			// A missing file fails with UncheckedIOException, unlike malformed text; finally
			// restores the string source.
			assertThrows(UncheckedIOException.class, () -> Config.getElemento("/conf/db", new String[] { "url" }));
		} finally {
			Config.setFileXml(null);
		}
	}
}
