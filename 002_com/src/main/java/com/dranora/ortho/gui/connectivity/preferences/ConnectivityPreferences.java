/*
 * Holds the connectivity settings shared by all connections and builds the list of image sources
 * that can be browsed. One lazily created instance is reached through the static methods. It keeps
 * the split-pane position, toolbar text modes and toolbar visibility maps keyed by toolbar key,
 * along with a set of listeners that prefsChanged notifies. getConnections builds a new list on
 * every call from system properties, the default DICOM drive, the DICOM connection list and a
 * default DIPS config. Each source gets its own ICManager, which turns the property sets into
 * ImageConnection objects that are then wrapped as ConnectivityConnection with a type tag.
 * createConnectionPreferences joins a per-connection preferences object to the shared instance.
 */
package com.dranora.ortho.gui.connectivity.preferences;

import com.pellarix.common.config.Configuration;
import com.pellarix.image.connectivity.ICManager;
import com.pellarix.image.connectivity.ImageConnection;
import com.pellarix.image.connectivity.PhobosImageConnectionConfigProvider;
import com.pellarix.swing.toolbar.MTLToolbarTextMode;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;
import com.dranora.ortho.gui.connectivity.ConnectivityChangedListener;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.ConnectivityConnectionType;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.FileManagement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConnectivityPreferences implements OVPreferences.OVPreferencesChangedListener
{
	/**
	 * Inbox for PACS connections under the application temporary folder; addPACSConnections
	 * creates it only when at least one queryable PACS entry exists.
	 */
	private static final String TEMPORARY_FOLDER = FileManagement.getTemporaryFolder().getAbsolutePath() + "\\DICOM_RCD";

	/**
	 * Fixed at true, so every PACS config built here gets the library type "pukkaJPacs".
	 */
	private static final boolean PUKKAJ_LIBRARY = true;

	/**
	 * Listeners that prefsChanged notifies; being a HashSet, adding the same listener twice leaves
	 * a single entry.
	 */
	private Set<ConnectivityChangedListener> mListerers;

	/**
	 * Shared instance created on first use by getPreferences; all static methods read and write
	 * through it.
	 */
	private static ConnectivityPreferences mPreferences;

	/**
	 * Stays -1 until setSplitPaneLocation is called.
	 */
	private int mSplitPane = -1;

	private Map<String, MTLToolbarTextMode> mToolbarTextMode;

	private Map<String, Map<String, Boolean>> mToolbarVisibility;

	public ConnectivityPreferences()
	{
		mListerers = new HashSet<ConnectivityChangedListener>();
		mToolbarTextMode = new HashMap<String, MTLToolbarTextMode>();
		mToolbarVisibility = new HashMap<String, Map<String, Boolean>>();
	}

	private static ConnectivityPreferences getPreferences()
	{
		if (mPreferences == null)
		{
			mPreferences = new ConnectivityPreferences();
		}
		return mPreferences;
	}

	/**
	 * Registers on the shared instance, creating it on first use.
	 */
	public static void addListener(ConnectivityChangedListener listner)
	{
		ConnectivityPreferences preferences = getPreferences();
		preferences.mListerers.add(listner);

		if (preferences.mListerers.size() == 1)
		{
		}
	}

	public static void removeListener(ConnectivityChangedListener listner)
	{
		ConnectivityPreferences preferences = getPreferences();
		preferences.mListerers.remove(listner);

		if (preferences.mListerers.isEmpty())
		{
		}
	}

	/**
	 * Calls each listener in HashSet order, which is not fixed. A listener must not call
	 * addListener or removeListener during this callback, because changing the set while iterating
	 * makes the iterator throw ConcurrentModificationException.
	 */
	@Override
	public void prefsChanged()
	{
		Iterator<ConnectivityChangedListener> i = mListerers.iterator();
		while (i.hasNext())
		{
			i.next().connectivitySettingsChanged();
		}
	}

	/**
	 * The list order is fixed: in-basket, local folder, remote folder, DVD, PACS, then DIPS.
	 * Because every call builds new ICManager and ImageConnection objects, the results of two
	 * calls are separate objects.
	 */
	public static Collection<ConnectivityConnection> getConnections()
	{
		List<ConnectivityConnection> connections = new ArrayList<ConnectivityConnection>();

		addInBasketConnections(connections);

		addLocalFolderConnections(connections);

		addRemoteFolderConnections(connections);

		addDVDConnections(connections);

		addPACSConnections(connections);

		addDIPSConnections(connections);

		return connections;
	}

	private static void addDIPSConnections(List<ConnectivityConnection> connections)
	{
        List<Configuration> dipsServiceICConfigs = new ArrayList<Configuration>();

		// The DIPS source uses only the default client config and is not gated by any property, so
		// it is attempted on every call.
		dipsServiceICConfigs.add(PhobosImageConnectionConfigProvider.getDefaultDipsClientConfig());

        // set up the image connections
        ICManager icManager = new ICManager();
        icManager.setUpImageConnectons(dipsServiceICConfigs);

		for (ImageConnection imageConnection : icManager.getImageConnectons())
        {
			connections.add(new ConnectivityConnection(imageConnection, ConnectivityConnectionType.DIPS));
		}
	}

	private static void addDVDConnections(List<ConnectivityConnection> connections)
	{
		String drive = OVPreferences.getDicomDefaultDrive();

		// The drive is used only when its second character is a colon, as in "D:" or "D:\"; an
		// empty string or a bare letter such as "D" adds no DVD connection.
		if (drive.length() > 1 && drive.charAt(1) == ':')
		{
		    Properties properties = new Properties();
		    
		    properties.setProperty("IMAGE_CONNECTION_TYPE", "FOLDER_IMAGE_CONNECTION");
			properties.setProperty("imageConnectionNameString", "DVD Drive");
			properties.setProperty("imageConnectionFolderLocationString", drive);
            
            List<Configuration> icConfigs = new ArrayList<Configuration>();
            
            icConfigs.add(PhobosImageConnectionConfigProvider.convertToConfig(properties));

            // set up the image connections

            ICManager icManager = new ICManager();
            
		    icManager.setUpImageConnectons(icConfigs);
			
            for (ImageConnection imageConnection : icManager.getImageConnectons())
            {
            	connections.add(new ConnectivityConnection(imageConnection, ConnectivityConnectionType.DVD_FOLDER));
            }
		}
	}

	private static void addRemoteFolderConnections(List<ConnectivityConnection> connections)
	{
		// Expected as "name,location"; for example "Archive,X:\images" names the connection
		// Archive and points it at X:\images. A value with any other number of fields, such as a
		// path that itself contains a comma, or "Archive," (split drops the trailing empty field,
		// leaving one), is skipped without notice.
		String remoteFolder = System.getProperty("remoteFolder");

		if (remoteFolder != null)
		{
			String[] remoteFolderDetails = remoteFolder.split(",");

			if (remoteFolderDetails.length == 2)
			{
			    Properties properties = new Properties();
			    properties.setProperty("IMAGE_CONNECTION_TYPE", "FOLDER_IMAGE_CONNECTION");
				properties.setProperty("IMAGE_CONNECTION_FOLDER_CASE_INSENSITIVE", "Y");
				properties.setProperty("imageConnectionNameString", remoteFolderDetails[0]);
				properties.setProperty("imageConnectionFolderLocationString", remoteFolderDetails[1]);
				
	            List<Configuration> icConfigs = new ArrayList<Configuration>();
	            
	            icConfigs.add(PhobosImageConnectionConfigProvider.convertToConfig(properties));
	            
	            // set up the image connections

	            ICManager icManager = new ICManager();
	            
	            icManager.setUpImageConnectons(icConfigs);
			    
	            for (ImageConnection imageConnection : icManager.getImageConnectons())
	            {
	            	connections.add(new ConnectivityConnection(imageConnection, ConnectivityConnectionType.REMOTE_FOLDER));
	            }

			}
		}
	}

	/**
	 * Runs in two passes. The first takes the AE title and port of the first connection whose type
	 * canDoLocal as the local identity. If no such entry exists, localAE stays null and no PACS
	 * connections are added. The second pass builds one config for each connection that
	 * canBeQueried.
	 */
	private static void addPACSConnections(List<ConnectivityConnection> connections)
	{
		String localAE = null;

		int localPort = -1;
		OVDicomConnectionList list = OVPreferences.getDicomConnections();
		for (OVDicomConnection dicomConnection : list.getConnections())
		{
			if (dicomConnection.getType().canDoLocal())
			{
				localAE = dicomConnection.getAETitle();
				localPort = dicomConnection.getPort();
				break;
			}
		}

		if (localAE != null)
		{
			for (OVDicomConnection dicomConnection : list.getConnections())
			{
				if (dicomConnection.getType().canBeQueried())
				{
					
		            String libraryType;
		            
		            if (PUKKAJ_LIBRARY == true)
		            {
		            	libraryType = "pukkaJPacs";
		            } else
		            {
		            	libraryType = "dcm4Che";
		            }
		            
				    Properties properties = new Properties();
						
			        properties.setProperty("IMAGE_CONNECTION_TYPE", "PACS_IMAGE_CONNECTION");
		            // Remote port, AE titles, host and name come from the DICOM entry, while the
		            // local AE and local port come from the first pass.
		            properties.setProperty("imageConnectionRemotePortInt", Integer.toString(dicomConnection.getPort()));
		            properties.setProperty("imageConnectionAETLocalString", localAE);
		            properties.setProperty("imageConnectionAETRemoteString", dicomConnection.getAETitle());
		            properties.setProperty("imageConnectionHostIPString", dicomConnection.getIPAddress());
		            properties.setProperty("imageConnectionLocalPortInt", Integer.toString(localPort));
		            properties.setProperty("imageConnectionTypeString", libraryType);
		            properties.setProperty("imageConnectionNameString", dicomConnection.getName());
		            properties.setProperty("imageConnectionInboxLocationString", TEMPORARY_FOLDER);
		            
		            List<Configuration> icConfigs = new ArrayList<Configuration>();
		            
		            icConfigs.add(PhobosImageConnectionConfigProvider.convertToConfig(properties));
		            
		            // set up the image connections

		            ICManager icManager = new ICManager();
		            
		            icManager.setUpImageConnectons(icConfigs);
				    
		            for (ImageConnection imageConnection : icManager.getImageConnectons())
		            {
				    	connections.add(new ConnectivityConnection(imageConnection, ConnectivityConnectionType.PACS));
		            }
					
					// The shared inbox is created only once a queryable entry is found; when it
					// already exists, nothing changes.
					File folder = new File(TEMPORARY_FOLDER);
					if (!folder.exists())
					{
						folder.mkdirs();
					}
					// Each queryable remote gets its own local port, counting up from the local
					// entry's port. For example, a local port of 11112 with three queryable
					// remotes gives 11112, 11113 and 11114. The local entry also takes a port if
					// it canBeQueried as well.
					localPort++;
				}
			}
		}
	}

	private static final void addLocalFolderConnections(List<ConnectivityConnection> connections)
	{
		// Uses the same "name,location" format and skipping rules as the remoteFolder property.
		String localFolder = System.getProperty("localFolder");

		if (localFolder != null)
		{
			String[] localFolderDetails = localFolder.split(",");

			if (localFolderDetails.length == 2)
			{
				Properties properties = new Properties();
	            
				properties.setProperty("IMAGE_CONNECTION_TYPE", "FOLDER_IMAGE_CONNECTION");
	            properties.setProperty("IMAGE_CONNECTION_FOLDER_CASE_INSENSITIVE", "Y");
	            properties.setProperty("imageConnectionNameString", localFolderDetails[0]);
	            properties.setProperty("imageConnectionFolderLocationString", localFolderDetails[1]);
	            
	            List<Configuration> icConfigs = new ArrayList<Configuration>();
	         
	            icConfigs.add(PhobosImageConnectionConfigProvider.convertToConfig(properties));

	            // set up the image connections

	            ICManager icManager = new ICManager();
	            
	            icManager.setUpImageConnectons(icConfigs);

	            for (ImageConnection imageConnection : icManager.getImageConnectons())
	            {
	            	connections.add(new ConnectivityConnection(imageConnection, ConnectivityConnectionType.LOCAL_FOLDER));
	            }
				
			}
		}
	}

	private static final void addInBasketConnections(List<ConnectivityConnection> connections)
	{
		// The property's value only turns this source on; the folder path itself comes from
		// RemoteServices.getInBasket().
		String inbasketFolder = System.getProperty("inbasket");

		if (inbasketFolder != null)
		{
			Properties properties = new Properties();
            
			properties.setProperty("IMAGE_CONNECTION_TYPE", "FOLDER_IMAGE_CONNECTION");
            properties.setProperty("IMAGE_CONNECTION_FOLDER_CASE_INSENSITIVE", "Y");
            
            properties.setProperty("imageConnectionNameString", "InBasket Folder");
            properties.setProperty("imageConnectionFolderLocationString", RemoteServices.getInBasket().getStrippedFilePath());
            
            List<Configuration> icConfigs = new ArrayList<Configuration>();
            icConfigs.add(PhobosImageConnectionConfigProvider.convertToConfig(properties));

            // set up the image connections
            ICManager icManager = new ICManager();
            icManager.setUpImageConnectons(icConfigs);

            for (ImageConnection imageConnection : icManager.getImageConnectons())
            {
            	connections.add(new ConnectivityConnection(imageConnection, ConnectivityConnectionType.INBASKET));
            }
			
		}
	}

	/**
	 * Every connection's preferences share the single instance, so toolbar and split-pane changes
	 * made through one are seen by all of them.
	 */
	public static ConnectivityConnectionPreferences createConnectionPreferences(ConnectivityConnection connection)
	{
		return new ConnectivityConnectionPreferences(connection, getPreferences());
	}

	/**
	 * Replaces any map held under the key. The caller's map object is stored as given, so later
	 * changes the caller makes to it show up here.
	 */
	public void setToolbarVisibilityMap(String key, Map<String, Boolean> visibilityMap)
	{
		if (mToolbarVisibility.containsKey(key))
		{
			mToolbarVisibility.remove(key);
		}
		mToolbarVisibility.put(key, visibilityMap);
	}

	/**
	 * For an unknown key, a new empty map is returned and not stored, so entries written into it
	 * are lost unless it is passed back through setToolbarVisibilityMap.
	 */
	public Map<String, Boolean> getToolbarVisibilityMap(String key)
	{
		Map<String, Boolean> visibilityMap = mToolbarVisibility.get(key);

		if (visibilityMap == null)
		{
			visibilityMap = new HashMap<String, Boolean>();
		}

		return visibilityMap;
	}

	public void setToolbarTextMode(String key, MTLToolbarTextMode textMode)
	{
		if (mToolbarTextMode.containsKey(key))
		{
			mToolbarTextMode.remove(key);
		}
		mToolbarTextMode.put(key, textMode);
	}

	/**
	 * Defaults to ICONS for any toolbar whose mode was never set.
	 */
	public MTLToolbarTextMode getToolbarTextMode(String key)
	{
		MTLToolbarTextMode textMode = mToolbarTextMode.get(key);

		if (textMode == null)
		{
			textMode = MTLToolbarTextMode.ICONS;
		}

		return textMode;
	}

	/**
	 * Held only in this field; nothing shown here writes it to disk, so the value lasts only for
	 * the life of the shared instance.
	 */
	public void setSplitPaneLocation(int dividerLocation)
	{
		mSplitPane = dividerLocation;

	}

	public int getSplitPaneLocation()
	{
		return mSplitPane;
	}
}
