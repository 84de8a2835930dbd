/*
 * Models a named-user license host id USR=<user>[:<full name>[:<server>]]. isCurrentHost parses
 * the licensed value into a UserHost and matches it against the logged-in user name, full name and
 * licensing server path. When the LicenseManager has user checking switched off, every USR id
 * matches. getCurrentHostId lists ids for the users known to OVPreferences plus the system user,
 * and getCurrentHostIds builds one id for the current user.
 */
package com.dranora.license.hostid;

import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.HostId;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.util.DebugUtils;

import java.util.List;

public final class UserHostId extends HostId {
	
	private static final int VENDOR_HOST_TYPE = 1001;
	public static final String VENDOR_HOST_KEY = "USR";
	
	private String mValue = null;
	
	public UserHostId(String value) throws FlexlmException {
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
		return new UserHostId(value);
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
		// With user checking off the licensed value is not examined at all.
		if (LicenseManager.getManager().getCheckUsers() == false) {
			retval = true;
		} else {
			if (mValue != null) {
				UserHost user = new UserHost(mValue);
				retval = user.equals(getCurrentUserName(), getCurrentFullname(), getLicenseServer());
			}
		}
		DebugUtils.println(DranoRaDebugControl.LICENCE, "LicenseCheck\t > Found NamedUser License [" + mValue + "][" + retval + "]");
		return retval;
	}
	
	public final static String getCurrentUserName() {
		return HostIdUtil.cleanHostId(Environment.getCurrentUserName());
	}
	
	public final static String getCurrentFullname() {
		return HostIdUtil.cleanHostId(Environment.getAPI().getActualFullUserName());
	}
	
	public final static String getLicenseServer() {
		String server = RemoteServers.getServerAddress(RSServiceType.LICENSING, OVFeatureManager.getLicenseService());
		return HostIdUtil.cleanHostPath(server);
	}
	
	public final static String getCurrentHostId() {
		int i = 0;
		StringBuilder sb = new StringBuilder();
		boolean containsSystemUser = false;
		
		List<String> usernames = OVPreferences.getUserNames();
		// Each preference user gives USR=NAME, or USR=NAME:FULLNAME when the cleaned names differ;
		// entries are joined by ", ".
		for (i = 0; i < usernames.size(); i++) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			User user = OVPreferences.getUser(usernames.get(i));
			String username = HostIdUtil.cleanHostId(user.getUserName());
			String fullname = HostIdUtil.cleanHostId(user.getFullName());
			if (username.equals(fullname)) {
				sb.append(UserHostId.VENDOR_HOST_KEY);
				sb.append('=');
				sb.append(HostIdUtil.cleanHostId(user.getUserName()));
			} else {
				sb.append(UserHostId.VENDOR_HOST_KEY);
				sb.append('=');
				sb.append(HostIdUtil.cleanHostId(user.getUserName()));
				sb.append(':');
				sb.append(HostIdUtil.cleanHostId(user.getFullName()));
			}
			containsSystemUser = containsSystemUser || user.isCurrentUser();
		}
		// The system user is added only if no preference user reported isCurrentUser; e.g.
		// preference users a/a and b/Bee plus system user c/Cee give "USR=A, USR=B:BEE,
		// USR=C:CEE".
		if (containsSystemUser == false) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			if (getCurrentUserName() != null) {
				sb.append(UserHostId.VENDOR_HOST_KEY + "=");
				sb.append(UserHostId.getCurrentUserName());
			}
			if (getCurrentFullname() != null) {
				// The full name is added only when it differs from the user name, the same rule
				// used for preference users.
				if (getCurrentFullname().equals(getCurrentUserName()) == false) {
					sb.append(':');
					sb.append(UserHostId.getCurrentFullname());
				}
			}
		}
		return sb.toString();
	}
	
	public final HostId[] getCurrentHostIds() {
		HostId[] hids = new HostId[1];
		try {
			String id = UserHostId.getCurrentUserName() + ":" + UserHostId.getCurrentFullname();
			String server = UserHostId.getLicenseServer();
			// The server part is added only when the cleaned server path is longer than one
			// character, giving e.g. USR=U1:FULL:SRV/X.
			if (server.length() > 1) {
				id += ":" + UserHostId.getLicenseServer();
			}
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
	
	/**
	 * Holds the three colon-separated parts of a USR value, with empty strings for parts that are
	 * absent.
	 */
	public static class UserHost {
		public String mUsername = "";
		public String mFullname = "";
		public String mServers = "";
		
		public UserHost(String value) {
			// Splits at the first colon for the user name and at the next colon for the full name;
			// the rest, which may hold more colons such as a port, becomes the server. For example
			// "u1:Full Name:srv:8080/x" gives "u1", "Full Name" and "srv:8080/x".
			int s = value.indexOf(":");
			if (s != -1) {
				mUsername = value.substring(0, s);
				value = value.substring(s + 1);
				s = value.indexOf(":");
				if (s != -1) {
					mFullname = value.substring(0, s);
					mServers = value.substring(s + 1);
				} else {
					mFullname = value;
				}
			} else {
				mUsername = value;
			}
		}
		
		public final String getUsername() {
			return HostIdUtil.cleanHostId(mUsername);
		}
		
		public final String getFullname() {
			return HostIdUtil.cleanHostId(mFullname);
		}
		
		public final String getServers() {
			return HostIdUtil.cleanHostPath(mServers);
		}
		
		/**
		 * All arguments are normalized with cleanHostId. The user name must match ignoring case.
		 * The licensed full name restricts the match only when it is non-empty, and a non-empty
		 * licensed server must equal the given server exactly.
		 */
		public final boolean equals(String username, String fullname, String server) {
			username = HostIdUtil.cleanHostId(username);
			fullname = HostIdUtil.cleanHostId(fullname);
			server = HostIdUtil.cleanHostId(server);
			boolean mEquals = getUsername().equalsIgnoreCase(username);
			// an empty licensed full name matches any full name
			if (getFullname().equals("") == false) {
				mEquals = mEquals && getFullname().equalsIgnoreCase(fullname);
			}
			if (getServers() != null && getServers().length() > 0) {
				mEquals = mEquals && getServers().equals(server);
			}
			return mEquals;
		}
	}
}
