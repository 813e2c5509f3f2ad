/*
 * Pins the exact SQL text each Provider writes for substring and concat, spaces included, since
 * callers paste these fragments into larger statements.
 */
package it.jalsanor.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProvidersTest {

	static void check(Provider provider, String substring, String concat) {
		assertEquals(substring, provider.substring("nome", "1", "3"));
		assertEquals(concat, provider.concat(new String[] { "a", "b" }));
		// A null or empty array gives "" for every provider.
		assertEquals("", provider.concat(null));
		assertEquals("", provider.concat(new String[0]));
	}

	@Test
	public void eachDatabaseWritesItsOwnSubstringAndConcat() {
		// MySQL uses CONCAT_WS with an empty separator, Oracle and PostgreSQL chain || after an
		// empty literal, and SQL Server uses + and SUBSTRING.
		check(new MySqlProvider(), " SUBSTR(nome,1,3)", " CONCAT_WS('',a,b)");
		check(new OracleProvider(), " SUBSTR(nome,1,3) ", " ''  || a || b ");
		check(new PostgresProvider(), " SUBSTR(nome,1,3) ", " ''  || a || b ");
		check(new SqlServerProvider(), " SUBSTRING(nome,1,3) ", " ''  + a + b ");
	}
}
