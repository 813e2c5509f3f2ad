/*
 * Sends a Mail on its own thread; send failures are only printed, never reported to callers.
 */
package it.jalsanor.commons.mail;

public class MailInThread extends Mail implements Runnable {

	
	public MailInThread(MailBean mBean) {
		super(mBean);
	}
	
	public void run(){
	try {
		this.send();
		
	} catch (MailException e) {
		e.printStackTrace();
	}
	}

	public void sendMail(MailInThread mail){
		Thread t = new Thread(mail);
		t.start();
	}
}
