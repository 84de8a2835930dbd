package com.dranora.dicomservices;

public interface OVDicomConnection 
{

	/**
	 * A single shared NODicomConnection. Its setters throw UnsupportedOperationException.
	 */
	public static final OVDicomConnection NO_CONNECTION = new NODicomConnection();

	/**
	 * @return The name used to reference the connection.
	 */
	public String getName();

	/**
	 * @return The IP address of the dicom server.
	 */
	public String getIPAddress();

	/**
	 * @return The dicom server port used to make the connection.
	 */
	public int getPort();

	/**
	 * @return The Application Entity (AE) name used of the dicom server.
	 */
	public String getAETitle();

	/**
	 * @return The type of server this is.
	 */
	public DicomConnectionType getType();

	/**
	 * The implementations here compare by exact class, so a DicomConnection never equals
	 * NO_CONNECTION.
	 */
	public boolean equals(Object o);

	/**
	 * May throw UnsupportedOperationException, as NO_CONNECTION does.
	 */
	public void setAETitle(String newVal);

	public void setPort(int portNumber);
}
