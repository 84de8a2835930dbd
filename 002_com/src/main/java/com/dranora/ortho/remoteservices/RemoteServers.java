/*
 * Keeps a server address for each service type and for each of three server kinds (NFS, HTTP,
 * SRVL). Addresses are read from and written to OVPreferences when those are initialised, and
 * otherwise to three static in-memory maps that initalise() fills from argument servers.
 * checkServers() probes every visible, customisable service through checkServer(). For HTTP and
 * SRVL, checkServer() also retries the host on other ports and stores the first one that answers.
 * On failure it can show a dialog of configuration panels and re-check until all pass or the user
 * leaves. Lookups fall back to the DEFAULT service type and to the code base URL, so setCodeBase()
 * and initalise() must run before any address is read.
 */
package com.dranora.ortho.remoteservices;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVCustomDialog;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.remoteservices.ServerConfigurationPanel;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.http.RemoteResourceHTTP;
import com.dranora.ortho.remoteservices.http.RemoteServiceUtilHTTP;
import com.dranora.ortho.remoteservices.srvl.RemoteResourceSrvl;
import com.dranora.ortho.remoteservices.srvl.RemoteServiceUtilSrvl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JComponent;

/** This class contains static methods to retrieve and set the values of servers in the
 *  local preferences. The prefrences are taken from the applet parameters if there is no
 *  writeable user preferences.
 *
 *
 */
public class RemoteServers {

    /**
     * Supplies the titles, messages and button labels of the dialog built in checkServers().
     */
    private static final OVResourceBundle     mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.remoteservices.ResBundle");

    //------------------------------------------------------
    //  Enum to store state of server tested
    //------------------------------------------------------
    enum ServerStatus {
        /**
         * The configured address answered the check.
         */
        VALID,
        /**
         * Neither the configured address nor any alternative port answered.
         */
        NOT_VALID,
        /**
         * An SRVL check threw RSCompatibilityException and no alternative port later succeeded.
         */
        COMPATIBILITY,
        /**
         * An alternative port answered and was stored with setServerAddress(), so the caller must
         * re-check.
         */
        UPDATED
    };

    /**
     * In-memory addresses per server kind, used whenever the preference conditions in the getters
     * and setters are false; a missing service falls back to the DEFAULT entry.
     */
    private static final ServerAddressMap sNFSAddresses = new ServerAddressMap();
	private static final ServerAddressMap sHTTPAddresses = new ServerAddressMap();
	private static final ServerAddressMap sSRVLAddresses = new ServerAddressMap();
	
    /**
     * External form of the code base URL, or empty when none was set; empty turns off the
     * code-base fallback in getServerHTTP() and getServerSRVL().
     */
    private static String sCodeBaseAddress = "";
	/**
	 * Getters map service types outside this set to DEFAULT, and the NFS and SRVL setters refuse
	 * them; initalise() replaces it with the caller's collection.
	 */
	private static Collection<RSServiceType> mAllowedServiceTypes = new HashSet<RSServiceType>();


	//-------------------------------------------------
	//	Name:		setCodeBase()
	//-------------------------------------------------
	public static void setCodeBase( URL codeBase ) {
		// A null codeBase throws NullPointerException here, leaving the previous value.
		sCodeBaseAddress = codeBase.toExternalForm();
	}
	
	//-------------------------------------------------
	//	Name:		initalise()
	//-------------------------------------------------
	public static void initalise(Collection<RSServiceType> allowedServiceTypes, List<RSAddress> argumentsServers ) {
		// Only argument servers whose service type is allowed are stored, and a later entry for
		// the same service and server kind overwrites an earlier one.
		mAllowedServiceTypes = allowedServiceTypes;
		// Example: HTTP entries (X, a) then (Y, b), with X and Y allowed and not DEFAULT, leave
		// the HTTP map as {DEFAULT: a, X: a, Y: b}, because the first put also seeds DEFAULT.
		for (RSAddress remoteServer : argumentsServers) {
		    RSServiceType serviceType = remoteServer.getServiceType();
            if (mAllowedServiceTypes.contains(serviceType)) {
    			switch (remoteServer.getServerType()) {
    				case     NFS : sNFSAddresses.put(serviceType, remoteServer.getAddress() ); break;
    				case    HTTP : sHTTPAddresses.put(serviceType,remoteServer.getAddress()); break;
    				case    SRVL : sSRVLAddresses.put(serviceType,remoteServer.getAddress()); break;
    			// Server kinds other than the three handled ones are dropped.
    			default:
    				break;
    			}
            }
		}
	}

	//-------------------------------------------------
	//	Name:		transferAddresses2Preferences()
	//-------------------------------------------------
	public static void transferAddresses2Preferences(Collection<RSServiceType> serviceTypes) {
	    // contains() matches only exact keys, so each copied value is the service's own entry and
	    // never the DEFAULT fallback that get() would give.
	    for (RSServiceType serviceType : serviceTypes) {
	        if (sNFSAddresses.contains(serviceType)) {
	            OVPreferences.setServerAddress(serviceType, RSServerType.NFS , sNFSAddresses.get(serviceType));
	        }
	        if (sHTTPAddresses.contains(serviceType)) {
                OVPreferences.setServerAddress(serviceType, RSServerType.HTTP ,sHTTPAddresses.get(serviceType));
	        }
	        if (sSRVLAddresses.contains(serviceType)) {
                OVPreferences.setServerAddress(serviceType, RSServerType.SRVL ,sSRVLAddresses.get(serviceType));
	        }
	    }
	}

	//-------------------------------------------------
	//	Name:		checkServers()
	//-------------------------------------------------
	public static boolean checkServers(Collection<RSServiceType> serviceTypes, boolean promptForServer) {
	    // Uses the same collection as both the visible and the editable service types.
	    return checkServers(serviceTypes, serviceTypes, promptForServer);
	}

	/**
	 * Returns true only when a whole pass finds every visible, customisable server VALID; if none
	 * of the visible types is customisable, the first pass succeeds at once.
	 */
	public static boolean checkServers(Collection<RSServiceType> visibleRSServiceTypes, Collection<RSServiceType> editableRSServiceTypes, boolean promptForServer) {
		boolean serversValid = false;
		boolean serversChanged = false;
		// Visible types outside this set are neither probed nor shown in the panels.
		Collection<RSServiceType> allowedServiceTypes = OVFeatureManager.getCustomisableRSServiceTypes();

		// The dialog and its panels are built on the first failing pass and reused on later
		// passes, so entries made in the panels survive between passes.
		Collection<ServerConfigurationPanel> configurationPanels = null;

        OVCustomDialog createCustom = null;

		boolean checkServers = true;
		// Repeats until every visible, customisable server checks VALID. Without a prompt, a
		// failing pass ends the loop unless it is the first to find a new address. With a prompt, leaving the dialog without OK clears
		// both flags so the loop ends and false is returned.
		while ( serversValid == false && checkServers ) {
            // Rebuilt on each pass, but handed to the panels only when the dialog is first built.
            Collection<RSServiceType> allowedVisibleRSServiceTypes = new HashSet<RSServiceType>();
            // Records whether an earlier pass had already replaced an address, which the stop rule
            // below needs.
            boolean changedBefore = serversChanged;

			// Starts each pass as valid; any status other than VALID clears it.
			serversValid = true;
			for (RSServiceType serviceType : visibleRSServiceTypes) {
			    if (allowedServiceTypes.contains(serviceType)) {
			        allowedVisibleRSServiceTypes.add(serviceType);
			        Collection<RSServerType> serverTypes = RemoteServices.getServerTypes(serviceType);
			        for (RSServerType serverType : serverTypes) {
			            // There is no VALID case, so a working server leaves the flags unchanged.
			            switch ( checkServer(serviceType,serverType) ) {
			                case COMPATIBILITY: serversValid = false; break;
			                case NOT_VALID:     serversValid = false; break;
			                // An updated address still counts as invalid, which forces one more
			                // pass that checks the newly stored address.
			                case UPDATED:       serversValid = false; serversChanged = true; break;
			            }
    				}
			    }
			}

			// Example without a prompt: pass 1 finds port 8080 working, so serversChanged becomes
			// true while changedBefore is false, and the loop continues. If pass 2 still fails,
			// changedBefore is now true and the loop stops, returning false.
			if ( serversValid == false && promptForServer == false && (changedBefore || serversChanged == false) ) {
			    checkServers = false;
			}

			//non-valid servers
			if ( serversValid == false && promptForServer ) {

			    // The message text switches to the servers-changed wording when some address has
			    // already been replaced by an alternative port.
			    if ( createCustom == null ) {
			        String message = mResBundle.getString("CheckDialog_Description", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName())});
			        if (serversChanged) {
			            message = mResBundle.getString("CheckDialog_ServersChanged", new I18NString[]{I18NString.getI18NString(OVFeatureManager.getProductName())});
			        }

	                MTLVerticalFlowPanel panel = new MTLVerticalFlowPanel("RemoteServers.checkServers() Checkingdialog");

	                createCustom = OVDialogFactory.createCustom(
	                           mResBundle.getString("CheckDialog_Title"),
	                           new JComponent[]{panel},
	                           OVDialogType.ERROR,new String[] {
	                                mResBundle.getString("CheckDialog_Continue"),
	                                mResBundle.getString("CheckDialog_Exit") });

	                OVI18NLabel label = new OVI18NLabel(message);
	                label.setFontType(OVFontFactory.STANDARD_FONT);
	                // The message label and a 5-pixel strut go at the top, above the configuration
	                // panels.
	                panel.add(label, VFPosition.TOP, VFMode.FIXED);

	                panel.add(Box.createVerticalStrut(5), VFPosition.TOP, VFMode.FIXED);

	        	    // One panel is added for each server kind that RemoteServices reports as
	        	    // editable, so the list can be empty.
	        	    configurationPanels = new ArrayList<ServerConfigurationPanel>();

	        	    if ( RemoteServices.hasEditableServerType(RSServerType.NFS) ) {
    	        	    ServerConfigurationPanel serverConfigPanel = new ServerConfigurationPanel(RSServerType.NFS,allowedVisibleRSServiceTypes,editableRSServiceTypes);
	                    createCustom.addKeyListenerTo(serverConfigPanel);
	        	        configurationPanels.add(serverConfigPanel);
	                    panel.add(serverConfigPanel,VFPosition.TOP,VFMode.FIXED);
	        	    }

	        	    if ( RemoteServices.hasEditableServerType(RSServerType.HTTP) ) {
    	        	    ServerConfigurationPanel serverConfigPanel = new ServerConfigurationPanel(RSServerType.HTTP,allowedVisibleRSServiceTypes,editableRSServiceTypes);
                        createCustom.addKeyListenerTo(serverConfigPanel);
    	        	    configurationPanels.add(serverConfigPanel);
	                    panel.add(serverConfigPanel,VFPosition.TOP,VFMode.FIXED);
	        	    }

	        	    if ( RemoteServices.hasEditableServerType(RSServerType.SRVL) ) {
    	        	    ServerConfigurationPanel serverConfigPanel = new ServerConfigurationPanel(RSServerType.SRVL,allowedVisibleRSServiceTypes,editableRSServiceTypes);
                        createCustom.addKeyListenerTo(serverConfigPanel);
    	        	    configurationPanels.add(serverConfigPanel);
	                    panel.add(serverConfigPanel,VFPosition.TOP,VFMode.FIXED);
	        	    }

	                createCustom.pack();
	                OVDialogFactory.setMiddleOfDranoRa(createCustom.getDialog());
			    } else {
	        	    // On later passes the existing panels re-run their address checks instead of
	        	    // being rebuilt.
	        	    for (ServerConfigurationPanel serverConfigPanel : configurationPanels) {
	        	        serverConfigPanel.checkServerAddresses();
	        	    }
			    }

	            // Packed again before every showing; the button result is read as soon as
	            // setVisible returns.
	            createCustom.pack();
	            createCustom.setVisible(true);

	            // Any way of leaving other than OK ends the loop. serversValid is still false from
	            // this pass, so false is returned.
	            if ( createCustom.hitOKButton() == false ) {
	                checkServers  = false;
	                promptForServer = false;
	            } else {
	        	    // On OK, every panel writes its addresses to the preferences, and the next
	        	    // pass checks them.
	        	    for (ServerConfigurationPanel serverConfigPanel : configurationPanels) {
	        	        serverConfigPanel.updateServerPreferences();
	        	    }
	            }
			}
		}
		return serversValid;
	}

	//-------------------------------------------------
	//	Name:		checkServer()
	//-------------------------------------------------
	/* check a single server type, for http and servlet servers also try the address on other ports */
	private static ServerStatus checkServer(RSServiceType serviceType, RSServerType serverType) {
		// Starts as VALID and is only downgraded or set to UPDATED below; NFS gets a single check
		// with no alternative ports.
		ServerStatus serverStatus = ServerStatus.VALID;
		switch ( serverType ) {
			case     NFS : {
			    //get preference server address
                String preferencesServer = getServerAddress(serviceType,serverType);
				if ( checkNFSAddress(RemoteResourceFile.cleanAddress(preferencesServer)) == false ) {
                    serverStatus = ServerStatus.NOT_VALID;
				}
				break;
			}
			case    HTTP : {
			    //get preference server address
                String preferencesServer = getServerAddress(serviceType,serverType);
				if ( RemoteServiceUtilHTTP.checkServerAddress(RemoteResourceHTTP.cleanAddress(preferencesServer)) == false ) {
                    serverStatus = ServerStatus.NOT_VALID;
                    //try the same address on other ports
                    List<URL> additionalHTTPURLs = getAdditionalURLs(preferencesServer);
                    for (URL url : additionalHTTPURLs) {
                        String newAddress = url.toExternalForm();
                        // Tries the alternatives in the order 80, 443, 8080, and the first one
                        // that answers wins.
                        if (checkHTTPAddress(RemoteResourceHTTP.cleanAddress(newAddress))) {
                            // Stores the working address and reports UPDATED when an alternative port answers.
                            setServerAddress(serviceType,serverType, newAddress);
                            serverStatus = ServerStatus.UPDATED;
                            break;
                        }
                    }
				}
				break;
			}
			case    SRVL : {
			    //get preference server address
                String preferencesServer = getServerAddress(serviceType,serverType);
                // Tracks only whether the configured address passed; an exception leaves it false,
                // so alternative ports are tried after a compatibility failure too.
                boolean valid = false;
                try {
                    valid = checkSRVLAddress(RemoteResourceSrvl.cleanAddress(preferencesServer));
                    if ( valid == false ) {
                        serverStatus = ServerStatus.NOT_VALID;
                    }
                } catch ( RSCompatibilityException ex ) {
                    serverStatus = ServerStatus.COMPATIBILITY;
                }
				if ( valid == false ) {
                    //try the same address on other ports
                    List<URL> additionalHTTPURLs = getAdditionalURLs(preferencesServer);
                    // A compatibility exception on one alternative marks COMPATIBILITY and moves
                    // on. A later success still overrides it with UPDATED, while a plain failure
                    // keeps the earlier status.
                    for (URL url : additionalHTTPURLs) {
                        String newAddress = url.toExternalForm();
                        try {
                            if (checkSRVLAddress(RemoteResourceSrvl.cleanAddress(newAddress))) {
                                setServerAddress(serviceType,serverType, newAddress);
                                serverStatus = ServerStatus.UPDATED;
                                break;
                            }
                        } catch ( RSCompatibilityException ex ) {
                            serverStatus = ServerStatus.COMPATIBILITY;
                        }
                    }
				}
				break;
			}
		}
		return serverStatus;
	}
	
	public static boolean checkNFSAddress(String address) {
	    return  RemoteServiceUtilFile.checkServerAddress(address);
	}
	
	public static boolean checkHTTPAddress(String address) {
	    return  RemoteServiceUtilHTTP.checkServerAddress(address);
	}
	
	public static boolean checkSRVLAddress(String address) throws RSCompatibilityException {
	    return  RemoteServiceUtilSrvl.checkServerAddress(address);
	}
	
	/**
	 * Asks the SRVL utility for the compatibility version reported at the given address.
	 */
	public static String getSRVLVersion(String address) {
	    return RemoteServiceUtilSrvl.getCompatibilityVersion(address);
	}
	
	public static int getSRVLMinVersion() {
	    return 1;
	}
	
	private static List<URL> getAdditionalURLs(String serverAddress) {
	    List<URL> additionalURLs = new ArrayList<URL>();
        try {
            URL url = new URL(serverAddress);
            // A URL without an explicit port reports -1, so it gets no port-80 alternative.
            if ( url.getPort() != -1 && url.getPort() != 80 ) {
                try {
                    additionalURLs.add(new URL(url.getProtocol(), url.getHost(), 80, url.getFile()));
                } catch ( MalformedURLException ex ) {
                    //ignore errors
                }
            }
            // The scheme test runs on the raw string and is case-sensitive.
            if ( serverAddress.startsWith("https:") && url.getPort() != 443 ) {
                try {
                    additionalURLs.add(new URL(url.getProtocol(), url.getHost(), 443, url.getFile()));
                } catch ( MalformedURLException ex ) {
                    //ignore errors
                }
            }
            // url.getFile() keeps the path and query, so each alternative differs from the
            // original only in its port.
            if ( url.getPort() != 8080 ) {
                try {
                    additionalURLs.add(new URL(url.getProtocol(), url.getHost(), 8080, url.getFile()));
                } catch ( MalformedURLException ex ) {
                    //ignore errors
                }
            }
        } catch ( MalformedURLException ex ) {
            //ignore errors, just return empty list
        }

        return additionalURLs;
	}
	
	
    //-------------------------------------------------
    //  Name:       getServerAddress()
    //-------------------------------------------------
    /** Get server address for given server type.
     */
    public static String getServerAddress(RSServiceType serviceType, RSServerType serverType) {
        // Passes true so that a service with no preference address gets the DEFAULT service's
        // address.
        return getServerAddress(serviceType,serverType,true);
    }
    
    /** Get server address for given server type.
     */
	public static String getServerAddress(RSServiceType serviceType, RSServerType serverType, boolean onErrorGetDefault) { 
		// Server kinds other than the three handled ones give an empty string.
		String server = "";
		switch( serverType ) {
			case     NFS : server = getServerNFS(serviceType,onErrorGetDefault); break;
			case    HTTP : server = getServerHTTP(serviceType,onErrorGetDefault); break;
			case    SRVL : server = getServerSRVL(serviceType,onErrorGetDefault); break;
		}
		return server;
	}
	
	/**
	 * A null serverType collects addresses for every server kind that each service type supports.
	 */
	public static Collection<RSAddress> getServerAddresses(RSServerType serverType) { 
	    Collection<RSAddress> output = new ArrayList<RSAddress>();
	    Collection<RSServiceType> serviceTypes = RSServiceType.getAllTypes();
	    
	    for (RSServiceType serviceType : serviceTypes) {
	        Collection<RSServerType> serverTypes = RemoteServices.getServerTypes(serviceType);
	        for (RSServerType currentServerType : serverTypes) {
	            // Builds one RSAddress for each matching pair of service type and server kind.
	            if (serverType == null || serverType == currentServerType) {
    	            output.add(createServerAddress(serviceType,currentServerType));
	            }
	        }
	    }
        return output;
	}
	    
    private static RSAddress createServerAddress(RSServiceType serviceType, RSServerType serverType) {
        boolean isDefault = false;
        // Reads without the DEFAULT fallback so that a missing service address can be detected and
        // flagged.
        String address = getServerAddress(serviceType,serverType,false);
        if (address == null || address.length()==0) {
            String defaultAddress = getServerAddress(RSServiceType.DEFAULT, serverType,false);
            address = defaultAddress;
            // address has just been set to defaultAddress, so the two tests are on the same length
            // and isDefault is true whenever this branch runs.
            isDefault = address.length() != 0 || defaultAddress.length() == 0;
        }
        return new RSAddress(serviceType,serverType, address, isDefault);
    }
    
    /**
     * Cleans the address with the cleaner for its server kind and returns the setter's result;
     * unhandled kinds return true without storing anything.
     */
    public static boolean setServerAddress(RSServiceType serviceType, RSServerType serverType, String serverAddress) {
        boolean setCorrectly = true;
        switch( serverType ) {
            case     NFS : 
                setCorrectly = setServerNFS(serviceType, RemoteResourceFile.cleanAddress(serverAddress)); 
                break;
            case    HTTP : 
                setCorrectly = setServerHTTP(serviceType, RemoteResourceHTTP.cleanAddress(serverAddress)); 
                break;
            case    SRVL : 
                setCorrectly = setServerSRVL(serviceType, RemoteResourceSrvl.cleanAddress(serverAddress)); 
                break;
        }
        return setCorrectly;
    }
    

	//-------------------------------------------------
	//	Name:		getServerNFS()
	//-------------------------------------------------
	private static String getServerNFS(RSServiceType serviceType, boolean onErrorGetDefault) {
		String address = "";
		if (mAllowedServiceTypes.contains(serviceType) == false) {
		    //checking access to service type
		    serviceType = RSServiceType.DEFAULT;
		}
		if (	(	RSServiceType.isLocalServiceType(serviceType) && OVPreferences.isLocalServersInitialised()	) || 
				(	OVPreferences.isPreferencesInitialised()	)	) {
           address = OVPreferences.getServerAddress(serviceType,RSServerType.NFS);
           // onErrorGetDefault matters only on the preferences path; the map path always falls
           // back to DEFAULT inside ServerAddressMap.get().
           if (onErrorGetDefault && address.length() == 0 && serviceType != RSServiceType.DEFAULT) {
               //no address for service set get default
               address = OVPreferences.getServerAddress(RSServiceType.DEFAULT,RSServerType.NFS);
           }
		} else {
		    address = sNFSAddresses.get(serviceType);
		}
		address = RemoteResourceFile.cleanAddress(address);
		return address;
	}

	//-------------------------------------------------
	//	Name:		setServerNFS()
	// return false if error with server address
	//-------------------------------------------------
	private static boolean setServerNFS(RSServiceType serviceType, String serverAddress) {
		// Stores the address if it passes the check, or if it is empty for a service other than
		// DEFAULT, which clears the service so reads fall back to DEFAULT.
		boolean valid = checkNFSAddress(serverAddress);
        if (valid || (serviceType != RSServiceType.DEFAULT && serverAddress.length() == 0) ) {
    		if (mAllowedServiceTypes.contains(serviceType)) {
    		    //checking access to service type
           		if (	(	RSServiceType.isLocalServiceType(serviceType) && OVPreferences.isLocalServersInitialised()	) || 
        				(	OVPreferences.isPreferencesInitialised()	)	)	{
           		    OVPreferences.setServerAddress(serviceType,RSServerType.NFS, serverAddress);
        		} else {
        		    sNFSAddresses.put(serviceType,serverAddress);
        		}
    		} else {
    		    // A service type that is not allowed is never stored and reports false even when
    		    // the address works.
    		    valid = false;
    		}
        }
        return valid;
	}
		
	//-------------------------------------------------
	//	Name:		getServerHTTP()
	//-------------------------------------------------
	private static String getServerHTTP(RSServiceType serviceType, boolean onErrorGetDefault) {
		// The service type is mapped to DEFAULT before any lookup, just as in the NFS getter.
		String address = "";
        if (mAllowedServiceTypes.contains(serviceType) == false) {
            //checking access to service type
            serviceType = RSServiceType.DEFAULT;
        }
        // For DEFAULT, a code base that answers as an HTTP server takes priority over any stored
        // address.
        if (serviceType == RSServiceType.DEFAULT && sCodeBaseAddress.length() > 0) {
            //for the default service prefer the code base url if it is a valid http server
            if ( checkHTTPAddress(sCodeBaseAddress)) {
                address = sCodeBaseAddress;
            }
        }
        if (address.length() == 0) {
            //try preferences | user preference
            if (	(	RSServiceType.isLocalServiceType(serviceType) && OVPreferences.isLocalServersInitialised()	) || 
                    (	OVPreferences.isPreferencesInitialised()	)	) {
                address = OVPreferences.getServerAddress(serviceType,RSServerType.HTTP);
                if (onErrorGetDefault && address.length() == 0 && serviceType != RSServiceType.DEFAULT) {
                    //no address for service set get default
                    address = OVPreferences.getServerAddress(RSServiceType.DEFAULT,RSServerType.HTTP);
                }
           } else {
                address = sHTTPAddresses.get(serviceType);
            }
            // For any service type, the code base is used as a last resort when the stored address
            // is missing or empty.
            if (address == null || address.length() == 0) {
                //if not found then from codebase if valid
                if (sCodeBaseAddress.length() > 0) {
                    if ( checkHTTPAddress(sCodeBaseAddress)) {
                        address = sCodeBaseAddress;
                    }
                }
            }
        }
        address = RemoteResourceHTTP.cleanAddress(address);
		return address;
	}

	//-------------------------------------------------
	//	Name:		setServerHTTP()
	// return false if error with server address
	//-------------------------------------------------
	private static boolean setServerHTTP(RSServiceType serviceType, String serverAddress) {
        // Unlike the NFS and SRVL setters, this one neither checks the allowed service types nor
        // writes the map. Outside the preference states it returns false even for a working
        // address.
        boolean valid = checkHTTPAddress(serverAddress);
        if (valid || (serviceType != RSServiceType.DEFAULT && serverAddress.length() == 0) ) {
            if (	(	RSServiceType.isLocalServiceType(serviceType) && OVPreferences.isLocalServersInitialised()	) || 
                    (	OVPreferences.isPreferencesInitialised()	)	) {
                // The address goes to the preferences, which getServerHTTP() reads in the same
                // states.
                OVPreferences.setServerAddress(serviceType,RSServerType.HTTP, serverAddress);
            } else {
                valid = false;
            }
        }
        return valid;
	}

	//-------------------------------------------------
	//	Name:		getServerSRVL()
	//-------------------------------------------------
	private static String getServerSRVL(RSServiceType serviceType, boolean onErrorGetDefault) {
        // Reads like getServerNFS(), then falls back to the code base when it passes the SRVL
        // check.
        String address = "";
        if (mAllowedServiceTypes.contains(serviceType) == false) {
            //checking access to service type
            serviceType = RSServiceType.DEFAULT;
        }

        if (	(	RSServiceType.isLocalServiceType(serviceType) && OVPreferences.isLocalServersInitialised()	) || 
                (	OVPreferences.isPreferencesInitialised()	)	) {
            address = OVPreferences.getServerAddress(serviceType,RSServerType.SRVL);
            if (onErrorGetDefault && address.length() == 0 && serviceType != RSServiceType.DEFAULT) {
                //no address for service set get default
                address = OVPreferences.getServerAddress(RSServiceType.DEFAULT,RSServerType.SRVL);
            }
        } else {
            address = sSRVLAddresses.get(serviceType);
        }
        if (address == null || address.length() == 0) {
            //if not found then from codebase if valid an address
            if (sCodeBaseAddress.length() > 0) {
                try {
                    // A compatibility exception leaves the code base unused and the address empty.
                    if (checkSRVLAddress(sCodeBaseAddress) ) {
                        address = sCodeBaseAddress;
                    }
                } catch ( RSCompatibilityException ex ) { //ignore
                }
            }
        }
        address = RemoteResourceSrvl.cleanAddress(address);
        return address;
	}

	//-------------------------------------------------
	//	Name:		setServerSRVL()
	// return false if error with server address
	//-------------------------------------------------
	private static boolean setServerSRVL(RSServiceType serviceType, String serverAddress) {
	    // A compatibility exception counts as a failed check, so such an address is stored only if
	    // it is empty and the service is not DEFAULT.
	    boolean valid = false;
	    try {
	        valid = checkSRVLAddress(serverAddress);
	    } catch ( RSCompatibilityException ex) {
	        valid = false;
	    }
        if (valid || (serviceType != RSServiceType.DEFAULT && serverAddress.length() == 0) ) {
            // Same allowed-type rule and choice between preferences and map as setServerNFS().
            if (mAllowedServiceTypes.contains(serviceType)) {
                //checking access to service type
                if (    (   RSServiceType.isLocalServiceType(serviceType) && OVPreferences.isLocalServersInitialised()       ) || 
                        (   OVPreferences.isPreferencesInitialised()    )   ) {
                   OVPreferences.setServerAddress(serviceType,RSServerType.SRVL, serverAddress);
                }
                else {
                    sSRVLAddresses.put(serviceType,serverAddress);
                }
            } else {
                valid = false;
            }
        }
        return valid;
	}

	//-------------------------------------------------
    //  Private classes
    //-------------------------------------------------
	private static class ServerAddressMap {
	    /**
	     * Maps each service type to an address, with the DEFAULT key acting as the fallback.
	     */
	    private Map<RSServiceType, String> mTemporaryServiceAddressMap = new HashMap<RSServiceType, String>();
	    
	    public ServerAddressMap() {
	    }
	    
	    public boolean contains(RSServiceType serviceType) {
	        return mTemporaryServiceAddressMap.containsKey(serviceType);
	    }
	    
	    /**
	     * Returns the service's own entry, else the DEFAULT entry, else null when neither exists.
	     */
	    public String get(RSServiceType serviceType) {
	        String address;
	        if (mTemporaryServiceAddressMap.containsKey(serviceType)) {
               address = mTemporaryServiceAddressMap.get(serviceType);
	        } else {
	            address = mTemporaryServiceAddressMap.get(RSServiceType.DEFAULT);
	        }
	        return address;
	    }
	    
	    /**
	     * The first address put into an empty map is also stored under DEFAULT; later puts change
	     * DEFAULT only when the key is DEFAULT itself.
	     */
	    public void put(RSServiceType serviceType, String serverAddress) {
	        if (mTemporaryServiceAddressMap.size() == 0) {
	            //default first
	            mTemporaryServiceAddressMap.put(RSServiceType.DEFAULT,serverAddress);
	        }
            mTemporaryServiceAddressMap.put(serviceType,serverAddress);
	    }
	}
}
