/*
 * Extracts zip archive entries to disk and builds a zip archive from a list of files. run and
 * unzip resolve both the archive and each output file against the path field, so setPath must be
 * called first; zipFile and Unzip take full paths instead. zipFile and Unzip report failure by
 * returning false and leave a text result in risultati, while run and unzip throw IOException.
 */
package it.jalsanor.commons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class UnZip {

	String path;

	int sChunk = 8192;

	private String risultati = "";

	/**
	 * Extracts entries in archive order until it meets one named exactly destination. That entry
	 * is written and the loop stops, so later entries are skipped; if no name matches, every entry
	 * is extracted.
	 */
	public void run(String zipFile, String destination) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(
				this.path + File.separator + zipFile));
		ZipInputStream zin = new ZipInputStream(in);
		ZipEntry entry;

		while ((entry = zin.getNextEntry()) != null) {
			if (entry.getName().equals(destination)) {
				// stops after extracting the requested entry
				unzip(zin, destination);
				break;
			} else
				unzip(zin, entry.getName());
		}

		zin.close();
	}

	public void unzip(ZipInputStream zin, String name) throws IOException {
		File target = new File(this.path + File.separator + name);
		// Canonical paths resolve "..", so an entry such as "../x" that would land outside path is
		// rejected. The trailing separator keeps a sibling such as "/data/outside" from passing as
		// inside "/data/out".
		String basePath = new File(this.path + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		FileOutputStream out = new FileOutputStream(target);

		byte[] buffer = new byte[512];
		int len = 0;
		// read returns -1 at the end of the current entry, not of the whole archive, so this loop
		// copies exactly one entry.
		while ((len = zin.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
	}

	public String getPath() {
		return path;
	}

	public void setPath(String newPath) {
		this.path = newPath;

	}

	/**
	 * Create a Zip file filesIn List of [*] seperated entries. Recursion not
	 * supported.
	 * 
	 * @param filesIn
	 *            List of input filenames.
	 * @param fileOut
	 *            Output filename.
	 * @return boolean indicating success or failure.
	 */

	public boolean zipFile(String filesIn, String fileOut) {

		int c;

		String outFileName;
		String currentFile = ""; // keep compiler happy

		FileOutputStream outStream;
		ZipOutputStream zipOut;
		ZipEntry theEntry;
		FileInputStream input;
		byte[] buffer;

		// An empty list returns here, before any output file is created.
		if (filesIn.length() < 1) {
			risultati = "Usage: ZipFile(String filesIn, String fileout)";

			return false;
		}

		outFileName = fileOut;

		try { // Open the zip file stream
			outStream = new FileOutputStream(outFileName);
			zipOut = new ZipOutputStream(outStream);
		} catch (IOException ex) {
			risultati = "Couldn't create " + outFileName + ".";
			return false;
		}

		do {
			// Names are separated by "*"; for example, "a/x.txt*b\\y.txt" gives entries x.txt and
			// y.txt. An entry name keeps the part after the last "/" or, when there is none, after
			// the last backslash; with neither, lastIndexOf gives -1 and the whole name is used.
			if ((filesIn.indexOf("*")) != -1) {
				currentFile = filesIn.substring(0, filesIn.indexOf("*"));
				try {
					if ((currentFile.indexOf("/")) != -1)
						theEntry = new ZipEntry(currentFile.substring(currentFile
								.lastIndexOf("/") + 1, currentFile.length()));
					else
						theEntry = new ZipEntry(currentFile.substring(currentFile
								.lastIndexOf("\\") + 1, currentFile.length()));
					zipOut.putNextEntry(theEntry);
				} catch (IOException ex) {
					risultati = "Unable to prepare " + outFileName
							+ ". Could not add " + currentFile;
					return false;
				}

				// Drops the name just handled and its separator. The loop ends when no "*"
				// remains, leaving the last name for the code after the loop.
				filesIn = filesIn.substring(filesIn.indexOf("*") + 1);

				buffer = new byte[sChunk];
				try {
					input = new FileInputStream(currentFile);
					while ((c = input.read(buffer, 0, sChunk)) != -1) {
						zipOut.write(buffer, 0, c);
					}
					input.close();

				} catch (IOException ex) {
					risultati = "Unable to prepare " + outFileName
							+ ". Could not add " + currentFile;
					return false;
				}
			}
		} while ((filesIn.indexOf("*")) != -1);
		try {
			if ((filesIn.indexOf("/")) != -1)
				theEntry = new ZipEntry(filesIn.substring(filesIn
						.lastIndexOf("/") + 1, filesIn.length()));
			else
				theEntry = new ZipEntry(filesIn.substring(filesIn
						.lastIndexOf("\\") + 1, filesIn.length()));
			zipOut.putNextEntry(theEntry);
		} catch (IOException ex) {
			risultati = "Unable to prepare " + outFileName
					+ ". Could not add " + currentFile;
			return false;
		}

		buffer = new byte[sChunk];
		try {
			input = new FileInputStream(filesIn);
			while ((c = input.read(buffer, 0, sChunk)) != -1) {
				zipOut.write(buffer, 0, c);
			}
			input.close();

		} catch (IOException ex) {
			risultati = "Couldn't compress " + filesIn + ".";
			return false;
		}

		try {
			zipOut.close();
		} catch (IOException ex) {
			risultati = "Couldn't create " + outFileName + ".";
			return false;
		}

		risultati = "Created " + outFileName + ".";
		return true;
	}

	public boolean Unzip(String ZipFileName, String OutPath) {

		try {
			FileInputStream inStream = new FileInputStream(ZipFileName);
			ZipInputStream zipinputstream = new ZipInputStream(inStream);

			ZipEntry zipentry;
			String entryName;
			int bytesRead;

			while ((zipentry = zipinputstream.getNextEntry()) != null) {
				// for each entry to be extracted
				entryName = zipentry.getName();

				// Only the last path component of each entry is kept, so "a/b.txt" is written as
				// OutPath/b.txt, and entries sharing a base name overwrite one another.
				java.io.File file = new java.io.File(entryName);

				String strFileName = file.getName();

				byte[] buffer = new byte[sChunk];
				FileOutputStream outStream = new FileOutputStream(OutPath + File.separator
						+ strFileName);

				while ((bytesRead = zipinputstream.read(buffer)) > -1) {
					outStream.write(buffer, 0, bytesRead);
				}
				zipinputstream.closeEntry();
				outStream.close();
			}

			zipinputstream.close();
			inStream.close();
		} catch (Exception e) {
			risultati = "Errore: " + e.toString();
			return false;
		}

		risultati = "Esecuzione riuscita";
		return true;
	}

}
