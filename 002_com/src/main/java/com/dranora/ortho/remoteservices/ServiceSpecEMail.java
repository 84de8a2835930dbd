package com.dranora.ortho.remoteservices;

/**
 * E-mail service spec: sends a subject and body text.
 */
public interface ServiceSpecEMail extends ServiceSpec {
	/**
	 * Sends an electronic mail message.
	 * @param subject the mail subject
	 * @param text the mail body
	 */
	public void sendEMail( String subject, String text );

}
