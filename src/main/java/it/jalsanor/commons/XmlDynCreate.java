package it.jalsanor.commons;

import it.jalsanor.commons.reports.Section;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds an XML file from a result set under pathXml, naming it with a timestamp plus the session
 * id, and removes this session's or other days' files.
 */
public class XmlDynCreate {

	/*E' l'oggetto che rappresenta il file xml generato*/
	protected   File fileXml;
	protected   Document doc;
	protected   Element element;

	protected   String xmlOutput ="";
	private String sessionId;
	private String pathXml;
	// path completo del file xml
	private String completePathxml;

	private String separator = "/";
	private String fileName;

	//costruttore 
	public XmlDynCreate(){
	};

	public XmlDynCreate(String pathXml,String sessionId){
		this.sessionId = sessionId;
		this.pathXml = pathXml;
	}

	/* costruisce il file xml a del template inserito e con la queri che ha generato il resultset*/
	public void creaXml(String xsl,ResultSet rst) throws IOException{
		// crea testata
		headerCreate(xsl);
                Section body= new Section("BODY");
                body.setDetailTagName("DETAILS");
		body.setResultset(rst);

		// apre il blocco ROOT
                xmlOutput =xmlOutput+"<ROOT>";
		//Inserisco il contenuto del resultset nel file xml
                xmlOutput =xmlOutput+body.getXmlStringOutput();
		//chiude il blocco ROOT
                xmlOutput =xmlOutput+"</ROOT>";

		saveXmltmp(xmlOutput,createXmlFilePath());

	}

	// Aggiunge l'intestazione xml con il riferimento allo stylesheet
	public void headerCreate(String xslRef){
		// Starts the document afresh, so each creaXml writes one declaration and one ROOT.
		xmlOutput = "<?xml version='1.0' encoding='ISO-8859-1'?>\n";   
		// riferimento allo stylesheet
		xmlOutput +="<?xml-stylesheet type='text/xsl' href='" +
				xslRef+"'?>\n";   		

	}

	//salva la stringa xml nel file indicato
	public void saveXmltmp(String strXml,String tmpPath) throws IOException{
		try (BufferedWriter out = new BufferedWriter(new FileWriter(tmpPath, StandardCharsets.ISO_8859_1)))
		{
			out.write(strXml);

		}
		catch(java.io.IOException e)
		{
			System.out.println(e);
			throw e;
		}

	}

	//genera il path del file xml
	public String createXmlFilePath(){
		String strPath ="";

		strPath += pathXml;
		strPath = strPath+separator;

		//data di creazione del file
		String pattern = "ddMMyyHHmmss";
		SimpleDateFormat formatter = new SimpleDateFormat(pattern);
		Date date = new Date();
		fileName = formatter.format(date);  
		// sessionId nel nome del file xml
		fileName = fileName + sessionId + ".xml";
		strPath += fileName;

		// Stored so getCompletePathXml returns the last generated path; it stays null until this
		// runs.
		completePathxml = strPath;

		return strPath;
	}

	// cancella dalla cartella dei file xml quelli indicati da fileToDelete
	public void deleteTmpXml() throws IOException{

		File dir = new File(pathXml);
		boolean deleted;

		// list() returns null when pathXml is not a directory or cannot be read, in which case
		// nothing is deleted.
		String[] child = dir.list();
		if (child != null) {

			for (int i=0; i<child.length; i++) {

				// la discriminante per la cancellazione è data dal sessionId contenuto nel nome
				// del file
				if(fileToDelete(child[i])){
					deleted = new File(pathXml+separator+child[i]).delete();
					// Stops at the first failed deletion; files later in the listing are left in
					// place.
					if(!deleted) throw new IOException("cancellazione file: "+ child[i] + " fallita!");
				}

			}
		}
	}// fine metodo

	/*
	 * il file viene cancellato se il sessionId contenuto nel nome è quello della sessione in corso
	 * oppure se è un file xml con una data diversa da quella odierna
	 */
	public boolean  fileToDelete(String fileName){

		boolean retVal=false;
		String sessId = "";
		String date = "";
		String dt="";

		SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
		date = format.format(new Date());

		if(fileName.length()>16){
			// The name is the 12 character ddMMyyHHmmss prefix, the session id and ".xml".
			sessId = fileName.substring(12,fileName.length()-4);
		}

		if(fileName.length()>=6){
			// The first six characters are compared with today's ddMMyy, so any file not starting
			// with today's date counts as stale.
			dt = fileName.substring(0,6);
		}


		// se il sessionId contenuto nel nome del file è differente da quello della sessione in corso
		// e la data non è cambiata oppure l'estensione non è xml allora il file non viene cancellato
		if(!sessId.equals(sessionId) && (dt.equals(date) || !fileName.endsWith("xml")) ){
			retVal = false;
		}else retVal = true;

		return retVal;

	}


	public String getCompletePathXml(){
		return completePathxml;
	}

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String string) {
        fileName = string;
    }

}
