package it.jalsanor.commons.mail;

/**
 * Permette la definizione di un'eccezione ad hoc.
 */
public class MailException extends Exception {

	private String message="";
	
	public MailException(String message,Exception e) {
		// Keeps the cause of the given exception rather than the exception itself, so the chain is
		// lost when it has no cause.
		super("it.jalsanor.commons.mail.MailException:\n" + message,e.getCause());
		this.message= message;
	}

	public MailException(String message) {
		super("it.jalsanor.commons.mail.MailException:\n" + message );
		this.message=message;
	}
	
	/**
	 * Prints only the prefix and message, without the cause.
	 */
	public String toString(){
		return "it.jalsanor.commons.mail.MailException:\n" + message ;
	}
}
