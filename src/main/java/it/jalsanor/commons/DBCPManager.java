/*
 * Gives the program one JDBC entry point that opens connections, runs SQL text or prepared
 * statements on a connection the caller supplies, calls stored procedures and writes large binary
 * or text values. A connection comes from the ds field when it is set, otherwise from a JNDI
 * lookup of resourceName. The resource-name and DataSource constructors open one connection only
 * to read the driver name, which setDATABASE maps to the DATABASE key, the databaseType code and
 * the provider instance. SQL written with Oracle-style functions and || concatenation passes
 * through convertSQLLanguage, which rewrites it for SQL Server, MySQL or Postgres according to
 * DATABASE. The caller owns each connection and commits or rolls back through commit and rollback.
 */
package it.jalsanor.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.sql.BLOB;

import org.apache.commons.dbcp.DelegatingPreparedStatement;
import org.apache.commons.dbcp.DelegatingResultSet;
import org.apache.commons.dbcp.PoolablePreparedStatement;
import org.apache.log4j.Logger;

public class DBCPManager implements Serializable {

    /**
     * Only the two insertBLOBPgOggetti methods read this flag, to print the SQL error to standard
     * output before logging it.
     */
    private boolean debugMode = false;
    public String urlDB = "";
    private String driver = "";
    /**
     * Lower-case product key ("oracle", "postgres", "mysql" or "sqlserver") written by
     * setDATABASE; it stays null until that call, and alterSession, commit and convertSQLLanguage
     * compare against it.
     */
    private String DATABASE;
    /**
     * JNDI name that open() looks up when ds is null and that open(boolean) always looks up.
     */
    private String resourceName;
    /**
     * When non-null, open() asks this DataSource for a connection and skips the JNDI lookup.
     */
    private DataSource ds;
    
    static Logger logger = Logger.getLogger(DBCPManager.class);
    /**
     * Starts as DATABASE_ORACLE, so a driver name that matches no keyword in setDATABASE leaves
     * this code unchanged and that method then builds an OracleProvider.
     */
    private int databaseType = DATABASE_ORACLE;
    private String userName;
    private String pwd;
    /**
     * Replaced by setDATABASE on every call with the provider class that matches databaseType.
     */
    public Provider provider;
    
    /**
     * Integer codes held in databaseType; setDATABASE maps driver-name keywords onto them, and its
     * switch chooses the provider from them.
     */
    public static final int DATABASE_ORACLE = 0;
    public static final int DATABASE_POSTGRES = 1;
    public static final int DATABASE_SQLSERVER = 2;
    public static final int DATABASE_MYSQL = 3;
    
    
    
    
    
    /**
     * Leaves resourceName, DATABASE and provider null, so the caller must set ds or resourceName
     * and call setDATABASE before using any method that compares DATABASE.
     */
    public DBCPManager() {

        this.debugMode = false;
        this.ds = null;
        this.urlDB = "";
        this.driver = "";
    }

    
    /**
     * Passes an empty driver string; the two-argument constructor reads the real driver name from
     * the database.
     */
    public DBCPManager(String resourceName) throws SQLException {

        this(resourceName, "");
        
    }
    
    //*****************************************************************************************+
    
    public DBCPManager(String resourceName, String driver) throws SQLException {

        //the driver argument is ignored: the driver name is read from the connection
        this.setResourceName(resourceName);
        //get driver name
        Connection   _conn = null;
        
        // Opens a throwaway connection only to read the driver name from its metadata, so the JNDI
        // resource must be reachable when the object is built; any SQLException from the lookup or
        // the connection reaches the caller.
        _conn        = open();
        this.driver = _conn.getMetaData().getDriverName();
        this.setDriver(this.driver);
        // The driver name decides the SQL dialect: a name containing "postgres" in any case, for
        // example, sets DATABASE to "postgres".
        this.setDATABASE(this.driver);
        
        if (_conn != null) { _conn.close(); }
        
    }
    
    
    /**
     * Uses the given DataSource both for driver detection and for every later open(); resourceName
     * stays null.
     */
    public DBCPManager(DataSource ds) throws SQLException {

        this.urlDB = "";
        this.driver = "";
        this.ds = ds;
        
        Connection   _conn       = null;
        _conn           = open();
        this.driver = _conn.getMetaData().getDriverName();
        setDriver(this.driver);
        setDATABASE(this.driver);
        
        if (_conn != null) { _conn.close(); }
    }

    //*****************************************************************************************+
    
    public void setUrlDB(String cnString, String userName,String password) {

        // Records the connection string and credentials; open() still takes its connections from
        // ds or from the JNDI lookup.
        urlDB = cnString;
        this.userName = userName;
        this.pwd = password;
    }
    
    //*****************************************************************************************+
    
    public String getProvider(){
        // Returns the DATABASE key such as "mysql", not the provider field.
        return DATABASE;
    }

    //*****************************************************************************************+
    
    public void alterSession(Connection conn,java.sql.Statement stmt, String calling_class) throws SQLException {

        // Runs only when DATABASE is "oracle"; the String.equals call needs DATABASE to be set
        // first, and on the other products the method does nothing.
        if (DATABASE.equals("oracle")) {

            String strSQL = "alter session set nls_sort=THAI_DICTIONARY ";
            if (logger.isDebugEnabled()) {
                logger.debug(new StringBuffer("sql:").append(strSQL).toString());
            }
            // Goes through execute, which creates and closes its own statement; convertSQLLanguage
            // leaves the text as it is for "oracle".
            this.execute(conn, stmt, strSQL);
        }
    }
    
    //*****************************************************************************************+
    
    public void execute(Connection conn, java.sql.Statement stmt, String strSQL) throws SQLException {
		
        
        // Converts the dialect, runs the text as an update on a statement created here, and
        // discards the affected-row count.
        try {
			strSQL = convertSQLLanguage(strSQL);
			 
			if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(strSQL).toString());
			}
			// The stmt parameter is only a local copy, so assigning a new statement here does not
			// change the caller's reference; the finally block closes this new statement.
			stmt = conn.createStatement();
	        stmt.executeUpdate(strSQL);
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "execute generic");
			throw e;
		} finally {
			// A failure while closing is swallowed so that it cannot replace the SQLException
			// already being thrown.
			try { if (stmt != null) { stmt.close(); } } catch (Exception ignored_in_this_case) {}
		}
        
    }

    /**
     * The SQL string is not used; pstmt must already hold its SQL and bound parameters, and it is
     * left open for the caller to close or reuse.
     */
    public int execute(Connection conn, PreparedStatement stmt, String strSQL) throws SQLException {
		int answer = 0;
        
        try {			 
			if (logger.isDebugEnabled()) {
			    // With debug logging on, pstmt must be a LoggableStatement, which getPreparedStmt
			    // creates exactly when debug is enabled; a plain PreparedStatement raises
			    // ClassCastException at this cast.
			    logger.debug(new StringBuffer("sql:").append(((LoggableStatement)stmt).getQueryString()).toString());
			}
			answer = stmt.executeUpdate();
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "execute generic");
			throw e;
		}
		return answer;
		
    }
    
    public int execute(PreparedStatement pstmt) throws SQLException {
    	// Only pstmt is used by the three-argument version, so null connection and SQL are
    	// accepted here.
    	return execute(null, pstmt, null);
    }
    
    //*****************************************************************************************+
    
    
    public void close(Connection conn) {

        // Null connections are ignored, and a close failure is logged instead of being thrown, so
        // this can sit in a finally block.
        try { 
            if (conn != null) {
                conn.close();
            }
        }
        catch (Exception sqle) {

			ErrorHandler.logError(sqle, "can't close");
        }
    }
    
    //*****************************************************************************************+
    
    public Connection open() throws SQLException 
	{
        // Without a stored DataSource each call performs a fresh JNDI lookup; the result is not
        // cached in ds.
        Connection          answer = null;
        
        if (this.ds == null) 
        {
            DataSource           ds          = null;
            
            try 
            {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("lookup data source from: ").append(this.getResourceName()).toString());
                }
                InitialContext iniContext = new InitialContext();
    
                ds       = (DataSource) iniContext.lookup(this.getResourceName());
            }
            catch (NamingException e) 
            {
            	logger.error(e);
                // A NamingException becomes an SQLException carrying only the message text, so
                // callers handle every open failure as an SQLException.
                throw new SQLException(new StringBuffer("NamingException: ").append(e.getMessage()).toString());
            }
    
            answer = ds.getConnection();
        }
        else 
        {
            answer = this.ds.getConnection();            
        }
		return answer;
        
    }
 
    //*****************************************************************************************+
    
    public Connection open(boolean multipleDB) throws Exception 
	{
        // Always looks up resourceName through JNDI whether or not ds is set, and logs and
        // rethrows any failure; the boolean argument does not change the path.
        try {
        
            InitialContext iniContext = new InitialContext();
            DataSource     ds         = (DataSource) iniContext.lookup(this.getResourceName());

            Connection conn = ds.getConnection();
            
            return conn;
        
        }
        catch (Exception sqle) 
        {
        	ErrorHandler.logError(sqle, "Error opening connection: check web.xml");
        	throw sqle;
        }
    }
    
    //*****************************************************************************************+
    
    public String select(Connection conn,java.sql.Statement stmt, String column, String table, String whereClause) throws SQLException 
	{
	    // Builds "select " + column + "  from " + table + " " + whereClause; the where clause is
	    // appended verbatim, so it must include the WHERE keyword, as in column "NAME", table "T",
	    // whereClause "where ID=1".
	    String answer = "";
		ResultSet __rs = null;
	    
		try {
	    	stmt = conn.createStatement();
	    	String strSQL = new StringBuffer("select ").append(column).append("  from ").append(table).append(" ").append(whereClause).toString();
	    	if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(strSQL).toString());
			}
	    	// Delegates to the text select, which applies dialect conversion and runs the query on
	    	// a statement it creates.
	    	__rs = select(conn, stmt, strSQL);
			// Only the first row is read; the return of next() is not checked, so an empty result
			// makes getString throw, and that SQLException is logged and rethrown.
			__rs.next();
			// The column argument is also used as the result label, so it must match the name the
			// driver reports for that column.
			answer = __rs.getString(column);
		}
		catch (SQLException e) {
			ErrorHandler.logError(e, "!select");
			throw e;
		} finally {
			if (__rs != null) { try { __rs.close(); } catch (Exception ignored_in_this_case) {} }
		}
    	return answer;
    }
    
    //*****************************************************************************************+
	
    
	public boolean existRecord(Connection conn,java.sql.Statement stmt, String strSql) throws SQLException {
		// Returns true when the query yields at least one row; answer starts true and drops to
		// false only when next() finds nothing.
		boolean answer = true;
		ResultSet rset = null;

	    try {
	    	strSql = convertSQLLanguage(strSql);
	    	if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(strSql).toString());
			}
			
			stmt = conn.createStatement();
			rset = stmt.executeQuery(strSql);
			
			if (!rset.next()) {
				answer = false;
			}
		} catch (SQLException e) {
		    
			ErrorHandler.logError(e, "existrecord"); 
			throw e;
		} finally 
		{
			// Both the result set and the statement created here are closed, each in its own try
			// so one failure does not skip the other.
			try { 
				if (rset != null) rset.close();
			} catch(Exception e) { System.out.println("existrecord - rs non chiuso"); }
			
			try { 
				if (stmt != null) stmt.close(); 
			} catch(Exception e) { System.out.println("existrecord - stmt non chiuso"); }
			
		}

		return answer;
	}
	
    //*****************************************************************************************+
	
    
	public boolean existRecord(Connection conn,PreparedStatement pstmt, String strSql) throws SQLException {
		// The SQL argument is not used; pstmt must be prepared and bound, and only the result set
		// is closed here, so the statement stays usable.
		boolean answer = true;
		ResultSet rset = null;

	    try {
			rset = pstmt.executeQuery();
			
			if (!rset.next()) {
				answer = false;
			}
		} catch (SQLException e) {
		    
			ErrorHandler.logError(e, "existrecord"); 
			throw e;
		} finally 
		{
			try { 
				if (rset != null) rset.close();
			} catch(Exception e) { System.out.println("existrecord - rs non chiuso"); }
			
		}

		return answer;
	}
    
    //*****************************************************************************************+
    
    public ResultSet select(Connection conn,java.sql.Statement stmt, String strSql) throws SQLException {
		// Returns an open result set whose statement is created here, so the caller must close the
		// result set and its statement after reading.
		ResultSet rset = null;
        
	    try {
			strSql = convertSQLLanguage(strSql);
			
			if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(strSql).toString());
			}
			stmt = conn.createStatement();
			rset = stmt.executeQuery(strSql);
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "3:select");
			throw e;
		}
		return rset;
		
    }    
    
       
    //*****************************************************************************************+
    
    public int rowCount(ResultSet rset) throws SQLException {
		// Advances through every remaining row to count them, so afterwards the cursor sits past
		// the last row and a forward-only result set cannot be read again.
		int rowCount = 0;
        
		while (rset.next()) {
        	rowCount++;
        }
        
        return rowCount;
		
    }
    
    //*****************************************************************************************+
    
    public int rowCount(Connection conn,java.sql.Statement stmt, String tableName, String whereClause) throws SQLException {
        // Builds "select count(*) as ANSWER from " + tableName + " " + whereClause; for table "T"
        // and "where X=1" this gives "select count(*) as ANSWER from T where X=1".
        String sql =  new StringBuffer("select count(*) as ANSWER from ").append(tableName).append(" ").toString();
        sql = new StringBuffer(sql).append(whereClause).toString();
    	int rowCount = 0;
		ResultSet temp;
    	
    	try {
			sql = convertSQLLanguage(sql);
			
			if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(sql).toString());
			}
			stmt =conn.createStatement(); 
			temp = stmt.executeQuery(sql);
    	}
        catch (SQLException e) {
        	ErrorHandler.logError(e, "3:select");
			throw e;
		}
    	
		// Reads the count through the ANSWER alias given above; with no row the count stays 0.
		if (temp.next()) {
			rowCount = temp.getInt("ANSWER");
        }
		// Closing the statement also closes the result set obtained from it.
		stmt.close();
        return rowCount;
    	
    }    

    //*****************************************************************************************+
    
    
    public byte calltoRs(Connection conn,java.sql.Statement stmt, String strSQL, String[] params) throws SQLException 
	{
	    // Binds each params entry as a string at positions 1 upward, then registers fixed outputs
	    // at positions 5 and 6, so the call text must put its two outputs there (four inputs for a
	    // six-placeholder call).
	    CallableStatement cstmt    = null;
		byte              result   = 0;

		try {
            cstmt    = conn.prepareCall(strSQL);
		    for (int i = 0; i < params.length; i++) {
		        cstmt.setString(i + 1, params[i]);
            }
		    cstmt.registerOutParameter(5, java.sql.Types.TINYINT);
		    cstmt.registerOutParameter(6, java.sql.Types.VARCHAR);
		    cstmt.executeUpdate();
	
		    // Only the TINYINT at position 5 is returned; the VARCHAR at position 6 is registered
		    // but not read.
		    result = cstmt.getByte(5);
            
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "procedure uncalled");
            throw e;
		}
        finally 
        {
            try 
            {
                if (cstmt != null)
                {
                    cstmt.close();
                }
            } 
            catch (Exception ignored_in_this_case) {}

        }
		return result;
        
    }
    
    //*****************************************************************************************+
    
    public String[] call(Connection conn,java.sql.Statement stmt, String strSQL, String[] inParams, String[] outParams) throws SQLException 
	{
	    CallableStatement cstmt    = null;
		
        // answer is the outParams array itself, so its entries are overwritten in place and the
        // caller's array holds the results after the call.
        String[]          answer   = outParams;
        
		try {
		    
            cstmt    = conn.prepareCall(strSQL);
		    int        paramCount = 0;
		    for (int i = 0; i < inParams.length; i++) {
		        cstmt.setString(i + 1, inParams[i]);
		        paramCount++;
            }
            
		    //out params
            int     index    = 0;
			// Output placeholders follow the inputs: with 2 inputs and 1 output the inputs bind to
			// 1 and 2 and the output is registered at 3.
			for (int i = paramCount; i < outParams.length + paramCount ; i++) {
				index = i+1;
				cstmt.registerOutParameter(index, java.sql.Types.VARCHAR);
            }
            
			cstmt.executeUpdate();
            
			for (int i = 0; i < outParams.length ; i++) {
				// Reads back from the same positions, so in the 2-in and 1-out example answer[0]
				// comes from position 3.
				answer[i] = cstmt.getString(paramCount + (i + 1));
            }
            
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "procedure uncalled");
            throw e;
		}
        finally 
        {
            try 
            {
                if (cstmt != null)
                {
                    cstmt.close();
                }
            } 
            catch (Exception ignored_in_this_case) {}

        }
		return answer;
        
    }
    
    //*****************************************************************************************+
    
    public void call(Connection conn,java.sql.Statement stmt, String strSQL, String[] params) throws SQLException 
	{
        // The call is prepared outside the try block, so a prepare failure propagates without
        // being logged here.
        CallableStatement cstmt = conn.prepareCall(strSQL);

        try {
		    for (int i = 0; i < params.length; i++) {
		        cstmt.setString(i + 1, params[i]);
            }
		    
			cstmt.executeUpdate();
            
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "procedure uncalled");
            throw e;
		}
        finally 
        {
            try 
            {
                if (cstmt != null)
                {
                    cstmt.close();
                }
            } 
            catch (Exception e) 
            {
                ErrorHandler.logError(e,"DBCPManager.call: cant close statement");
            }

        }
        
    }
    
    //*****************************************************************************************+
    
    public void call(Connection conn,java.sql.Statement stmt, String strSQL, java.sql.Date oDate, String[] params) throws SQLException 
	{
        // The date takes placeholder 1, so each params entry shifts one place: params[0] binds to
        // 2.
        CallableStatement cstmt = conn.prepareCall(strSQL);

        try {
        	cstmt.setDate(1, oDate);
		    for (int i = 0; i < params.length; i++) {
		        cstmt.setString(i + 2, params[i]);
            }
		    
			cstmt.executeUpdate();
            
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "procedure uncalled");
            throw e;
		}
        finally 
        {
            try 
            {
                if (cstmt != null)
                {
                    cstmt.close();
                }
            } 
            catch (Exception e) 
            {
                ErrorHandler.logError(e,"DBCPManager.call: cant close statement");
            }
            
        }
        
    }    
    
    //*****************************************************************************************+
    
    public void call(Connection conn,java.sql.Statement stmt, String strSQL, java.util.Date oDate, String[] params) throws SQLException 
	{
        // Converts the java.util.Date through Utilities.SQLDate before binding it at placeholder
        // 1; strings start at 2 as in the java.sql.Date overload.
        CallableStatement cstmt = conn.prepareCall(strSQL);

        try {
        	cstmt.setDate(1, Utilities.SQLDate(oDate));
		    for (int i = 0; i < params.length; i++) {
		        cstmt.setString(i + 2, params[i]);
            }
		    
			cstmt.executeUpdate();
            
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "procedure uncalled");
            throw e;
		}
        finally 
        {
            try 
            {
                if (cstmt != null)
                {
                    cstmt.close();
                }
            } 
            catch (Exception e) 
            {
                ErrorHandler.logError(e,"DBCPManager.call: cant close statement");
            }
            
        }
        
    }
    
    //*****************************************************************************************+
    

    public Blob getBlob(Connection conn,java.sql.Statement stmt, String strSQL, String colName)
    {
    	// Never throws an SQLException: errors are logged and null is returned, and null also
    	// comes back when the query finds no row; only the first row's blob is read.
    	Blob answer = null;
    	
    	try{
    		
        	if (logger.isDebugEnabled()) {
    		    logger.debug(new StringBuffer("sql:").append(strSQL).toString());
        	}

    	
    		ResultSet rs = this.select(conn, stmt, strSQL);
    		if (rs.next()){
    			answer = rs.getBlob(colName);
    		}
    	}
        catch(SQLException e) {
        	ErrorHandler.logError(e);
        }
        
        return answer;
    }

    
    //*****************************************************************************************+

    public String getClob(Reader instream)
    {
    	// Reads the reader in 10-character chunks until it returns -1, appending each character,
    	// so 25 characters take reads of 10, 10 and 5; an IOException is logged and yields "".
    	try{
	    	char buffer[] = new char[10];
	    	String value = "";
	    	int length = 0;
	    	
	    	while((length = instream.read(buffer)) != - 1) {
		    		for(int i=0; i<length; i++){
		    			value +=buffer[i];
		    		}
		    	}
	    		
	    	return value;
    	}catch(IOException e){
        	ErrorHandler.logError(e, "error in clob retrieveing");
    		return "";
    	}
    }    
    
    //*****************************************************************************************+
    
    public void update(Connection conn,java.sql.Statement stmt, String s) throws SQLException
    {

        // Passes the text through Utilities.emptyLiteralsToNull, then turns the quoted literal
        // 'null' into a bare null, so "set A='null'" becomes "set A=null"; both steps run before
        // dialect conversion.
        s = Utilities.emptyLiteralsToNull(s);
        s = s.replaceAll("'null'","null");
        
	    try 
	    {
	        s = convertSQLLanguage(s);
	        
	        if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(s).toString());
			}
	        stmt = conn.createStatement();
	        stmt.execute(s);
	    } 
	    catch (SQLException se) 
	    {
			   ErrorHandler.logError(se, "update");
			   throw se;
	    } 
    }
  
    
    /**
     * The SQL argument is not used; returns the affected-row count and leaves pstmt open, and with
     * debug logging on pstmt must be a LoggableStatement.
     */
    public int update(Connection conn,PreparedStatement pstmt, String s) throws SQLException 
    {
    	int answer = 0;
        
        try {
			if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(((LoggableStatement)pstmt).getQueryString()).toString());
			}
			answer = pstmt.executeUpdate();	        
        } 
        catch (SQLException se) 
        {
			   ErrorHandler.logError(se, "update");
			   throw se;
		}
		return answer;
		        
    }
    
    public int update(PreparedStatement pstmt) throws SQLException 
    {
    	// Only pstmt is used, so null connection and SQL are passed on.
    	return update(null, pstmt, null);
}    
    //*****************************************************************************************+
    
    public void insert(Connection conn,java.sql.Statement stmt, String strSQL) throws SQLException 
	{
        
    	// Applies the same literal normalization as update, converts the dialect, and runs the
    	// text on a statement that the finally block closes.
    	strSQL = Utilities.emptyLiteralsToNull(strSQL);
    	strSQL = strSQL.replaceAll("'null'","null");
    	try {
            strSQL = convertSQLLanguage(strSQL);
            
    		if (logger.isDebugEnabled()) {
    		    logger.debug(new StringBuffer("sql:").append(strSQL).toString());
    		}
            stmt = conn.createStatement();
            stmt.execute(strSQL);
        }
        catch (SQLException e) {
			throw e;
		} finally 
		{
            try 
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            } 
            catch (Exception e) 
            {
                ErrorHandler.logError(e,"DBCPManager.insert: cant close statement");
            }
		}
		
    }
    
    /**
     * Unlike execute, update and select, this closes pstmt in its finally block, so a prepared
     * statement passed here cannot be reused afterwards.
     */
    public int insert(Connection conn, PreparedStatement pstmt, String strSQL) throws SQLException 
	{
        if (logger.isDebugEnabled()) {
		    logger.debug(new StringBuffer("sql:").append(((LoggableStatement)pstmt).getQueryString()).toString());
		}
		
    	int answer = 0;
        
        try {
			answer = pstmt.executeUpdate();
        }
        catch (SQLException e) {
			throw e;
		} finally 
		{
            try 
            {
                if (pstmt != null)
                {
                	pstmt.close();
                }
            } 
            catch (Exception e) 
            {
                ErrorHandler.logError(e,"DBCPManager.insert: cant close statement");
            }
		}
		
		return answer;
    }
    
    public int insert(PreparedStatement pstmt) throws SQLException 
    {
    	return insert(null, pstmt, null);
}
    
    //*****************************************************************************************+
    
    public void delete(Connection conn,java.sql.Statement stmt, String table, String whereClause) throws SQLException
    {
    	// Builds "DELETE FROM " + table + " " + whereClause; execute then converts and runs the
    	// text and closes its statement.
    	String strSQL = new StringBuffer("DELETE FROM ").append(table).append(" ").append(whereClause).toString();
        
    	try {
            if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(strSQL).toString());
			}
            this.execute(conn, stmt, strSQL);
        }
        catch (Exception e) {
        	ErrorHandler.logError(e);
        	throw e;
		}
		
    }
    
    /**
     * Any exception is logged and turned into a return value of -1 instead of being thrown, so
     * callers tell failure from a row count by checking for -1; pstmt is left open.
     */
    public int delete(Connection conn,PreparedStatement pstmt, String strSQL) 
	{
    	  
		int answer = 0;
        
        try {
            if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(((LoggableStatement)pstmt).getQueryString()).toString());
			}
			answer = pstmt.executeUpdate();
        }
        catch (Exception e) {
        	ErrorHandler.logError(e);
			return -1;
		}
        
		return answer;
		
    }
    
    public int delete(PreparedStatement pstmt) 
    {
    	return delete(null, pstmt, null);
	}
    
    //*****************************************************************************************+
    
    public long insertBLOBPg(Connection conn,java.sql.Statement stmt, String fileName, InputStream fis) throws SQLException, IOException {

        // Takes the key as max(codiceoggetto)+1 among rows with idcomune 'DEF' and always stores
        // the row under 'DEF'.
        long newValue = -1;
        
        try {
            
            //pk
            newValue = calculatePK(conn, stmt, "codiceoggetto", "oggetti", "where idcomune='DEF'");
            
            String                 sql    = "";
            sql+="insert into oggetti(codiceoggetto,nomefile,oggetto,idcomune)";
            sql= new StringBuffer(sql).append("values(?,?,?,?)").toString();        
            
            
            
            PreparedStatement  ps     = conn.prepareStatement(sql);
            ps.setLong(1, newValue);
            ps.setString(2, fileName);
            // The length handed to the driver is fis.available(), the byte count the stream
            // reports as readable without blocking.
            int len=fis.available();
            ps.setBinaryStream(3, fis, len);            
            ps.setString(4, "DEF");                
            ps.executeUpdate();
            
            ps.close();
            // The input stream is closed here once the row is stored.
            fis.close();
        
        }
        catch (SQLException e) {
            
			ErrorHandler.logError(e);
			throw e;
            
        }
        catch (IOException ioe) {
            
			ErrorHandler.logError(ioe);
			throw ioe;
            
        }
        
        return (newValue);
        
    }
    
    //*****************************************************************************************+
    
    public long insertBLOB(Connection conn,java.sql.Statement stmt, String fileName, InputStream fis, String idcomune, int fileSize) throws SQLException, IOException {
        
        // Stores the row in two statements, first without the binary column and then setting it by
        // key and idcomune, and returns the new key.
        long newValue = -1;
        
        
        try {
            
            // The key is max(codiceoggetto)+1 within this idcomune, so each idcomune numbers its
            // rows separately.
            newValue = nextCodiceOggetto(conn, idcomune);
            String sql = "";
            sql = "insert into oggetti (codiceoggetto,nomefile,idcomune) values (?,?,?)";
            
            PreparedStatement  insertPs = conn.prepareStatement(sql);
            insertPs.setLong(1, newValue);
            insertPs.setString(2, fileName);
            insertPs.setString(3, idcomune);
            insertPs.execute();
            insertPs.close();
            
            //prima inserisce la riga senza blob, poi aggiorna il blob
            sql = "update oggetti set oggetto = ? where codiceoggetto=? and idcomune=?";
            
            PreparedStatement  ps = conn.prepareStatement(sql);            
            // fileSize is passed as the stream length, so it must equal the number of bytes the
            // caller wants stored.
            ps.setBinaryStream(1,  fis, fileSize);            
            ps.setLong(2, newValue);
            ps.setString(3, idcomune);
            ps.executeUpdate();
            
            ps.close();                        
            fis.close();        
            
        }
        catch (SQLException e) {
            
			ErrorHandler.logError(e);
			throw e;
            
        }
        catch (IOException ioe) {
            
			ErrorHandler.logError(ioe);
			throw ioe;
            
        }
        
        return (newValue);
        
    }

    
    /**
     * Returns max(codiceoggetto)+1 for the idcomune: with a maximum of 41 it returns 42, and with
     * no rows the SQL NULL reads as 0 through getInt, so it returns 1; an SQLException is logged
     * and also yields 1.
     */
    private int nextCodiceOggetto(Connection conn, String idcomune)
    {
        PreparedStatement ps = null;
        ResultSet __rs = null;
        try
        {
            ps = conn.prepareStatement("select max(codiceoggetto) as nextid from oggetti where idcomune=?");
            ps.setString(1, idcomune);
            __rs = ps.executeQuery();
            __rs.next();
            return __rs.getInt("nextid") + 1;
        }
        catch (SQLException e)
        {
            ErrorHandler.logError(e);
            return 1;
        }
        finally
        {
            try { if (__rs != null) { __rs.close(); } } catch (Exception ignored_in_this_case) {}
            try { if (ps != null) { ps.close(); } } catch (Exception ignored_in_this_case) {}
        }
    }

    //*****************************************************************************************+
    //inserisce il blob su oracle
    
    public void insertBLOB(Connection conn,java.sql.Statement stmt, String fileName, InputStream fis, int codiceoggetto, String idcomune, int fileSize) throws SQLException, IOException, Exception {
        
        // Inserts the row with EMPTY_BLOB(), locks it with SELECT FOR UPDATE and streams fis into
        // the locator; the caller supplies the key and must commit on the same connection for the
        // data to persist.
        PreparedStatement insertPs = null, ps = null;
        ResultSet __rs = null;
        try {
                        
            String sql = "";
            // The empty locator must exist before the select below, because the bytes are written
            // through the BLOB object that select returns.
            sql = "insert into oggetti (codiceoggetto,nomefile,oggetto,idcomune) values (?,?,EMPTY_BLOB(),?)";
            
            insertPs = conn.prepareStatement(sql);
            insertPs.setInt(1, codiceoggetto);
            insertPs.setString(2, fileName);
            insertPs.setString(3, idcomune);
            insertPs.execute();
            insertPs.close();
            
            // FOR UPDATE locks the row until the transaction ends, which writing through the
            // locator needs.
            sql = "select oggetto from oggetti where codiceoggetto=? and idcomune=? for update";
            
            PreparedStatement innerPS = null;            
            ps = conn.prepareStatement(sql);
            ps.setInt(1, codiceoggetto);
            ps.setString(2, idcomune);        
            logger.info(new StringBuffer("ps before: ").append(ps.getClass().getName()).toString());
            logger.info(new StringBuffer("ps before: ").append(ps.getClass().getClassLoader()).toString());
            
            // unwrap the DBCP delegating statement to reach the driver's own statement
            if (ps instanceof DelegatingPreparedStatement) {
                innerPS = ((DelegatingPreparedStatement) ps).getDelegate();
                
                if (innerPS instanceof PoolablePreparedStatement) {
                    // pooled statement: unwrap one more level
                    innerPS = ((PoolablePreparedStatement) innerPS).getDelegate();
                }
            }
            else {
            	
                innerPS = ps;
                
            }
            logger.info(new StringBuffer("ps after:").append(innerPS.getClass().getName()).toString());
            logger.info(new StringBuffer("ps after:").append(innerPS.getClass().getClassLoader()).toString());
            
            
            
            // Executing the inner statement returns the driver's result set; a DBCP wrapper around
            // it, if present, is removed next.
            __rs = innerPS.executeQuery();
            ResultSet innerRs = null;
            logger.info(new StringBuffer("rs before:").append(__rs.getClass().getName()).toString());
            logger.info(new StringBuffer("rs before:").append(__rs.getClass().getClassLoader()).toString());
            if (__rs instanceof DelegatingResultSet) {
            	innerRs = ((DelegatingResultSet) __rs).getDelegate();
            }
            else {
            	
                innerRs = __rs;
                
            }
            logger.info(new StringBuffer("rs after:").append(innerRs.getClass().getName()).toString());
            logger.info(new StringBuffer("rs after:").append(innerRs.getClass().getClassLoader()).toString());
            
            
            
            // With no matching row nothing is written and no error is raised.
            if (innerRs.next()) 
            {

                // The cast works only with the Oracle driver, whose blob offers
                // getBinaryOutputStream and a preferred buffer size.
                BLOB b = (BLOB)innerRs.getBlob("oggetto");
                OutputStream os = b.getBinaryOutputStream();                
                byte[] buffer = new byte[b.getBufferSize()];  
                
                //copia tutto lo stream nel blob
                int bytesRead = 0;
                // Copies the stream in chunks of the driver's buffer size until read returns -1;
                // each write sends exactly the bytes just read.
                while((bytesRead = fis.read(buffer)) != -1){                    
                    os.write(buffer, 0, bytesRead);
                }
                
                os.close();
                
            }            
        
        } 
        catch (SQLException e) 
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
            logger.error(e);
            throw e;
        
        } 
        catch (Exception xe)
        {
            System.out.println(xe.getMessage());
            xe.printStackTrace();
            logger.error(xe);
            throw xe;
        
        }
        finally
        {
            // Closing insertPs a second time is allowed, because JDBC treats closing an already
            // closed statement as a no-op; fis is closed on every path.
            try { if (__rs != null) { __rs.close(); } } catch (Exception ignored_in_this_case) {}
            try { if (ps != null) { ps.close(); } } catch (Exception ignored_in_this_case) {}
            try { if (insertPs != null) { insertPs.close(); } } catch (Exception ignored_in_this_case) {}
            fis.close();
        }
	        
   }
    
    //*****************************************************************************************+
    
    public long insertBLOBPgOggetti(Connection conn,java.sql.Statement stmt, String fileName, InputStream fis,int codice) throws SQLException, IOException {

        // Uses the caller's key instead of computing one, stores the row under idcomune 'DEF' and
        // returns the key widened to long.
        long newValue = -1;
        
        try {
             
            String                 sql    = "";
            sql+="insert into oggetti(codiceoggetto,nomefile,oggetto,idcomune)";
            sql= new StringBuffer(sql).append("values(?,?,?,?)").toString();
            
            PreparedStatement  ps     = conn.prepareStatement(sql);
            ps.setInt(1, codice);
            
            ps.setString(2, fileName);
            int len=fis.available();
            ps.setBinaryStream(3, fis, len);            
            ps.setString(4, "DEF");                
            ps.executeUpdate();
            newValue = codice;
            ps.close();
            fis.close();
        
        }
        catch (SQLException e) {
            if(debugMode)System.out.println("Errore: "+e.toString());
			ErrorHandler.logError(e, "execute generic");
			throw e;
            
        }
        catch (IOException ioe) {
            
			ErrorHandler.logError(ioe);
			throw ioe;
            
        }
        
        return (newValue);
        
    }

    //*****************************************************************************************+

    public long insertBLOBPgOggetti(Connection conn,java.sql.Statement stmt, String fileName, InputStream fis,int codice,String idcomune) throws SQLException, IOException {

        // Same as the previous method but with the caller's idcomune; an IOException from
        // available() is not caught here and reaches the caller unlogged.
        long newValue = -1;
        
        try {
             
            String                 sql    = "";
            sql+="insert into oggetti(codiceoggetto,nomefile,oggetto,idcomune)";
            sql= new StringBuffer(sql).append("values(?,?,?,?)").toString();
            
            PreparedStatement  ps     = conn.prepareStatement(sql);
            ps.setInt(1, codice);
            
            ps.setString(2, fileName);
            ps.setBinaryStream(3, fis, fis.available());            
            ps.setString(4, idcomune);                
            ps.executeUpdate();
            newValue = codice;
            ps.close();
            fis.close();
        
        }
        catch (SQLException e) {
            if(debugMode)System.out.println("Errore: "+e.toString());
			ErrorHandler.logError(e, "execute generic");
			throw e;
            
        }
        
        return (newValue);
        
    }    
    
    public void commit(Connection conn) throws SQLException 
	{
    	try {
    		// Skips conn.commit() when DATABASE equals "postgres" in any case; on every other
    		// product it commits, and DATABASE must be set before the call.
    		if(!DATABASE.equalsIgnoreCase("postgres"))conn.commit();
        } catch (SQLException e) {
        	ErrorHandler.logError(e, "commit");
			throw e;
		}
    }

    public void rollback(Connection conn) throws SQLException 
	{
        try {
            // Rolls back on every product, unlike commit.
            conn.rollback();
        } 
        catch (SQLException e) 
        {
        	ErrorHandler.logError(e, "roll");
			throw e;
		}
	        
    }
    
    public int calculatePK(Connection conn, java.sql.Statement stmt, String column, String table) 
    {
        // An empty where clause makes the key the maximum over the whole table plus one.
        return calculatePK(conn, stmt, column, table, "");
    }
    
    public int calculatePK(Connection conn,java.sql.Statement stmt, String column, String table, String whereClause) 
    {
        // Builds "select max(" + column + ") as nextid from " + table + " " + whereClause; the
        // where clause must include the WHERE keyword.
        String strSQL = new StringBuffer("select max(").append(column).append(") as nextid from ").append(table).append(" ").append(whereClause).toString();
        
        ResultSet __rs = null;
        try 
        {
            if (logger.isDebugEnabled()) {
			    logger.debug(new StringBuffer("sql:").append(strSQL).toString());
			}
			__rs = select(conn, stmt, strSQL);
            __rs.next();
        	// An empty table gives SQL NULL, which getInt reads as 0, so the first key is 1; a
        	// maximum of 9 gives 10.
        	int answer = __rs.getInt("nextid") + 1;
            return answer;
        } 
        catch (SQLException e) 
        {
        	ErrorHandler.logError(e);
            // On SQLException the error is logged and 1 is returned, so callers cannot tell a
            // failure from an empty table.
            return 1;
        }
        finally 
        {
        	try 
        	{
        		// Only the result set is closed; the text select creates its statement internally.
        		if (__rs != null) { __rs.close(); }
        	}
        	catch (Exception ignored_in_this_case) {}
        }

    }

    
    public void setDebugMode() {
        debugMode = true;
        
    }
    
    public void setUrlDB(String value){
        this.urlDB = value;
    }
    
    public void setDATABASE(String driverName){
        
        //driver name compared in lower case
        
        if (driverName.toLowerCase().indexOf("oracle")!=-1){
            DATABASE 		= "oracle";
            this.databaseType = DATABASE_ORACLE;
                        
        }else if(driverName.toLowerCase().indexOf("postgres")!=-1){
            
            DATABASE 		= "postgres";
            this.databaseType = DATABASE_POSTGRES;
            
        }else if(driverName.toLowerCase().indexOf("mysql")!=-1){
            
            DATABASE 		= "mysql";
            this.databaseType = DATABASE_MYSQL;
            
        }else if(driverName.toLowerCase().indexOf("microsoft")!=-1){
            
            DATABASE 		= "sqlserver";
            this.databaseType = DATABASE_SQLSERVER;
            
        }else if(driverName.toLowerCase().indexOf("sqlserver")!=-1){
  
            DATABASE 		= "sqlserver";
            this.databaseType = DATABASE_SQLSERVER;
            
        }

        
        // Builds a new provider on every call from the code just set; a name that matched nothing
        // falls back to databaseType's previous value, the Oracle default the first time.
        switch (this.databaseType) {
        
            case DATABASE_ORACLE:
    			provider = new OracleProvider();

                break;
                
            case DATABASE_POSTGRES:
    			provider = new PostgresProvider();
                
                break;
                
            case DATABASE_SQLSERVER:
            
    			provider = new SqlServerProvider();
                break;

            case DATABASE_MYSQL:
                
    			provider = new MySqlProvider();
                break;
                
            default:
                break;
                
        }
        
    }
    
    public String getDriver() {
        return driver;
    }
    
    public void setDriver(String newDriver) {
        this.driver = newDriver;
    }
    
    /**
     * Builds "update " + tableName + " set " + clobColName + "=? " + whereCond, for example
     * "update NOTE set BODY=? where ID=3", and binds the text as a single parameter.
     */
    public void insertCLOB(Connection conn,java.sql.Statement stmt, String tableName, String clobColName, String whereCond, String clobColValue) throws SQLException {
		
    	String strSQL = new StringBuffer("update ").append(tableName).append(" set ").append(clobColName).append("=? ").append(whereCond).toString();
        // Applies the same literal normalization as update and insert, to the statement text only;
        // the bound value is handled below.
        strSQL = Utilities.emptyLiteralsToNull(strSQL);
        strSQL = strSQL.replaceAll("'null'","null");
        
        PreparedStatement pstmt = null;
        try {
            strSQL = convertSQLLanguage(strSQL);
            
            pstmt = conn.prepareStatement(strSQL);
            // A null value, an empty string or the literal text "null" is stored as SQL NULL; any
            // other text is bound with setString.
            if (clobColValue == null || clobColValue.length() == 0 || clobColValue.equals("null")) {
                pstmt.setNull(1, java.sql.Types.VARCHAR);
            } else {
                pstmt.setString(1, clobColValue);
            }
            pstmt.execute();
        }
        catch (SQLException e) {
            
			ErrorHandler.logError(e);
			throw e;
        }
        finally
        {
            try { if (pstmt != null) { pstmt.close(); } } catch (Exception ignored_in_this_case) {}
        }
        
    }
    
    //*****************************************************************************************+
    
    private String convertSQLLanguage(String strSQL) 
    {
    	// Rewrites Oracle-style SQL for the product in DATABASE; for "oracle" the text comes back
    	// unchanged, and a null argument is returned as null.
    	if(strSQL == null) return strSQL;
        
    	//if we are using sqlserver, we have to convert oracle's
        //SQL language to a valid one
        if (DATABASE.equalsIgnoreCase("sqlserver")) 
        {
            
            // Chooses the VARCHAR length used for every TO_CHAR in the statement from the first
            // mask in this list found anywhere in the text; "DD-MM-YYYY" is checked before
            // "DD-MM-YY" because the shorter mask also matches inside the longer one.
            String[] patternArray = {"DD/MM/YYYY", "DD-MM-YYYY"  , "DD-MM-YY" , "YYYY-MM-DD" ,"YYYYMMDD" };
            
            Pattern p = null;
            Matcher m = null;
            
            // Default length when no listed mask appears in the text.
            int     patternLength = 10;
            
            for (int i = 0; i < patternArray.length; i++) 
            {                
                p = Pattern.compile(patternArray[i], Pattern.CASE_INSENSITIVE);
                m = p.matcher(strSQL);
                if (m.find())
                {
                	patternLength =  patternArray[i].length();
                	break;
                }            	
            }
            
        	// TO_CHAR(x,'YYYYMMDD') finds "YYYYMMDD" (length 8), becomes
        	// CONVERT(VARCHAR(8),x,'YYYYMMDD') here and CONVERT(VARCHAR(8),x,112) after the mask
        	// replacements below.
        	p = Pattern.compile("TO_CHAR\\(", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("CONVERT(VARCHAR(" + String.valueOf(patternLength) + "),");

            // TO_DATE(x,'DD/MM/YYYY') becomes CONVERT(DATETIME,x,'DD/MM/YYYY') here and
            // CONVERT(DATETIME,x,103) after the next replacement.
            p = Pattern.compile("TO_DATE\\(", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("CONVERT(DATETIME,");
            
            // Each quoted mask followed by a closing parenthesis becomes a numeric CONVERT style
            // code: 103 for the three day-first masks, 21 for 'YYYY-MM-DD' and 112 for 'YYYYMMDD'.
            p = Pattern.compile("'DD/MM/YYYY'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("103)");

            p = Pattern.compile("'DD-MM-YYYY'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("103)");

            p = Pattern.compile("'DD-MM-YY'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("103)");
            
            p = Pattern.compile("'YYYY-MM-DD'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("21)");
            
            p = Pattern.compile("'YYYYMMDD'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("112)");
            
            // Function names are replaced wherever the text is followed by "(", in any case.
            p = Pattern.compile("LENGTH\\(", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("LEN(");
            
            p = Pattern.compile("SUBSTR\\(", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("substring(");
            
            // The concatenation rewrite runs only when a "|" appears after the first character.
            if (strSQL.indexOf("|") > 0)
            {            	
            	strSQL = sqlServerConcat(strSQL);
            }

            
            //convert || into +
        	p = Pattern.compile("\\|\\|", Pattern.CASE_INSENSITIVE);
            // sqlServerConcat leaves the || operators in place around its wrapped operands; this
            // turns each remaining one into +, including those outside the select list.
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("+");
            
            //convert || into +
        	p = Pattern.compile("\\|\\|", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("+");
            
            // Prefixes every SQL Server statement with this setting so that concatenating with
            // NULL gives the other operand instead of NULL; it is sent together with the
            // statement.
            strSQL = "SET CONCAT_NULL_YIELDS_NULL OFF\n"+strSQL;
        }
        
        //convert regex specific pattern caracter for postgres
        if (DATABASE.equalsIgnoreCase("postgres")){
        	// Doubles each backslash, so 'a\b' is sent as 'a\\b'.
        	Pattern p = Pattern.compile("\\\\", Pattern.CASE_INSENSITIVE);
        	Matcher m = p.matcher(strSQL);
        	strSQL = m.replaceAll("\\\\\\\\");        	
        	// Then appends "~" after each "||", so "a||b" becomes "a||~b".
        	p = Pattern.compile("\\|\\|", Pattern.CASE_INSENSITIVE);
			m = p.matcher(strSQL);        	
        	strSQL = m.replaceAll("\\|\\|~");        	
        }
        
        //if we are using mysql, we have to convert oracle's
        //SQL language to a valid one
        if (DATABASE.equalsIgnoreCase("mysql")) 
        {
            
        	// TO_CHAR and TO_DATE become DATE_FORMAT and STR_TO_DATE, keeping their arguments, and
        	// each mask becomes its % format: TO_CHAR(x,'DD/MM/YYYY') ends as
        	// DATE_FORMAT(x,'%d/%m/%Y').
        	Pattern p = Pattern.compile("TO_CHAR\\(", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(strSQL);
            strSQL = m.replaceAll("DATE_FORMAT(");

            p = Pattern.compile("TO_DATE\\(", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("STR_TO_DATE(");

            p = Pattern.compile("'DD/MM/YYYY'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("'%d/%m/%Y')");

            p = Pattern.compile("'DD-MM-YY'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("'%d-%m-%y')");

            p = Pattern.compile("'DD-MM-YYYY'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("'%d-%m-%Y')");
            
            p = Pattern.compile("'YYYY-MM-DD'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("'%Y-%m-%d')");
            
            p = Pattern.compile("'YYYYMMDD'\\)", Pattern.CASE_INSENSITIVE);
            m = p.matcher(strSQL);
            strSQL = m.replaceAll("'%Y%m%d')");
            
            // Unlike SQL Server, no || to + replacement follows; mySqlConcat alone rewrites the
            // select list.
            if (strSQL.indexOf("|") > 0)
            {            	
            	strSQL = mySqlConcat(strSQL);
            }
        }
        
        return(strSQL);
        
        
    }

    public String getResourceName() {
        return resourceName;
    }

    /**
     * Used by open() only while ds is null; setting it after construction does not run driver
     * detection again.
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDATABASE() {
        return DATABASE;
    }


    /**
     * The SQL argument is not used; returns the open result set and leaves pstmt open, and with
     * debug logging on pstmt must be a LoggableStatement.
     */
    public ResultSet select(Connection conn, PreparedStatement pstmt, String strSQL) throws SQLException 
	{
		if (logger.isDebugEnabled()) {
		    logger.debug(new StringBuffer("sql:").append(((LoggableStatement)pstmt).getQueryString()).toString());
		}
		ResultSet __rs = null;
        
	    try {
			__rs = pstmt.executeQuery();
        }
        catch (SQLException e) {
        	ErrorHandler.logError(e, "!select");
			throw e;
		} 
		return __rs;
		
    }
    
    public ResultSet select(PreparedStatement pstmt) throws SQLException 
    {
    	return select(null, pstmt, null);
    }
    
    public PreparedStatement getPreparedStmt(Connection conn, String strSQL) 
    {    	
    	// Converts the dialect before preparing, so callers may write Oracle-style SQL for any
    	// detected product.
    	strSQL = convertSQLLanguage(strSQL);
        
    	PreparedStatement  pstmt = null;
        
        try {
			// Producing a LoggableStatement exactly when debug is enabled is what lets the
			// prepared-statement methods cast to it for logging.
			if (logger.isDebugEnabled()) {
				//using logging enabled statement
				pstmt = new LoggableStatement(conn, strSQL);
			} else {
				pstmt = conn.prepareStatement(strSQL);
			}
        }
        catch (SQLException e) {
        	
			// A prepare failure is logged and null is returned, so callers must check the result
			// before binding.
			ErrorHandler.logError(e);
		}
		return pstmt;
    }
    
    //*****************************************************************************************+
    

    protected String sqlServerConcat(String strSQL) 
    {
    	// Rewrites only the select list: the first word is the query type, the list runs from
    	// there to the first " from ", and each comma-separated item containing "|" past its first
    	// character is split on "||" with every operand wrapped in isnull(cast(... as
    	// varchar(8000)),''), so NULL operands concatenate as empty strings.
    	String answer = "";    	
        
    	String tmpFields = "";
    	String tmpQueryType = "";
    	tmpQueryType = strSQL.substring(0, strSQL.indexOf(' ')).toLowerCase();
    	
    	// The query type is the first word of the text, so begin is its length and the field list
    	// starts right after it.
    	int begin   = strSQL.toLowerCase().indexOf(tmpQueryType) + tmpQueryType.length();
    	int end     = strSQL.toLowerCase().indexOf(" from ");
    	// Without " from " (searched in lower case) the text is returned unchanged.
    	if (end < 0) return strSQL;
    	// Everything after " from " is kept verbatim and appended after the rebuilt list.
    	String tmpSQLEnd =strSQL.substring(end + 6);
    	tmpFields = strSQL.substring(begin, end);        
    	    
        // The list is split on every comma, so a comma inside a function call also starts a new
        // item.
        String[] strFields = tmpFields.split(",");
        String[] field = null;

        for (int i = 0; i < strFields.length; i++) 
        {
            if (strFields[i].indexOf("|") > 0)
            {
            	field = strFields[i].split("\\|\\|");
            	for (int k = 0; k < field.length ; k++) 
                {
            		// For the last operand the text after its first space is treated as the alias
            		// and left outside the wrap: "b nome" becomes " isnull(cast( b as
            		// varchar(8000) ),'')  nome".
            		if (k == field.length - 1) {  
            			    
                        field[k]  = field[k].trim();
                        begin    = field[k].indexOf(" ");
                        
                        if (begin > 0)
                        {
                            field[k] = new StringBuffer(" isnull(cast( ").append(field[k].substring(0, begin)).append(" as varchar(8000) ),'') ").append(field[k].substring(begin)).toString();
                        }
                        else {
                        	field[k] = new StringBuffer(" isnull(cast( ").append(field[k]).append(" as varchar(8000) ),'') ").toString();
            			}
                        
            		} else {
            			field[k] = new StringBuffer(" isnull(cast( ").append(field[k]).append(" as varchar(8000) ),'') ").toString();
            		}
            		
            		if (k == 0){
            			
            			strFields[i] = field[k];
            			
            		} else {
            			String s = strFields[i];
            			// Operands are rejoined with "||", which convertSQLLanguage later turns
            			// into +; "select a||b nome from t" thus ends as two wrapped operands
            			// joined by + with the alias nome.
            			strFields[i] = new StringBuffer(s).append("||").append(field[k]).toString();
            		}
                }
            }

        	if (i == 0){
                answer = tmpQueryType.concat(" ").concat(strFields[i]);
            } else {
                answer = answer.concat(" , ").concat(strFields[i]);
            }            	
            
        }
      		
        
//        costruiamo la final query
        answer = answer.concat(" from ").concat(tmpSQLEnd);
        
        return answer;
    }
    
    //*****************************************************************************************+
    
    protected static String mySqlConcat(String strSQL) 
    {
    	// Parses the select list the same way as sqlServerConcat and rebuilds each ||-joined item
    	// as a concat( expression of ifnull operands with the last operand's alias kept after it;
    	// the method is static and does not read instance state.
    	String answer = "";    	
        
    	String tmpFields = "";
    	String tmpQueryType = "";
    	tmpQueryType = strSQL.substring(0, strSQL.indexOf(' ')).toLowerCase();
    	int begin   = strSQL.toLowerCase().indexOf(tmpQueryType) + tmpQueryType.length();
    	int end     = strSQL.toLowerCase().indexOf(" from ");
    	// Without " from " the text is returned unchanged, as in the SQL Server version.
    	if (end < 0) return strSQL;
    	String tmpSQLEnd =strSQL.substring(end + 6);
    	tmpFields = strSQL.substring(begin, end);        
    	    
        String[] strFields = tmpFields.split(",");
        String[] field = null;

        for (int i = 0; i < strFields.length; i++) 
        {
            if (strFields[i].indexOf("|") > 0)
            {
            	field = strFields[i].split("\\|\\|");
            	for (int k = 0; k < field.length ; k++) 
                {
            		if (k == field.length - 1) {  
            			    
                        field[k]  = field[k].trim();
                        begin    = field[k].indexOf(" ");
                        
                        if (begin > 0)
                        {
                            field[k] = " ifnull(".concat(field[k].substring(0, begin)).concat(",'')) ").concat(field[k].substring(begin));
                        }
                        else {
                        	field[k] = " ifnull(".concat(field[k]).concat(",'')) ");
            			}
                        
            		} else {
            			field[k] = "  ifnull(".concat(field[k]).concat(",'')  ");
            		}
            		
            		if (k == 0){
            			
            			strFields[i] = "concat( ifnull(".concat(field[k]).concat(",'')");
            			
            		} else {
            			String s = strFields[i];
            			strFields[i] = new StringBuffer(s).append(",".concat(field[k]).concat("")).toString();
            		}
                }
            }

        	if (i == 0){
                answer = tmpQueryType.concat(" ").concat(strFields[i]);
            } else {
                answer = answer.concat(" , ").concat(strFields[i]);
            }            	
            
        }
      		
        
//        costruiamo la final query
        answer = answer.concat(" from ").concat(tmpSQLEnd);
        
        
        return answer;
    }


	public int getDatabaseType() {
		return databaseType;
	}


	public void setDatabaseType(int databaseType) {
		// Changes only the integer code; DATABASE and provider keep what setDATABASE set, and the
		// dialect conversion reads DATABASE.
		this.databaseType = databaseType;
	}


	public boolean isDebugMode() {
		return debugMode;
	}


	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}


	public DataSource getDs() {
		return ds;
	}


	public void setDs(DataSource ds) {
		// Once set, open() takes connections from this DataSource instead of the JNDI lookup;
		// DATABASE is not detected again.
		this.ds = ds;
	}

	
	public String getPwd() {
		return pwd;
	}

	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	
	public String getUserName() {
		return userName;
	}

	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public static ResultSet getTables(Connection __conn) throws SQLException
	{
		// Passes null for every filter, which JDBC metadata treats as no restriction, so the
		// result lists every table the driver reports.
		return getTables(__conn, null, null, null, null);
	}
	
	public static ResultSet getTables(Connection __conn, String catalog, String schemaPattern, String tableNamePattern, String[] types ) throws SQLException
	{	
		// Returns the driver's metadata result set directly; the caller closes it.
		DatabaseMetaData dbmd = __conn.getMetaData();
		return dbmd.getTables(catalog, schemaPattern, tableNamePattern, types);
	}
	
	public static ResultSet getColumns(Connection __conn, String catalog, String schemaPattern, String tableNamePattern, String columnPattern) throws SQLException
	{
		// Patterns use JDBC metadata wildcards, % and _, and null skips that filter.
		DatabaseMetaData dbmd = __conn.getMetaData();
		return dbmd.getColumns(catalog, schemaPattern, tableNamePattern, columnPattern);
	}
	}
