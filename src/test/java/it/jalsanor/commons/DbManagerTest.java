/*
 * Exercises DbManager against the live PostgreSQL and MariaDB test databases from TestDb, whose
 * data sources the class setup fetches once before any test runs. Each test builds its own manager
 * through postgres() or mysql(), which pass URL, user, password and driver class and call open()
 * before returning, so the test owns the connection and closes it. A reflection helper reads
 * DbManager's private stmt field to check that each statement form closes its statement after use.
 * The tests cover provider detection, plain SQL forms, transactions, stored procedures, large
 * objects and how failing SQL is reported.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class DbManagerTest {

	static DataSource pg;
	static DataSource my;

	@BeforeClass
	public static void servers() throws Exception {
		// The first TestDb call in the JVM also loads the schema, so later test classes reuse the
		// same databases.
		pg = TestDb.postgres();
		my = TestDb.mysql();
	}

	static void persone(DataSource ds) throws SQLException {
		try (Connection conn = ds.getConnection()) {
			// The persone table is reset through a separate connection from the DataSource, not
			// through DbManager, and that connection is closed right after.
			TestDb.persone(conn);
		}
	}

	static DbManager postgres() throws SQLException {
		DbManager db = new DbManager(TestDb.PG_URL, TestDb.USER, TestDb.PASSWORD, "org.postgresql.Driver");
		db.open();
		return db;
	}

	static DbManager mysql() throws SQLException {
		DbManager db = new DbManager(TestDb.MYSQL_URL, TestDb.USER, TestDb.PASSWORD, "com.mysql.cj.jdbc.Driver");
		db.open();
		return db;
	}

	@Test
	public void urlNamesTheDatabaseElseJndiGivesTheConnection() throws Exception {
		// The provider comes from the JDBC URL: a postgresql URL gives "postgres" and a mysql URL
		// gives "mysql". "jdbc:pooled" names neither, so it falls back to "oracle" even though the
		// driver class is MySQL's.
		assertEquals("postgres", postgres().getProvider());
		assertEquals("mysql", mysql().getProvider());
		DbManager pooled = new DbManager("jdbc:pooled", "", "", "com.mysql.cj.jdbc.Driver");
		assertEquals("oracle", pooled.getProvider());
		// With nothing bound yet, open() fails. Binding the MariaDB DataSource under the JNDI name
		// makes the same call succeed, so for this URL the connection comes from JNDI.
		assertThrows(SQLException.class, pooled::open);
		TestDb.bind("jdbc/devel4_suapPooledDS", my);
		pooled.open();
		assertEquals("1", pooled.select("one", "(select 1 as one) t", ""));
		pooled.close();
	}

	/** The statement that DbManager used last. */
	static Statement lastStatement(DbManager db) throws Exception {
		// If the stmt field is renamed in DbManager, this helper fails with NoSuchFieldException.
		Field stmt = DbManager.class.getDeclaredField("stmt");
		stmt.setAccessible(true);
		return (Statement) stmt.get(db);
	}

	@Test
	public void statementFormsOnBothServers() throws Exception {
		// The same sequence runs on both servers, so every statement here must be valid in both
		// dialects.
		for (DbManager db : new DbManager[] { postgres(), mysql() }) {
			db.execute("drop table if exists persone");
			assertTrue(lastStatement(db).isClosed());
			db.execute("create table persone (id int primary key, nome varchar(50), cognome varchar(50), note text)");
			db.insert("insert into persone (id, nome, cognome) values (1, 'Mario', 'Rossi')");
			db.insert("insert into persone (id, nome, cognome) values (2, '', 'Bianchi')");
			assertEquals("Rossi", db.select("cognome", "persone", "where id=1"));
			assertTrue(lastStatement(db).isClosed());
			assertEquals(2, db.rowCount(db.select("select * from persone")));
			// The only row with an empty first name is id 2, and the test expects "nome is null"
			// to match exactly one row, so the empty string passed to insert is stored as NULL.
			assertEquals(1, db.rowCount("persone", "where nome is null"));
			assertTrue(lastStatement(db).isClosed());
			assertTrue(db.existRecord("select * from persone where id=2"));
			assertTrue(lastStatement(db).isClosed());
			assertFalse(db.existRecord("select * from persone where id=3"));
			// calculatePK answers one more than the highest id: with ids 1 and 2 it gives 3.
			assertEquals(3, db.calculatePK("id", "persone"));
			assertTrue(db.update("update persone set cognome='' where id=1"));
			// After cognome is set to an empty string, select answers null rather than "".
			assertNull(db.select("cognome", "persone", "where id=1"));
			assertTrue(db.update("update persone set nome='L''Aquila' where id=1"));
			assertEquals("L'Aquila", db.select("nome", "persone", "where id=1"));
			db.delete("persone", "where id=2");
			assertEquals(1, db.rowCount("persone", ""));

			// With autocommit off, MariaDB rolls back id 5 and then commits id 6. After reopening,
			// "id>4" counts 1, which shows that id 6 was kept and id 5 was discarded.
			db.disableAutoCommit();
			if (db.getProvider().equals("mysql")) {
				db.insert("insert into persone (id) values (5)");
				db.rollback();
			}
			db.insert("insert into persone (id) values (6)");
			db.commit();
			db.close();
			db.open();
			assertEquals(1, db.rowCount("persone", "where id>4"));
			db.close();
		}
	}

	@Test
	public void storedProceduresOnMariaDb() throws Exception {
		DbManager db = mysql();
		try (Connection conn = my.getConnection()) {
			TestDb.procedures(conn);
		}
		// The array values are bound in order to the call's placeholders.
		db.call("{call p_ins(?,?)}", new String[] { "a", "b" });
		Date day = Date.valueOf("2024-02-29");
		db.call("{call p_date(?,?)}", day, new String[] { "c" });
		// The date overload takes either java.sql.Date or java.util.Date as the first parameter,
		// and both store the same day.
		db.call("{call p_date(?,?)}", new java.util.Date(day.getTime()), new String[] { "d" });
		assertEquals(List.of("a b", "c 2024-02-29", "d 2024-02-29"), DBCPManagerTest.rows(db.select("select a, b from t_call order by a")));
		// When an OUT array is passed, call answers the OUT values in order: "abc" upper-cased and
		// reversed.
		assertArrayEquals(new String[] { "ABC", "cba" }, db.call("{call p_out(?,?,?)}", new String[] { "abc" }, new String[2]));
		// calltoRs answers the TINYINT OUT value: the length of "a"+"bb"+"c"+"d" is 5.
		assertEquals(5, db.calltoRs("{call p_rs(?,?,?,?,?,?)}", new String[] { "a", "bb", "c", "d" }));
		db.close();
	}

	@Test
	public void blobsAndClobsKeepTheirContent() throws Exception {
		byte[] data = "contenuto del file".getBytes();
		DbManager p = postgres();
		persone(pg);
		assertEquals(1, p.insertBLOBPg("a.txt", new ByteArrayInputStream(data)));
		p.insertBLOBPgOggetti("b.txt", new ByteArrayInputStream(data), 5);
		ResultSet rs = p.select("select oggetto from oggetti order by nomefile");
		for (int i = 0; i < 2; i++) {
			assertTrue(rs.next());
			assertArrayEquals(data, rs.getBytes(1));
		}
		// insertCLOB writes the text into the note column of the row matched by the where clause.
		// The apostrophe comes back as a backtick, so "l'arte" is read as "l`arte".
		p.insertCLOB("persone", "note", "where id=1", "l'arte");
		rs = p.select("select note from persone where id=1");
		rs.next();
		assertEquals("l`arte", p.getClob(rs.getCharacterStream(1)));
		p.close();

		DbManager m = mysql();
		persone(my);
		// insertBLOB answers the generated key, which together with idcomune selects the stored
		// row.
		long key = m.insertBLOB("d.txt", new ByteArrayInputStream(data), "ABC", data.length);
		Blob blob = m.getBlob("select oggetto from oggetti where codiceoggetto=" + key + " and idcomune='ABC'", "oggetto");
		assertArrayEquals(data, blob.getBytes(1, (int) blob.length()));
		m.close();
	}

	@Test
	public void badSqlThrowsOrAnswersTheFallback() throws Exception {
		DbManager db = postgres();
		// On a missing table, every form below throws SQLException except calculatePK, which
		// answers 1.
		assertThrows(SQLException.class, () -> db.select("select * from nessuna"));
		assertThrows(SQLException.class, () -> db.existRecord("select * from nessuna"));
		assertThrows(SQLException.class, () -> db.execute("delete from nessuna"));
		assertEquals(1, db.calculatePK("id", "nessuna"));
		assertThrows(SQLException.class, () -> db.delete("nessuna", ""));
		assertThrows(SQLException.class, () -> db.insertCLOB("nessuna", "note", "", "x"));
		db.close();
	}
}
