package com.dranora.ortho.remoteservices;

import com.dranora.util.MultiMap;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Indexes ServiceSpec objects by a two-level key, service type first and server type second. A
 * lookup by service type alone can then list every server type that provides it.
 */
class RemoteServicesMap
{
    private MultiMap mServiceMap;

    /**
     * Default constructor.
     */
    public RemoteServicesMap()
    {
        mServiceMap = new MultiMap();
    }

    /**
     * Clear the contents of the map.  Use this when preparing to
     * reload the map.
     */
    public void clear()
    {
        mServiceMap.clear();
        return;
    }

    /**
     * Add the provided {@code ServiceSpec} to the map with the appropriate
     * entry keys.
     * @param serverType server type
     * @param service service spec
     */
    public void add(RSServerType serverType, ServiceSpec service)
    {
        // The key order must stay service type, then server type. getServerTypes and hasServerType
        // read the first level as service types and the second as server types.
        mServiceMap.put(new Object[]{service.getServiceType(), serverType}, service);
        return ;
    }

    /**
     * Tests the map for a given service/server type combination.
     * @param serviceType service type desired
     * @param serverType server type desired
     *
     * @return true if the combination is valid.
     */
    public boolean hasService(RSServiceType serviceType, RSServerType serverType)
    {
        // A null result means no spec is stored for this exact pair.
        ServiceSpec service = (ServiceSpec)mServiceMap.get(new Object[]{serviceType, serverType});
        return service != null ;
    }

    /**
     * Retrieves the set of server types that implement the given service type.
     * @param serviceType service type of interest
     *
     * @return a collection of server types for serviceType
     */
    public Collection<RSServerType> getServerTypes(RSServiceType serviceType)
    {
        // A one-element key returns the second-level keys under serviceType, which are server
        // types. The raw set is returned as a typed collection without any per-element check.
        return (mServiceMap.getKeySet(new Object[]{serviceType}));
    }

    /**
     * Test to see if there is at least one implementation of serverType.
     * @param serverType server type of interest
     *
     * @return true if serverType is used for one or more service types
     */
    public boolean hasServerType(RSServerType serverType)
    {
        Iterator<RSServiceType> serviceIterator;
        RSServiceType serviceType;
        boolean retValue = false;

        // A null key path yields the top-level keys, which are the service types.
        serviceIterator = mServiceMap.getKeySet(null).iterator();
        while (serviceIterator.hasNext())
        {
            serviceType = serviceIterator.next();
            // These are the server types registered under this service type. The loop stops at the
            // first service type that lists serverType.
            Set keySet = mServiceMap.getKeySet(new Object[]{serviceType});
            if (keySet.contains(serverType))
            {
                retValue = true;
                break;
            }
        }

        // This stays false when the map is empty.
        return retValue;
    }
}
