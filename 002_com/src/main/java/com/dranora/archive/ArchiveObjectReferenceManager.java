package com.dranora.archive;

import com.pellarix.archive.Storable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages a reference map from one object to the unique ID assigned to the object. Used for maintaining uniqueness
 * in the archive.
 *
 */
final class ArchiveObjectReferenceManager implements MTLDisposable {

    ////////////////////////////////////////////////////
    // Attributes
    ////////////////////////////////////////////////////

    /** Manages mapping of archived objects to their unique IDs */
    private Map<ReferenceObject, UniqueID> mReferenceMap = new HashMap<ReferenceObject, UniqueID>();

    ////////////////////////////////////////////////////
    // Disposal
    ////////////////////////////////////////////////////
    /** Clear and release the reference map */
    public void dispose() {
        // After this the map is null, so a later add() or get() throws NullPointerException.
        DisposeUtils.clearMap(mReferenceMap);
        mReferenceMap = null;
    }

    ////////////////////////////////////////////////////
    // Public Methods - Access
    ////////////////////////////////////////////////////
    /**
     * Add reference the given object. If the given object does not exist in the reference map, then
     * a new Unique ID is created and is mapped to the given object unique ID in the reference map.
     *
     * @param storable the object to add to the reference map
     *
     * @return the given object's (possibly new) unique ID
     */
    UniqueID add(Storable storable) {
        // The wrapper keys on identity, so two distinct storables that are equal by their own
        // equals() still get separate IDs.
        ReferenceObject refObject = new ReferenceObject(storable);

        // Create a new reference ID if *this* object has never been saved before
        UniqueID currentUID = mReferenceMap.get(refObject);
        // Only the first sighting of an instance creates an ID; every later add() of the same
        // instance returns that same ID.
        if (currentUID == null) {
            currentUID = UniqueID.createNewArchiveID();
            mReferenceMap.put(refObject, currentUID);
        }

        assert currentUID!= null;
        return currentUID;
    }

    /**
     * Get the given object's already existing unique ID
     *
     * @param storable the object to get the existing unique ID
     *
     * @return the given object's unique ID or <code>null</code> if the object does not already have one
     */
    UniqueID get(Storable storable) {
        // The new wrapper serves only as a lookup key. Unlike add(), nothing is inserted, and null
        // is returned for an instance never added.
        return mReferenceMap.get(new ReferenceObject(storable));
    }

    ////////////////////////////////////////////////////
    // Inner Class
    ////////////////////////////////////////////////////

    /**
     * A wrapper around a Storable that compares and hashes by object identity, so that
     * each distinct object instance gets its own entry in the reference map.
     * <p/>
     * This class also provides a method for getting the wrapped storable.
     *
     */
    private static class ReferenceObject {

        private final Storable mReferencedObject;

        ReferenceObject(Storable referencedObj) {
            mReferencedObject = referencedObj;
        }

        Storable getReferencedObject() {
            return mReferencedObject;
        }

        /**
         * Compares the wrapped storables by reference, ignoring any equals() the storable defines.
         */
        @Override
        public boolean equals(Object otherObject) {
            // (1) null check
            if (otherObject == null) {
                return false;
            }

            // (2) class check
            if (getClass() != otherObject.getClass()) {
                return false;
            }

            // (3) object class cast
            ReferenceObject other = (ReferenceObject) otherObject;

            // (4) compare the storables *by reference*
            return other.mReferencedObject == this.mReferencedObject;
        }

        /** {@inheritDoc} */
        @Override
        public int hashCode() {
            // use identity-based hashing, consistent with equals()
            int hash = 7;
            // Matches the reference check in equals(). A null storable hashes to 7, since
            // identityHashCode(null) is 0.
            hash += System.identityHashCode(mReferencedObject);
            return hash;
        }
    }
}
