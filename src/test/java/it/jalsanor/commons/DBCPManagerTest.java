/*
 * Runs DBCPManager against live PostgreSQL and MySQL/MariaDB servers supplied by TestDb, most
 * tests looping over both data sources with the same SQL. Tests that touch persone call
 * TestDb.persone first, and the assertions rely on its rows with ids 1 to 3. Oracle-style SQL is
 * expected to be rewritten for each database, and prepared statements are expected to be logged
 * with their values in place.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBCPManagerTest {

	/** A Statement variable picks the Statement forms of the overloads. */
	static Statement st = null;
	/**
	 * Shared by all tests and set once by servers(); each test opens its own connections from
	 * them.
	 */
	static DataSource pg;
	static DataSource my;

	@BeforeClass
	public static void servers() throws Exception {
		pg = TestDb.postgres();
		my = TestDb.mysql();
	}

	@Test
	public void dataSourceAndJndiChooseDatabaseAndProvider() throws Exception {
		// The database name and provider class are derived from the DataSource alone, with no type
		// given by the caller.
		DBCPManager p = new DBCPManager(pg);
		assertEquals("postgres", p.getProvider());
		assertEquals(DBCPManager.DATABASE_POSTGRES, p.getDatabaseType());
		assertTrue(p.provider instanceof PostgresProvider);
		DBCPManager m = new DBCPManager(my);
		assertEquals("mysql", m.getDATABASE());
		assertTrue(m.provider instanceof MySqlProvider);

		// Binding the DataSource under a JNDI name lets the String constructor look it up; an
		// unbound name already fails in the constructor with SQLException.
		TestDb.bind("jdbc/commonsMy", my);
		DBCPManager j = new DBCPManager("jdbc/commonsMy");
		assertEquals("mysql", j.getDATABASE());
		// Both open() and open(true) give working connections, and the single-value select returns
		// the column as a String.
		try (Connection a = j.open(); Connection b = j.open(true)) {
			assertEquals("1", j.select(a, st, "one", "(select 1 as one) t", ""));
			assertEquals("1", j.select(b, st, "one", "(select 1 as one) t", ""));
		}
		assertThrows(SQLException.class, () -> new DBCPManager("jdbc/nessuno"));
	}

	@Test
	public void noNamingOpensFromDriverAndUrl() throws Exception {
		// The URL carries user and password as query parameters. An unknown driver class leaves
		// getDATABASE null and makes openX throw DbOpenException.
		DBCPManagerNoNaming db = new DBCPManagerNoNaming("org.postgresql.Driver");
		db.setUrlDB(TestDb.PG_URL + "?user=" + TestDb.USER + "&password=" + TestDb.PASSWORD);
		assertEquals("postgres", db.getDATABASE());
		try (Connection conn = db.openX()) {
			TestDb.persone(conn);
			assertEquals("Bianchi", db.select(conn, st, "cognome", "persone", "where id=2"));
		}
		DBCPManagerNoNaming none = new DBCPManagerNoNaming("no.such.Driver");
		assertNull(none.getDATABASE());
		assertThrows(DbOpenException.class, none::openX);
	}

	@Test
	public void statementFormsOnBothServers() throws Exception {
		for (DataSource ds : new DataSource[] { pg, my }) {
			DBCPManager db = new DBCPManager(ds);
			try (Connection conn = db.open()) {
				TestDb.persone(conn);
				assertEquals("Rossi", db.select(conn, st, "cognome", "persone", "where id=1"));
				// One rowCount overload counts a ResultSet's rows, the other counts from a table
				// and a where clause; two of the three rows have a name.
				assertEquals(3, db.rowCount(db.select(conn, st, "select * from persone")));
				assertEquals(2, db.rowCount(conn, st, "persone", "where nome is not null"));
				assertTrue(db.existRecord(conn, st, "select * from persone where id=2"));
				assertFalse(db.existRecord(conn, st, "select * from persone where id=9"));
				// calculatePK answers the largest id plus one, so ids 1 to 3 give 4; with a where
				// clause only matching rows count, and for a missing table it falls back to 1.
				assertEquals(4, db.calculatePK(conn, st, "id", "persone"));
				// The empty string literal ends up as NULL on both servers, and the same holds for
				// update, where '' makes the select answer null.
				db.insert(conn, st, "insert into persone (id, nome, cognome) values (4, '', 'Verdi')");
				assertTrue(db.existRecord(conn, st, "select * from persone where id=4 and nome is null"));
				db.update(conn, st, "update persone set cognome='' where id=1");
				assertNull(db.select(conn, st, "cognome", "persone", "where id=1"));
				// The doubled quote in the literal is stored as one quote.
				db.update(conn, st, "update persone set cognome='D''Amico' where id=2");
				assertEquals("D'Amico", db.select(conn, st, "cognome", "persone", "where id=2"));
				db.delete(conn, st, "persone", "where id=4");
				db.execute(conn, st, "update persone set note='x' where id<3");
				assertEquals(2, db.rowCount(conn, st, "persone", "where note='x'"));

				conn.setAutoCommit(false);
				db.insert(conn, st, "insert into persone (id) values (5)");
				db.rollback(conn);
				// commit() leaves PostgreSQL connections to autocommit
				conn.setAutoCommit(db.getDATABASE().equals("postgres"));
				db.insert(conn, st, "insert into persone (id) values (6)");
				db.commit(conn);
				try (Connection other = db.open()) {
					// Only id 6 is counted: 4 was deleted, 5 rolled back and 6 committed, seen
					// here through a second connection.
					assertEquals(1, db.rowCount(other, st, "persone", "where id>4"));
				}
			}
		}
	}

	@Test
	public void preparedFormsLogTheQueryWithItsValues() throws Exception {
		// Captures DBCPManager's log to check that prepared statements are logged as sql: followed
		// by the query with values substituted; finally removes the appender so later tests are
		// unaffected.
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(DBCPManager.class).addAppender(appender);
		try {
			for (DataSource ds : new DataSource[] { pg, my }) {
				DBCPManager db = new DBCPManager(ds);
				try (Connection conn = db.open()) {
					TestDb.persone(conn);
					// The returned statement records its parameters for the log, which is how 7
					// and 'Luca' appear in the logged insert.
					PreparedStatement ps = db.getPreparedStmt(conn, "insert into persone (id, nome) values (?, ?)");
					ps.setInt(1, 7);
					ps.setString(2, "Luca");
					assertEquals(1, db.insert(ps));
					assertTrue(log.toString().contains("sql:insert into persone (id, nome) values (7, 'Luca')"));
					ps = db.getPreparedStmt(conn, "update persone set nome=? where id=?");
					ps.setString(1, "Lucia");
					ps.setInt(2, 7);
					assertEquals(1, db.update(ps));
					ps = db.getPreparedStmt(conn, "select nome from persone where id=?");
					ps.setInt(1, 7);
					ResultSet rs = db.select(ps);
					assertTrue(rs.next());
					assertEquals("Lucia", rs.getString(1));
					// existRecord also accepts an already bound prepared statement, with null as
					// the SQL argument.
					assertTrue(db.existRecord(conn, ps, null));
					ps = db.getPreparedStmt(conn, "update persone set note=? where id>?");
					ps.setString(1, "n");
					ps.setInt(2, 2);
					// Rows 3 and 7 have id>2, so execute reports 2 updated rows, and the delete by
					// note removes the same two.
					assertEquals(2, db.execute(ps));
					ps = db.getPreparedStmt(conn, "delete from persone where note=?");
					ps.setString(1, "n");
					assertEquals(2, db.delete(ps));
					assertTrue(log.toString().contains("sql:delete from persone where note='n'"));
				}
			}
		} finally {
			Logger.getLogger(DBCPManager.class).removeAppender(appender);
		}
	}

	@Test
	public void oracleSqlIsConvertedForMySqlAndPostgres() throws Exception {
		for (DataSource ds : new DataSource[] { pg, my }) {
			DBCPManager db = new DBCPManager(ds);
			try (Connection conn = db.open()) {
				TestDb.persone(conn);
				// TO_CHAR, TO_DATE and || are rewritten for each server. Row 1 has no birth date,
				// so d is null; row 2 has no name, so its concatenation keeps only the space and
				// surname, a null operand counting as empty.
				ResultSet rs = db.select(conn, st, "select TO_CHAR(nascita,'DD/MM/YYYY') as d, nome || ' ' || cognome as nc from persone"
						+ " where nascita > TO_DATE('01/01/1986','DD/MM/YYYY') or id=1 order by id");
				assertTrue(rs.next());
				assertNull(rs.getString("d"));
				assertEquals("Mario Rossi", rs.getString("nc"));
				assertTrue(rs.next());
				assertEquals("01/02/1990", rs.getString("d"));
				assertEquals(" Bianchi", rs.getString("nc"));
				assertFalse(rs.next());
				// A number concatenates as its text, so id 2 gives '2 - Bianchi'.
				rs = db.select(conn, st, "select id || ' - ' || cognome || nome from persone where id=2");
				assertTrue(rs.next());
				assertEquals("2 - Bianchi", rs.getString(1));
				rs = db.select(conn, st, "select TO_CHAR(nascita,'DD-MM-YY') from persone where id=2");
				assertTrue(rs.next());
				assertEquals("01-02-90", rs.getString(1));
				// A lone '|' inside a string literal is not taken as concatenation.
				db.insert(conn, st, "insert into persone (id, nome) values (8, 'a|b')");
				assertEquals("a|b", db.select(conn, st, "nome", "persone", "where id=8"));
				if (db.getDATABASE().equals("postgres")) {
					// the wrappers convert their SQL once; MySQL converts || in the select list only
					String where = "where nome || ' (' || cognome || ')' = 'Mario (Rossi)'";
					assertEquals("1", db.select(conn, st, "id", "persone", where));
					// Only Mario Rossi, id 1, matches the where clause, so calculatePK answers 2.
					assertEquals(2, db.calculatePK(conn, st, "id", "persone", where));
					db.delete(conn, st, "persone", where);
					assertFalse(db.existRecord(conn, st, "select * from persone where id=1"));
					// Each doubled backslash in the Java text is one backslash in the SQL; on
					// PostgreSQL it is stored and matched unchanged.
					db.update(conn, st, "update persone set note = 'archivio C:\\dati\\cuneo' where id = 3");
					assertEquals("3", db.select(conn, st, "id", "persone", "where note = 'archivio C:\\dati\\cuneo'"));
					assertEquals("archivio C:\\dati\\cuneo", db.select(conn, st, "note", "persone", "where id = 3"));
				}
			}
		}
	}

	@Test
	public void storedProceduresOnMariaDb() throws Exception {
		// Runs only on the MySQL/MariaDB server, where TestDb.procedures sets up the procedures
		// and the t_call table used below.
		DBCPManager db = new DBCPManager(my);
		try (Connection conn = db.open()) {
			TestDb.procedures(conn);
			db.call(conn, st, "{call p_ins(?,?)}", new String[] { "a", "b" });
			Date day = Date.valueOf("2024-02-29");
			// The date may be a java.sql.Date or a java.util.Date; both store 2024-02-29.
			db.call(conn, st, "{call p_date(?,?)}", day, new String[] { "c" });
			db.call(conn, st, "{call p_date(?,?)}", new java.util.Date(day.getTime()), new String[] { "d" });
			assertEquals(List.of("a b", "c 2024-02-29", "d 2024-02-29"), rows(db.select(conn, st, "select a, b from t_call order by a")));
			// With IN values and an OUT array of the right length, call returns the OUT values:
			// 'abc' gives 'ABC' and 'cba'.
			assertArrayEquals(new String[] { "ABC", "cba" }, db.call(conn, st, "{call p_out(?,?,?)}", new String[] { "abc" }, new String[2]));
			assertEquals(5, db.calltoRs(conn, st, "{call p_rs(?,?,?,?,?,?)}", new String[] { "a", "bb", "c", "d" }));
		}
	}

	/**
	 * Joins the first two columns of each row with a space, consuming the ResultSet.
	 */
	static List<String> rows(ResultSet rs) throws SQLException {
		List<String> answer = new ArrayList<>();
		while (rs.next()) {
			answer.add(rs.getString(1) + " " + rs.getString(2));
		}
		return answer;
	}

	@Test
	public void blobsAndClobsKeepTheirContent() throws Exception {
		byte[] data = "contenuto del file".getBytes();
		DBCPManager p = new DBCPManager(pg);
		try (Connection conn = p.open()) {
			TestDb.persone(conn);
			// The PostgreSQL blob helpers, with and without code and municipality, all store the
			// bytes unchanged, read back in file-name order.
			assertEquals(1, p.insertBLOBPg(conn, st, "a.txt", new ByteArrayInputStream(data)));
			p.insertBLOBPgOggetti(conn, st, "b.txt", new ByteArrayInputStream(data), 5);
			p.insertBLOBPgOggetti(conn, st, "c.txt", new ByteArrayInputStream(data), 6, "XYZ");
			ResultSet rs = p.select(conn, st, "select nomefile, oggetto from oggetti order by nomefile");
			for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
				assertTrue(rs.next());
				assertEquals(name, rs.getString(1));
				assertArrayEquals(data, rs.getBytes(2));
			}
			p.insertCLOB(conn, st, "persone", "note", "where id=1", "testo lungo");
			rs = p.select(conn, st, "select note from persone where id=1");
			rs.next();
			assertEquals("testo lungo", p.getClob(rs.getCharacterStream(1)));
		}
		DBCPManager m = new DBCPManager(my);
		try (Connection conn = m.open()) {
			TestDb.persone(conn);
			// The MySQL insertBLOB answers the generated key of the new row, 1 in a freshly set up
			// table, which the getBlob query then uses.
			long key = m.insertBLOB(conn, st, "d.txt", new ByteArrayInputStream(data), "ABC", data.length);
			assertEquals(1, key);
			Blob blob = m.getBlob(conn, st, "select oggetto from oggetti where codiceoggetto=" + key + " and idcomune='ABC'", "oggetto");
			assertArrayEquals(data, blob.getBytes(1, (int) blob.length()));
		}
	}

	@Test
	public void metadataListsTheTables() throws Exception {
		for (DataSource ds : new DataSource[] { pg, my }) {
			try (Connection conn = ds.getConnection()) {
				TestDb.persone(conn);
				List<String> tables = new ArrayList<>();
				ResultSet rs = DBCPManager.getTables(conn);
				while (rs.next()) {
					tables.add(rs.getString("TABLE_NAME"));
				}
				// containsAll, since the schema may hold other tables too.
				assertTrue(tables.containsAll(List.of("persone", "oggetti")));
				List<String> columns = new ArrayList<>();
				rs = DBCPManager.getColumns(conn, null, null, "persone", null);
				while (rs.next()) {
					columns.add(rs.getString("COLUMN_NAME"));
				}
				// Columns come back in table order.
				assertEquals(List.of("id", "nome", "cognome", "nascita", "note"), columns);
			}
		}
	}

	@Test
	public void badSqlThrowsOrAnswersTheFallback() throws Exception {
		DBCPManager db = new DBCPManager(pg);
		try (Connection conn = db.open()) {
			// Most failures reach the caller as SQLException, but calculatePK falls back to 1 and
			// the prepared delete answers -1.
			assertThrows(SQLException.class, () -> db.select(conn, st, "select * from nessuna"));
			assertThrows(SQLException.class, () -> db.update(conn, st, "update nessuna set a=1"));
			assertThrows(SQLException.class, () -> db.execute(conn, st, "delete from nessuna"));
			assertThrows(SQLException.class, () -> db.existRecord(conn, st, "select * from nessuna"));
			assertThrows(SQLException.class, () -> db.existRecord(conn, db.getPreparedStmt(conn, "select * from nessuna"), null));
			assertThrows(SQLException.class, () -> db.delete(conn, st, "nessuna", ""));
			assertThrows(SQLException.class, () -> db.insertCLOB(conn, st, "nessuna", "note", "", "x"));
			assertEquals(1, db.calculatePK(conn, st, "id", "nessuna"));
			assertEquals(-1, db.delete(db.getPreparedStmt(conn, "delete from nessuna")));
			boolean[] closed = { false };
			// The stream records its own close, so the test can see that a failed insert still
			// closes it.
			ByteArrayInputStream fis = new ByteArrayInputStream(new byte[1]) {
				public void close() { closed[0] = true; }
			};
			assertThrows(SQLException.class, () -> db.insertBLOB(conn, st, "e.txt", fis, 7, "DEF", 1));
			assertTrue("the stream is closed when the Oracle insert fails", closed[0]);
		}
	}

	@Test
	public void sqlServerConversionIsStringWork() throws Exception {
		// Changing the database name switches the provider without touching the connection, so the
		// SQL Server rewrite is checked on PostgreSQL through getQueryString, without executing.
		DBCPManager db = new DBCPManager(pg);
		db.setDATABASE("sqlserver");
		assertTrue(db.provider instanceof SqlServerProvider);
		try (Connection conn = db.open()) {
			LoggableStatement ps = (LoggableStatement) db.getPreparedStmt(conn, "select TO_CHAR(d,'DD/MM/YYYY') as x, LENGTH(a) as l,"
					+ " SUBSTR(a,1,2) as s, a || b as c from t where d = TO_DATE('01/01/2020','DD/MM/YYYY')");
			// The expected text prefixes SET CONCAT_NULL_YIELDS_NULL OFF, maps TO_CHAR and TO_DATE
			// to CONVERT with style 103, LENGTH to LEN and SUBSTR to substring, and wraps each ||
			// operand in isnull(cast(...),'') joined with +.
			assertEquals("SET CONCAT_NULL_YIELDS_NULL OFF\nselect  CONVERT(VARCHAR(10) , d , 103) as x ,  LEN(a) as l ,  substring(a , 1 , 2) as s ,"
					+ "  isnull(cast(  a  as varchar(8000) ),'') + isnull(cast( b as varchar(8000) ),'')  as c"
					+ " from t where d = CONVERT(DATETIME,'01/01/2020',103)", ps.getQueryString());
		}
		// sqlServerConcat alone wraps every operand but keeps || between them, and the comma after
		// the chain still separates d.
		assertEquals("select  isnull(cast(  a as varchar(8000) ),'') || isnull(cast( b as varchar(8000) ),'')"
				+ " || isnull(cast( c as varchar(8000) ),'')  ,  d from t", db.sqlServerConcat("select a||b||c, d from t"));
	}
}
