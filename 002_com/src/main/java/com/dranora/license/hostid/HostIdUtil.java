/*
 * Normalizes host id strings so licensed values and live values compare alike: ids are upper-cased
 * with spaces removed, and paths also drop ":80/" and one trailing slash or backslash.
 */
package com.dranora.license.hostid;

abstract class HostIdUtil {
	static String cleanHostPath(String serverAddress) {
		// Null and empty input are returned unchanged.
		if (serverAddress != null && serverAddress.length() > 0) {
			serverAddress = cleanHostId(serverAddress);
			serverAddress = serverAddress.replaceAll(":80/", "/"); // get rid of specific port number
			if (serverAddress.endsWith("\\") || serverAddress.endsWith("/")) {
				serverAddress = serverAddress.substring(0, serverAddress.length()-1);
			}
		}
		return serverAddress;
	}
	public static String cleanHostId(String id) {
		if (id != null && id.length() > 0) {
			id = id.toUpperCase();
			id = id.replaceAll(" ", "");
		}
		return id;
	}
}
