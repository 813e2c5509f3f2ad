/*
 * Turns data into an XML string held in the inherited xmlStringOutput. In TYPE_RESULTSET mode it
 * walks the inherited ResultSet rs: one detailTagName element per row, and one element per column
 * named after the upper-cased column name. In TYPE_SERIALIZED mode it wraps the ready-made strFile
 * text in tagName. getXmlStringOutput runs serialize on every call. serialize closes rs when it
 * finishes, so a ResultSet can be serialized only once.
 */
package it.jalsanor.commons.reports;

import it.jalsanor.commons.Utilities;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * @param tagName  
 * nome del tag all'interno del quale iniziano i dati della Section
 */
public class Section extends ISection {

  /**
   * Every call re-runs serialize, so a second call re-reads the ResultSet, which the first call
   * closed; only TYPE_SERIALIZED gives the same output twice.
   */
  public String getXmlStringOutput(){
    serialize();
    return xmlStringOutput;  
  }

              /**
               * The per-row element defaults to DETAIL; subclasses may overwrite detailTagName
               * after this constructor runs.
               */
              public Section (String tagName) {
                super();
                this.tagName = tagName;
                detailTagName = "DETAIL";
              }
              public void serialize() {
                // Only TYPE_RESULTSET and TYPE_SERIALIZED write output; any other value leaves
                // xmlStringOutput as it was.
                switch(serializerType ) {
                  // The output is rebuilt from scratch. No line separator follows the opening tag,
                  // but one follows every closing tag.
                  case TYPE_RESULTSET:
                     xmlStringOutput = "";
                     xmlStringOutput += "<"+tagName+">";

                     // With no ResultSet, an empty detail element is still written; for tagName
                     // ROWS the output is <ROWS><DETAIL></DETAIL> followed by </ROWS>.
                     if (rs!=null) {
                       try {

                               String temp = "";

                               ResultSetMetaData rsmd = null;
                               rsmd = rs.getMetaData();

                               int numColonne = rsmd.getColumnCount();
                               int i = 0;
                               String[] cols = new String[numColonne];

                               // JDBC column indexes start at 1, so cols[i] holds column i+1.
                               for (i=0;i<numColonne;i++)
                                   cols[i] = "" + rsmd.getColumnName(i+1).toString();

                               // Each rs.next() advances one row, so after this loop the ResultSet
                               // is exhausted.
                               while (rs.next()) {
                                   xmlStringOutput += "<"+detailTagName+">" +crlf;

                                   for (i=0;i<numColonne;i++){

                                             xmlStringOutput += "<"+cols[i].toUpperCase()+">";

                                             temp="";

                                             // The type name is checked for each cell. A CLOB is
                                             // read through its character stream. A null NUMBER
                                             // becomes "0", so an empty amount prints as
                                             // <IMPORTO>0</IMPORTO>, while any other null becomes
                                             // an empty element.
                                             if (rsmd.getColumnTypeName(i+1).equalsIgnoreCase("CLOB"))
                                               temp = (String)leggiClob(rs, cols[i].toUpperCase());
                                             else if (rsmd.getColumnTypeName(i+1).equalsIgnoreCase("NUMBER"))
                                               temp = Utilities.NVL(rs.getString(cols[i]),"0");
                                             else
                                               temp = Utilities.NVL(rs.getString(cols[i]),"");


                                             // Escaping happens only when Utilities.isset accepts
                                             // the value, so empty cells skip it.
                                             if (Utilities.isset(temp))
                                               temp = Utilities.escapeXML(temp);//convertiamo i caratteri speciali tipo &

                                             xmlStringOutput += temp;

                                             xmlStringOutput += "</"+cols[i].toUpperCase()+">" +crlf;

                                    } //for

                                    xmlStringOutput += "</"+detailTagName+">" +crlf;

                               } //while

                           // This line is reached only if every row was read; an SQLException
                           // jumps past it and leaves the wrapper unclosed.
                           xmlStringOutput += "</"+tagName+">"+crlf;

                       } catch (SQLException ex) {
                           // The exception is printed and not rethrown, so callers get whatever
                           // XML was built up to the failing row.
                           ex.printStackTrace();

                       } finally {
                           // rs is closed whether or not reading failed; close errors are ignored.
                           try{
                            if(null != rs)
                              rs.close();
                           } catch (Exception e) {
                               }
                           }
                     } else {
                              xmlStringOutput += "<"+detailTagName+">";
                              xmlStringOutput += "</"+detailTagName+">" +crlf;
                              xmlStringOutput += "</"+tagName+">"+crlf;
                            }
                     break;
            // strFile is inserted verbatim, with no escaping and no line separators.
            case TYPE_SERIALIZED:
                  xmlStringOutput = "";
                  xmlStringOutput += "<"+tagName+">";
                  xmlStringOutput += strFile;
                  xmlStringOutput += "</"+tagName+">";
             break;

                }
              }
              /**
               * Reads the named column's character stream one line at a time and appends the
               * platform line separator after each line, so "a\nb" comes back as "a", separator,
               * "b", separator. It returns "" when the stream is null. An IOException is rethrown
               * as SQLException so serialize's catch handles it.
               */
              private Object leggiClob (ResultSet rs, String name) throws SQLException {

                                                    String s1 ="";

                                                    String line="";
                                                    String fileSeparator = System.getProperty("file.separator");
                                                    String crlf = System.getProperty("line.separator");

                                                    java.io.BufferedReader reader = null;

                                                    if (rs.getCharacterStream(name)!=null) {

                                                       reader = new java.io.BufferedReader(rs.getCharacterStream(name));
                                                       try {
                                                               while ((line = reader.readLine()) != null) {
                                                                 s1 += line + crlf;
                                                               }
                                                           } catch (java.io.IOException e) {
                                                               throw new SQLException(e.toString());
                                                             }
                                                    }

                   return s1;
              } //leggiClob

/**
 * Platform line separator placed after each closing tag in TYPE_RESULTSET output.
 */
private String crlf = System.getProperty("line.separator");
}
