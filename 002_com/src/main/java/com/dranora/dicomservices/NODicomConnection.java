package com.dranora.dicomservices;

import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * Stands for having no DICOM connection: a fixed placeholder with a localized name, empty address
 * and AE title, port 0 and TYPE_NONE. It is shared through OVDicomConnection.NO_CONNECTION.
 */
class NODicomConnection implements OVDicomConnection
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.dicomservices.ResBundle");

	private final String mName;
	private final String mIPAddress;
	private final int mPort;
	private final String mAETitle;
	private final DicomConnectionType mType;

	/**
	 * Creates an empty connection.
	 */
	NODicomConnection() {
		mName = mResBundle.getString("no_connection");
		mIPAddress = "";
		mPort = 0;
		mAETitle = "";
		mType = DicomConnectionType.TYPE_NONE;
	}

	public String getName() {
		return mName;
	}

	public String getIPAddress() {
		return mIPAddress;
	}

	public int getPort() {
		return mPort;
	}

	public String getAETitle() {
		return mAETitle;
	}

	public DicomConnectionType getType() {
		return mType;
	}
	
	/**
	 * The placeholder is immutable, so both setters reject every call with
	 * UnsupportedOperationException.
	 */
	public void setAETitle(String newVal) {
		throw new UnsupportedOperationException("Not supported.");
	}

	public void setPort(int port) {
		throw new UnsupportedOperationException("Not supported.");
	}

	@Override
	public final boolean equals(Object o) {
		boolean equals = false;

		// Any two NODicomConnection objects are equal, without comparing their values.
		if (o != null && o instanceof NODicomConnection) {
			equals = true;
		}

		return equals;
	}
}
