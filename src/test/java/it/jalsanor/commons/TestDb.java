package it.jalsanor.commons;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.postgresql.ds.PGSimpleDataSource;

import com.mysql.cj.jdbc.MysqlDataSource;

/**
 * The test databases on localhost that .ci/run creates; system properties (pg.url, mysql.url,
 * db.user, db.password) or environment variables (PG_URL, ...) point elsewhere.
 */
public class TestDb {

	static String setting(String name, String defaultValue) {
		// A system property wins over the environment. The variable name is the property
		// upper-cased with dots as underscores, e.g. db.user gives DB_USER.
		String value = System.getProperty(name, System.getenv(name.toUpperCase().replace('.', '_')));
		return value == null ? defaultValue : value;
	}

	/**
	 * These are read once when the class loads, so properties set later have no effect.
	 */
	public static final String PG_URL = setting("pg.url", "jdbc:postgresql://localhost:5432/commons_test");
	public static final String MYSQL_URL = setting("mysql.url", "jdbc:mysql://localhost:3306/commons_test");
	public static final String USER = setting("db.user", "commons");
	public static final String PASSWORD = setting("db.password", "commons");

	private static DataSource postgres;
	private static DataSource mysql;

	/** The PostgreSQL test database, its schema loaded on the first call. */
	public static synchronized DataSource postgres() throws Exception {
		// Synchronized lazy set-up loads each schema once per JVM.
		if (postgres == null) {
			PGSimpleDataSource ds = new PGSimpleDataSource();
			ds.setUrl(PG_URL);
			ds.setUser(USER);
			ds.setPassword(PASSWORD);
			postgres = loadSchema(ds, "/sql/schema-postgres.sql");
		}
		return postgres;
	}

	/** The MariaDB test database, its schema loaded on the first call. */
	public static synchronized DataSource mysql() throws Exception {
		if (mysql == null) {
			MysqlDataSource ds = new MysqlDataSource();
			ds.setUrl(MYSQL_URL);
			ds.setUser(USER);
			ds.setPassword(PASSWORD);
			mysql = loadSchema(ds, "/sql/schema-mysql.sql");
		}
		return mysql;
	}

	/** Runs the schema that ships with the library, statement by statement. */
	static DataSource loadSchema(DataSource ds, String resource) throws Exception {
		// A missing resource gives a null stream and fails on readAllBytes.
		try (InputStream in = TestDb.class.getResourceAsStream(resource); Connection conn = ds.getConnection()) {
			// Splits on a ';' that ends a line, so a ';' inside a line stays in its statement.
			// Chunks holding only blanks or -- comment lines are dropped, but comments inside a
			// kept chunk are sent as they are.
			run(conn, Arrays.stream(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("(?m);$"))
					.filter(sql -> !sql.replaceAll("(?m)^--.*$", "").isBlank()).toArray(String[]::new));
		}
		return ds;
	}

	/** Binds a DataSource in the JNDI provider of jndi.properties (shared memory context). */
	public static void bind(String name, DataSource ds) throws NamingException {
		InitialContext ctx = new InitialContext();
		try {
			// The first bind creates jdbc and later ones ignore that it exists; rebind replaces an
			// older binding under the same name.
			ctx.createSubcontext("jdbc");
		} catch (NameAlreadyBoundException alreadyThere) {
		}
		ctx.rebind(name, ds);
	}

	/** A fresh persone table: Mario Rossi (no date), Bianchi (no first name), Anna (no surname). */
	public static void persone(Connection conn) throws SQLException {
		// Dropped and rebuilt so each test starts from these three rows; oggetti is emptied too,
		// so blob tests see only their own rows.
		run(conn, "drop table if exists persone",
				"create table persone (id int primary key, nome varchar(50), cognome varchar(50), nascita date, note text)",
				"insert into persone values (1,'Mario','Rossi',null,null),(2,null,'Bianchi','1990-02-01',null),"
						+ "(3,'Anna',null,'1985-12-31',null)",
				"delete from oggetti");
	}

	/** MariaDB procedures: p_ins(a,b) and p_date(d,a) insert into t_call, p_out gives two OUT values, p_rs a TINYINT. */
	public static void procedures(Connection conn) throws SQLException {
		// Every object is dropped first, so the set-up can run again on the same database.
		run(conn, "drop table if exists t_call", "create table t_call (a varchar(50), b varchar(50))",
				"drop procedure if exists p_ins", "create procedure p_ins(in a varchar(50), in b varchar(50)) insert into t_call values (a, b)",
				"drop procedure if exists p_date", "create procedure p_date(in d date, in a varchar(50)) insert into t_call values (a, date_format(d, '%Y-%m-%d'))",
				"drop procedure if exists p_out", "create procedure p_out(in a varchar(50), out u varchar(50), out r varchar(50)) begin set u = upper(a); set r = reverse(a); end",
				"drop procedure if exists p_rs", "create procedure p_rs(in a varchar(9), in b varchar(9), in c varchar(9), in d varchar(9), out n tinyint, out m varchar(9))"
						+ " begin set n = length(concat(a, b, c, d)); set m = 'ok'; end");
	}

	/**
	 * One statement serves all the SQL; the first failure stops the rest and reaches the caller.
	 */
	static void run(Connection conn, String... sql) throws SQLException {
		try (Statement stmt = conn.createStatement()) {
			for (String each : sql) {
				stmt.execute(each);
			}
		}
	}
}
