package com.dranora.ortho.spine;

import com.dranora.ortho.series.KeyLocations;

/**
 * Interface for registering and unregistering observers of points, identified by key and location.
 */
public interface PointObserverRegister {
    /**
     * Register as an observer of the point with the specified {@code id} and {@code location}.
     *
     * @param id The key of the point to observe.
     * @param location The location of the point to observe.
     * @return True if the observer was registered and false otherwise.
     *
     * @see #unregisterAsObserver(int, com.dranora.ortho.series.KeyLocations.Location)
     * @throws UnsupportedKeyException If the specified {@code id} is not supported by this object.
     */
    boolean registerAsObserver(int id, KeyLocations.Location location) throws UnsupportedKeyException;

    /**
     * Unregister as an observer of the point with the specified {@code id} and {@code location}.
     *
     * @param id The key of the point no longer to be observed.
     * @param location The location of the point no longer to be observed.
     * @return True if the observer was unregistered and false otherwise.
     *
     * @throws UnsupportedKeyException If the specified {@code id} is not supported by this object.
     * @throws UnsupportedOperationException If unregistering is not supported.
     *
     * @see #registerAsObserver(int, com.dranora.ortho.series.KeyLocations.Location)
     */
    boolean unregisterAsObserver(int id, KeyLocations.Location location) throws UnsupportedKeyException, UnsupportedOperationException;
}
