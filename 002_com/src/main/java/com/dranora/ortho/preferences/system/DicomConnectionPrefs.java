package com.dranora.ortho.preferences.system;

import com.dranora.dicomservices.DicomConnectionType;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.dicomservices.OVDicomServiceUtils;
import com.dranora.ortho.env.Log;
import com.dranora.util.WorkstationInformation;

import java.util.Collection;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Dicom connection preferences
 */
public class DicomConnectionPrefs 	{
	
	
	// ------------------------------------------------------------------------
	// MAGIC VALUES
	/** The maximum length of an Associated Entity Title */
	private static final int MAX_AETITLE_LENGTH = 16;
	
	// ------------------------------------------------------------------------
	// PREFERENCE KEYS
	private static final String PREF_CONNECTION =	"connection";
	private static final String PREF_CONNECT_NAME = "connect_name";
	private static final String PREF_CONNECT_IP = "connect_ip";
	private static final String PREF_CONNECT_PORT = "connect_port";
	private static final String PREF_CONNECT_AETITLE = "connect_aetitle";
	private static final String PREF_CONNECT_SUPPORT_LOCAL = "connect_support_local";
	private static final String PREF_CONNECT_SUPPORT_QUERY = "connect_support_query";
    private static final String PREF_CONNECT_SUPPORT_STORE = "connect_support_store";
	
	// ------------------------------------------------------------------------
	// UTILITY VARIABLES
	private Preferences				mConnectPrefs;
	
	public DicomConnectionPrefs(Preferences prefsRoot){
		
		mConnectPrefs = prefsRoot.node(PREF_CONNECTION);
		
	}
	
	private DicomConnectionPrefs(){
		
		
		
	}
	
	/**
	 * Get all connections from the preferences
	 * @return the list of connections
	 */
	public final OVDicomConnectionList getDicomConnections() {
		String[] connectNames = null;
		OVDicomConnection connect;
		OVDicomConnectionList connections = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnectionList();
		
		try {
			connectNames = mConnectPrefs.childrenNames();
			for (int i = 0; i < connectNames.length; i++) {
				connect = getNamedDicomConnection(connectNames[i]);
				connections.addConnection(connect);
			}
		} catch (BackingStoreException ex) {
			Log.reportException("Failed to get Dicom Connections ", ex);
		}
		return connections;
	}
	
	/**
	 * Set all connections in the preferences 
	 * @param connections Connections to set
	 * @return true if any settings have changed
	 */
	public final boolean setDicomConnections(OVDicomConnectionList connections) {
		boolean hasChanged = false;
		try {
			hasChanged = hasChanged(connections); //Important, must check before clearing connections
			
			clearDicomConnections();
			//now add all the connections
			for (OVDicomConnection connect:connections.getConnections()) {
				addDicomConnection(connect);
			}
			
						
		} catch (BackingStoreException ex) {
			Log.reportException("Failed to setup Dicom Connections ", ex);
		}
		return hasChanged;
	}

	/**
	 * Clear all Dicom connections from prefs
	 */
	public final void clearDicomConnections()	{
		try 
		{
			// Go through array removing each connection node.
			String[] connectNames = mConnectPrefs.childrenNames();
			for (int i = 0; i < connectNames.length; i++) {
				Preferences connectNode = mConnectPrefs.node(connectNames[i]);
				connectNode.removeNode();
			}

		} catch (BackingStoreException ex) {
			Log.reportException("Failed to clear existing Dicom Connections ", ex);
		}
	}
	
	/**
	 * Add a new connection to existing connections in the prefs
	 * Note this will overwrite existing connection if names match!
	 */
	public final void addDicomConnection(OVDicomConnection connection)
	{
		Preferences connectNode = mConnectPrefs.node(connection.getName());	//The connection name is our node name!
		connectNode.put(PREF_CONNECT_IP, connection.getIPAddress());
		connectNode.putInt(PREF_CONNECT_PORT, connection.getPort());
		connectNode.put(PREF_CONNECT_AETITLE, connection.getAETitle());
		connectNode.putBoolean(PREF_CONNECT_SUPPORT_LOCAL, connection.getType().canDoLocal());
		connectNode.putBoolean(PREF_CONNECT_SUPPORT_QUERY, connection.getType().canBeQueried());
		connectNode.putBoolean(PREF_CONNECT_SUPPORT_STORE, connection.getType().canDoStore());
	}
	
	/**
	 * Deletes an existing Dicom connections node from the preferences file
	 */
	public final void deleteDicomConnection(OVDicomConnection connection)
	{
		Preferences connectNode = mConnectPrefs.node(connection.getName());
		try {
			connectNode.removeNode();
		} catch (BackingStoreException ex) {
			Log.reportException("Failed to remove connection "+connection.getName()+" from backing store", ex);
		}
	}
	
	/**
	 * Get the number of connections currently in the preferences file
	 */
	public final int getNumberOfConnections() {
		int numConnections=0;
		try {
			numConnections = mConnectPrefs.childrenNames().length;
		} catch (BackingStoreException ex) {
			Log.reportException("Failed to get number of connections ", ex);
		}
		return numConnections;
	}
	
	/**
	 * Get the named connection from the prefs
	 * This will return the first connection in the prefs that has the specified name
	 * If there is no connections with the specified name this will return OVDicomConnection.NO_CONNECTION;
	 * @param name - name to look for in the prefs lists of connections.
	 * @return an OVDicomConnection object based on prefs
	 */
	public final OVDicomConnection getNamedDicomConnection(String name){
		OVDicomConnection connect = OVDicomConnection.NO_CONNECTION;
		try {
			//Get all children of connection node
			String[] connectNames = mConnectPrefs.childrenNames();
			
			for (int i=0; i < connectNames.length;i++){
				if (connectNames[i].equals(name)){
					//we have our connection
					Preferences connectNode = mConnectPrefs.node(connectNames[i]);
					final String ipAddress = connectNode.get(PREF_CONNECT_IP, "");
					final int port = connectNode.getInt(PREF_CONNECT_PORT, 0);
					final String aeTitle = connectNode.get(PREF_CONNECT_AETITLE, "");
					final boolean local = connectNode.getBoolean(PREF_CONNECT_SUPPORT_LOCAL, true);
					final boolean query = connectNode.getBoolean(PREF_CONNECT_SUPPORT_QUERY, true);
					final boolean store = connectNode.getBoolean(PREF_CONNECT_SUPPORT_STORE, true);
					DicomConnectionType type = new DicomConnectionType(local, query, store);

					connect = OVDicomServiceUtils.getOVDicomServices().createOVDicomConnection(connectNames[i], ipAddress,	port, aeTitle,	type);	

					return connect;
				}
			}
		} catch (BackingStoreException ex) {
			Log.reportException("Failed to get Dicom Connections ", ex);
		}	
		return connect;
	}

	/**
	 * Reset all Dicom Connections built into the preferences file
	 */
	public final void resetPrefs(){
		try {
			//Get all children of connection node
			String[] connectNames = null;
			connectNames = mConnectPrefs.childrenNames();
			for (int i =0; i < connectNames.length;i++){
				Preferences connectNode = mConnectPrefs.node(connectNames[i]);
				//Remove all values
				connectNode.remove(PREF_CONNECT_IP);
				connectNode.remove(PREF_CONNECT_PORT);
				connectNode.remove(PREF_CONNECT_AETITLE);
				connectNode.remove(PREF_CONNECT_SUPPORT_LOCAL);
				connectNode.remove(PREF_CONNECT_SUPPORT_QUERY);
				connectNode.remove(PREF_CONNECT_SUPPORT_STORE);
				//Remove the node
				try {
					connectNode.removeNode();
				} catch (BackingStoreException ex) {
					Log.reportException("Failed to Reset "+connectNames[i]+" connection prefs ", ex);
				}
			}
		} catch (BackingStoreException ex) {
			Log.reportException("Failed to Reset connection prefs ", ex);
		}
		
		//Remove connection key
		mConnectPrefs.remove(PREF_CONNECTION);
	
		
	}
	
	/** 
	 * Derives a default Associated Entity Title for the local workstation 
	 * @return Default Associated Entity Title
	 */
	private static String getDefaultAETitle() {
		String aeTitle = "OV" + WorkstationInformation.getHostname();
		if (aeTitle.length() > MAX_AETITLE_LENGTH) {
			aeTitle = aeTitle.substring(0, MAX_AETITLE_LENGTH - 1);
		}
		return aeTitle;
	}
	
	/**
	 * Check if the list contains different items to what we already have.
	 * @param connections the connections to check
	 * @return true if the connections have changed
	 * @throws BackingStoreException If we can't get to the backing store
	 */
	private final boolean hasChanged(OVDicomConnectionList connections) throws BackingStoreException {
		boolean changed = false;
		
		String[] connectNames = mConnectPrefs.childrenNames();
		
		if (connections.getNumConnections() == connectNames.length) {
			// Check each element of the lists
			final Collection<OVDicomConnection> newConnectionsList = connections.getConnections();
			OVDicomConnection exisitingConnection;
			for (int j = 0; j < connectNames.length; j++) {
				exisitingConnection = getNamedDicomConnection(connectNames[j]);
				if (!newConnectionsList.contains(exisitingConnection)) {
					changed = true;
					break;	// Out of for j
				}
			}
		} else {
			changed = true;
		}
		return changed;
	}
}
