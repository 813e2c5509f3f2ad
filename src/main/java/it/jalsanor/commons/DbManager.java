package it.jalsanor.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;

public class DbManager
{
  private boolean debugMode = false;
  private String pwd = "";
  private String userName ="";
  private Connection conn = null;
  /**
   * One statement field is shared by all query methods, and each call replaces it. An instance
   * therefore serves one caller at a time.
   */
  private Statement stmt = null;
  private String urlDB = "";
  private String driver ="";
  /**
   * Provider key used by every branch below. It stays "oracle" when setDATABASE finds no known
   * keyword in the connection string.
   */
  private String DATABASE = "oracle";

  /**
  * constructor of the Manager object:
  * the constructor loads the driver and sets the url
   *
  *
  */
  public DbManager(String connectionString,String driverName)throws java.lang.ClassNotFoundException{
    try {
       // User name and password keep their empty defaults with this constructor. The driver field
       // is also left empty.
       Class.forName(driverName);
      setUrlDB(connectionString);
      this.setDATABASE(connectionString);
    }
    catch (ClassNotFoundException cn) {
      ErrorHandler.logError(cn, "init");
      throw cn;
    }
  }

  /**
  * constructor of the Manager object:
  * the constructor loads the driver and sets the url, user data and driver name
   *
  *
  */
  public DbManager(String connectionString, String userName, String password,String driverName){
    try {
      // If the driver class is missing, the error is only logged. The URL, credentials and
      // provider then keep their defaults.
      Class.forName(driverName);
      this.setUrlDB(connectionString, userName, password);
      this.setDATABASE(connectionString);
      this.driver=driverName;
     }
    catch (ClassNotFoundException cn) {
      ErrorHandler.logError(cn, "1");
    }
  }

  /**
  * sets the db connection string and user data
  *
  *
  */
  public void setUrlDB(String cnString, String userName,
                       String password)
  {
    this.urlDB = cnString;
    this.userName = userName;
    this.pwd = password;
  }

  public String getProvider()
  {
    return this.DATABASE;
  }

  /**
  * set session language: thai is for ordering by alphanumeric
  */
  public void alterSession(String type) throws SQLException
  {
    // The type argument is not read. Only the oracle provider runs the statement.
    if (DATABASE.equals("oracle"))
    {
      String strSQL = "alter session set nls_sort=THAI_DICTIONARY ";
      this.execute(strSQL);
    }
  }
  
  public void disableAutoCommit(){
	  try{
		  // On postgres, auto-commit stays on, and commit() below does nothing for the same
		  // provider.
		  if (!DATABASE.equalsIgnoreCase("postgres"))
	        {
	            conn.setAutoCommit(false);
	        }
      }
    catch (SQLException sqle)
    {
      ErrorHandler.logError(sqle,"autocommit still on");
    }
  }

  /**
  * it closes the connection
  *
   */
 public void close()
 {
   try
     {
     conn.close();

   }
   catch (SQLException sqle)
   {
     ErrorHandler.logError(sqle,"can't close");
   }
 }

 /**
 * it opens the connection
  *
  */
  public void open() throws SQLException
{
  try
  {
    // On oracle the connection comes from the container data source looked up by name. urlDB,
    // userName and pwd are used only on the DriverManager path.
    if (DATABASE.equalsIgnoreCase("oracle"))
    {
        javax.naming.InitialContext initCtx;
        initCtx = new javax.naming.InitialContext();
        javax.sql.DataSource ds = (javax.sql.DataSource) initCtx.lookup("jdbc/devel4_suapPooledDS");
        conn = ds.getConnection();
    }
    else
      conn = DriverManager.getConnection(urlDB, userName, pwd);
  }
  catch (SQLException sqle)
  {
    ErrorHandler.logError(sqle,"2");
    throw sqle;
  }
  catch (NamingException ne)
  {
      ErrorHandler.logError(ne,"2");
      // Wrapped so that callers only need to handle SQLException. The naming error is kept as the
      // cause.
      throw new SQLException(new StringBuffer("NamingException: ").append(ne.getMessage()).toString(), ne);
  }
}

/**
* it performs sql select
*on the statement, on sql strign built as:
*select column from table whereClause
*@return  the selected string
*/
public String select(String column,String table, String whereClause)throws SQLException{
   String answer = "";
   ResultSet rs;
   String strSQL = "";
   try{
      stmt = this.conn.createStatement();
      // whereClause is appended as raw text and must carry its own "where" keyword. column is also
      // the label read back, so it must match the name the driver reports.
      strSQL = new StringBuffer("select ").append(column).append("  from ").append(table).append(" ").append(whereClause).toString();
      strSQL = convertSQLLanguage(strSQL);
      rs = stmt.executeQuery(strSQL);
      // Only the first row is read. The return value of next() is not checked.
      rs.next();
      answer = rs.getString(column);
  }
  catch(SQLException e){
      ErrorHandler.logError(e, "!select");
      throw e;
  }
  finally
  {
    try { if (stmt != null) stmt.close(); }
    catch (Exception e) { ErrorHandler.logError(e, "dbmanage.select: cant close statement"); }
  }
  return answer;
}


/**
* it verift if a record exists
*on the statement, on sql string
*@return  the boolean result
**/
public boolean existRecord(String strSql)throws SQLException{
  ResultSet rset = null;
  try{
   strSql = convertSQLLanguage(strSql);
   stmt=this.conn.createStatement();
   rset = stmt.executeQuery(strSql);
   // True as soon as at least one row comes back.
   if ( rset.next() ){
        return true;
   }
   else
       return false;
  }
  catch(SQLException e){
    ErrorHandler.logError(e, "existrecord");
    throw e;
  }
  finally
  {
    try { if (stmt != null) stmt.close(); }
    catch (Exception e) { ErrorHandler.logError(e, "dbmanage.existRecord: cant close statement"); }
  }
}

/**
* it performs sql select
*on the statement, on sql string
*@return  the selected ResultSet
**/
public ResultSet select(String strSql)throws SQLException{
  ResultSet rset = null;
  try{
   strSql = convertSQLLanguage(strSql);
   // The statement is not closed here, because closing it would also close the returned ResultSet.
   // The caller owns both.
   stmt = conn.createStatement();
   rset = stmt.executeQuery(strSql);
  }
  catch(SQLException e){
    ErrorHandler.logError(e, "3:select");
    throw e;
  }
  return rset;
}
  /**
  * it returns the row count of the given result set
  *
   */
public int rowCount(ResultSet rset)throws SQLException{
int rowCount = 0;
// Consumes the result set: afterwards the cursor is past the last row.
while (rset.next())
  rowCount ++;
return rowCount;
}

/**
* it returns the row count of the given table filtered by the where clause
*
 */
public int rowCount(String tableName, String whereClause)throws SQLException{
ResultSet temp;
// For ("t", "where a=1") this builds "select count(*) as ANSWER from t where a=1".
String sql = new StringBuffer("select count(*) as ANSWER from ").append(tableName).append(" ").toString();
sql = new StringBuffer(sql).append(whereClause).toString();
int rowCount = 0;
try
{
  sql = convertSQLLanguage(sql);
  stmt = conn.createStatement();
  temp = stmt.executeQuery(sql);
}
catch(SQLException e){
    ErrorHandler.logError(e, "3:select");
    throw e;
}
if (temp.next()) {
  rowCount = temp.getInt("ANSWER");
 }
  stmt.close();
  return rowCount;
}

/**
* it performs the call of a procedure
*on the statement, on sql strign
*@return  the byte value of the fifth (output) parameter
**/
public byte calltoRs(String strSQL,String[] params)throws SQLException
{
  CallableStatement cstmt = null;
  byte result = 0 ;
  try
  {
    cstmt = conn.prepareCall(strSQL);
    // Inputs fill positions 1 to n. Outputs sit at fixed positions 5 (TINYINT) and 6 (VARCHAR), so
    // four inputs fill positions 1 to 4 exactly. Only position 5 is returned.
    for (int i=0;i<params.length;i++)
      cstmt.setString(i+1,params[i]);
    cstmt.registerOutParameter(5,java.sql.Types.TINYINT );
    cstmt.registerOutParameter(6,java.sql.Types.VARCHAR);
    cstmt.executeUpdate();
    result =  cstmt.getByte(5);
  }
  catch (SQLException sqle)
  {
    ErrorHandler.logError(sqle,"procedure uncalled");
    throw sqle;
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
    }
  }
  return result;
}

/**
* it performs the call of a procedure
*on the statement, on sql strign
*@return  the array of output parameters
**/
public String[] call(String strSQL,String[] inParams,String[] outParams)throws SQLException
{
  CallableStatement cstmt = null;
  int inCount = 0;
  int indexOut =0;
  // The same array is filled and returned. Only the length of outParams matters on entry.
  String[] answer = outParams;
  try
  {
    cstmt = conn.prepareCall(strSQL);
    for (int i=0;i<inParams.length;i++)
    {
      cstmt.setString(i+1,inParams[i]);
      inCount++;
    }
    int i;
    // Outputs follow the inputs. With 2 inputs and 3 outputs, inputs take positions 1 and 2 and
    // outputs take 3 to 5.
    for (i=inCount;i<outParams.length+inCount;i++)
    {
      indexOut = i+1;
      cstmt.registerOutParameter(indexOut,java.sql.Types.VARCHAR);
    }
    cstmt.executeUpdate();
    for (i=0;i<outParams.length;i++)
      answer[i] =  cstmt.getString(i+inCount+1);
  }
  catch (SQLException sqle)
  {
    ErrorHandler.logError(sqle,"procedure uncalled");
    throw sqle;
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
    }
  }
  return answer;
}

/**
* it performs the generic call to a table-data managing procedure
*@return  nothing
**/
public void call(String strSQL,String[] params)throws SQLException
{
  // prepareCall runs outside the try, so a failure here reaches the caller without being logged by
  // this method.
  CallableStatement cstmt = conn.prepareCall(strSQL);
  try
  {
    for (int i=0;i<params.length;i++)
      cstmt.setString(i+1,params[i]);
    cstmt.executeUpdate();
  }
  catch (SQLException e)
  {
    ErrorHandler.logError(e,"procedure uncalled");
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
    catch (Exception e){
        ErrorHandler.logError(e, "dbmanage.call: cant close statement");
    }
  }
}

/**
* it performs the generic call to a table-data managing procedure with first parameter date
*@return  nothing
**/
public void call(String strSQL,java.sql.Date oDate,String[] params)throws SQLException
{
  CallableStatement cstmt = conn.prepareCall(strSQL);
  try
  {
    // The date always takes position 1, so the string parameters start at position 2.
    cstmt.setDate(1,oDate);
    for (int i=0;i<params.length;i++)
      cstmt.setString(i+2,params[i]);
    cstmt.executeUpdate();
  }
  catch (SQLException e)
  {
    ErrorHandler.logError(e,"procedure uncalled");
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
        ErrorHandler.logError(e, "dbmanage.call: cant close statement");
      }
    }
}

/**
* it performs the generic call to a table-data managing procedure with first parameter date
*@return  nothing
**/
public void call(String strSQL,java.util.Date oJavaDate,String[] params)throws SQLException
{
  CallableStatement cstmt = conn.prepareCall(strSQL);
  try
  {
    java.sql.Date oDate = Utilities.SQLDate(oJavaDate);
    cstmt.setDate(1,oDate);
    for (int i=0;i<params.length;i++)
   	cstmt.setString(i+2,params[i]);
    cstmt.executeUpdate();
  }
  catch (SQLException e)
  {
    ErrorHandler.logError(e,"procedure uncalled");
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
    catch (Exception e){
        ErrorHandler.logError(e, "dbmanage.call: cant close statement");
      }
    }
}

/* calls the blob type
* it returns the image binary as blob
*@return  the blob element of the column
**/
public Blob getBlob(String strSQL,String colName){
   Blob answer = null;
   ResultSet rs = null;
   try{
     strSQL = convertSQLLanguage(strSQL);
     // Errors are logged, not thrown. null means either no row or a failure.
     rs = this.select(strSQL);
     if (rs.next()){
        answer = rs.getBlob(colName);
     }
  }
  catch(SQLException e){
      ErrorHandler.logError(e);
  }
  return answer;
}

/**
* it gets the content of the clob type
*@return the string value of the clob value
*/
public String getClob(Reader instream)
{
  try
  {
      char[] str1 = new char[10]; 
      String myOut = ""; 
      int temp = 0;
      // Reads 10 chars at a time until -1. The reader is not closed here.
      while ((temp = instream.read(str1)) != -1) {
        for (int i=0;i<temp;i++) {        
           myOut = myOut+str1[i];
        }
      }
    return myOut;
  }
  catch (IOException ioe){
    ErrorHandler.logError(ioe, "error in clob retrieveing");
    // An empty CLOB and a read error both give "".
    return "";
  }
}

/**
* it carries out the sql dml statement
*
**/
public boolean update(String s) throws SQLException{
  boolean flag = false;
  s = Utilities.emptyLiteralsToNull(s);
  // Turns the literal 'null' into SQL NULL, e.g. "a='null'" becomes "a=null". The match is
  // case-sensitive, and the text 'null' can never be stored as a value.
  s = s.replaceAll("'null'", "null");
  try{
    s =  this.convertSQLLanguage(s);
    stmt = conn.createStatement();
    stmt.execute(s);
    // Every normal return gives true; failures throw instead.
    flag = true;
  }
  catch(SQLException se){
    ErrorHandler.logError(se, "update");
    throw se;
  }
  finally
  {
    try
    {
        if (stmt != null)
        {
        stmt.close();
      }
    }
    catch (Exception e){
        ErrorHandler.logError(e, "dbmanage.update: cant close statement");
      }
  }
  return flag;
}

/**
* it carries out the sql insert statement
*
**/
public void insert(String strSQL) throws SQLException{
  strSQL = Utilities.emptyLiteralsToNull(strSQL);
  strSQL = strSQL.replaceAll("'null'", "null");
  try{
    strSQL = this.convertSQLLanguage(strSQL);
    stmt = conn.createStatement();
    stmt.execute(strSQL);
  }
  catch(SQLException se){
    throw se;
  }
  finally{
    try
    {
      if (stmt != null)
      {
         stmt.close();
      }
    }
    catch (Exception e) {
      ErrorHandler.logError(e, "dbmanage.insert: cant close statement");
    }
  }
}

/**
* it deletes rows
*
**/
public void delete(String table, String whereClause) throws SQLException{
   String strSQL = new StringBuffer("DELETE FROM ").append(table).append(" ").append(whereClause).toString();
   try{
     this.execute(strSQL);
   }
   catch(Exception e){
     ErrorHandler.logError(e);
     // Rethrowing an Exception here compiles only because the compiler sees that the try can throw
     // nothing but SQLException.
     throw e;
   }
}

/**
* it carries out the sql insert statement for blob data type
* with idcomune DEF
**/
public long insertBLOBPg(String fileName,InputStream fis)throws IOException,SQLException{
 //ARCHITECTURE NEED TO HAVE A SINGLETON FOR GETTING THE NEXT VALUE!!!!!
  long newValue = -1;
  try{
      // The key is max+1 read just before the insert. No other insert into oggetti may run between
      // the read and this insert.
      newValue = calculatePK("codiceoggetto","oggetti","where idcomune='DEF'");
      String sql = "";
      sql = "insert into oggetti(codiceoggetto,nomefile,oggetto,idcomune)";
      sql = new StringBuffer(sql).append("values(?,?,?,?)").toString();
      PreparedStatement ps = conn.prepareStatement(sql);
      ps.setLong(1, newValue);
      ps.setString(2, fileName);
      int len = fis.available();
      ps.setBinaryStream(3, fis,len);
      ps.setString(4, "DEF");
      ps.executeUpdate();
      ps.close();
    fis.close();
  }
  catch(SQLException e){
    ErrorHandler.logError(e);
    throw e;
  }
  catch(IOException ioe){
    ErrorHandler.logError(ioe);
    throw ioe;
  }
  return newValue;
}

/**
* it carries out the sql insert statement for blob data type
* note that it is filesize dependent
**/
public long insertBLOB(String fileName,InputStream fis,String idcomune, int fileSize)throws IOException,SQLException{
 //ARCHITECTURE NEED TO HAVE A SINGLETON FOR GETTING THE NEXT VALUE!!!!!
  long newValue = -1;
  try{
      // The row is inserted first without data, then the stream is written by an update. If the
      // update fails, the row remains unless the caller rolls back.
      newValue = calculateObjectPK(idcomune);
      String sql = "";
	  sql = "insert into oggetti (codiceoggetto,nomefile,idcomune) values (?,?,?)";
      PreparedStatement insertPs = conn.prepareStatement(sql);
      insertPs.setLong(1, newValue);
      insertPs.setString(2, fileName);
      insertPs.setString(3, idcomune);
      insertPs.executeUpdate();
      insertPs.close();
      sql =  "update oggetti set oggetto = ? where codiceoggetto=? and idcomune=?";
      PreparedStatement ps = conn.prepareStatement(sql);
      // fileSize must equal the number of bytes the stream will deliver.
      ps.setBinaryStream(1, fis, fileSize);
      ps.setLong(2, newValue);
      ps.setString(3, idcomune);
      ps.executeUpdate();
      ps.close();
    fis.close();
  }
  catch(SQLException e){
    ErrorHandler.logError(e);
    throw e;
  }
  catch(IOException ioe){
    ErrorHandler.logError(ioe);
    throw ioe;
  }
  return newValue;
}


/**
* it carries out the sql insert statement for blob data type
*
**/
public long insertBLOBPgOggetti(String fileName,InputStream fis,int codice)throws IOException,SQLException{
 //ARCHITECTURE NEED TO HAVE A SINGLETON FOR GETTING THE NEXT VALUE!!!!!
  long newValue = -1;
  try{
      String sql = "";
      sql = "insert into oggetti(codiceoggetto,nomefile,oggetto,idcomune)";
      sql = new StringBuffer(sql).append("values(?,?,?,?)").toString();
      PreparedStatement ps = conn.prepareStatement(sql);
      ps.setInt(1, codice);
      ps.setString(2, fileName);
      int len = fis.available();
      ps.setBinaryStream(3, fis,len);
      ps.setString(4, "DEF");
      ps.executeUpdate();
      // Set only after a successful insert, so any normal return gives codice.
      newValue = codice;
      ps.close();
    fis.close();
  }
  catch(SQLException e){
    if(debugMode)
      System.out.println(new StringBuffer("Errore: ").append(e.toString()).toString());
    ErrorHandler.logError(e, "execute generic");
    throw e;
  }
  catch(IOException ioe){
    ErrorHandler.logError(ioe);
    throw ioe;
  }
  return newValue;
}

/**
* it carries out the sql sql statement (update, delete, insert)
*
**/
public void execute(String strSQL) throws SQLException{
    int valoreQuery = 0;
    try{
        strSQL = this.convertSQLLanguage(strSQL);
        stmt = conn.createStatement();
        // Uses executeUpdate, so the statement must not be a query.
        valoreQuery = stmt.executeUpdate(strSQL);
    }
    catch(SQLException e){
        ErrorHandler.logError(e, "execute generic");
        throw e;
    }
    finally
    {
      try { if (stmt != null) stmt.close(); }
      catch (Exception e) { ErrorHandler.logError(e, "dbmanage.execute: cant close statement"); }
    }
}

/**
* it commits the operation in db
*
**/
public void commit() throws SQLException{
   try{
     if (!DATABASE.equalsIgnoreCase("postgres"))
           conn.commit();
	 
   }
   catch(SQLException e){
     ErrorHandler.logError(e,"commit");
     throw e;
   }
}

/**
* it rollback the operation
*
**/
public void rollback() throws SQLException{
   try{
       // Unlike commit, this runs on every provider.
       conn.rollback();
   }
   catch(SQLException e){
     ErrorHandler.logError(e, "roll");
     throw e;
   }
}

/**
* it returns the next PK value ignoring nulls!!!!!!!!
*
**/
public int calculatePK(String column,String table){
   return this.calculatePK(column,table,"");
}

/**
* it returns the next PK value ignoring nulls!!!!!!!!
*
**/
public int calculatePK(String column,String table, // in questa versione: fare attenzione che il numeratore venga sempre usato su insert (altrimenti viene confuso)
                       String whereClause){
  ResultSet rs;
  int answer;
  // For a column whose max is 41, the result is 42. An empty table or all-null column gives SQL
  // NULL, which getInt reads as 0, giving 1.
  String strSQL = new StringBuffer("select max(").append(column).append(") as nextid from ").append(table).append(" ").append(whereClause).toString();
  try {
      rs = this.select(strSQL);
      rs.next();
      answer = rs.getInt("nextid") + 1;
  }
  catch (SQLException e){
     ErrorHandler.logError(e);
     // A failed query also yields 1.
     answer = 1;
  }
  return answer;
}

/**
* it returns the next codiceoggetto value of oggetti for the given idcomune
*
**/
private int calculateObjectPK(String idcomune){
  PreparedStatement pkPs = null;
  int answer;
  try {
      // idcomune is bound as a parameter, so the same max+1 rule applies within one idcomune only.
      pkPs = conn.prepareStatement("select max(codiceoggetto) as nextid from oggetti where idcomune=?");
      pkPs.setString(1, idcomune);
      ResultSet rs = pkPs.executeQuery();
      rs.next();
      answer = rs.getInt("nextid") + 1;
  }
  catch (SQLException e){
     ErrorHandler.logError(e);
     answer = 1;
  }
  finally {
     try {
        if (pkPs != null)
           pkPs.close();
     }
     catch (SQLException e){
        ErrorHandler.logError(e);
     }
  }
  return answer;
}

public void setDebugMode(){
  this.debugMode = true;
}

public void setUrlDB (String value){
this.urlDB = value;
}

public void setDATABASE(String connectionString){
 if (connectionString.toLowerCase().indexOf("oracle") > 0)
   this.DATABASE = "oracle";
 else if (connectionString.toLowerCase().indexOf("postgresql") > 0)
   this.DATABASE = "postgres";
 else if (connectionString.toLowerCase().indexOf("mysql") > 0)
   this.DATABASE = "mysql";
 else if (connectionString.toLowerCase().indexOf("microsoft") > 0)
   this.DATABASE = "sqlserver";
}

public String getDriver(){
  return this.driver;
}

public void setDriver(String newDriver){
  this.driver = newDriver;
}

/**
* it aims to update the db clob record with incoming string
*
*/
public void insertCLOB(String tableName, String clobColName ,String whereCond, String clobColValue)throws SQLException{
  // Single quotes become backticks so the value fits inside the quoted literal. The stored text
  // keeps the backticks.
  clobColValue = clobColValue.replaceAll("'","`");
  String strSQL = new StringBuffer("update ").append(tableName).append(" set ").append(clobColName).append("=").append("'").append(clobColValue).append("' ").append(whereCond).toString();
  strSQL = Utilities.emptyLiteralsToNull(strSQL);
  // A value of exactly "null" is stored as SQL NULL. update() applies these same rewrites once
  // more.
  strSQL = strSQL.replaceAll("'null'", "null");
  try{
    update(strSQL);
  }
  catch(SQLException e){
      ErrorHandler.logError(e);
      throw e;
  }
}

/**
* rewrites Oracle-specific syntax into SQL Server syntax when the provider is sqlserver
**/
private String convertSQLLanguage(String strSQL){
 Pattern p;
 Matcher m;
 // Only the sqlserver provider is rewritten. The replacements act on the whole text, including
 // quoted literals.
 if (DATABASE.equalsIgnoreCase("sqlserver")){
   // transform convert !!!!!!
   p = Pattern.compile("TO_CHAR\\(",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   // Only the opening is removed. The matching format tails below drop the closing part, so
   // TO_DATE(x,'DD/MM/YYYY') becomes x.
   strSQL = m.replaceAll("");

   p = Pattern.compile("TO_DATE\\(",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("");

   // Each format spelling, with or without a space after the comma, needs its own pattern.
   p = Pattern.compile(",\'DD/MM/YYYY\'\\)",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("");

   p = Pattern.compile(", \'DD/MM/YYYY\'\\)",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("");

   p = Pattern.compile(", \'DD-MM-YY\'\\)",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("");

   p = Pattern.compile(",\'DD-MM-YY\'\\)",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("");


   p = Pattern.compile(",\'DD-MM-YYYY\'\\)",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("");

   // length
   p = Pattern.compile("LENGTH\\(",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("LEN(");


   // substring
   p = Pattern.compile("SUBSTR\\(",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("substring(");

   // concat ||
   p = Pattern.compile("\\|\\|",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   // Oracle concatenation || becomes +.
   strSQL = m.replaceAll("+");

   p = Pattern.compile("\\|\\|",Pattern.CASE_INSENSITIVE);
   m = p.matcher(strSQL);
   strSQL = m.replaceAll("+");

 }
 return strSQL;
}

}
