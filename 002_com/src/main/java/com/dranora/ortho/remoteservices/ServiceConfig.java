package com.dranora.ortho.remoteservices;

import java.net.URL;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * {@code ServiceConfig} is an implementation of {@code ServiceSpecConfig}
 * that locates configuration files for a remote service.
 */
public abstract class ServiceConfig implements ServiceSpecConfig {
    // The following is the RSServiceType that will be returned for
    // any call to the getServiceType() method for this service.
    protected static final RSServiceType SERVICE_TYPE = RSServiceType.CONFIGURATION;

    protected RemoteServiceUtil mUtil;
    /**
     * This is filled by makeConfigURL through setConfigLocation and may remain null.
     */
    protected URL mConfigLocation;


    /**
     * Constructs a {@code ServiceConfig} object that uses the given
     * {@code RemoteServiceUtil}.
     */
    public ServiceConfig(final RemoteServiceUtil theUtil) {
        setUtil(theUtil);
    }

    // Implement ServiceSpec Interface
    @Override
    public RSServiceType getServiceType() {
        return SERVICE_TYPE;
    }


    /**
     * Return an array of RemoteResource objects (files) that
     * end in the suffix {@code .OVF}.
     */
    public RemoteResource[] getPlainConfigFiles() {
        // The extension is passed without its leading dot.
        return getConfigFiles("OVF");
    }

    /**
     * Return an array of RemoteResource objects (files) that
     * end in the suffix {@code .OVC} or {@code .CFG}.
     * If there are two files that match the name but one of
     * them ends with {@code .OVC},
     * then the {@code .OVC} file will be placed into the
     * final list instead.
     */
    public RemoteResource[] getEncryptConfigFiles() {
        RemoteResource[] mergedList = null;
        RemoteResource[] configList = null;
        RemoteResource[] oldConfigList = null;

        // OVC is fetched as the primary list, so on a name clash the merge keeps the OVC file over
        // the CFG file.
        configList = getConfigFiles("OVC");
        oldConfigList = getConfigFiles("CFG");

        // Either list is null when no config location is available. If both are null, the result
        // is null.
        if (configList == null) {
            mergedList = oldConfigList;
        } else if (oldConfigList != null) {
            // Only a merged result is sorted by base name. A single list is returned in the order
            // the implementation produced it.
            mergedList = mergeConfigLists(configList, oldConfigList);
        } else {
            mergedList = configList;
        }

        return mergedList;
    }

    /**
     * {@code mergeConfigLists} is a convenience method that merges
     * two lists of {@code RemoteResource} objects into a single list.
     *
     * @param primaryList   primary list to add to the new list
     * @param secondaryList secondary list to add to the new list
     * @return a list of merged lists
     */
    public static RemoteResource[] mergeConfigLists(RemoteResource[] primaryList, RemoteResource[] secondaryList) {
        TreeMap map;
        RemoteResource[] mergedList = null;

        // String keys keep natural, case-sensitive order, so "Zeta" sorts before "alpha".
        map = new TreeMap();

        // The first entry added for a base name wins. Order of these calls decides precedence, and
        // neither list may be null. Example: primary [site.OVC], secondary [site.CFG, lab.CFG]
        // gives [lab.CFG, site.OVC].
        addResourceListToMap(map, primaryList);
        addResourceListToMap(map, secondaryList);

        // An empty map gives a zero-length array, not null.
        mergedList = new RemoteResource[map.size()];
        if (!map.isEmpty()) {
            int num = 0;
            Iterator i = map.values().iterator();
            while (i.hasNext()) {
                mergedList[num] = (RemoteResource) i.next();
                num++;
            }
        }

        return mergedList;
    }


    /**
     * {@code getConfigFiles} returns a list of {@code RemoteResource}
     * objects that end with the provided {@code extension}.
     *
     * @param extension extension that the returned file list will match
     * @return an array of RemoteResource config files that match the
     * suffix provided
     */
    protected RemoteResource[] getConfigFiles(String extension) {
        RemoteResource[] configList = null;

        // The location is recomputed on every call.
        makeConfigURL();
        if (mConfigLocation != null) {
            // No list is produced without a location, so the caller gets null rather than an empty
            // array.
            RemoteResource configFolder = mUtil.makeResource(mConfigLocation, true);
            configList = mUtil.getRemoteResourceList(configFolder, extension);
        }

        return configList;
    }

    /**
     * Adds each resource of the list to the map, keyed by its name without
     * extension, unless an entry with that key is already present.
     */
    protected static void addResourceListToMap(final TreeMap map, final RemoteResource[] list) {
        String key;

        // list must be non-null.
        for (int i = 0; i < list.length; i++) {
            key = list[i].getName();
            // Every name needs a '.'. Without one, lastIndexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException. Only the last extension is removed, so "a.b.OVC"
            // keys as "a.b".
            key = key.substring(0, key.lastIndexOf('.'));
            // Duplicates within a single list are also resolved first-wins.
            if (!map.containsKey(key)) {
                map.put(key, list[i]);
            }
        }

        return;
    }


    /**
     * Sets the {@code RemoteServiceUtil} for this object.
     *
     * @param theUtil remote service util to use with this object
     */
    protected void setUtil(final RemoteServiceUtil theUtil) {
        mUtil = theUtil;
    }

    /**
     * {@code setConfigLocation} sets the {@code URL}
     * to use as the baseline for locating configuration files
     * for the active service.
     *
     * @param theLocation folder to use for new location of config files
     */
    protected void setConfigLocation(final URL theLocation) {
        mConfigLocation = theLocation;
    }

    /**
     * Abstract the specification of mConfigLocation so that
     * subclasses can set the content of this variable the best
     * way possible according to their protocol.
     *
     * @see #setConfigLocation(URL)
     */
    protected abstract void makeConfigURL();
}
