/*
 * Tracks which property keys a container handles and forwards get and set to the right container
 * along a chain of ancestor managers. Each manager owns its key set. A lookup checks this manager
 * first and then recurses to the ancestor, so a key registered both here and above resolves to
 * this manager's container. The chain must not loop, because both recursive lookups have no guard.
 */
package com.dranora.property;

import com.dranora.property.api.OVPropertyKey;
import com.dranora.property.api.PropertyContainer;
import com.dranora.property.api.PropertyManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BasicPropertyManager
    implements PropertyManager {

    /**
     * Sentinel that getDefault returns when a supported key has no default. Compare against it by
     * identity.
     */
    public final static Object PROPERTY_NOT_SET = new Object();

    private Set<OVPropertyKey> mKeys = new HashSet<OVPropertyKey>();
    private PropertyManager mAncestor;

    private PropertyContainer mManaged;

    /**
     * Constructor.
     */
    public BasicPropertyManager(final PropertyContainer managed) {
        mManaged = managed;
    }

    /*
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    public void dispose() {
        mKeys.clear();
        mKeys = null;
        mAncestor = null;
        mManaged = null;
    }

    /*
     * @see com.dranora.property.api.PropertyManager#iterator()
     */
    public Iterator iterator() {
        // Builds a fresh set from the ancestor's keys and this manager's own keys, and keys equal
        // by title and type collapse to one. Removing through the returned iterator changes only
        // this copy.
        Set keys = new HashSet<OVPropertyKey>();
        if (mAncestor != null) {
            final Iterator i = mAncestor.iterator();
            while (i.hasNext()) {
                keys.add(i.next());
            }
        }
        keys.addAll(mKeys);
        return keys.iterator();
    }

    /*
     * @see com.dranora.property.api.PropertyManager#addSupportedProperty(com.dranora.property.api.OVPropertyKey)
     */
    public void addSupportedProperty(final OVPropertyKey key) {
        mKeys.add(key);
    }

    /*
     * @see com.dranora.property.api.PropertyManager#getDefault(com.dranora.property.api.OVPropertyKey)
     */
    public Object getDefault(final OVPropertyKey key)
                                                     throws PropertyException {
        // A manager with no ancestor reports every key as supported, so every key gets a default
        // there even if no manager registered it.
        if (supports(key)) {
            Object defaultVal = key.getDefaultValue();
            if (defaultVal == null) {
                defaultVal = PROPERTY_NOT_SET;
            }
            return defaultVal;
        } else {
            throw new PropertyException("Unsupported Key = " + key);
        }
    }

    /*
     * @see com.dranora.property.api.PropertyManager#supports(com.dranora.property.api.OVPropertyKey)
     */
    public boolean supports(final OVPropertyKey key) {
        // This is true at the root of the chain for any key, yet getManagedContainer throws there
        // for unregistered keys. So supports returning true does not mean that get or set will
        // succeed.
        boolean isSupported = false;
        if (mKeys.contains(key)) {
            isSupported = true;
        } else if (mAncestor == null) {
            // base implementation supports everything
            isSupported = true;
        } else {
            isSupported = mAncestor.supports(key);
        }
        return isSupported;
    }

    /*
     * @see com.dranora.property.api.PropertyManager#setPropertyAncestor(com.dranora.property.api.PropertyManager)
     */
    public void setPropertyAncestor(final PropertyManager ancestor) {
        mAncestor = ancestor;
    }

    /*
     * @see com.dranora.property.api.PropertyManager#getManagedContainer(com.dranora.property.api.OVPropertyKey)
     */
    public PropertyContainer getManagedContainer(final OVPropertyKey key)
                                                                         throws PropertyException {
        // Own keys win over the ancestor's, which keeps get and set on the nearest registering
        // manager.
        if (mKeys.contains(key)) {
            return mManaged;
        } else if (mAncestor == null) {
            throw new PropertyException("Unsupported Key = " + key);
        } else {
            return mAncestor.getManagedContainer(key);
        }
    }

    /*
     * @see com.dranora.property.api.PropertyManager#get(com.dranora.property.api.OVPropertyKey)
     */
    public Object get(final OVPropertyKey key)
                                              throws PropertyException {
        // Both the lookup and the read happen on the owning container, which may belong to an
        // ancestor manager.
        return getManagedContainer(key).get(key);
    }

    /*
     * @see com.dranora.property.api.PropertyManager#set(com.dranora.property.api.OVPropertyKey,
     *      java.lang.Object)
     */
    public void set(final OVPropertyKey key, final Object value)
                                                                throws PropertyException {
        getManagedContainer(key).set(key, value);
    }

}
