/*
 * Checked mail error whose super message carries the class name prefix, while the field keeps the
 * bare text.
 */
package it.jalsanor.commons.mail;

/**
 * Permette la definizione di un'eccezione ad hoc.
 */
public class MailException extends Exception {

	private String message="";
	
	public MailException(String message,Exception e) {
		super("it.jalsanor.commons.mail.MailException:\n" + message,e);
		this.message= message;
	}

	public MailException(String message) {
		super("it.jalsanor.commons.mail.MailException:\n" + message );
		this.message=message;
	}
	
	/**
	 * Uses the bare field, so the prefix is not doubled as with the prefixed super message.
	 */
	public String toString(){
		return "it.jalsanor.commons.mail.MailException:\n" + message ;
	}
}
