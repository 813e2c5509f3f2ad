package it.jalsanor.commons;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * The test databases on localhost that .ci/run creates; system properties (pg.url, mysql.url,
 * db.user, db.password) or environment variables (PG_URL, ...) point elsewhere.
 */
public class TestDb {

	static String setting(String name, String defaultValue) {
		String value = System.getProperty(name, System.getenv(name.toUpperCase().replace('.', '_')));
		return value == null ? defaultValue : value;
	}

	public static final String PG_URL = setting("pg.url", "jdbc:postgresql://localhost:5432/commons_test");
	public static final String MYSQL_URL = setting("mysql.url", "jdbc:mysql://localhost:3306/commons_test");
	public static final String USER = setting("db.user", "commons");
	public static final String PASSWORD = setting("db.password", "commons");

	public static DataSource postgres() throws Exception {
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setUrl(PG_URL);
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		return loadSchema(ds, "/sql/schema-postgres.sql");
	}

	public static DataSource mysql() throws Exception {
		MysqlDataSource ds = new MysqlDataSource();
		ds.setUrl(MYSQL_URL);
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		return loadSchema(ds, "/sql/schema-mysql.sql");
	}

	/** Runs the schema that ships with the library, statement by statement. */
	static DataSource loadSchema(DataSource ds, String resource) throws Exception {
		try (InputStream in = TestDb.class.getResourceAsStream(resource);
				Connection conn = ds.getConnection(); Statement stmt = conn.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
					stmt.execute(sql);
				}
			}
		}
		return ds;
	}
}
