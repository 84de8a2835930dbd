package com.dranora.ortho.remoteservices;

/**
 * This class encapsulates the settings of a single remote server.
 * Each unique creater/server address pairing will have its own setting.
 */
public class RSAddress
{
	private boolean mIsDefault = false;
	private String mAddress;
	private RSServerType mServerType;
	private RSServiceType mServiceType;

	/**
	 * Stores the values as given with no null checks, so each getter returns exactly what the
	 * caller passed, including null.
	 */
	public RSAddress( RSServiceType rsServiceType, RSServerType rsServerType, String address, boolean isDefault )
	{
		mIsDefault = isDefault;
		mAddress = address;
		mServerType = rsServerType;

		mServiceType = rsServiceType;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public boolean isDefault()
	{
		return mIsDefault;
	}

	public RSServerType getServerType()
	{
		return mServerType;
	}

	public RSServiceType getServiceType()
	{
		return mServiceType;
	}
}
