/*
 * Variant of the section serializer that handles only TYPE_RESULTSET. It renames known column
 * names to mixed-case tags through the shared table. It leaves out the wrapper or row element when
 * its name is empty, and it writes no line separators. The rename is done once per column before
 * the rows are walked, and each cell is then written under its renamed tag.
 */
package it.jalsanor.commons.reports;

import it.jalsanor.commons.Utilities;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * @param tagName  
 * nome del tag all'interno del quale iniziano i dati della Section
 */
public class SectionImpl extends Section {

  /**
   * Static map shared by all instances, from exact upper-case column names to tag names. Names not
   * in the map are used unchanged.
   */
  public static final Hashtable table = new Hashtable();
    
    static {
        table.put("CODICE", "Codice");
        table.put("DESCRIZIONEBREVE", "DescrizioneBreve");
        table.put("DESCRIZIONEESTESA", "DescrizioneEstesa");
        table.put("DESCRIZIONE", "Descrizione");
        }    
  
  /**
   * Keeps the inherited DETAIL row element and prints the whole table to standard output on each
   * construction.
   */
  public  SectionImpl (String tagName) {
    super(tagName);
    System.out.println("table=" + table);
  }
    
  /**
   * rootTagName becomes the element wrapping each row; passing "" drops the per-row element
   * entirely.
   */
  public  SectionImpl (String tagName, String rootTagName) {
    super(tagName);
    detailTagName = rootTagName;    
  }
    
  /**
   * Reserializes on every call; after the first call rs has been closed by serialize.
   */
  public String getXmlStringOutput() {
    serialize();
    return xmlStringOutput;
    }
  public void serialize() {
    switch(serializerType) {
        case TYPE_RESULTSET:     //  Rapp dinamico da ResultSet
            xmlStringOutput="";
            // An empty tagName drops the wrapper; a null tagName would throw NullPointerException
            // here.
            if (!tagName.equals("")) 
                xmlStringOutput += "<"+tagName+">";
            
            if (rs!=null)
            {
                try {
                
                    String temp="";
                    
                    ResultSetMetaData rsmd = null;
                    rsmd = rs.getMetaData();
                    
                    int numColonne = rsmd.getColumnCount();
                    int i = 0;
                    String[] cols = new String[numColonne];
                    
                    // correggiTag is case-sensitive, so a column named DESCRIZIONE becomes the tag
                    // Descrizione, but descrizione stays as it is.
                    for (i=0;i<numColonne;i++)
                        cols[i] = this.correggiTag("" + rsmd.getColumnName(i+1).toString());
                    
                    // Rows are joined with no line separators, so the whole section is produced as
                    // one line.
                    while (rs.next()) {
                        if ((detailTagName!= null)&&(!detailTagName.equals(""))) 
                            xmlStringOutput += "<"+detailTagName+">";
                        
                        for (i=0;i<numColonne;i++){
                            
                            xmlStringOutput += "<"+cols[i]+">";
                            temp="";
                            
                            // Cell values are fetched by cols[i], the tag name after mapping, not
                            // by the raw column name. NUMBER nulls become "0" and other nulls
                            // become "".
                            if (rsmd.getColumnTypeName(i+1).equalsIgnoreCase("CLOB"))
                                temp = (String)leggiClob(rs, cols[i]);
                            else if (rsmd.getColumnTypeName(i+1).equalsIgnoreCase("NUMBER"))
                                temp = Utilities.NVL(rs.getString(cols[i]),"0");
                            else
                                temp = Utilities.NVL(rs.getString(cols[i]),"");
                            
                            
                            // Escaping happens only when Utilities.isset accepts the value, so
                            // empty cells skip it.
                            if (Utilities.isset(temp))
                                temp = Utilities.escapeXML(temp);//convertiamo i caratteri speciali tipo &
                            
                            xmlStringOutput += temp;
                            
                            xmlStringOutput += "</"+cols[i]+">";
                            
                        } //for
                        
                        if ((detailTagName!= null)&&(!detailTagName.equals(""))) 
                            xmlStringOutput += "</"+detailTagName+">";
                    } //while
                    
                    // Reached only if every row was read, since an SQLException skips to the
                    // catch.
                    if (!tagName.equals("")) 
                        xmlStringOutput += "</"+tagName+">";
                    
                } catch (SQLException ex) {
                    // The error is printed and swallowed, so the partial XML built so far is kept
                    // as output.
                    ex.printStackTrace();
                    
                } finally {
                    // The ResultSet is closed in every case, including after an error, so it
                    // cannot be serialized again.
                    try{
                        if(null != rs)
                            rs.close();
                    } catch (Exception e) {
                    }
                }
            } else  {
                // With no ResultSet, an empty row element is written only if a row tag is set;
                // tagName "" with row tag ROW yields just <ROW></ROW>.
                if ((detailTagName!= null)&&(!detailTagName.equals(""))) 
                {
                    xmlStringOutput +=   "<"+detailTagName+">";
                    xmlStringOutput += "</"+detailTagName+">" ;
                }
                
                if (!tagName.equals("")) 
                    xmlStringOutput += "</"+tagName+">";
            }
            
            // Only TYPE_RESULTSET is handled; for any other type the previous output is
            // returned unchanged.
            break;
        }//switch
        
        
    }
              /**
               * Private copy of the CLOB reader: the stream is read line by line with a platform
               * separator after each line, and the result is "" when the stream is null.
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
    * Returns the mapped tag when the exact name is a key in table, otherwise the name itself; for
    * example CODICE becomes Codice and CODICE2 stays CODICE2.
    */
   private String correggiTag(String tag) {
       if(table.containsKey(tag))
           return (String) table.get(tag);
       else
           return tag;
   }
}
