package it.jalsanor.commons.mail;

/**
 * Classe bean per l'invio di mail.
 */
public class MailBean {
	
	protected String mimeType;
	
	
	public MailBean(){
		// Runs after the instance initializer, so a new bean is plain text with empty from,
		// subject, message and host and null recipient lists.
		this.mimeType = MIMETEXT;
	}
	
	/**
	 * Instance fields, not static, but assigned before the constructor body since they are
	 * constant expressions.
	 */
	final String MIMETEXT = "text/plain; charset=UTF-8";
	final String MIMEHTML = "text/html; charset=UTF-8";
	
	
	protected String from;
	protected String to[];
	protected String toCC[];
	protected String toBCC[];
	protected String subject;
	protected String message;
	protected String attachements[];
	protected String host;
		
	{
		this.from="";
		this.to = null;
		this.toCC = null;
		this.toBCC = null;
		
		this.subject="";
		this.message="";
		this.attachements=null;
		this.host = "";
	}

	public String[] getAttachements() {
		return attachements;
	}

	/**
	 * 
	 * Permette il settaggio di un allegato.
	 * @param attachement
	 */
	public void setAttachements(String attachement) {
		// Replaces any earlier attachments with a one-element array.
		this.attachements = new String[]{attachement};
	}
	
	/**
	 * Permette l'aggiunta di n allegati.
	 * @param attachements
	 */
	public void setAttachements(String[] attachements) {
		// Keeps the caller's array; a null clears the attachments.
		this.attachements = attachements;
	}

	/**
	 * Ritorna da chi arriva il messaggio.
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * Permette ad un bean di settare il mittente.
	 * 
	 * @param from
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	public String getHost() {
		return host;
	}

	/**
	 * 
	 * Permette l'impostazione del server di posta da usare.
	 * @param host
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Ritorna il messaggio da inviare.
	 */
	public String getMessage() {
		return message;
	}

	public void setHtmlMessage(String message) {
		// Sets text/html, and a later setMessage call switches back to text/plain.
		this.message = message;
		this.setMimeType(MIMEHTML);
	}
	/**
	 * Permette di settare un messaggio da inviare.
	 */
	public void setMessage(String message) {
		this.message = message;
		this.setMimeType(MIMETEXT);
	}

	
	/**
	 * Ritorna il subject.
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Permette di settare il subject.
	 * 
	 * @param subject
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}


	/**
	 * Recupera il destinatario del messaggio.
	 */
	public String[] getTo() {
		return to;
	}

	/**
	 * Permette di settare un destinatario.
	 * @param to
	 */
	public void setTo(String to) {
		// Passing null yields a one-element array holding null, which makes send fail on that
		// address.
		this.to = new String[]{to};
	}
	
	/**
	 * Permette di settare una lista di destinatari.
	 * @param to
	 */
	public void setTo(String[] to) {
		this.to = to;
	}


    public String[] getToBCC() {
        return toBCC;
    }

    public void setToBCC(String toBCC) {
        this.toBCC = new String[]{toBCC};
    }
    
    public void setToBCC(String[] toBCC) {
        this.toBCC = toBCC;
    }

    public String[] getToCC() {
        return toCC;
    }

    public void setToCC(String toCC) {
        this.toCC = new String[]{toCC};
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    
    public void setToCC(String[] toCC) {
        this.toCC = toCC;
    }


}
