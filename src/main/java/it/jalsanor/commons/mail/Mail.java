package it.jalsanor.commons.mail;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 
 * Classe che rappresenta la classe di postazione di messaggi.
 *
 */
public class Mail implements MailRequisites {
	
	
	
	private InternetAddress[] destTo;
	private InternetAddress[] destToCC;
	private InternetAddress[] destToBCC;


	// bean con i dati della mail da spedire
	private MailBean mBean;

	public Mail(MailBean mBean){
		this.mBean = mBean;
		this.destTo = null;
		this.destToCC = null;
		this.destToBCC = null;
	}

	/**
	 * Permette la spedizione di una mail.
	 */
	public void send()throws MailException{
		// Builds and sends the message synchronously; any MessagingException comes back wrapped in
		// MailException.
		try{
			boolean spedire = false;

			// getFrom and getHost are never null by default, but a null set through a setter
			// throws NullPointerException here.
			if (mBean.getFrom().equalsIgnoreCase(""))
				throw new MailException("Indirizzo del mittente non valido");

			if (mBean.getHost().equalsIgnoreCase(""))
				throw new MailException("Indirizzo del Server di Posta non valido");
		
			if(mBean.to != null){
				destTo = new InternetAddress[mBean.to.length];

				for(int i = 0 ; i < mBean.to.length; i++){
					// An invalid address makes the InternetAddress constructor throw
					// AddressException, a MessagingException, so the whole send fails.
					destTo[i] = new InternetAddress(mBean.to[i]);
					// Set only when a list has at least one entry; empty arrays leave it false.
					spedire = true;
				}
			}
			
			if(mBean.toCC != null){
				destToCC = new InternetAddress[mBean.toCC.length];

				for(int i = 0 ; i < mBean.toCC.length; i++){
					destToCC[i] = new InternetAddress(mBean.toCC[i]);
					spedire = true;
				}
			}
			
			if(mBean.toBCC != null){
				destToBCC = new InternetAddress[mBean.toBCC.length];

				for(int i = 0 ; i < mBean.toBCC.length; i++){
					destToBCC[i] = new InternetAddress(mBean.toBCC[i]);
					spedire = true;
				}
			}
			// System properties
			Properties prop = System.getProperties();

			// set del server di posta
			prop.put("mail.smtp.host",mBean.host);

			// recupero della sessione di posta
			Session session = Session.getDefaultInstance(prop,null);

			// set del messaggio da inviare
			MimeMessage msg = new MimeMessage(session );

			// set dell 'addresses' del mittente
			msg.setFrom(new InternetAddress(mBean.from));

			// set del destinatario
			if(mBean.to != null) msg.addRecipients(Message.RecipientType.TO,destTo);
			if(mBean.toCC != null) msg.addRecipients(Message.RecipientType.CC, destToCC);
			if(mBean.toBCC != null) msg.addRecipients(Message.RecipientType.BCC, destToBCC);
			
			// Checked after the recipients are added but before anything is sent, so an empty
			// recipient set only raises an exception.
			if(spedire){
			}else{
				throw new MailException("nessun destinatario configurato per la spedizione");
			}

			// set posta Subject (Oggettto del messaggio)
			msg.setSubject(mBean.subject);

			// creazione del messaggio
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(mBean.getMessage());
			// setContent replaces the text set on the line above, applying the bean's MIME type.
			messageBodyPart.setContent(mBean.getMessage(),mBean.getMimeType());

			// creazione della posta
			Multipart multipart = new MimeMultipart();

			// associo il messaggio alla parte
			multipart.addBodyPart(messageBodyPart);

			// associo i filies
			if(mBean.attachements != null){
				for(int i=0;i < mBean.attachements.length ; i++){

					// parte del messaggio (allegato)
					messageBodyPart = new MimeBodyPart();

					// recupero del file attachment

					DataSource source = new FileDataSource(mBean.attachements[i]);

					// set della descrizione del messaggio
					messageBodyPart.setDataHandler(new DataHandler(source));

					// Each attachment is shown under its bare file name; an empty name makes the
					// send fail.
					messageBodyPart.setFileName( getFileName(mBean.attachements[i]));


					multipart.addBodyPart(messageBodyPart);
				}
			}
			// data di invio e contenuto del messaggio
			msg.setSentDate(new Date());

			msg.setContent(multipart);

			Transport.send(msg);

		}
		catch (MessagingException me){ 
			throw new MailException(me.getMessage(),me);
		}
	}

	/**
	 * 
	 * Ritorna il nome del file senza il percorso.
	 * @param fileName
	 */
	private String getFileName(String fileName)throws MailException{
		String sep = File.separator;
		String answer = fileName;
		String errmessage = "Nome di file non valido: "+fileName;
		try{

			// rimuove il filename complete path
			if (fileName.indexOf(sep)>=0)
			{
				answer = answer.substring(fileName.lastIndexOf(sep) + 1);
			}
			;
			// Runs after indexOf, so a null name fails there first and is reported with the
			// generic message.
			if ((fileName == null) || fileName.equals(""))
			{
				errmessage = "nome di file vuoto";
				throw new MailException(errmessage);
			}
			;}
		catch(Exception e){
			throw new MailException(errmessage,e);
		}
		return answer;
	}
}
