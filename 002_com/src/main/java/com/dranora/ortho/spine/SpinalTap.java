package com.dranora.ortho.spine;

import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemPropertiesContainer;

/**
 * Interface for an object that supplies user points, a point observer register and properties for a vertebra.
 */
public interface SpinalTap {
    /**
     * The maximum volume.
     */
    static final byte MAX_VOLUME = 11;

	/**
	 * Provides the supplier of the user points of this object.
	 * 
	 * @return The UPoint supplier associated with this object.
	 */
	UserPointSupplier getUserPointSupplier();

    /**
     * The {@link PointObserverRegister PointObserverRegister} object associated with this tap.
     *
     * @return A {@link PointObserverRegister PointObserverRegister} object for the points managed by this tap.
     */
    PointObserverRegister getPointObserverRegister();

    /**
     * Get the key to use for identifying the point that {@code location} is for.
     *
     * @param location The location-token
     * @return The key to identify the point stored for {@code location}.
     * @throws UnsupportedKeyException If the specified location is not supported.
     * @throws UnsupportedOperationException If this operation is not supported.
     */
    String getPointIdentificationKey(int location) throws UnsupportedKeyException, UnsupportedOperationException;

    /**
     * Get an {@link ItemPropertiesContainer item-properties-container} representation of the state of this object.
     *
     * @return An {@link ItemPropertiesContainer item-properties-container} representation of the state of this object.
     */
    ItemPropertiesContainer getVertebraProperties();

    /**
     * The {@link VertebraID VertebraID} stored for this object.
     *
     * @return The {@link VertebraID VertebraID}.
     */
    VertebraID getVertebraID();
}
