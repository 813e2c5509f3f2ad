package it.jalsanor.commons.reports;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represent the entire xml document
 */
public class Document extends IDocument {
   
	private String xmlContent;
    

    public Document(ArrayList sections){
        // The list is kept as given, so later changes to it show up in the output.
        this.sections = sections;

    }
    
    /**
     * sections stays null, so getXmlContent throws NullPointerException until it is set.
     */
    public Document () {

    }

    /**
     * Scrive il contenuto xml nel file indicato e ne ritorna il path.
     * @param path
     */
    public String build(String path) throws IOException{
            try (FileWriter writer = new FileWriter(path, StandardCharsets.ISO_8859_1)) {
                
                writer.write(getXmlContent());
	    } catch(IOException e) {
                    e.printStackTrace();
                    throw e;
                }//end of Exception
        
        return path;
    }

    
    /**
     * Permette il recupero del contenuto xml di tutte le sezioni.
     * @return
     */
    public String getXmlContent(){
        
        Iterator it1 = sections.iterator();
           
        xmlContent = "";
        
        xmlContent += "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>";
        
        //apertura blocco ROOT
        xmlContent +="<ROOT>";

        
        /*ciclo di scrittura del body del file xml
         * recupera ogni oggetto di tipo Section (impostato come Iterator) 
         * e ne accoda l'output xml
         */
        while(it1.hasNext()){
            // Every element must be a Section; any other ISection subtype throws
            // ClassCastException here.
            Section se = (Section)it1.next();
            xmlContent += se.getXmlStringOutput();
        }
        
        
       
        //chiusura blocco ROOT
        xmlContent +="</ROOT>";
        return xmlContent;
    }
}
