package com.dranora.ortho.remoteservices;

/**
 * Log service spec: write text, find the log file name, or delete the log.
 */
public interface ServiceSpecLog extends ServiceSpec {
	/**
	 * Writes the text to the log.
	 */
	public void writeLog( String text );

	/**
	 * Writes a throwable to the log.
	 */
	public void writeException( Throwable e );

	/**
	 * Gets the log file name.
	 * @return the log file name.
	 */
	public String getFileName();

	/**
	 * Deletes the log.
	 */
	public void delete();


}
