package com.dranora.ortho.remoteservices;

/*
 * the exception that can occur if not compatible with the server.
 */
public class RSCompatibilityException extends Exception{
	/**
	 *
	 * @param thisVersion the version we running as locally
	 * @param compatibleVersion the version we requested to be compatible with
	 */
    public RSCompatibilityException(int thisVersion, int compatibleVersion) 
    {
    	
    }

}
