package it.jalsanor.commons.mail;

/**
 * inferfaccia di un messaggio di posta
 */
public interface MailRequisites {
	
	// realizzazione del messaggio
	MailBean mBean = null;
	
	public void send() throws MailException;

}
