package com.dranora.archive;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Archive unique ID.  A unique ID used to identify archivable objects in a folder archive
 * This class allows to distinguish between generated IDs and IDs read from a file.
 *
 */
final class UniqueID {
    /**
     * This counter is shared by all instances. It is atomic so that concurrent callers each get a
     * distinct value.
     */
    private static AtomicInteger sLastAllocatedID = new AtomicInteger();
    /**
     * The value 0 is reserved to mean "no ID".
     */
    static UniqueID NO_UNIQUE_ID = new UniqueID(0);


    static UniqueID createNewArchiveID() {
        return new UniqueID(getNextID());
    }

    private static int getNextID() {
        int noID = NO_UNIQUE_ID.getID();
        int newID;
        // After Integer.MAX_VALUE the counter wraps to Integer.MIN_VALUE and climbs back toward 0.
        // This loop skips 0 so that a generated ID is never the reserved one.
        do {
            newID = sLastAllocatedID.incrementAndGet();
        } while (newID == noID); // never allocated the reserved ID
        return newID;
    }

    static UniqueID createNewRestoreID(int id) {
        // An ID of 0 maps to the shared NO_UNIQUE_ID instance, so a comparison by identity against
        // it holds.
        return id == NO_UNIQUE_ID.getID() ? NO_UNIQUE_ID : new UniqueID(id);
    }

    private final int mUniqueID;

    private UniqueID(final int id) {
        mUniqueID = id;
    }

    int getID() {
        return mUniqueID;
    }

    @Override
    public String toString() {
        return String.format("[%s UID=%s]", getClass().getSimpleName(), mUniqueID); //$NON-NLS-1$
    }

    @Override
    public boolean equals(final Object other) {
        boolean equal = false;
        if (other != null) {
            if (other instanceof UniqueID) {
                // Only the number is compared, so a generated ID and a restored ID with the same
                // number are equal.
                equal = ((UniqueID) other).mUniqueID == mUniqueID;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // This uses the same int as equals, which keeps the two consistent.
        return mUniqueID;
    }

}
