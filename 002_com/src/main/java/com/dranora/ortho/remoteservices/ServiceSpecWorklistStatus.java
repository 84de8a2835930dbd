/*
 * Declares a service exposing the worklist status folder and its listing.
 */
package com.dranora.ortho.remoteservices;

public interface ServiceSpecWorklistStatus extends ServiceSpec {

	public RemoteResource getWorklistStatusFolder();

	public RemoteResource [] getWorklistStatusFolderList();

}
