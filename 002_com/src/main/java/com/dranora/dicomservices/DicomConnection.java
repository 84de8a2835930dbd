/*
 * Holds the settings of one DICOM connection as a mutable value: name, IP address, port, AE title
 * and connection type. It can be built field by field or copied from any OVDicomConnection. equals
 * and hashCode both use all five fields, so connections are matched by value.
 */
package com.dranora.dicomservices;

public class DicomConnection implements OVDicomConnection
{
	private String mName;
	private String mIPAddress;
	private int mPort;
	private String mAETitle;
	private DicomConnectionType mType;

	public DicomConnection(String name, String IPAddress, int port, String AETitle,
		DicomConnectionType type) {
		mName = name;
		mIPAddress = IPAddress;
		mPort = port;
		mAETitle = AETitle;
		mType = type;
	}

	/**
	 * Copies the five values from another implementation, such as the NO_CONNECTION placeholder,
	 * into a new object whose fields can then be changed through the setters.
	 */
	public DicomConnection(OVDicomConnection copy) {
		mName = copy.getName();
		mIPAddress =copy.getIPAddress();
		mPort = copy.getPort();
		mAETitle = copy.getAETitle();
		mType = copy.getType();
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

	public void setName(String name) {
		mName = name;
	}

	public void setIPAddress(String IPAddress) {
		mIPAddress = IPAddress;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public void setAETitle(String AETitle) {
		mAETitle = AETitle;
	}

	public void setType(DicomConnectionType type) {
		mType = type;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public final boolean equals(Object o) {
		boolean equals = false;

		// The getClass check means an instance of a subclass never equals a plain DicomConnection,
		// even when every field matches.
		if (o != null && o instanceof DicomConnection && o.getClass().equals(getClass())) {
			DicomConnection oConnect = (DicomConnection)o;

			if (mName.equals(oConnect.mName)
				&& mIPAddress.equals(oConnect.mIPAddress)
				&& mPort == oConnect.mPort
				&& mAETitle.equals(oConnect.mAETitle)
				&& mType.equals(oConnect.mType)) {
				equals = true;
			}
		}

		return equals;
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 31 * result + (mName == null ? 0 : mName.hashCode());
		result = 31 * result + (mIPAddress == null ? 0 : mIPAddress.hashCode());
		result = 31 * result + mPort;
		result = 31 * result + (mAETitle == null ? 0 : mAETitle.hashCode());
		result = 31 * result + (mType == null ? 0 : mType.hashCode());
		return result;
	}
}
