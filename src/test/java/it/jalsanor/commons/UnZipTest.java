/*
 * Checks UnZip's three entry points: zipFile builds an archive from a "*"-separated list of paths,
 * run extracts from an archive inside the folder set with setPath, and Unzip extracts every entry
 * flat into a target folder. A reflection helper reads the private risultati field, which holds
 * the message of the last operation. The archive helper builds input zips with chosen entry names,
 * including ones that contain folders or "..".
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UnZipTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File file(String name, String text) throws IOException {
		File file = new File(tmp.getRoot(), name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	/** Writes a zip of the given (name, text) pairs. */
	static File archive(File zip, String... namesAndTexts) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The arguments come in pairs, name then text; an odd count throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes());
			}
		}
		return zip;
	}

	/** The result text that zipFile and Unzip keep in their private field. */
	static String risultati(UnZip unzip) throws Exception {
		Field field = UnZip.class.getDeclaredField("risultati");
		field.setAccessible(true);
		return (String) field.get(unzip);
	}

	@Test
	public void zipFileArchivesTheListedFilesByTheirBareNames() throws Exception {
		// File.toString gives the path, so the list is three paths joined by "*".
		String list = file("a.txt", "uno") + "*" + file("b.txt", "due") + "*" + file("c.txt", "tre");
		File zip = new File(tmp.getRoot(), "out.zip");
		UnZip unzip = new UnZip();
		assertTrue(unzip.zipFile(list, zip.getPath()));
		assertEquals("Created " + zip + ".", risultati(unzip));
		List<String> entries = new ArrayList<>();
		try (ZipFile read = new ZipFile(zip)) {
			read.stream().forEach(e -> entries.add(e.getName()));
			assertEquals("tre", new String(read.getInputStream(read.getEntry("c.txt")).readAllBytes()));
		}
		// Entries keep list order and are stored under bare file names, with no folder part.
		assertEquals(List.of("a.txt", "b.txt", "c.txt"), entries);
		// An empty list answers false and leaves a message starting with "Usage".
		assertFalse(unzip.zipFile("", zip.getPath()));
		assertTrue(risultati(unzip).startsWith("Usage"));
	}

	@Test
	public void runExtractsUpToTheNamedEntryAndRefusesEscapes() throws Exception {
		File dir = tmp.newFolder("dir");
		archive(new File(dir, "in.zip"), "a.txt", "1", "b.txt", "2", "c.txt", "3");
		UnZip unzip = new UnZip();
		unzip.setPath(dir.getPath());
		// run extracts entries in order and stops after the named one, so a and b exist but c does
		// not. A name that matches no entry extracts everything.
		unzip.run("in.zip", "b.txt");
		assertEquals("2", Files.readString(new File(dir, "b.txt").toPath()));
		assertTrue(new File(dir, "a.txt").exists());
		assertFalse(new File(dir, "c.txt").exists());
		unzip.run("in.zip", "nessuno");
		assertTrue(new File(dir, "c.txt").exists());

		// The entry "../evil.txt" would land in the parent of dir, so run throws IOException and
		// no file appears there.
		archive(new File(dir, "evil.zip"), "../evil.txt", "x");
		assertThrows(IOException.class, () -> unzip.run("evil.zip", ""));
		assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
	}

	/**
	 * The timeout fails the test if Unzip does not return within ten seconds.
	 */
	@Test(timeout = 10000)
	public void unzipFlattensEveryEntryIntoTheFolder() throws Exception {
		File zip = archive(new File(tmp.getRoot(), "in.zip"), "a.txt", "uno", "sub/b.txt", "due");
		File out = tmp.newFolder("out");
		UnZip unzip = new UnZip();
		// The message in risultati explains a failure. The folder part of "sub/b.txt" is dropped,
		// so b.txt lands directly in out.
		assertTrue(risultati(unzip), unzip.Unzip(zip.getPath(), out.getPath()));
		assertEquals("uno", Files.readString(new File(out, "a.txt").toPath()));
		assertEquals("due", Files.readString(new File(out, "b.txt").toPath()));
	}
}
