package com.dranora.ortho.remoteservices.file.nfs;

import com.dranora.ortho.remoteservices.RSServiceType;

/**
 * A base class for stream services that use the DEFAULT service type
 * and do not append the build name to the stream path.
 * 
 * @see ServiceStreamNFS
 */
public abstract class ServiceStreamNFSOld extends ServiceStreamNFS {

    /**
     * Note that this class uses the DEFAULT service type.
     */
	public RSServiceType getServiceType(){
        return RSServiceType.DEFAULT;
    }
                
    /**
     * Returning false keeps the bare NFS address, and the same false is passed to getLocalStore
     * when no address is set.
     */
    @Override
	protected boolean appendBuildName(){
        return false;
    }   
}
