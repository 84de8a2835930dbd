package com.dranora.ortho.preferences.server;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;
import java.util.prefs.Preferences;

/**
 * 
 * Provides server related preferences.  
 * 
 */
public class ServerPreferences {
	// ------------------------------------------------------------------------
	// PREFERENCE KEYS
	private static final String PREF_NET_SERVER =		"net_server";
	private static final String PREF_HTTP_SERVER =	"http_server";
	private static final String PREF_SRVL_SERVER =	"srvl_server";
	
	/** The number of times we should read from the remote server preferences before giving up, infinite tries is probably a bad idea. */
	private static final int READ_RETRYS = 5;
	
	// ------------------------------------------------------------------------
	// UTILITY VARIABLES
	private Preferences				mServerPrefs;
	private boolean					mImported;
	
	// ************************************************************************
	// SERVER PREFERENCE ACCESS METHODS
	// ************************************************************************
	public ServerPreferences() {
		mServerPrefs = Preferences.userNodeForPackage(getClass());
		importPrefs();
	}
	
	public ServerPreferences(Preferences prefsRoot) {
		try {
			// Discard any existing server node and start with a fresh one
			mServerPrefs = prefsRoot.node("server");
			mServerPrefs.removeNode();
			mServerPrefs = prefsRoot.node("server");
		}
		catch (BackingStoreException ex) {
		}
	}
	
	/**
	 * Import the server preferences from the server location if they exist there.
	 */
	public void importPrefs() {
		InputStream in = null;
		mImported = false;
		
		if (RemoteServices.lockServerPreferences()) {
			for (int i=0; (i < READ_RETRYS) && !mImported; i++) {
				try {
					in = RemoteServices.inServerPreferences();
					
					// Import the preferences from file
					if (in != null) {
						Preferences.importPreferences(in);
					}
					mImported = true;
				}
				catch (InvalidPreferencesFormatException ex) {
					Log.getErrorLog().println("Invalid Server Preferences format: ",ex);
				}
				catch (IOException ex) {
					Log.getErrorLog().println("Cannot read to Server Preferences: ",ex);
				}
				finally {
					if (in != null) {
						try {
							in.close();
						}
						catch (IOException ex) {
						}
					}
				}
			}
			RemoteServices.unlockServerPreferences();
		}
		
		// If we were unable to read the prefs from the server, initialise 
		if (in == null || !mImported) {
			initialise();
		}
	}
	
	/**
	 * Export the server preferences to the server location if possible
	 * @return	true if successful export
	 */
	public boolean exportPrefs() {
		boolean exported = false;
		
		if (RemoteServices.lockServerPreferences()) {
			OutputStream out = null;
			try {
				out = RemoteServices.outServerPreferences();
				if (out != null) {
					mServerPrefs.exportSubtree(out);
					exported = true;
				}
			}
			catch (BackingStoreException ex) {
				Log.getErrorLog().println("Cannot read Server Preferences from backing store: ",ex);
			}
			catch (IOException ex) {
				Log.getErrorLog().println("Cannot write to Server Preferences: ",ex);
			}
			finally {
				if (out != null) {
					try {
						out.close();
					}
					catch (IOException ex) {
					}
				}
				RemoteServices.unlockServerPreferences();
			}
		}
		
		return exported;
	}
	
	/**
	 * Get the server address preference for the specified service and server type
	 * @param serviceType the service 
	 * @param serverType the server
	 * @return the server address
	 */
	public final String getServerAddress(RSServiceType serviceType, RSServerType serverType) {
		String serverAddress = "";

		String key = getKey(serverType);
		if (key.length() > 0) {
			Preferences serviceNode = mServerPrefs;
			if (serviceType != RSServiceType.DEFAULT) {
				serviceNode = mServerPrefs.node(serviceType.getArgumentKey());
			}
			serverAddress = serviceNode.get(getKey(serverType),"");
		}
		return serverAddress;
	}
	
	/**
	 * Set the server address for the chosen service type and server type
	 * @param serviceType the chosen service type
	 * @param serverType the chosen server type
	 * @param serverAddress the new server address
	 */
	public final void setServerAddress(RSServiceType serviceType, RSServerType serverType, String serverAddress) {
		if (serverAddress != null) {
			String key = getKey(serverType);
			if (key.length() > 0) {
				Preferences serviceNode = mServerPrefs;
				if (serviceType != RSServiceType.DEFAULT) {
					serviceNode = mServerPrefs.node(serviceType.getArgumentKey());
				}
				serviceNode.put(getKey(serverType),serverAddress);
			}
		}
	}

	/**
	 * Get a key from a ServerType.
	 * @param serverType the chosen server type
	 * @return String the specified key, or "" if an unknown type is supplied
	 */
	private String getKey(RSServerType serverType) {
		String key = "";
		switch(serverType) {
			case NFS:
				key = PREF_NET_SERVER;
				break;
			case HTTP:
				key = PREF_HTTP_SERVER;
				break;
			case SRVL:
				key = PREF_SRVL_SERVER;
				break;
			default:
				break;
		}
		return key;
	}
	
	/** 
	 * Ensures that changes that have been made since the last time we modified the backing store are updated
	 */
	public void sync() {
		try {
			mServerPrefs.sync();
		}
		catch (BackingStoreException ex) {
			DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Sync Backing store exception");
		}
	}
	
	/** 
	 * Ensures that changes that have been made are saved to the backing store
	 */
	public void flush() {
		if (RemoteServices.lockServerPreferences()) {
			try {
				mServerPrefs.flush();
				mServerPrefs.sync();
			}
			catch (BackingStoreException ex) {
				DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Flush Backing store exception");
			}
			finally {
				RemoteServices.unlockServerPreferences();
			}
		}
	}

	/**
	 * Reset the preferences to the defaults
	 */
	public void resetPrefs() {
		try {
			mServerPrefs.clear();
			initialise();
		}
		catch (BackingStoreException ex) {
			DebugUtils.println(DranoRaDebugControl.PREFERENCES, "Reset Backing store exception");
		}
	}

	private void initialise() {
	}

	private void initialiseFromOldSettings() {
	}
}
