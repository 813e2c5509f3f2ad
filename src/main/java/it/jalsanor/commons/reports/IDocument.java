package it.jalsanor.commons.reports;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Rappresenta l'oggetto contenitore di tutti i subreport.
 */
public abstract class IDocument {

    /**
     * lista delle sezioni.
     */
    public ArrayList sections=null;
    
    public abstract String build(String output) throws IOException;
    public abstract String getXmlContent();
}
