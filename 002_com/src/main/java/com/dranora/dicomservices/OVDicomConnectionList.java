package com.dranora.dicomservices;

import java.util.Collection;

public interface OVDicomConnectionList
{
	/**
	 * Preference names of the local incoming, query and outgoing connections.
	 */
	public static final String PREF_INCOMING_CONNECTION_NAME = "OVIncoming_Local";
	public static final String PREF_QUERY_CONNECTION_NAME = "OVQuery_Local";
	public static final String PREF_OUTGOING_CONNECTION_NAME = "OVOutgoing_Local";

	/**
	 * Returned in place of an index when a name is absent.
	 */
	public static final int NOT_FOUND = -1;

	/**
	 * @return The number of dicom connections in the user profile.
	 */
	public int getNumConnections();

	public Collection<OVDicomConnection> getConnections();
	
	/**
	 * Adds a Dicom Connection to the list.
	 */
	public void addConnection(OVDicomConnection dicomInfo);

	public void addList(OVDicomConnectionList connections);

	/**
	 * Returns the first Dicom connection found.
	 */
	public OVDicomConnection getConnection(String name);

	/**
	 * Because only the first match is returned by getConnection, a duplicate name hides later
	 * entries.
	 */
	public boolean hasConnection(String name);
	
	/**
	 * @return The number of dicom connections in the user profile that can be queried.
	 */
	public int getNumQueryConnections();

	/**
	 * @return The number of dicom connections in the user profile that can be sent files.
	 */
	public int getNumStoreConnections();

	public void clearConnections();
}
