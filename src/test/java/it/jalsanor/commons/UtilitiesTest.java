/*
 * Pins Utilities' conversions for numbers, money, dates, strings, HTML options, bit-mask subsets,
 * hashes, hex and files against exact expected outputs. Several methods default to Italian
 * conventions: dot for thousands, comma for decimals, dd/MM/yyyy dates and Italian month names.
 * The checks built on getDate and the default DateFormat depend on the clock and default locale of
 * the running JVM. The file checks work in a JUnit temporary folder.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void numbersAndMoney() {
		// A double or a numeric string gets Italian grouping, and text that is not a number comes
		// back unchanged.
		assertEquals("1.234,5", Utilities.formatNumber(1234.5));
		assertEquals("1.234,5", Utilities.formatNumber("1234.5"));
		assertEquals("abc", Utilities.formatNumber("abc"));
		// A country code picks the direction: "US" turns Italian text into plain dot-decimal, and
		// "IT" goes the other way.
		assertEquals("1234.5", Utilities.formatNumber("US", "1.234,5"));
		assertEquals("1.234,5", Utilities.formatNumber("IT", "1234.5"));
		assertEquals("1,234.50", Utilities.formatNumber(1234.5, Locale.US, "#,##0.00"));
		// money with no digit count gives four decimals with a dot, so 3.14159 becomes "3.1416".
		// With a count it uses a comma, or the given locale's separator, and 0 digits gives no
		// separator.
		assertEquals("3.1416", Utilities.money(3.14159));
		assertEquals("3,00", Utilities.money(3, 2));
		assertEquals("3", Utilities.money(3, 0));
		assertEquals("3.00", Utilities.money(3, 2, Locale.US));
		assertEquals("1.234,50", Utilities.money(1234.5, 2, Locale.ITALY));
		assertEquals("3", Utilities.money(3, 0, Locale.US));
		// cents2euros divides by 100, so 1250 gives 12.5; seconds2minutes divides by 60, so 90
		// gives 1.5.
		assertEquals("12.5", Utilities.cents2euros("1250"));
		assertEquals("1.5", Utilities.seconds2minutes("90"));
		// 125 seconds splits into 2 min. and 5 sec. Values under a minute stay in seconds with an
		// Italian comma, text that is not a number passes through with " sec.", and 179.7 becomes
		// 180, which is 3 min. 0 sec.
		assertEquals("2 min. 5 sec.", Utilities.seconds2minutesFmt("125"));
		assertEquals("45,5 sec.", Utilities.seconds2minutesFmt("45.5"));
		assertEquals("x sec.", Utilities.seconds2minutesFmt("x"));
		assertEquals("3 min. 0 sec.", Utilities.seconds2minutesFmt("179.7"));
		// true truncates 125.6 to 125, while false rounds up: 125.6 gives 126, and 30.2 gives 31
		// rather than 30.
		assertEquals("2 min. 5 sec.", Utilities.seconds2minutesFmt("125.6", true));
		assertEquals("2 min. 6 sec.", Utilities.seconds2minutesFmt("125.6", false));
		assertEquals("31 sec.", Utilities.seconds2minutesFmt("30.2", false));
		assertEquals(2.5, Utilities.parseDouble("2.5"), 0);
		// Unparsable text answers 0.
		assertEquals(0, Utilities.parseDouble("x"), 0);
	}

	@Test
	public void dates() throws Exception {
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), Utilities.getDate());
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), Utilities.getDate("yyyy"));
		// dateAdd adds to the given Calendar field: 28/02/2024 plus one day is the leap day, and
		// 31/01/2023 plus one month clamps to 28/02/2023.
		assertEquals("29/02/2024", Utilities.dateAdd("28/02/2024", 1, Calendar.DATE));
		assertEquals("28/02/2023", Utilities.dateAdd("31/01/2023", 1, Calendar.MONTH));
		// dd/MM/yyyy becomes the yyyyMMdd number 20240201, with the separator as an optional
		// argument. An empty string gives 0, dataToLongString pads single-digit day and month, and
		// a date with only two parts gives "0".
		assertEquals(20240201, Utilities.dataToLong("01/02/2024"));
		assertEquals(20250409, Utilities.dataToLong("09.04.2025", "."));
		assertEquals("20301201", Utilities.dataToLongString("01.12.2030", "."));
		assertEquals(0, Utilities.dataToLong(""));
		assertEquals("20240201", Utilities.dataToLongString("1/2/2024"));
		assertEquals("0", Utilities.dataToLongString("1/2"));
		// longToData reverses the conversion, and text shorter than eight characters gives "".
		assertEquals("01/02/2024", Utilities.longToData("20240201"));
		assertEquals("01-02-2024", Utilities.longToData("20240201", "-"));
		assertEquals("", Utilities.longToData("2024"));
		assertEquals("2024-03-05", Utilities.changeTimeFormat("dd/MM/yyyy", "yyyy-MM-dd", "05/03/2024"));
		// Text that does not parse with the source pattern comes back unchanged.
		assertEquals("5 marzo", Utilities.changeTimeFormat("yyyyMMdd", "yyyy-MM-dd", "5 marzo"));
		// The value is read as seconds since the epoch; read as milliseconds it could not fall in
		// 2024.
		assertEquals("2024-06", Utilities.timestamp2Date(1718452800L, "yyyy-MM"));
		// The month argument here is zero-based ("1" gives February 2024, first and last day),
		// while getMonthDays below takes 2 for February.
		assertArrayEquals(new String[] { "20240201", "20240229" }, Utilities.getIntervallo("1", "2024"));
		// 1900 is a century year that is not a leap year, while 2000 is one; November has 30 days.
		assertEquals(28, Utilities.getMonthDays(2, 1900));
		assertEquals(29, Utilities.getMonthDays(2, 2000));
		assertEquals(30, Utilities.getMonthDays(11, 2023));

		Calendar christmas = new GregorianCalendar(2023, Calendar.DECEMBER, 25);
		Calendar epiphany = new GregorianCalendar(2024, Calendar.JANUARY, 6);
		// The Date form takes the later date first and the Calendar form takes the earlier first;
		// both give 12 days from 25 December to 6 January. A null Calendar gives -1.
		assertEquals(12, Utilities.calculateDifferenceInDays(epiphany.getTime(), christmas.getTime()));
		assertEquals(12, Utilities.calculateDifferenceInDays(christmas, epiphany));
		assertEquals(-1, Utilities.calculateDifferenceInDays(christmas, null));
		Date june1 = new GregorianCalendar(2024, Calendar.JUNE, 1, 10, 30).getTime();
		Date june11 = new GregorianCalendar(2024, Calendar.JUNE, 11, 10, 30).getTime();
		// Both June times are at 10:30, so the default-format strings differ by exactly 10 days.
		// dd/MM/yyyy text also works, and unparsable text throws IllegalArgumentException.
		assertEquals(10, Utilities.differenceInDays(DateFormat.getInstance().format(june11), DateFormat.getInstance().format(june1)));
		assertEquals(12, Utilities.differenceInDays("06/01/2024", "25/12/2023"));
		assertThrows(IllegalArgumentException.class, () -> Utilities.differenceInDays("domani", "25/12/2023"));

		assertEquals("25/12/2023", Utilities.Cal2String(christmas));
		assertEquals("20240106", Utilities.Cal2String(epiphany, "yyyyMMdd"));
		assertEquals(christmas.getTime(), Utilities.string2Cal("25/12/2023", "dd/MM/yyyy").getTime());
		// getQueryDate gives ddMMyyyy and getQueryDateNumeric gives yyyyMMdd, both padding day and
		// month; the String and int overloads agree.
		assertEquals("05032024", Utilities.getQueryDate("5", "03", "2024"));
		assertEquals("05032024", Utilities.getQueryDate(5, 3, 2024));
		assertEquals("20240305", Utilities.getQueryDateNumeric("5", "3", "2024"));
		assertEquals("20240305", Utilities.getQueryDateNumeric(5, 3, 2024));
		// Months are zero-based, 0 to 11, and any other index gives "".
		assertEquals("Gennaio", Utilities.mapMonthName(0));
		assertEquals("Dicembre", Utilities.mapMonthName(11));
		assertEquals("", Utilities.mapMonthName(12));
	}

	@Test
	public void stringsAndHtml() {
		// One-argument NVL maps null to "" but "" to "null". The two-argument form gives the
		// default for both, and non-string values are returned as they are.
		assertEquals("", Utilities.NVL(null));
		assertEquals("null", Utilities.NVL(""));
		assertEquals("a", Utilities.NVL("a"));
		assertEquals("d", Utilities.NVL("", "d"));
		assertEquals("d", Utilities.NVL(null, "d"));
		assertEquals(5, Utilities.NVL(5));
		assertFalse(Utilities.isset(null));
		assertFalse(Utilities.isset(""));
		assertTrue(Utilities.isset("x"));
		// Each of the five characters is replaced once; the & inside the produced entities is not
		// escaped again.
		assertEquals("&lt;a href=&quot;x&quot;&gt;&apos;&amp;&apos;&lt;/a&gt;", Utilities.escapeXML("<a href=\"x\">'&'</a>"));
		// A blank option comes first, then one option per ";"-separated item, with the trailing
		// empty item skipped. The selected match ignores case, and the spacing in the markup must
		// match exactly.
		assertEquals("<option value=\"\"></option><option   value=\"A\">A</option><option  selected  value=\"B\">B</option>",
				Utilities.creaOption("A;B;", "b"));
		assertEquals("<option value=\"\"></option><option  selected  value=\"A\">A</option>", Utilities.creaOption("A", "a"));
		assertEquals("<option value=\"\"></option>", Utilities.creaOption("", "a"));
		assertEquals("a,b", Utilities.join(new String[] { "a", "b" }, ","));
		assertEquals("a", Utilities.join(new String[] { "a" }, ","));
		assertEquals("", Utilities.join(new String[0], ","));
		// The expected output pads on the left with zeros, not with the given character.
		assertEquals("007", Utilities.Rpad("7", 3, "x"));
		assertEquals("abc", Utilities.limitString("abcdef", 3));
		assertEquals("ab", Utilities.limitString("ab", 3));
		assertEquals("", Utilities.limitString(null, 3));
		// The one-argument form cuts at 100 characters.
		assertEquals(100, Utilities.limitString("x".repeat(150)).length());
		assertEquals("Mario", Utilities.initCap("mario"));
		// The code and " - " prefix are dropped; text without a dash comes back unchanged, and
		// null gives "".
		assertEquals("Roma", Utilities.formatDesc("01 - Roma"));
		assertEquals("Roma", Utilities.formatDesc("Roma"));
		assertEquals("", Utilities.formatDesc(null));
		// Each comma-separated item is quoted, giving a list ready for SQL IN.
		assertEquals("'a','b'", Utilities.formatSW("a,b"));
		// Matching ignores case; replaceTextFirst replaces only the first match.
		assertEquals("x x", Utilities.replaceText("Ciao ciao", "CIAO", "x"));
		assertEquals("x ciao", Utilities.replaceTextFirst("Ciao ciao", "CIAO", "x"));
		// time2Char drops the colon, while char2Time pads to four digits before inserting it, so
		// "930" becomes "09:30".
		assertEquals("1030", Utilities.time2Char("10:30"));
		assertEquals("930", Utilities.time2Char("930"));
		assertEquals("745", Utilities.time2Char("7:45"));
		assertEquals("09:30", Utilities.char2Time("930"));
		assertEquals("10:30", Utilities.char2Time("1030"));
		// val reads the leading digits, and none gives 0.
		assertEquals(123, Utilities.val("123abc"));
		assertEquals(0, Utilities.val("abc"));
		assertEquals("1", Utilities.checkbox2DB(true));
		assertEquals("0", Utilities.checkbox2DB(false));
		// DB2Checkbox trims before comparing and answers false for null; checked accepts on, yes,
		// 1 and true in any case.
		assertTrue(Utilities.DB2Checkbox(" 1 "));
		assertFalse(Utilities.DB2Checkbox(null));
		assertTrue(Utilities.checked("on") && Utilities.checked("yes") && Utilities.checked("1") && Utilities.checked("TRUE"));
		assertFalse(Utilities.checked("no") || Utilities.checked(null));
		assertEquals("ababab", Utilities.nStrings("ab", 3));
		// true allows only lowercase letters and digits, while false also allows uppercase.
		assertTrue(Utilities.charRandomString(12, true).matches("[0-9a-z]{12}"));
		assertTrue(Utilities.charRandomString(12, false).matches("[0-9A-Za-z]{12}"));
		// filterFileName keeps the text after the last backslash, and filterExtension the text
		// after the last dot.
		assertEquals("file.txt", Utilities.filterFileName("C:\\dir\\file.txt"));
		assertEquals("gz", Utilities.filterExtension("a.tar.gz"));
	}

	@Test
	public void subsetOfABitMask() {
		// The strings are decimal bit masks, and the answer is true when every bit of the first is
		// set in the second: 5 (101) is in 7 (111) and 4 is in 12 (1100), but 5 is not in 4.
		assertTrue(Utilities.isASubSet("1", "3"));
		assertTrue(Utilities.isASubSet("5", "7"));
		assertTrue(Utilities.isASubSet("4", "12"));
		assertFalse(Utilities.isASubSet("4", "3"));
		assertFalse(Utilities.isASubSet("5", "4"));
		assertFalse(Utilities.isASubSet("8", "4"));
	}

	@Test
	public void hashesAndHex() throws Exception {
		// getHashText gives lowercase hex when its flag is false and uppercase when true, while
		// toHexString below does the opposite.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utilities.getHashText("abc", "MD5", false));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", Utilities.getHashText("abc", "SHA-1", true));
		// An unknown algorithm name throws NoSuchAlgorithmException.
		assertThrows(NoSuchAlgorithmException.class, () -> Utilities.getHashText("abc", "NONE", true));
		assertEquals("000fff", Utilities.toHexString(new byte[] { 0, 15, -1 }, true));
		assertEquals("000FFF", Utilities.toHexString(new byte[] { 0, 15, -1 }, false));
		// Digits are read in any case: 1aF is 256 + 160 + 15 = 431. An invalid digit throws
		// IllegalArgumentException.
		assertEquals(431, Utilities.hex2dec("1aF"));
		assertThrows(IllegalArgumentException.class, () -> Utilities.hex2dec("1G"));
	}

	@Test
	public void files() throws Exception {
		File a = tmp.newFile("a.txt");
		Utilities.fileAppend(a.getPath(), "uno");
		Utilities.fileAppend(a.getPath(), "due");
		String nl = System.lineSeparator();
		// Each fileAppend call writes a line separator before and after its text, so two calls
		// give nl uno nl nl due nl.
		assertEquals(nl + "uno" + nl + nl + "due" + nl, Files.readString(a.toPath()));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Utilities.getBytesFromFile(a));
		assertArrayEquals(Files.readAllBytes(a.toPath()), Utilities.getBytesFromFile(a.getPath()));

		String dir = new File(tmp.getRoot(), "nuova").getPath();
		// makeDirectory answers true when it creates the folder and false when the folder already
		// exists.
		assertFalse(Utilities.isDirectory(dir));
		assertTrue(Utilities.makeDirectory(dir));
		assertTrue(Utilities.isDirectory(dir));
		assertFalse(Utilities.makeDirectory(dir));

		File b = tmp.newFile("b.bin");
		Files.write(b.toPath(), new byte[] { 1, 2, 3 });
		File zip = new File(tmp.getRoot(), "archivio.zip");
		Utilities.createZipArchive(zip.getPath(), new String[] { a.getPath(), b.getPath() });
		try (ZipFile read = new ZipFile(zip)) {
			assertEquals(2, read.size());
			// createZipArchive stores each entry under the path as given, so the lookup uses the
			// full path rather than the bare name.
			ZipEntry entry = read.getEntry(b.getPath());
			assertArrayEquals(new byte[] { 1, 2, 3 }, read.getInputStream(entry).readAllBytes());
		}
	}
}
