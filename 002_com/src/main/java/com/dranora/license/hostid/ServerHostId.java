/*
 * Models a license host id of the form SVR=<value> that ties a license to a licensing server. The
 * constructor rejects strings without the SVR prefix, and values that are empty after the first
 * '='. isCurrentHost cleans the stored value with HostIdUtil.cleanHostPath and compares "SVR="
 * plus that value, ignoring case, with getCurrentHostId. getCurrentHostId builds the same form
 * from the address RemoteServers reports for the current license service.
 */
package com.dranora.license.hostid;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.HostId;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.util.DebugUtils;

public final class ServerHostId extends HostId {
	
	private static final int VENDOR_HOST_TYPE = 1002;
	public static final String VENDOR_HOST_KEY = "SVR";
	
	private String mValue = null;
	
	public ServerHostId(String value) throws FlexlmException {
		// validate format and throw an exception if the string isn't valid
		if (value.startsWith(VENDOR_HOST_KEY) == false) {
			throw new FlexlmException(-504, 1);
		}
		// Keeps the text after the first '='; with no '=' the whole input, SVR prefix included,
		// becomes the value.
		mValue = value.substring(value.indexOf("=") + 1);
		if (mValue == null || mValue.length() < 1) {
			throw new FlexlmException(-503, 2);
		}
	}
	
	public final HostId createNew(String value) throws FlexlmException {
		return new ServerHostId(value);
	}
	
	public final static String extractHost(String hostId) {
		// Returns the tail from the first SVR onward, e.g. "X SVR=abc" gives "SVR=abc", or null
		// when SVR is absent.
		int s = hostId.indexOf(VENDOR_HOST_KEY);
		String c = null;
		if (s != -1) {
			c = hostId.substring(s, hostId.length());
		}
		return c;
	}
	
	public final boolean isCurrentHost() {
		boolean retval = false;
		if (mValue != null) {
			retval = getCurrentHostId().equalsIgnoreCase(VENDOR_HOST_KEY + "=" + HostIdUtil.cleanHostPath(mValue));
		}
		DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseCheck\t > Found Server License [" + mValue + "][" + retval + "]");
		return retval;
	}
	
	public final HostId[] getCurrentHostIds() {
		HostId[] hids = new HostId[1];
		try {
			hids[0] = createNew(VENDOR_HOST_KEY + "=" + getCurrentHostId());
		} catch (FlexlmException fe) {
			return null;
		}
		return hids;
	}
	
	public final static String getCurrentHostId() {
		String server = RemoteServers.getServerAddress(RSServiceType.LICENSING, OVFeatureManager.getLicenseService());
		return VENDOR_HOST_KEY + "=" + HostIdUtil.cleanHostPath(server);
	}
	
	public final String getKeyword() {
		return VENDOR_HOST_KEY;
	}
	
	public final int getType() {
		return VENDOR_HOST_TYPE;
	}
	
	public final Object getValue() {
		return mValue;
	}
	
	public final String toString() {
		return VENDOR_HOST_KEY + "=" + mValue;
	}
}
