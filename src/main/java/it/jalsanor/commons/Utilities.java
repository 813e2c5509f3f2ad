package it.jalsanor.commons;

import it.jalsanor.commons.mail.MailBean;
import it.jalsanor.commons.mail.MailInThread;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for text, numbers, dates, files and hashes. There are no fields, so calls share
 * no state apart from the compiled SQL_LITERAL Pattern, which is immutable.
 */
@SuppressWarnings("unused")
public class Utilities implements Serializable {


	/**
	 * Estrae il nome del file da un path completo.
	 * Esempio:
	 * dato il path "C:\Documents and Settings\Administrator\Documenti\Un documento di prova.txt"
	 * il metodo restituirà "Un documento di prova.txt".
	 * 
	 * @param fileName Stringa del file path
	 * @return Nome del file.
	 */
	public static String filterFileName( String fileName) {
		// Only backslash separators count. A path with '/' comes back whole, and so does a name
		// with no backslash, since -1 + 1 starts the substring at 0.
		return fileName.substring(fileName.lastIndexOf('\\') + 1);
	}

	/**
	 * Ritorna valore in minuti di un valore di secondi
	 * @param seconds	valore in secondi
	 * @return valore in minuti
	 */
	public static String seconds2minutes(String seconds) {
		float b = Float.parseFloat( seconds) / 60;
		// Rounds the minutes to two decimals. "100" gives 1.6667, then 167, then "1.67"; "90"
		// gives "1.5".
		b = Math.round(b * 100);
		String answer = new StringBuffer("").append(b/100).toString();
		return answer;
	}

	/**
	 * Trasforma il valore dei secondi nella notazione "min. sec."
	 *
	 * @param seconds		intervallo di secondi
	 * @return intervallo temporale nella notazione "min. sec."
	 */
	public static String seconds2minutesFmt( String seconds) {
		try {
				float b = Float.parseFloat( seconds);
				// Values up to 60, 60 included, come back as given with '.' turned into ','.
				// Unparseable input comes back as given plus " sec.".
				if ( b > 60)  {
					String  tmp = String.valueOf( b / 60);
					if ( tmp.indexOf(".") > 0) {
						String[] tmp2 = tmp.split("\\.");
						// The minutes' fractional part is rebuilt from the text after the point
						// and turned back into seconds. "150" gives 2.5 minutes, then 0.5 * 60 =
						// 30, so "2 min. 30 sec.".
						float c = Float.parseFloat( new StringBuffer("0.").append( tmp2[1]).toString());
						float	tmpf = c * 60;
						int sec = Math.round( tmpf);
						// sec / 60 carries a rounding up to 60 into the minutes, so the seconds
						// shown stay below 60.
						return new StringBuffer( String.valueOf( Integer.parseInt( tmp2[0]) + sec / 60)).append( " min. ").append( sec % 60).append(" sec.").toString();
					} else return new StringBuffer( seconds.replace('.', ',')).append( " sec.").toString();
				} else return new StringBuffer( seconds.replace('.', ',')).append( " sec.").toString();

		} catch( Exception e ) { return new StringBuffer( seconds).append( " sec.").toString(); }
	}

	/**
	 * Trasforma il valore dei secondi nella notazione "min. sec."
	 *
	 * @param seconds		intervallo di secondi
	 * @param floor		arrotonda per difetto
	 * @return intervallo temporale nella notazione "min. sec."
	 */
	public static String seconds2minutesFmt( String seconds, boolean floor) {
		try {
				double secondi = Double.parseDouble( seconds );

				// The threshold is tested before rounding. With ceil, "60.5" gives "1 min. 1 sec."
				// while "59.5" gives "60 sec.".
				if ( secondi> 60) {
					int minuti=0, sec=0;
					if ( floor) secondi = Math.floor( secondi );
					else
						secondi = Math.ceil( secondi );
					// Rounding first keeps both parts whole: "125.4" gives "2 min. 5 sec." with
					// floor and "2 min. 6 sec." with ceil.
					minuti = (int)( secondi / 60 );
					sec = (int)secondi % 60;
					return new StringBuffer( String.valueOf(minuti)).append(" min. ").append( String.valueOf(sec)).append( " sec.").toString();
				} else {
					if ( floor) secondi = Math.floor(secondi );
					else
						secondi = Math.ceil( secondi);
					int s = (int) secondi;
					return new StringBuffer( String.valueOf(s)).append( " sec.").toString();
				}
		} catch( Exception e ) { return new StringBuffer( seconds).append( " sec.").toString(); }
	}



	/**
	 * Ritorna valore in euro di un valore in cent
	 * @param cents	valore in centesimi di euro
 	 * @return valore in euro
	 */
	public static String cents2euros(String cents) {
		// "12345" becomes 123.45, printed as a float with '.' as separator.
		float b = Float.parseFloat(cents) / 100;
		String answer = new StringBuffer("").append(b).toString();
		return answer;
	}
	
	public static String money(double value){
		double b = value;
		// Rounds to four decimals before printing: 1.23456 becomes 1.2346.
		b = Math.round(b * 10000);
		b = b/10000;

		return String.valueOf(b);
	}

	public static String money(double value, int num_cifre){
		double b = value;
		b = Math.round(b * 10000);
		b = b/10000;
		// aggiunge la virgola e le decine specificate
		NumberFormat italianFormat = NumberFormat.getNumberInstance(Locale.ITALY);
		// Equal minimum and maximum fix the number of decimals: 1234.5 with 2 digits gives
		// "1.234,50".
		italianFormat.setMinimumFractionDigits(num_cifre);
		italianFormat.setMaximumFractionDigits(num_cifre);

		String temp = italianFormat.format(b);

		if(num_cifre > 0 && temp.lastIndexOf(',')<0){
			temp+=",";
			for(int i=0; i<num_cifre; i++){
				temp+="0";
			}
			return temp;
		}
		else return temp;
		
	}

	public static String money(double value, int num_cifre, Locale locale){
		double b = value;
		b = Math.round(b * 10000);
		b = b/10000;
		// aggiunge la virgola e le decine specificate
		NumberFormat localeFormat = NumberFormat.getNumberInstance(locale);
		localeFormat.setMinimumFractionDigits(num_cifre);
		localeFormat.setMaximumFractionDigits(num_cifre);

		String temp = localeFormat.format(b);
		// The cast assumes the locale's formatter is a DecimalFormat; any other NumberFormat
		// throws ClassCastException. With Locale.US, 1234.5 and 2 digits give "1,234.50".
		char decimalSeparator = ((DecimalFormat) localeFormat).getDecimalFormatSymbols().getDecimalSeparator();

		if(num_cifre > 0 && temp.lastIndexOf(decimalSeparator)<0){
			temp+=decimalSeparator;
			for(int i=0; i<num_cifre; i++){
				temp+="0";
			}
			return temp;
		}
		else return temp;

	}


	/**
	 *	Formatta una stringa numerica con la locale italiana
	 * @param value		valore in formato stringa
	 * @return 			valore formattato
	 */
	public static String formatNumber( String value) {
		try {
			return formatNumber( Double.parseDouble( value));
		} catch( Exception e ) {
			// Unparseable or null input is logged and returned unchanged.
			ErrorHandler.info( e, new StringBuffer("cant localize number: [").append( value).append("]").toString());
			return value;
		}
	}
	
	/**
	 *	Per la formattazione dei numeri nella locale italiana.
	 *
	 * @param value		il numero da formattare (397.31)
	 * @return 			397,31
	 */
	public static String formatNumber( double value){
		double b = value;
		b = Math.round(b*10000);
		b = b/10000;

		NumberFormat italianFormat = NumberFormat.getNumberInstance(Locale.ITALY);

		// The default number format keeps at most three decimals: 1234.5678 gives "1.234,568".
		return italianFormat.format(value);
	}
	

	/**
	 *	Per la formattazione dei numeri nella locale indicata ("US" o italiana).
	 *
	 * @param value		il numero da formattare
	 * @return 			397,31
	 */
	public static String formatNumber( String locale, String value){
		// The US branch does no formatting: it turns Italian-style text into plain notation, so
		// "1.234,56" becomes "1234.56". For any other locale the value goes through
		// Double.parseDouble, so it must already use '.' for decimals: "1234.56" becomes
		// "1.234,56".
		if (locale.equalsIgnoreCase("US")){
			value = value.replaceAll("\\.","");
			value = value.replaceAll(",",".");
			return value;
		}
		
		NumberFormat italianFormat = NumberFormat.getNumberInstance(Locale.ITALY);
		return italianFormat.format(Double.parseDouble(value));
	}
	
	public static String formatNumber( double number, Locale locale, String pattern) {
		// The pattern follows DecimalFormat syntax, and the symbols come from the locale:
		// "#,##0.00" with Locale.ITALY turns 1234.5 into "1.234,50".
		NumberFormat form = NumberFormat.getInstance(locale);
		((DecimalFormat)form).applyPattern(pattern);
		String num = form.format(number);
		return num;
	}

	/**
	 * Estensione del nome file.
	 *
	 * @param fileName Nome del file
	 * @return Estensione del file
	 */
	public static String filterExtension( String fileName) {
		// Takes the part after the last dot: "archive.tar.gz" gives "gz". A name without a dot
		// comes back whole.
		return fileName.substring(fileName.lastIndexOf('.') + 1);
	}

	/**
	* Prepara il parametro delle transazioni software da passare nella clausola "in" o "not in".
	*
	 * @param SW  sw
	 * @return  String
	 */
	public static String formatSW(String SW) {
		// "a,b,c" becomes "'a','b','c'". Spaces are not trimmed, so "a, b" gives "'a',' b'".
		SW = new StringBuffer("'").append(SW).append("'").toString();
		SW = SW.replaceAll(",","','");
		return SW;
	}

	/**
	 * Converte la data odierna nel formato stringa.
	 * 
	 * @return  Data formattata.
	 */
	public static String getDate() {
		java.util.Date oDate = new java.util.Date();
		// A new formatter per call, because SimpleDateFormat keeps state while working and is not
		// meant to be shared between threads.
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat();
		dateFormat.applyPattern("dd/MM/yyyy");


		String answer = dateFormat.format(oDate);
		return answer;
	}

	/**
	 * Converte la data odierna nel formato stringa.
	 * 
	 * @param format		Formato nel quale bisogna restituire la data.
	 * @return  Data formattata.
	 */
	public static String getDate(String format) {
		java.util.Date oDate = new java.util.Date();
		java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat();
		dateFormat.applyPattern(format);
		
		String answer = dateFormat.format(oDate);
		return answer;
	}

	/**
	 * Restituisce la password così com'è, senza criptarla.
	 *
	 * @param pwd Stringa relativa alla password
	 * @return Password invariata
	 */
	public static String encrypt(String pwd) {
		/* TODO passare a una versione criptata che non salva chiare le password sul db*/
		return pwd;
	}

	/**
	 * Restituisce la password così com'è, senza decriptarla.
	 *
	 * @param pwd Stringa relativa alla password
	 * @return Password invariata
	 */
	public static String decrypt(String pwd) {
		/* TODO passare a una versione criptata che non salva chiare le password sul db*/
		return pwd;
	}



	/**
	 * Restituisce la parte della descrizione che segue l'ultimo "- ".
	 *
	 * @param value  value
	 * @return  String
	 */
	public static String formatDesc(String value) {
		String answer = value;
		if (value != null) {
			int pos = value.lastIndexOf("- ");
			// pos > 0 leaves a string that starts with "- " unchanged; "A - B - C" gives "C".
			if (pos > 0) {
				answer = value.substring(pos + 2);
			}
		} else {
			answer = "";
		}
		return answer;
	}

	/**
	 * Restituisce la stringa con la prima lettera maiuscola.
	 *
	 * @param s Stringa
	 * @return Stringa con la prima lettera maiuscola
	 */
	public static String initCap(String s) {
		if (s != null && ! s.equals("")) {
			// Only the first char is upper-cased, in the default locale; the rest is kept as is.
			return new StringBuffer(s.substring(0,1).toUpperCase()).append(s.substring(1)).toString();
		}
		else return s;
	}

	/**
	 * Sostituisce un valore nullo con la stringa vuota e una stringa vuota con la stringa "null"
	 *
	 * @param s Stringa
	 * @return Stringa, "" o "null"
	 */
	public static String NVL(String s) {
		try {
			if (s == null) {
				return "";
			}
			if (s.equals("")) {
				s = "null";
			}
			return s;
		}
		catch (Exception ex) {
			return "null";
		}
	}

	/**
	 * Sostituisce un valore di stringa nullo con il valore di defaultVal
	 *
	 * @param value Stringa
	 * @param defaultVal Valore di default
	 * @return Stringa o default
	 */
	public static String NVL(String value, String defaultVal) {
		try {
			String answer = value;

			// Empty strings get the default as well as null.
			if (value==null || value.equals("")) {
				answer = defaultVal;
			}
			return answer;
		}
		catch (Exception ex) {
			return defaultVal;
		}
	}

	/**
	 * Sostituisce un valore non impostato con il valore 0
	 *
	 * @param value Valore numerico in intero
	 * @return intero o 0
	 */
	public static int NVL(int value) {
		return NVL(value, 0);
	}

	/**
	 * Sostituisce un valore non impostato con il valore di defaultVal
	 *
	 * @param value Valore numerico in intero
	 * @param defaultVal Intero di default
	 * @return intero o default
	 */
	public static int NVL(int value, int defaultVal) {
		try {
			int answer = value;

			if (! isset( String.valueOf(value))) {
				answer = defaultVal;
			}
			return answer;
		}
		catch (Exception ex) {
			return defaultVal;
		}
	}

	/**
	 * Sostituisce un valore non impostato con il valore 0
	 *
	 * @param value Valore numerico in float
	 * @return float o 0
	 */
	public static float NVL(float value) {
		return NVL(value, 0);
	}

	/**
	 * Sostituisce un valore non impostato con il valore di defaultVal
	 *
	 * @param value Valore numerico in float
	 * @param defaultVal float di default
	 * @return float o default
	 */
	public static float NVL(float value, float defaultVal) {
		try {
			float answer = value;

			if (! isset(String.valueOf(value))) {
				answer = defaultVal;
			}
			return answer;
		}
		catch (Exception ex) {
			return defaultVal;
		}
	}

	/**
	 * Sostituisce un valore non impostato con il valore 0
	 *
	 * @param value Valore numerico in double
	 * @return double o 0
	 */
	public static double NVL(double value) {
		return NVL(value, 0);
	}

	/**
	 * Sostituisce un valore non impostato con il valore di defaultVal
	 *
	 * @param value Valore numerico in double
	 * @param defaultVal double di default
	 * @return double o default
	 */
	public static double NVL(double value, double defaultVal) {
		try {
			double answer = value;

			if (! isset( String.valueOf(value))) {
				answer = defaultVal;
			}
			return answer;
		}
		catch (Exception ex) {
			return defaultVal;
		}
	}

	/**
	 * Prepara il valore boolean di un checkbox per salvarlo nel database
	 *
	 * @param value valore boolean
	 * @return 1 o 0
	 */
	public static String checkbox2DB(boolean value) {
		try {
			String s;
			if (value) {
				s="1";
			} else {
				s="0";
			}

			return s;
		}
		catch (Exception ex) {
			return "0";
		}
	}

	/**
	 * Prepara il valore booleano del db per settare lo stato della checkbox
	 *
	 * @param value valore del db
	 * @return boolean
	 */
	public static boolean DB2Checkbox(String value) {
		try {
			boolean s;
			// Only "1" after trimming is true. "true" gives false, and so does null, through the
			// caught exception.
			if ( value.trim().equalsIgnoreCase("1") ) {
				s = true;
			} else {
				s = false;
			}

			return s;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Restituisce il valore booleano di un campo checkbox.
	 *
	 * @param value valore della chechbox
	 * @return boolean
	 */
	public static boolean checked(String value ) {
		boolean answer = false;
	
		try {
			// null input reaches the catch and gives false.
			if ( value.trim().equalsIgnoreCase("on") ||
					value.trim().equalsIgnoreCase("yes") ||
					value.trim().equalsIgnoreCase("1") ||
					value.trim().equalsIgnoreCase("true") ) {
				answer = true;
			}
	
			return answer;
	
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Appende il contenuto di una stringa in fondo a un file di testo
	 *
	 * @param fileName Stringa relativa al file da modificare
	 * @param text String da aggiungere in fondo al file
	 * @return void
	 */
	public static void fileAppend(String fileName, String text) {
		// Mode "rw" creates the file when missing; seeking to its length makes the write an
		// append.
		try (RandomAccessFile logFile = new RandomAccessFile(fileName, "rw")) {

			StringBuffer LogFileText = new StringBuffer();
			String crlf = System.getProperties().getProperty("line.separator");

			LogFileText.append(new StringBuffer(text).append(crlf).toString());
			logFile.seek(logFile.length());
			// A separator is written before and after the text, so entries are divided by an empty
			// line. writeBytes keeps only the low eight bits of each char, so characters above
			// U+00FF change. Errors are printed, not thrown.
			logFile.writeBytes(new StringBuffer(crlf).append(LogFileText.toString()).toString());
			LogFileText.delete(0, LogFileText.length());
			logFile.close();
		}
		catch (IOException IOE) {
			IOE.printStackTrace();
		}

	}

	/**
	 * Converte un oggetto java.util.date in java.sql.date
	 *
	 * @param d Data
	 * @return java.sql.date
	 */
	public static java.sql.Date SQLDate(java.util.Date d) {
		// A null date gives the current date and time, never null.
		java.sql.Date res =  new java.sql.Date(new java.util.Date().getTime());

		if (d != null) {
			res =  new java.sql.Date(d.getTime());
		}

		return res;
	}

	/**
	 * Effettua l'allineamento con padding a sinistra di una stringa, riempiendo con '0'
	 *
	 * @param original  Stringa originale
	 * @param length  Lunghezza totale della stringa
	 * @param value  non utilizzato, il riempimento è sempre '0'
	 * @return String
	 */
	public static String Rpad( String original, int length, String value ) {
		// Zeros are always prepended, whatever value holds. A string already at least length long
		// is returned unchanged, not cut: "7" with 2 gives "07".
		StringBuffer paddedStr = new StringBuffer( length );

		for (int i = original.length(); i < length; ++i) {
			paddedStr.append('0');
		}

		paddedStr.append(original);

		return paddedStr.toString();
	}


	/**
	 * Limita la lunghezza di una stringa
	 *
	 * @param value Stringa da limitare
	 * @return Stringa limitata
	 */
	public static String limitString(String value){
		return limitString(value, 100);
	}

	/**
	 * Limita la lunghezza di una stringa
	 *
	 * @param value Stringa da limitare
	 * @param length Lunghezza massima della stringa
	 * @return Stringa limitata
	 */
	public static String limitString(String value, int length) {
	  if (value == null) return "";

		if (value.length() > length) {
		  // Cuts by UTF-16 units, so a surrogate pair can be split; a negative length throws.
		  value = value.substring(0, length);
		}

	  return value;
	}

	/**
	 * Restituisce true se il valore è settato
	 * 
	 * @param value		Stringa
	 * @return boolean	true/false
	 */
	public static boolean isset(String value) {
		boolean answer = true;
		
		// Whitespace-only text counts as set.
		if(value == null || value.length() < 1 ) answer = false;
		
		return answer;
	}

	/**
	 * Restituisce il descrittore della data per la query
	 *
	 * @param day  giorno
	 * @param month  mese
	 * @param year	anno
	 * @return descrittore della data completamente formattato
	 */
	public static String getQueryDate( String day, String month, String year) {
		// Only the day is padded; month and year go in as given, so the caller supplies a
		// two-digit month: "5","03","2024" gives "05032024".
		String answer = new StringBuffer(Rpad( day, 2, "0")).append(month).append(year).toString();
		return answer;
	}

	public static String getQueryDate( int day, int month, int year) {
		String answer = new StringBuffer(Rpad( String.valueOf(day), 2, "0")).append(Rpad( String.valueOf(month), 2, "0")).append(year).toString();
		return answer;
	}
	
	

	/**
	 * Restituisce il descrittore della data per la query nel formato YYYYMMDD
	 *
	 * @param day  giorno
	 * @param month  mese
	 * @param year	anno
	 * @return descrittore della data completamente formattato
	 */
	public static String getQueryDateNumeric(String day, String month, String year) {
		// "2024","3","5" gives "20240305", so the strings sort like the dates.
		String answer = new StringBuffer(year).append(Rpad( month, 2, "0")).append(Rpad( day, 2, "0")).toString();
		return answer;
	}

	public static String getQueryDateNumeric( int day, int month, int year) {
		String answer = new StringBuffer(String.valueOf(year)).append(Rpad( String.valueOf(month), 2, "0")).append(Rpad( String.valueOf(day), 2, "0")).toString();
		return answer;
	}	

	/**
	 * Restituisce true se directory è una directory valida (esistente).
	 *
	 * @param directory  stringa relativa al path (percorso)
	 * @return boolean true o false
	 */
	public static boolean isDirectory(String directory) {
		File f = new File(directory);
		return f.isDirectory();
	}

	/**
	 * Crea una directory.
	 *
	 * @param directory Stringa relativa al path (percorso)
	 * @return boolean true o false
	 */
	public static boolean makeDirectory(String directory) {
		File f = new File(directory);
		// mkdir creates only the last path element. It returns false when the parent is missing or
		// the directory already exists.
		return f.mkdir();
	}


	/**
	 * Restituisce una stringa con i valori del vettore concatenati dal separatore.
	 *
	 * @param tojoin vettore con le stringhe dei valori
	 * @param token stringa con il token per il separatore
	 * @return stringa elencante i valori dell'array
	 */
	public static String join(String[] tojoin, String token) {
		// A single element is returned as is, null included; an empty array gives "".
		if (tojoin.length == 1) return tojoin[0];

		if (tojoin.length > 1) {
			String result = "";

			for(int i = 0; i <= tojoin.length-1; i++) {
				result = new StringBuffer(result).append(i > 0 ? token : "").append(tojoin[i]).toString();
			}
			return result;

		} else return "";

	}

	/**
	 * Ritorna una stringa rappresentante la data in formato stringa.
	 *
	 * @param timestamp	timestamp, il tempo sotto forma di un numero di secondi
	 * @param mask		maschera del formato ritorno
	 * @return stringa
	 */
	public static String timestamp2Date(long timestamp, String mask) {
		// The timestamp is in seconds, hence *1000. It is printed in the default time zone.
		java.util.Date cdb_date = new java.util.Date(timestamp * 1000);
		java.text.SimpleDateFormat fechabase = new java.text.SimpleDateFormat(mask);
		String strDate = fechabase.format(cdb_date);
		return strDate;
	}

	/**
	 * Trasforma una stringa relativa alla data da un formato a un altro
	 *
	 * @param oldMask	maschera del formato attuale
	 * @param newMask	maschera del formato di ritorno
	 * @param value		stringa
	 * @return stringa corrsipondente alla data formattata in base alla maschera di ritorno
	 */
	public static String changeTimeFormat(String oldMask, String newMask, String value) {
		try {
		  // SimpleDateFormat is lenient by default, so a day of 32 rolls into the next month and
		  // text after the pattern is ignored. On any failure the input comes back unchanged.
		  SimpleDateFormat dateFormat = new SimpleDateFormat(oldMask);
		  Date oDate = dateFormat.parse(value);
		  SimpleDateFormat fechabase = new SimpleDateFormat(newMask);
		  return fechabase.format(oDate);
		}
		catch (Exception ex) {
			return value;
		}
	}



    /**
     *
     * Controlla se codice1 è sottoinsieme di codice2.
     * @param  codice1  int rappresentante il sottoinsieme da controllare
     * @param  codice2  int rappresentante la maschera
     * @return          booleano true se codice1 è sottoinsieme di codice2, false in caso contrario
     */
	public static boolean isASubSet(String codice1, String codice2) {
		boolean answer = true;
		// Non-numeric input throws NumberFormatException here, before the try.
		int cod1 = Integer.parseInt(codice1);
		int cod2 = Integer.parseInt(codice2);

		// Both codes become binary strings, zero-padded on the left to the same length so that
		// equal positions hold equal bits. Example: 5 ("101") against 7 ("111") is a subset. 5
		// against 6 ("110") is not, because the last bit is 1 in 5 and 0 in 6.
		codice1 = Integer.toString(cod1, 2);
		codice2 = Integer.toString(cod2, 2);
		int maxLength = (codice1.length() > codice2.length()) ? codice1.length() : codice2.length();
		codice1 = Rpad(codice1, maxLength, "0");
		codice2 = Rpad(codice2, maxLength, "0");

		try {
      for(int i = 0; i < maxLength; i++) {
        if(codice1.substring(i, i + 1).equalsIgnoreCase("1")) {
          if(codice2.substring(i, i + 1).equalsIgnoreCase("0")) {
          	answer = false;
            break;
          }
        }
      }
		} catch(Exception e) {
			System.out.println(new StringBuffer("Errore: ").append(e.toString()).toString());
		}

		return answer;
	}
	
	//	compila il replaceAll con la possibilità di ignorare maiuscole e minuscole
	public static String replaceText( String testo, String find, String replace ) {
		// find is a regular expression, not plain text: "." matches any character, and "$" in
		// replace refers to a group.
		Pattern p = Pattern.compile(find, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(testo);
		
		testo = m.replaceAll(replace);
		return testo;
	}

	//	un letterale SQL, con gli apici interni raddoppiati
	private static final Pattern SQL_LITERAL = Pattern.compile("'[^']*+(''[^']*+)*+'");

	//	il letterale vuoto '' diventa null; l'apice raddoppiato dentro un testo (l''arte) resta
	static String emptyLiteralsToNull(String sql) {
		// Each match is one whole quoted literal, so a doubled quote inside text ('l''arte') stays
		// part of its literal and is copied back. Only a match equal to '' becomes null.
		// quoteReplacement keeps "$" and "\" in the literal from being read as group references.
		// Example: "a = '' and b = 'l''arte'" becomes "a = null and b = 'l''arte'". An apostrophe
		// with no closing partner starts no match, so the text after it is left as is.
		return SQL_LITERAL.matcher(sql)
				.replaceAll(m -> m.group().equals("''") ? "null" : Matcher.quoteReplacement(m.group()));
	}
	
/**
 *
 * findDays
 * Creo due istanze di calendario,
 * poi ne assegno ad ognuna una data tramite la data che mi è stata passata in ingresso.
 * Quindi faccio l'operazione di sottrazione tra le due date passate e me la restituisco in giorni (da milliesecondi a giorni).
 * Una data senza ora si legge come dd/MM/yyyy; una data illeggibile lancia IllegalArgumentException.
 * @return     long la differenza tra le date
 */
public static long differenceInDays(String date1, String date2) {
	 long msPerDay = 86400000; // number of ms per day
	 Calendar d1 = Calendar.getInstance();
	 Calendar d2 = Calendar.getInstance();

	 try {
		 // DateFormat.getInstance() is the default locale's short date-and-time style. If either
		 // date fails it, both are read again as dd/MM/yyyy, so the pair is always parsed with the
		 // same pattern.
		 d1.setTime(DateFormat.getInstance().parse(date1));
		 d2.setTime(DateFormat.getInstance().parse(date2));
	 }
	 catch (ParseException e) {
		 try {
			 d1.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(date1));
			 d2.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(date2));
		 }
		 catch (ParseException notADate) {
			 throw new IllegalArgumentException(notADate);
		 }
	 }

	 long date1Milliseconds = d1.getTime().getTime();
	 long date2Milliseconds = d2.getTime().getTime();
	 // Integer division truncates toward zero: 36 hours gives 1, minus 36 hours gives -1. The
	 // result is positive when date1 is the later one.
	 long result = (date1Milliseconds-date2Milliseconds) / msPerDay;

	 return result;
}

/**
 * Compila il dropdown
 *
 * @param listaValori
 * @param valoreDefault
 *
 * @return lista valori per dropdown
 */
public static String creaOption(String listaValori, String valoreDefault) {
	// The list always starts with an empty option, and only one trailing ';' is removed. The
	// default is compared ignoring case, so "A;B" with "b" marks B; a null default throws.
	String strTemp = new StringBuffer("<option value=\"\"></option>").toString();
	String[] valori;
	String selected = "";

	if(! isset(listaValori) || listaValori.equals("")) return strTemp;

	if(listaValori.substring(listaValori.length() - 1).equals(";")) {
		listaValori = listaValori.substring(0, listaValori.length() - 1);
	}

	valori =  listaValori.split(";");

	if(valori.length == 1)  {
		if(valoreDefault.equalsIgnoreCase(listaValori)) {
			selected = " selected ";
		}

		strTemp =  new StringBuffer(strTemp).append("<option ").append(selected).append(" value=\"").append(listaValori).append("\">").append(listaValori).append("</option>").toString();
		return strTemp;
	}

	for(int i = 0; i < valori.length; i++) {
		if(valoreDefault.equalsIgnoreCase(valori[i])) {
			selected = " selected ";
		} else {
			selected = " ";
		}
		strTemp =  new StringBuffer(strTemp).append("<option ").append(selected).append(" value=\"").append(valori[i]).append("\">").append(valori[i]).append("</option>").toString();
	}

	return strTemp;
}

/**
 * Funzione strtol
 *
 * @param valore
 * @return valore in long
 */
public static long val(String valore) {
	int i = 0;
	long answer = 0;

	if (valore.length() == 0) return answer;

	// The leading "0" keeps the final parse valid when no digit was read.
	String strTemp = new StringBuffer("0").toString();

	while(i < valore.length()) {
		try {
			Long.parseLong(valore.substring(i, i + 1));
			strTemp = new StringBuffer(strTemp).append(valore.substring(i, i + 1)).toString();
			++i;
		} catch(Exception e) {
			break;
		}
	}

	return Long.parseLong(strTemp);
}

/**
 * longToData
 * converte una data in longDate (aaaammgg) a una data da stampare nel formato gg/mm/aaaa
 *
 * @param data
 * @param separator
 * @return data in formato stringa
 */
 public static String longToData(String data, String separator) {
 	String answer = "";
 	double d = 0;

 	try { d = Double.parseDouble(data); } catch(Exception e) {}

 	// Non-numeric or non-positive input gives "". Spaces are removed after this check, and the
 	// rest must be exactly 8 chars: "20240305" gives "05/03/2024".
 	if(d > 0) {
		data = data.replaceAll(" ", "");

		if(data.length() == 8) {
			answer = new StringBuffer(data.substring(data.length() - 2)).append(separator).toString();
			answer = new StringBuffer(answer).append(data.substring(data.length() - 4, data.length() - 2)).append(separator).toString();
			answer = new StringBuffer(answer).append(data.substring(0, 4)).toString();
		}
	}

	return answer;
 }

 /**
  * longToData
  *
  * @param data in longdate
  * @return
  */
 public static String longToData(String data) {
 	return longToData(data, "/");
 }

 /**
  * dataToLong
  *
  * @param data in formato stringa gg/mm/aaaa
  * @param separator default '/'
  * @return data in longdate
  */
 public static long dataToLong(String data, String separator) {
	long d = 0;
	long anno = 0;
	long mesi = 0;
	long giorni = 0;

	if (data.length() == 0) {								// se è vuoto esco e ritorno 0
		 return d;
	}

	// Pattern.quote makes separators like "." literal. "05/03/2024" gives 2024*10000 + 3*100 + 5 =
	// 20240305, and fewer than three parts give 0. Parts are not range-checked, so "40/13/2024"
	// gives 20241340.
	String[] aData = data.split(Pattern.quote(separator));

	try {												// qui la data è giusta per il db

		anno = Long.parseLong(aData[2]);
		mesi = Long.parseLong(aData[1]);
		giorni = Long.parseLong(aData[0]);

		return (anno * 10000) + (mesi * 100) + giorni;
	}
	catch (Exception e) {
		return d;
	}
 }

 /**
  * dataToLong
  *
  * @param data
  * @return data in longdate
  */
 public static long dataToLong(String data) {
 	return dataToLong(data, "/");
 }

  /**
  * dataToLongString
  * @param data
  * @param separator
  * @return data in stringa datalong
  */
 public static String dataToLongString(String data, String separator) {
	 String d = "0";
	 long anno = 0;
	 long mesi = 0;
	 long giorni = 0;

	 if (data.length() == 0) {                               // se è vuoto esco e ritorno 0
				return d;
	 }

	 String[] aData = data.split(Pattern.quote(separator));

	 try {                                              // qui la data è giusta per il db
			 anno = Long.parseLong( aData[2] );
			 mesi = Long.parseLong( aData[1] );
			 giorni = Long.parseLong( aData[0] );

			 // Same arithmetic, returned as text; failures give "0".
			 return new StringBuffer().append((anno * 10000) + (mesi * 100) + giorni).toString();
	 } catch (Exception e) {
			 return d;
	 }

 }

  /**
  * dataToLongString
  * @param data
  * @return data in stringa data
  */
 public static String dataToLongString(String data) {
 	return dataToLongString(data, "/");
 }

 /**
  * Scrive N volte strToWrite
  * @param strToWrite
  * @param ripetitions
  * @return
  */
 public static String nStrings(String strToWrite, int ripetitions) {
 	String answer ="";

 	for(int i = 0; i < ripetitions; i++) {
 		answer = new StringBuffer(answer).append(strToWrite).toString();
 	}

 	return answer;
 }

 /**
  * charRandomString
  * @param randomStringLength	lunghezza della stringa casuale da generare
  * @param onlyLCase				se true ritorna la stringa minuscola
  * @return stringa
  */
 public static String charRandomString(int randomStringLength, boolean onlyLCase) {
	StringBuffer s = new StringBuffer();
	int nextChar;

   for (int i = 0; i <= randomStringLength-1; i++) {
     // 62 = 10 digits + 26 upper-case + 26 lower-case letters. 0..9 are digits, 10..35 map from 65
     // ('A'), 36..61 from 97 ('a'): 12 gives 'C', 37 gives 'b'. A length of 0 or less gives "".
     nextChar = (int)(Math.random() * 62);
     if (nextChar < 10) {
     	s.append(String.valueOf(nextChar));
     } else if (nextChar < 36) {
       char c = (char)((nextChar - 10) + 65);
       s.append(c);
     } else {
       char c = (char)((nextChar - 36) + 97);
       s.append(c);
     }
   }

   return onlyLCase ? s.toString().toLowerCase() : s.toString();
}

	/**
	 * Pulisce la stringa dai caratteri non accettati in XML.
	 *
	 * @param strXML		Stringa da pulire
	 */
	public static String escapeXML (String strXML) {

		if(strXML == null || strXML.equals("")) return "";

		// Ampersands are replaced first. Done after the other entities, they would turn "&lt;"
		// into "&amp;lt;".
		Pattern p = Pattern.compile("&", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(strXML);
		strXML = m.replaceAll("&amp;");

		p = Pattern.compile("<", Pattern.CASE_INSENSITIVE);
		m = p.matcher(strXML);
		strXML = m.replaceAll("&lt;");

		p = Pattern.compile(">", Pattern.CASE_INSENSITIVE);
		m = p.matcher(strXML);
		strXML = m.replaceAll("&gt;");

		p = Pattern.compile("\"", Pattern.CASE_INSENSITIVE);
		m = p.matcher(strXML);
		strXML = m.replaceAll("&quot;");

		p = Pattern.compile("'", Pattern.CASE_INSENSITIVE);
		m = p.matcher(strXML);
		strXML = m.replaceAll("&apos;");

		return strXML;
	}

	/**
	 * prendi la stringa time da Char
	 *
	 * @param time		orario, eliminando la separazione
	 * @return stringa
	 */
	public static String time2Char (String time) {
	    String answer = time;

		if(! isset(answer)) return "";

            // Removes '.', ',' and ':': "10:30" becomes "1030".
            Pattern p = Pattern.compile("\\.", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(answer);
            answer = m.replaceAll("");

            p = Pattern.compile(",", Pattern.CASE_INSENSITIVE);
            m = p.matcher(answer);
            answer = m.replaceAll("");

            p = Pattern.compile(":", Pattern.CASE_INSENSITIVE);
            m = p.matcher(answer);
            answer = m.replaceAll("");

		return answer;
	}


	/**
	 * Prendi la stringa time Char
	 *
	 * @param time		orario senza separatori, splittando la stringa tra ore e minuti
	 * @return stringa
	 */
	public static String char2Time (String time) {
	    String answer = time;

	    if(! isset(answer)) return "";

        // A three-char value gets a leading zero: "915" becomes "09:15". Lengths other than 3 or 4
        // come back unchanged.
        if(answer.length() == 3)   answer = new StringBuffer("0").append(answer).toString();

        if(answer.length() == 4) {
             String hh = answer.substring(0, 2);
             String mm = answer.substring(2, 4);

             answer = hh.concat(":").concat(mm);
        }

		return answer;
	}

	/**
	 * Compila la replaceAll con la possibilità di ignorare maiuscole o minuscole,
	 * sostituisce solo la prima occorrenza
	 *
	 * @param testo		stringa sorgente
	 * @param find		stringa da cercare
	 * @param replace	stringa da sostituire
	 * @return stringa di testo con il primo "find" sostituito con il "replace" non tenendo di conto delle maiuscole o minuscole
	 */
	public static String replaceTextFirst(String testo, String find, String replace) {

	    // A null or empty find becomes the empty pattern, which matches at position 0, so replace
	    // is inserted at the start: "abc" with replace "x" gives "xabc".
	    if(! isset(find))       find = "";
	    if(! isset(replace))    replace = "";


        Pattern p = Pattern.compile(find, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(testo);

        testo = m.replaceFirst(replace);

	    return testo;
	}

	/**
	 * Restituisce il nome del mese da 0 a 11
	 *
	 * @param month		Mese in formato intero
	 * @return Mese in forma testuale
	 */
	public static String mapMonthName(int month) {
		String[] mesi = {
							"Gennaio",
							"Febbraio",
							"Marzo",
							"Aprile",
							"Maggio",
							"Giugno",
							"Luglio",
							"Agosto",
							"Settembre",
							"Ottobre",
							"Novembre",
							"Dicembre"
						};

		// Months count from 0, like Calendar.MONTH; values above 11 give "".
		if(month > 11) return "";

		return mesi[month];
	}

	/**
	 * Restituisce il valore di differenza tra due date
	 *
	 * @param a		la prima data
	 * @param b		la seconda data
	 * @return differenza tra le due date
	 */
	public static int calculateDifferenceInDays(java.util.Date a,java.util.Date b) {
	    int tempDifference = 0;
	    int difference = 0;
	    Calendar  earlier = Calendar.getInstance();
	    Calendar   later = Calendar.getInstance();

	    // The dates are ordered first, so the result does not depend on which one is passed first.
	    if (a.compareTo(b) < 0) {
	        earlier.setTime(a);
	        later.setTime(b);
	    }
	    else {
	        earlier.setTime(b);
	        later.setTime(a);
	    }

	    // The year gap is closed in 365-day steps. A leap day can leave the shifted date in the
	    // earlier year, so the loop runs again, and the day-of-year step below can be negative to
	    // take back the excess. Example: 01/01/2024 to 01/01/2025 moves to 31/12/2024, then to
	    // 31/12/2025, then back 364 days: 365 + 365 - 364 = 366.
	    while (earlier.get(Calendar.YEAR) != later.get(Calendar.YEAR)) {
	        tempDifference = 365*(later.get(Calendar.YEAR)-earlier.get(Calendar.YEAR));
	        difference += tempDifference;
	        earlier.add(Calendar.DAY_OF_YEAR,tempDifference);
	    }

	    if (earlier.get(Calendar.DAY_OF_YEAR) != later.get(Calendar.DAY_OF_YEAR)) {
	        tempDifference = later.get(Calendar.DAY_OF_YEAR)-earlier.get(Calendar.DAY_OF_YEAR);
	        difference += tempDifference;
	        earlier.add(Calendar.DAY_OF_YEAR,tempDifference);
	    }

	    return difference;
	}

	/**
	 * Restituisce il valore di differenza tra due date nel formato Calendar
	 *
	 * @param earlierCal		la prima data
	 * @param laterCal		la seconda data
	 * @return differenza tra le due date, -1 se una delle due è nulla
	 */
	public static int calculateDifferenceInDays(Calendar earlierCal,Calendar laterCal) {
	    int tempDifference = 0;
	    int difference = 0;

	    // This overload does no swap. A laterCal before earlierCal yields a negative count, and a
	    // pair one day apart backwards also yields -1, the same value as the null case.
	    if (earlierCal == null || laterCal == null) return -1;
	    Calendar  earlier = Calendar.getInstance();
	    Calendar   later = Calendar.getInstance();

        // Copying into fresh Calendars keeps add() from moving the callers' objects.
        earlier.setTime(earlierCal.getTime());
	    later.setTime(laterCal.getTime());


	    while (earlier.get(Calendar.YEAR) != later.get(Calendar.YEAR)) {
	        tempDifference = 365*(later.get(Calendar.YEAR)-earlier.get(Calendar.YEAR));
	        difference += tempDifference;
	        earlier.add(Calendar.DAY_OF_YEAR,tempDifference);
	    }

	    if (earlier.get(Calendar.DAY_OF_YEAR) != later.get(Calendar.DAY_OF_YEAR)) {
	        tempDifference = later.get(Calendar.DAY_OF_YEAR)-earlier.get(Calendar.DAY_OF_YEAR);
	        difference += tempDifference;
	        earlier.add(Calendar.DAY_OF_YEAR,tempDifference);
	    }

	    return difference;
	}

	/**
	 * Aggiunge giorni, mesi o anni a una data
	 *
	 * @param date		la data in ingresso nel formato gg/mm/yyyy
	 * @param amount	quantità di tempo da aggiungere
	 * @param period	periodo (Calendar.DATE, Calendar.MONTH, Calendar.YEAR)
	 * @return la nuova data a cui deriva l'aggiunta dei giorni, mesi o anni
	 */
	public static String dateAdd(String date, int amount, int period) {
		String answer = date;
		Calendar cal = Calendar.getInstance();

		String[] temp = date.split("/");

        if (temp.length > 0) {
	        // Calendar months count from 0, hence the -1. The input must be d/m/yyyy with three
	        // parts, or indexing throws.
	        cal.set(Integer.parseInt(temp[2]), Integer.parseInt(temp[1]) - 1, Integer.parseInt(temp[0]));

	        // Calendar.add clamps the day to the target month's length: "31/01/2024" plus one
	        // MONTH gives "29/02/2024".
	        cal.add(period, amount);

	        answer = new StringBuffer(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))).append("/")
	                .append(cal.get(Calendar.MONTH) + 1).append("/")
	                .append(cal.get(Calendar.YEAR)).toString();

	        answer = dataConv(answer);
        }

        return answer;
	}

	/**
	 * Converte una data in formato gg/mm/yyyy
	 *
	 * @param data		stringa contenente una data nel formato g/m/yyyy
	 * @return data nel formati gg/mm/yyyy
	 */
	private static String dataConv(String data) {
	    String answer = data;

	    String[] vData = data.split("/");

        if (vData.length > 0) {
            if (vData[0].length() < 2)//giorni
                vData[0] = new StringBuffer("0").append(vData[0]).toString();

            if (vData[1].length() < 2)//mesi
                vData[1] = new StringBuffer("0").append(vData[1]).toString();


            // "5/3/2024" becomes "05/03/2024"; the year part is copied unchanged.
            answer = new StringBuffer(String.valueOf(vData[0])).append("/")
                    .append(vData[1]).append("/")
                    .append(vData[2]).toString();
        }

	    return answer;

	}

	/**
	 * Converte una stringa in un valore double.
	 * Nel caso in cui durante la conversione occorre un errore, il metodo restituirà 0 (zero).
	 * 
	 * @param value		La stringa da convertire in un <i>double</i>
	 * @return Il valore della stringa convertito in un <i>double</i>
	 */
	public static double parseDouble(String value){
		try{
			// Only NumberFormatException is caught: "1,5" gives 0, but null throws
			// NullPointerException.
			return Double.parseDouble(value);
		}
		catch (NumberFormatException e){
			return 0;
		}
	}

	/**
	 * Converte un obj Calendar in un String con il formato "dd/MM/yyyy"
	 * @param cal L'oggetto Calender da convertire
	 * @return Una stringa con il formato giorno/mese/anno
	 */
	public static String Cal2String(Calendar cal) {
	        SimpleDateFormat df = new SimpleDateFormat ("dd/MM/yyyy" );
	        return df.format(cal.getTime());
    }
	/**
	 * Converte un obj Calendar in un String con un formato personalizzato.
	 * @param cal L'oggetto Calendar da convertire
	 * @param pattern Il formato custom da utilizzare per la conversione
	 * @return Una stringa con il formato indicato
	 */
	public static String Cal2String(Calendar cal, String pattern) {
		SimpleDateFormat df = new SimpleDateFormat(pattern);
	    return df.format(cal.getTime());
	}

	/**
	 * Converte una stringa con un formato dato in un oggetto Calendar
	 * @param date La stringa con i dati della data da convertire
	 * @param format Il formato della stringa
	 * @return Un oggetto Calendar contenente la data passata
	 */
	public static Calendar string2Cal(String date, String format) {
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		Calendar answer = Calendar.getInstance();
		try{
			// On a parse failure the current date and time is returned, indistinguishable from a
			// parsed value.
			Date d = fmt.parse(date);
			answer.setTime(d);
		}
		catch(Exception e) {
			//TODO: ERROR HANDLING
		}
		return answer;
	}

	public static String[] getIntervallo(String mese, String anno) throws NumberFormatException
	{
		String[] intervallo = new String[2];
		try{
			String startdate = anno;
			String enddate = anno;

			// mese counts from 0, like Calendar.MONTH, hence the +1: "1","2024" gives
			// {"20240201","20240229"}.
			int m = Integer.parseInt(mese) + 1;
			startdate += Utilities.Rpad(String.valueOf(m), 2, "0");//mese
			enddate += Utilities.Rpad(String.valueOf(m), 2, "0");//mese
			startdate += "01";//giorno
			int num_giorni = 0;
			switch(m){
				default:
					num_giorni = getMonthDays(m, Integer.parseInt( anno ));
					break;

			}

			enddate += String.valueOf(num_giorni);//giorno

			intervallo[0] = startdate;
			intervallo[1] = enddate;
			return intervallo;
		}
		catch(NumberFormatException ex){
			throw ex;
		}
	}

	/**
	 * mese counts from 1 here, and values outside 1..12 give 0. Leap years follow
	 * GregorianCalendar: 2024 gives 29, 1900 gives 28.
	 */
	public static int getMonthDays(int mese, int year){
		int num_giorni = 0;

		GregorianCalendar gc = new GregorianCalendar();

		switch(mese){
			case 1:
				num_giorni = 31;
				break;
			case 2:
				if(gc.isLeapYear(year)) num_giorni = 29;
				else num_giorni = 28;
				break;
			case 3:
				num_giorni = 31;
				break;
			case 4:
				num_giorni = 30;
				break;
			case 5:
				num_giorni = 31;
				break;
			case 6:
				num_giorni = 30;
				break;
			case 7:
				num_giorni = 31;
				break;
			case 8:
				num_giorni = 31;
				break;
			case 9:
				num_giorni = 30;
				break;
			case 10:
				num_giorni = 31;
				break;
			case 11:
				num_giorni = 30;
				break;
			case 12:
				num_giorni = 31;
				break;
		}
		return num_giorni;
	}
	
	/**
	 * Invia una mail con uno SMTP
	 * 
	 * @param destinatari	gli indirizzi email separati da virgola
	 * @param oggetto		l'oggetto della mail
	 * @param corpo			il messaggio della mail
	 * @param mittente		la from
	 * @param host			l'host smtp
	 */
	public static void inviaMail(String destinatari, String oggetto, String corpo, String mittente, String host) {
        // Recipients are split on ',' without trimming, so a space after a comma stays in the next
        // recipient.
        String vettoreDetinatari[] = destinatari.split(",");

	    MailBean mBean = new MailBean();
        mBean.setHost(host);
        mBean.setTo(vettoreDetinatari);
        mBean.setFrom(mittente);
        mBean.setSubject(oggetto);
        mBean.setMessage(corpo);

        MailInThread objMail = new MailInThread(mBean);
        objMail.sendMail(objMail);
	}
	
	/**
	 * Legge il contenuto di un file in byte array
	 * 
	 * @param file il file da leggere
	 * @return byte[] l'array di byte contenente il file
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        // Get the size of the file
        long length = file.length();

        // Create the byte array to hold the data
        byte[] bytes = new byte[(int)length];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked, so the loop goes on until the array is full or
        // read returns -1. A file that ends early then gets the IOException below.
        while (offset < bytes.length
               && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }
        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException(new StringBuffer("Could not completely read file").append(file.getName()).toString());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
	}
	
	
	public static byte[] getBytesFromFile(String fileName) throws IOException {
		File f= new File(fileName);
		return getBytesFromFile(f);
	}
	
	
	
	public static void createZipArchive(String zipFileName, String[] listaFiles) throws FileNotFoundException, ZipException, IOException {
		
		final int BUFFER = 2048;
		
		try {
			
			BufferedInputStream origin = null;
			// An existing file with this name is overwritten.
			FileOutputStream dest = new FileOutputStream(zipFileName);
			CheckedOutputStream checksum = new CheckedOutputStream( dest, new Adler32());
			ZipOutputStream out = new ZipOutputStream( new BufferedOutputStream( checksum ) );
			byte data [] = new byte[ BUFFER ];

			for ( int i = 0; i < listaFiles.length; i++ ) {
				FileInputStream fi = new FileInputStream( listaFiles[i] );
				origin = new BufferedInputStream( fi, BUFFER );

				// Each entry is named with the path exactly as given. The same path twice makes
				// putNextEntry throw ZipException.
				ZipEntry entry = new ZipEntry( listaFiles[i] );
				out.putNextEntry(entry);

				int count;
				while( (count = origin.read(data,0,BUFFER)) != -1 ) {
					out.write(data, 0, count );
				}
				origin.close();
			}

			// Closing writes the zip central directory; without it the archive cannot be read.
			out.close();

		} catch( FileNotFoundException fnfe ) {
			throw fnfe;		
		} catch( ZipException zex ) {
			throw zex;
		} catch( IOException ioe) {
			throw ioe;
		}
	}
	
	
	/**
	 * Converte un numero in base esadecimale in numero in base decimale
	 * 
	 * @param hex	(da 0 a F)
	 * @return long
	 * @throws IllegalArgumentException
	 */
	public static long hex2dec( String hex ) throws IllegalArgumentException {
		long dec = 0;
		int digit = 0;
		int i = 0;
		String hexString = hex;

		for ( i=0; i< hexString.length(); i++) {
			digit = hexValue( hexString.charAt(i));
			if ( digit==-1) {
				throw new IllegalArgumentException( new StringBuffer("Il numero: ").append( hex).append(" contiene caratteri non esadecimali").toString() );
			}
			// Each digit shifts the total by 16: "1F" gives 1*16 + 15 = 31. Empty text gives 0,
			// and more than 16 digits overflow the long without an error.
			dec = 16 * dec + digit;
		}
		return dec;
	}
	
	private static int hexValue( char ch ) {
	  switch (ch ) {
	    case '0' : return 0;
	    case '1' : return 1;
	    case '2' : return 2;
	    case '3' : return 3;
	    case '4' : return 4;
	    case '5' : return 5;
	    case '6' : return 6;
	    case '7' : return 7;
	    case '8' : return 8;
	    case '9' : return 9;	
	    // Lower-case letters fall through to the upper-case case.
	    case 'a' : ;
	    case 'A' : return 10;
	    case 'b' : ;
	    case 'B' : return 11;	
	    case 'c' : ;	
	    case 'C' : return 12;
	    case 'd' : ;
	    case 'D' : return 13;
	    case 'e' : ;
	    case 'E' : return 14;
	    case 'f' : ;
	    case 'F' : return 15;
	    default : return -1;
	  }
	}
	
	public static String toHexString(byte[] bytes, boolean lowerCase){
		StringBuffer retString = new StringBuffer();

		for(int i = 0; i < bytes.length; ++i){

			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so every
			// byte gives exactly two. 0x0A becomes "10a" then "0a"; -1 masked to 255 becomes "1ff"
			// then "ff".
			retString.append(
		        Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1)
		    );
		}

		return lowerCase ? retString.toString().toLowerCase() : retString.toString().toUpperCase();
	}
	
	public static String getHashText(String plainText, String algorithm, boolean isUpperCase) throws NoSuchAlgorithmException {

		MessageDigest mdAlgorithm = MessageDigest.getInstance(algorithm);
		// getBytes() uses the platform default charset, so text outside ASCII can hash differently
		// on machines with different defaults.
		mdAlgorithm.update(plainText.getBytes());

		byte[] digest = mdAlgorithm.digest();
		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < digest.length; i++) {

			// The 0xFF mask turns negative bytes into 0..255. One-digit results are padded below,
			// so a byte of 5 gives "05" and the text is always twice the digest length.
			plainText = Integer.toHexString(0xFF & digest[i]);

			if (plainText.length() < 2) plainText = new StringBuffer("0").append(plainText).toString();

			hexString.append(plainText);
		}
		
		return isUpperCase ? hexString.toString().toUpperCase() : hexString.toString().toLowerCase();
	}

}
