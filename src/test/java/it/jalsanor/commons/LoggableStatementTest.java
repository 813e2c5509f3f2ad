/*
 * Checks that a prepared statement from DBCPManager is a LoggableStatement: the database still
 * receives the real parameters, while getQueryString shows the SQL with each bound value written
 * in place.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.Test;

public class LoggableStatementTest {

	@Test
	public void preparedStatementFromDbcpManagerShowsBoundValues() throws Exception {
		DBCPManager db = new DBCPManager(TestDb.postgres());
		try (Connection conn = db.open()) {
			PreparedStatement ps = db.getPreparedStmt(conn,
					"select '?' as q, ?::text as s, ?::int as n, ?::date as d, ?::text as z");
			ps.setString(1, "l'albero");
			ps.setInt(2, 42);
			ps.setDate(3, Date.valueOf("2024-02-29"));
			ps.setNull(4, Types.VARCHAR);
			ResultSet rs = db.select(conn, ps, null);
			assertTrue(rs.next());
			assertEquals("l'albero", rs.getString("s"));
			assertEquals(42, rs.getInt("n"));
			assertEquals(Date.valueOf("2024-02-29"), rs.getDate("d"));
			assertEquals(null, rs.getString("z"));
			// Strings are quoted with their apostrophes doubled, ints are bare, dates are quoted
			// ISO text and nulls are NULL.
			assertEquals("select '?' as q, 'l''albero'::text as s, 42::int as n, '2024-02-29'::date as d, NULL::text as z",
					((LoggableStatement) ps).getQueryString());
		}
	}
}
