package com.dranora.property.api;

import com.pellarix.common.env.MTLDisposable;

/**
 * PropertyManagers are PropertyContainers which act as parents to other PropertyContainers (which may also be
 * PropertyManagers).  A PropertyManager defines a tree structure of property containers.  A PropertyManager delegates
 * the set methods for the managed properties to one of the managed containers.
 * 
 */
public interface PropertyManager extends PropertyContainer, MTLDisposable {

	/**
	 * Set the ancestor of this manager.
	 * 
	 * @param ancestor
	 */
	public void setPropertyAncestor(PropertyManager ancestor);

	/**
	 * Add a supported property to the manager.
	 * @param key key for the supported property.
	 */
	public void addSupportedProperty(OVPropertyKey key);

	/**
	 * Test to see if the property specified by the given key is supported.
	 * @param key
	 * @return true if the property is supported.
	 */
	public boolean supports(OVPropertyKey key);

	/**
	 * Get the container that controls/delegates the behaviour for the
	 * given property key. The returned container may be the container itself, 
   * or a managed child container.
	 * 
	 * @param propertyKey
	 * @return Managed container.
	 */
  	public PropertyContainer getManagedContainer(OVPropertyKey propertyKey);

}
