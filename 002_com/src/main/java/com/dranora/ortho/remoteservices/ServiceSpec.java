package com.dranora.ortho.remoteservices;

/**
 * Common base of all remote service specs: each reports its type and its path as a string.
 */
public interface ServiceSpec {
	/**
	 * Returns the type of service this is.
	 * @return {@link RSServiceType}
	 */
	RSServiceType getServiceType();
	/**
	 * Returns the path information for this service, as a string.
	 * @return path
	 */
	String getServicePath();
}
