package it.jalsanor.commons.reports;

import java.util.ArrayList;

/**
 * Classe che rappresenta il documento formalmente corretto.
 * @see it.jalsanor.commons.reports.Document
 * 
 */
public class DefaultDocument extends Document {

    private ISection reportHeader;
    private ISection pageHeader;
    private ISection pageFooter;
    private ISection reportFooter;
    private ISection body;
    

    public DefaultDocument() {
        super();
        // Replaces any list set elsewhere with one of capacity five.
        this.sections = new ArrayList(5);
        this.body = new Section("BODY");
        this.pageHeader= new Section("PAGEHEADER");
        this.pageFooter= new Section("PAGEFOOTER");
        this.reportHeader= new Section("REPORTHEADER");
        this.reportFooter= new Section("REPORTFOOTER");
        
        this.sections.add(0,reportHeader);
        this.sections.add(1,pageHeader);
        this.sections.add(2,body);
        this.sections.add(3,pageFooter);
        this.sections.add(4,reportFooter);
        
        
    }

    public ISection getBody() {
        return body;
    }

    /**
     * Only changes the field; the sections list still holds the old body, so the new one is not
     * written to the XML.
     */
    public void setBody(ISection section) {
        body = section;
    }

    public ISection getPageFooter() {
        return pageFooter;
    }

    public void setPageFooter(ISection section) {
        pageFooter = section;
    }

    public ISection getPageHeader() {
        return pageHeader;
    }

    public void setPageHeader(ISection section) {
        pageHeader = section;
    }

    public ISection getReportFooter() {
        return reportFooter;
    }

    public void setReportFooter(ISection section) {
        reportFooter = section;
    }

    public ISection getReportHeader() {
        return reportHeader;
    }

    public void setReportHeader(ISection section) {
        reportHeader = section;
    }

}
