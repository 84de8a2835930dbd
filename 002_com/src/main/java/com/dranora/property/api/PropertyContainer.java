package com.dranora.property.api;

import com.dranora.property.PropertyException;

import java.util.Iterator;

/**
 * Interface for a property container.  A property container
 * provides access to an indexed collection of named properties.
 * A property is a get/set endpoint for a piece of data.  Properties are
 * identified by a PropertyKey.  Each property can be accessed by a single
 * get and set method.  These methods must be general enough to 
 * accept inputs/have return values of any type.  If the property
 * value is not of the correct type, a PropertyException is thrown.  
 */
public interface PropertyContainer {

	/**
	 * Return an iterator for the property keys of this container.
	 * 
	 * @return iterator for the keys of this container.
	 */
	Iterator<OVPropertyKey> iterator();

	/**
	 * Return a copy of the value of the property specified by the given
	 * property key.
	 * 
	 * @param propertyKey Key for the property who's value is to be returned.
	 * @return an instance of the property type corresponding to the given
	 *         property key.
	 * @throws PropertyException If the property could not be accessed or 
	 *                           returned.
	 */
	Object get(OVPropertyKey propertyKey) throws PropertyException;

	/**
	 * set/modify the value of the property corresponding the provided
	 * property key.
	 * 
	 * @param propertyKey Identifier of the property.
	 * @param data New property value.  This must match the data type
	 *             associated with the property.
	 * @throws PropertyException If the property could not be set.
	 */
	void set(OVPropertyKey propertyKey, Object data)
			throws PropertyException;

        /**
         * Release method for holders of a plain PropertyContainer reference. PropertyManager also
         * gets dispose through MTLDisposable, so both declarations meet in one implementation.
         */
        void dispose();
}
