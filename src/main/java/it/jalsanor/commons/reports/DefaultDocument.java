/*
 * Document preset with five sections in fixed report order: report header, page header, body, page
 * footer, report footer. Each section is held both in a named field and at a fixed index of the
 * inherited sections list, and each setter replaces both, so getXmlContent emits the sections in
 * that order.
 */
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
        this.sections = new ArrayList(5);
        this.body = new Section("BODY");
        this.pageHeader= new Section("PAGEHEADER");
        this.pageFooter= new Section("PAGEFOOTER");
        this.reportHeader= new Section("REPORTHEADER");
        this.reportFooter= new Section("REPORTFOOTER");
        
        // Indexes 0 to 4 fix the output order, and the setters write to these exact positions, so
        // adding or reordering sections means changing them as well.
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
     * Replacing only the field would leave the old section in the list that getXmlContent reads,
     * so both are updated together.
     */
    public void setBody(ISection section) {
        body = section;
        sections.set(2, section);
    }

    public ISection getPageFooter() {
        return pageFooter;
    }

    public void setPageFooter(ISection section) {
        pageFooter = section;
        sections.set(3, section);
    }

    public ISection getPageHeader() {
        return pageHeader;
    }

    public void setPageHeader(ISection section) {
        pageHeader = section;
        sections.set(1, section);
    }

    public ISection getReportFooter() {
        return reportFooter;
    }

    public void setReportFooter(ISection section) {
        reportFooter = section;
        sections.set(4, section);
    }

    public ISection getReportHeader() {
        return reportHeader;
    }

    public void setReportHeader(ISection section) {
        reportHeader = section;
        sections.set(0, section);
    }

}
