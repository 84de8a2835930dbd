package com.dranora.ortho.remoteservices;

/**
 * THis is an enumeration to help keep track of the different types of remote methods
 * that are available.
 */
public enum RSServerType
{
	/** The LOCAL. */
	LOCAL,
	/** The NFS. */
	NFS,
	HTTP,
	/** The SRVL. */
	SRVL,
	/** The NONE. */
	NONE;
	
	/**
	 * Gets the remote server type.
	 *
	 * @param string the string
	 * @return the remote server type
	 */
	public static final RSServerType getRemoteServerType(String string)
	{
		// Matching is case-insensitive and any unrecognised text gives NONE. A null string throws
		// NullPointerException.
		RSServerType remoteServerType = NONE;
		if (string.equalsIgnoreCase("Local"))
		{
			remoteServerType = LOCAL;
		}
		else if (string.equalsIgnoreCase("NFS"))
		{
			remoteServerType = NFS;
		}
        else if (string.equalsIgnoreCase("SRVL"))
        {
            remoteServerType = SRVL;
        }
		else if (string.equalsIgnoreCase("HTTP"))
		{
			remoteServerType = HTTP;
		}
        
		return remoteServerType;
	}
    
    
    /**
     * ie: SRVL, NFS, and HTTP are file/network services.
     * @return a boolean
     */
    public boolean isNetworked(){
        // LOCAL and NONE are the only types that are not networked.
        return this == NFS || this == SRVL || this == HTTP;
    }
}
