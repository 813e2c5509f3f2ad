/*
 * Wraps a driver PreparedStatement so that the SQL it runs can be printed with its bound values.
 * The constructor prepares the SQL on the given connection and keeps the text. Every parameter
 * setter first passes its value to the driver statement and then records it by index in a shared
 * map, and clearParameters empties both. getQueryString reads that map and the kept text to
 * rebuild the query with literals in place of the placeholders. All other PreparedStatement calls
 * go straight to the driver statement and leave the map untouched.
 */
package it.jalsanor.commons;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

/**
 * PreparedStatement che delega ogni chiamata allo statement del driver e ricorda i valori
 * impostati, cosi' che il log possa mostrare la query con i valori al posto dei '?'.
 */
public class LoggableStatement implements PreparedStatement {

	/**
	 * The driver statement that does all the real work; it is created once in the constructor and
	 * never replaced, so executing, closing and unwrapping always act on it.
	 */
	private PreparedStatement wrappedStatement;
	/**
	 * The SQL exactly as passed to the constructor; getQueryString scans it character by
	 * character, and it is never rewritten, even when one of the String-argument execute methods
	 * runs other SQL.
	 */
	private String sqlTemplate;
	/**
	 * Maps a 1-based parameter index, boxed as an Integer, to the last value set for it. A key
	 * present with a null value prints as NULL, while a missing key leaves the '?' in place;
	 * setting an index again overwrites the earlier value.
	 */
	private HashMap parameterValues = new HashMap();

	/**
	 * Any SQLException from prepareStatement propagates, so no wrapper exists for SQL the driver
	 * refuses, and the template is stored only after the driver has accepted it.
	 */
	public LoggableStatement(Connection conn, String sql) throws SQLException {
		wrappedStatement = conn.prepareStatement(sql);
		sqlTemplate = sql;
	}

	/**
	 * Ritorna la query con ogni '?' sostituito dal valore impostato: le stringhe e le date fra
	 * apici, i numeri cosi' come sono, null come NULL; un parametro non impostato resta '?',
	 * come il '?' scritto dentro una stringa SQL.
	 */
	public String getQueryString() {
		StringBuffer answer = new StringBuffer();
		int index = 0;
		// True between an opening and a closing single quote. A doubled quote inside a literal, as
		// in 'D''A', flips it twice and so leaves it set, which keeps the escaped quote inside the
		// literal.
		boolean inLiteral = false;
		for (int i = 0; i < sqlTemplate.length(); i++) {
			char c = sqlTemplate.charAt(i);
			if (c == '\'') {
				inLiteral = !inLiteral;
			}
			// The index advances only for a '?' outside a literal, because the || short-circuits
			// before ++index otherwise, so a quoted '?' neither prints a value nor consumes a
			// parameter number. Example: for where a='?' and b=? with index 1 set to 5, the quoted
			// one is copied and the second becomes 5, giving where a='?' and b=5. A placeholder
			// with no recorded value is still counted, so later ones keep their numbers.
			if (c != '?' || inLiteral || !parameterValues.containsKey(Integer.valueOf(++index))) {
				answer.append(c);
			} else {
				Object value = parameterValues.get(Integer.valueOf(index));
				if (value == null) {
					answer.append("NULL");
				} else if (value instanceof Number || value instanceof Boolean) {
					answer.append(value);
				} else {
					// Everything else, strings and dates included, is quoted and each single quote
					// inside is doubled, so "D'Amico" prints 'D''Amico'. The template values (?,
					// ?) with 7 and "Luca" thus becomes values (7, 'Luca').
					answer.append("'").append(value.toString().replaceAll("'", "''")).append("'");
				}
			}
		}
		return answer.toString();
	}

	/**
	 * Called by each setter after the driver call, so a value the driver rejects with an exception
	 * is never recorded and the printed query shows only accepted values.
	 */
	private void saveValue(int parameterIndex, Object value) {
		parameterValues.put(Integer.valueOf(parameterIndex), value);
	}

	// parametri: ogni valore viene ricordato per getQueryString

	public void setNull(int i, int sqlType) throws SQLException { wrappedStatement.setNull(i, sqlType); saveValue(i, null); }
	public void setNull(int i, int sqlType, String typeName) throws SQLException { wrappedStatement.setNull(i, sqlType, typeName); saveValue(i, null); }
	public void setBoolean(int i, boolean x) throws SQLException { wrappedStatement.setBoolean(i, x); saveValue(i, Boolean.valueOf(x)); }
	public void setByte(int i, byte x) throws SQLException { wrappedStatement.setByte(i, x); saveValue(i, Byte.valueOf(x)); }
	public void setShort(int i, short x) throws SQLException { wrappedStatement.setShort(i, x); saveValue(i, Short.valueOf(x)); }
	public void setInt(int i, int x) throws SQLException { wrappedStatement.setInt(i, x); saveValue(i, Integer.valueOf(x)); }
	public void setLong(int i, long x) throws SQLException { wrappedStatement.setLong(i, x); saveValue(i, Long.valueOf(x)); }
	public void setFloat(int i, float x) throws SQLException { wrappedStatement.setFloat(i, x); saveValue(i, Float.valueOf(x)); }
	public void setDouble(int i, double x) throws SQLException { wrappedStatement.setDouble(i, x); saveValue(i, Double.valueOf(x)); }
	public void setBigDecimal(int i, BigDecimal x) throws SQLException { wrappedStatement.setBigDecimal(i, x); saveValue(i, x); }
	public void setString(int i, String x) throws SQLException { wrappedStatement.setString(i, x); saveValue(i, x); }
	public void setNString(int i, String x) throws SQLException { wrappedStatement.setNString(i, x); saveValue(i, x); }
	public void setBytes(int i, byte[] x) throws SQLException { wrappedStatement.setBytes(i, x); saveValue(i, x); }
	public void setDate(int i, Date x) throws SQLException { wrappedStatement.setDate(i, x); saveValue(i, x); }
	/**
	 * Only the Date itself is recorded; the Calendar goes to the driver and plays no part in the
	 * printed query.
	 */
	public void setDate(int i, Date x, Calendar cal) throws SQLException { wrappedStatement.setDate(i, x, cal); saveValue(i, x); }
	public void setTime(int i, Time x) throws SQLException { wrappedStatement.setTime(i, x); saveValue(i, x); }
	public void setTime(int i, Time x, Calendar cal) throws SQLException { wrappedStatement.setTime(i, x, cal); saveValue(i, x); }
	public void setTimestamp(int i, Timestamp x) throws SQLException { wrappedStatement.setTimestamp(i, x); saveValue(i, x); }
	public void setTimestamp(int i, Timestamp x, Calendar cal) throws SQLException { wrappedStatement.setTimestamp(i, x, cal); saveValue(i, x); }
	public void setObject(int i, Object x) throws SQLException { wrappedStatement.setObject(i, x); saveValue(i, x); }
	/**
	 * The target SQL type, and the scale in the next overload, reach only the driver;
	 * getQueryString picks quoting from the Java type of x alone, so a String sent as a number
	 * still prints quoted.
	 */
	public void setObject(int i, Object x, int targetSqlType) throws SQLException { wrappedStatement.setObject(i, x, targetSqlType); saveValue(i, x); }
	public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException { wrappedStatement.setObject(i, x, targetSqlType, scale); saveValue(i, x); }
	public void setURL(int i, URL x) throws SQLException { wrappedStatement.setURL(i, x); saveValue(i, x); }
	public void setRef(int i, Ref x) throws SQLException { wrappedStatement.setRef(i, x); saveValue(i, x); }
	public void setArray(int i, Array x) throws SQLException { wrappedStatement.setArray(i, x); saveValue(i, x); }
	public void setRowId(int i, RowId x) throws SQLException { wrappedStatement.setRowId(i, x); saveValue(i, x); }
	public void setSQLXML(int i, SQLXML x) throws SQLException { wrappedStatement.setSQLXML(i, x); saveValue(i, x); }
	public void setBlob(int i, Blob x) throws SQLException { wrappedStatement.setBlob(i, x); saveValue(i, x); }
	/**
	 * Stream and reader arguments are recorded as the objects themselves and never read here, so
	 * the driver gets them untouched and the printed query shows the object's toString in quotes.
	 */
	public void setBlob(int i, InputStream x) throws SQLException { wrappedStatement.setBlob(i, x); saveValue(i, x); }
	public void setBlob(int i, InputStream x, long length) throws SQLException { wrappedStatement.setBlob(i, x, length); saveValue(i, x); }
	public void setClob(int i, Clob x) throws SQLException { wrappedStatement.setClob(i, x); saveValue(i, x); }
	public void setClob(int i, Reader x) throws SQLException { wrappedStatement.setClob(i, x); saveValue(i, x); }
	public void setClob(int i, Reader x, long length) throws SQLException { wrappedStatement.setClob(i, x, length); saveValue(i, x); }
	public void setNClob(int i, NClob x) throws SQLException { wrappedStatement.setNClob(i, x); saveValue(i, x); }
	public void setNClob(int i, Reader x) throws SQLException { wrappedStatement.setNClob(i, x); saveValue(i, x); }
	public void setNClob(int i, Reader x, long length) throws SQLException { wrappedStatement.setNClob(i, x, length); saveValue(i, x); }
	public void setAsciiStream(int i, InputStream x) throws SQLException { wrappedStatement.setAsciiStream(i, x); saveValue(i, x); }
	public void setAsciiStream(int i, InputStream x, int length) throws SQLException { wrappedStatement.setAsciiStream(i, x, length); saveValue(i, x); }
	public void setAsciiStream(int i, InputStream x, long length) throws SQLException { wrappedStatement.setAsciiStream(i, x, length); saveValue(i, x); }
	/**
	 * Deprecated as in the PreparedStatement interface; it delegates and records like the other
	 * stream setters.
	 */
	@Deprecated
	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException { wrappedStatement.setUnicodeStream(i, x, length); saveValue(i, x); }
	public void setBinaryStream(int i, InputStream x) throws SQLException { wrappedStatement.setBinaryStream(i, x); saveValue(i, x); }
	public void setBinaryStream(int i, InputStream x, int length) throws SQLException { wrappedStatement.setBinaryStream(i, x, length); saveValue(i, x); }
	public void setBinaryStream(int i, InputStream x, long length) throws SQLException { wrappedStatement.setBinaryStream(i, x, length); saveValue(i, x); }
	public void setCharacterStream(int i, Reader x) throws SQLException { wrappedStatement.setCharacterStream(i, x); saveValue(i, x); }
	public void setCharacterStream(int i, Reader x, int length) throws SQLException { wrappedStatement.setCharacterStream(i, x, length); saveValue(i, x); }
	public void setCharacterStream(int i, Reader x, long length) throws SQLException { wrappedStatement.setCharacterStream(i, x, length); saveValue(i, x); }
	public void setNCharacterStream(int i, Reader x) throws SQLException { wrappedStatement.setNCharacterStream(i, x); saveValue(i, x); }
	public void setNCharacterStream(int i, Reader x, long length) throws SQLException { wrappedStatement.setNCharacterStream(i, x, length); saveValue(i, x); }
	/**
	 * The driver's parameters are cleared before the map, and the empty map turns every
	 * placeholder back into '?' in getQueryString until new values are set.
	 */
	public void clearParameters() throws SQLException { wrappedStatement.clearParameters(); parameterValues.clear(); }

	// tutto il resto passa allo statement del driver

	public ResultSet executeQuery() throws SQLException { return wrappedStatement.executeQuery(); }
	/**
	 * Executing does not clear the recorded values, so afterwards getQueryString still shows the
	 * values just used, and they stay for the next run unless overwritten or cleared.
	 */
	public int executeUpdate() throws SQLException { return wrappedStatement.executeUpdate(); }
	public boolean execute() throws SQLException { return wrappedStatement.execute(); }
	/**
	 * addBatch records nothing extra: the map holds only the latest value for each index, so after
	 * several batched rows getQueryString shows the last row set.
	 */
	public void addBatch() throws SQLException { wrappedStatement.addBatch(); }
	public ResultSetMetaData getMetaData() throws SQLException { return wrappedStatement.getMetaData(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { return wrappedStatement.getParameterMetaData(); }
	/**
	 * The String forms run their own SQL on the driver statement and neither read nor change the
	 * template or the recorded values.
	 */
	public ResultSet executeQuery(String sql) throws SQLException { return wrappedStatement.executeQuery(sql); }
	public int executeUpdate(String sql) throws SQLException { return wrappedStatement.executeUpdate(sql); }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { return wrappedStatement.executeUpdate(sql, autoGeneratedKeys); }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { return wrappedStatement.executeUpdate(sql, columnIndexes); }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { return wrappedStatement.executeUpdate(sql, columnNames); }
	public boolean execute(String sql) throws SQLException { return wrappedStatement.execute(sql); }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { return wrappedStatement.execute(sql, autoGeneratedKeys); }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { return wrappedStatement.execute(sql, columnIndexes); }
	public boolean execute(String sql, String[] columnNames) throws SQLException { return wrappedStatement.execute(sql, columnNames); }
	public void addBatch(String sql) throws SQLException { wrappedStatement.addBatch(sql); }
	public void clearBatch() throws SQLException { wrappedStatement.clearBatch(); }
	public int[] executeBatch() throws SQLException { return wrappedStatement.executeBatch(); }
	/**
	 * Closing leaves the template and the map in place, so getQueryString still works afterwards.
	 */
	public void close() throws SQLException { wrappedStatement.close(); }
	public boolean isClosed() throws SQLException { return wrappedStatement.isClosed(); }
	public void cancel() throws SQLException { wrappedStatement.cancel(); }
	public Connection getConnection() throws SQLException { return wrappedStatement.getConnection(); }
	public ResultSet getResultSet() throws SQLException { return wrappedStatement.getResultSet(); }
	public ResultSet getGeneratedKeys() throws SQLException { return wrappedStatement.getGeneratedKeys(); }
	public int getUpdateCount() throws SQLException { return wrappedStatement.getUpdateCount(); }
	public boolean getMoreResults() throws SQLException { return wrappedStatement.getMoreResults(); }
	public boolean getMoreResults(int current) throws SQLException { return wrappedStatement.getMoreResults(current); }
	public SQLWarning getWarnings() throws SQLException { return wrappedStatement.getWarnings(); }
	public void clearWarnings() throws SQLException { wrappedStatement.clearWarnings(); }
	public void setCursorName(String name) throws SQLException { wrappedStatement.setCursorName(name); }
	public void setEscapeProcessing(boolean enable) throws SQLException { wrappedStatement.setEscapeProcessing(enable); }
	public int getMaxFieldSize() throws SQLException { return wrappedStatement.getMaxFieldSize(); }
	public void setMaxFieldSize(int max) throws SQLException { wrappedStatement.setMaxFieldSize(max); }
	public int getMaxRows() throws SQLException { return wrappedStatement.getMaxRows(); }
	public void setMaxRows(int max) throws SQLException { wrappedStatement.setMaxRows(max); }
	public int getQueryTimeout() throws SQLException { return wrappedStatement.getQueryTimeout(); }
	public void setQueryTimeout(int seconds) throws SQLException { wrappedStatement.setQueryTimeout(seconds); }
	public int getFetchDirection() throws SQLException { return wrappedStatement.getFetchDirection(); }
	public void setFetchDirection(int direction) throws SQLException { wrappedStatement.setFetchDirection(direction); }
	public int getFetchSize() throws SQLException { return wrappedStatement.getFetchSize(); }
	public void setFetchSize(int rows) throws SQLException { wrappedStatement.setFetchSize(rows); }
	public int getResultSetConcurrency() throws SQLException { return wrappedStatement.getResultSetConcurrency(); }
	public int getResultSetType() throws SQLException { return wrappedStatement.getResultSetType(); }
	public int getResultSetHoldability() throws SQLException { return wrappedStatement.getResultSetHoldability(); }
	public boolean isPoolable() throws SQLException { return wrappedStatement.isPoolable(); }
	public void setPoolable(boolean poolable) throws SQLException { wrappedStatement.setPoolable(poolable); }
	public boolean isCloseOnCompletion() throws SQLException { return wrappedStatement.isCloseOnCompletion(); }
	public void closeOnCompletion() throws SQLException { wrappedStatement.closeOnCompletion(); }
	public <T> T unwrap(Class<T> iface) throws SQLException { return wrappedStatement.unwrap(iface); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return wrappedStatement.isWrapperFor(iface); }

}
