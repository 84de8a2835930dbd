/*
 * Models a workstation-bound license host id WS=<value>, where the value may be a MAC address,
 * disk serial number, IP address or host name. isCurrentHost refreshes WorkstationInformation and
 * accepts the value if any enabled kind of identifier on this machine contains it. Kinds are
 * enabled by a substring search for MAC, DSN, IP or HN in an allowed-hosts string.
 * getCurrentHostId reports the enabled identifiers of this machine, and getCurrentHostIds returns
 * one id built from the MAC address.
 */
package com.dranora.license.hostid;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.HostId;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.DebugUtils;
import com.dranora.util.WorkstationInformation;

import java.util.Iterator;

public final class WorkstationHostId extends HostId {
	
	private static final int VENDOR_HOST_TYPE = 1003;
	public static final String VENDOR_HOST_KEY = "WS";
	
	private static final String ALLOW_MAC = "MAC";
	private static final String ALLOW_DSN = "DSN";
	private static final String ALLOW_IP = "IP";
	private static final String ALLOW_HN = "HN";
	
	private String mValue = null;
	/**
	 * Shared by all instances and read by isCurrentHost; starting as "MAC" means only MAC
	 * addresses are checked there by default.
	 */
	private static String mAllowedHosts = "MAC"; // default setting
	
	public WorkstationHostId(String value) throws FlexlmException {
		// validate format and throw an exception if the string isn't valid
		if (value.startsWith(VENDOR_HOST_KEY) == false) {
			throw new FlexlmException(-504, 1);
		}
		mValue = value.substring(value.indexOf("=") + 1);
		if (mValue == null || mValue.length() < 1) {
			throw new FlexlmException(-503, 2);
		}
	}
	
	public final HostId createNew(String value) throws FlexlmException {
		return new WorkstationHostId(value);
	}
	
	public final static String extractHost(String hostId) {
		int s = hostId.indexOf(VENDOR_HOST_KEY);
		String c = null;
		if (s != -1) {
			c = hostId.substring(s, hostId.length());
		}
		return c;
	}
	
	public final boolean isCurrentHost() {
		// return match result of host
		boolean retval = false;
		WorkstationInformation.refresh();
		if (mValue != null) {
			String allowedHosts = mAllowedHosts;
			// The checks short-circuit in the order MAC, DSN, IP, HN, so a later kind is queried
			// only when earlier kinds are disabled or do not contain the value.
			retval = (((allowedHosts.indexOf(ALLOW_MAC) != -1) && WorkstationInformation.containsMACAddress(mValue))
					|| ((allowedHosts.indexOf(ALLOW_DSN) != -1) && WorkstationInformation.containsDiskSerialNumber(mValue))
					|| ((allowedHosts.indexOf(ALLOW_IP) != -1) && WorkstationInformation.containsIPAddress(mValue))
					|| ((allowedHosts.indexOf(ALLOW_HN) != -1) && WorkstationInformation.containsHostname(mValue)));
		}
		DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseCheck\t > Found Workstation License [" + mValue + "][" + retval + "]");
		return retval;
	}
	
	public final static String getCurrentHostId() {
		// The allowed kinds here come from OVFeatureManager, not from mAllowedHosts, so the
		// reported ids can include kinds that isCurrentHost does not check.
		String allowedHosts = OVFeatureManager.getSupportedLicenseHosts();
		StringBuffer mac = new StringBuffer();
		String dsn = "";
		String ip = "";
		String hn = "";
		
		WorkstationInformation.refresh();
		if (allowedHosts.indexOf(ALLOW_MAC) != -1) {
			// Every MAC address becomes its own WS= entry, separated by ", ".
			Iterator i = WorkstationInformation.getMACAddressesIterator();
			while (i.hasNext()) {
				if (mac.length() > 0) {
					mac.append(", ");
				}
				mac.append(WorkstationHostId.VENDOR_HOST_KEY);
				mac.append('=');
				mac.append((String) i.next());
			}
		}
		if (allowedHosts.indexOf(ALLOW_DSN) != -1) {
			dsn = WorkstationHostId.VENDOR_HOST_KEY + "=" + WorkstationInformation.getDiskSerialNumber();
		}
		if (allowedHosts.indexOf(ALLOW_IP) != -1) {
			ip = WorkstationHostId.VENDOR_HOST_KEY + "=" + WorkstationInformation.getIPAddress();
		}
		if (allowedHosts.indexOf(ALLOW_HN) != -1) {
			hn = WorkstationHostId.VENDOR_HOST_KEY + "=" + WorkstationInformation.getHostname();
		}
		
		// Pieces are joined in the order MACs, disk serial, IP, host name. For example, allowed
		// "MAC HN" with MACs m1, m2 and host h gives "WS=m1, WS=m2, WS=h"; with nothing allowed
		// the result is empty.
		String id = "";
		if (mac.length() > 0) {
			id = mac.toString();
		}
		if (dsn.length() > 0) {
			if (id.length() > 0) {
				id += ", " + dsn;
			} else {
				id = dsn;
			}
		}
		if (ip.length() > 0) {
			if (id.length() > 0) {
				id += ", " + ip;
			} else {
				id = ip;
			}
		}
		if (hn.length() > 0) {
			if (id.length() > 0) {
				id += ", " + hn;
			} else {
				id = hn;
			}
		}
		return id;
	}
	
	public final HostId[] getCurrentHostIds() {
		HostId[] hids = new HostId[1];
		try {
			String id = WorkstationInformation.getMACAddress();
			hids[0] = createNew(VENDOR_HOST_KEY + "=" + id);
		} catch (FlexlmException fe) {
			return null;
		}
		return hids;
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
