/*
 * Base for one xml section of a report: it holds a tag name, a detail tag name and a data source,
 * and subclasses produce the xml text through getXmlStringOutput and serialize.
 */
package it.jalsanor.commons.reports;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Definisce la classe che rappresenta la base del documento.
 * Un Documento contiene delle sezioni di instanziazione di questa entita.
 * 
 * Vedi it.jalsanor.commons.reports.DefaultDocument
 */
public abstract class ISection  {

    public String xmlStringOutput = null;
    protected String tagName;
    public static final int TYPE_RESULTSET = 0;
    public static final int TYPE_XMLFILE   = 1;
    public static final int TYPE_TXTFILE   = 2;
    public static final int TYPE_SERIALIZED= 3;

    // molteplice sottosezioni interne
    protected  ArrayList subSections;

    protected ResultSet rs = null;
    private File xmlFile = null;
    private File txtFile = null;
    protected String strFile = "";
    /**
     * Records which source setter ran last, as one of the TYPE_ constants; earlier source fields
     * are not cleared, so only this value tells which source applies.
     */
    protected int serializerType;
    protected String detailTagName;

public abstract String getXmlStringOutput();

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String string) {
        tagName = string;
    }

    public abstract void serialize();

    /**
     * Each source setter sets serializerType to its TYPE_ value before storing the source, so
     * calling a second setter switches the section's source.
     */
    public void setResultset(ResultSet rs){
        this.serializerType = TYPE_RESULTSET;
        this.rs = rs;
    }
    public void setXmlFile(File xmlFile){
        this.serializerType = TYPE_XMLFILE;
        this.xmlFile = xmlFile;
    }
    public void setTxtFile(File txtFile){
        this.serializerType = TYPE_TXTFILE;
        this.txtFile = txtFile;
    }
    public void setstrFile(String strFile){
        this.serializerType = TYPE_SERIALIZED;
        this.strFile = strFile;
    }

    public String getDetailTagName() {
        return detailTagName;
    }

    public void setDetailTagName(String string) {
        detailTagName = string;
    }

}
