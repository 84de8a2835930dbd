package com.dranora.ortho.remoteservices;

import java.util.Comparator;

/**
 * This class contains the essential element of a remote service
 */

public class RSServiceElement
{
	/** The COMPARATO r_ servic e_ name. */
	public static final Comparator<RSServiceElement>	COMPARATOR_SERVICE_NAME	= new ServiceNameComparator();

	/** The m service. */
	private final ServiceSpec							mService;

	/** The m service name. */
	private final String								mServiceName;

	/** The m service server type. */
	private final RSServerType							mServerType;

	/**
	 * Set once at construction and only ever read back.
	 */
	private final boolean								mEditable;

	/**
	 * Instantiates a new rS service element.
	 *
	 * @param serviceType the service name
	 * @param serverType the server type
	 * @param service the service
	 * @param editable whether the service is editable
	 */

	public RSServiceElement(String serviceType, RSServerType serverType, ServiceSpec service, boolean editable)
	{
		// The display name appends " Service" to the given text, e.g. "Output" becomes "Output
		// Service". COMPARATOR_SERVICE_NAME sorts on this text.
		mServiceName = serviceType + " Service";
		mServerType = serverType;
		mService = service;
		mEditable = editable;
	}

	// final String in java is stricly immutable.

	/**
	 * Gets the name.
	 * 
	 * @return the name
	 */
	public final String getServiceName()
	{
		return mServiceName;
	}

	/**
	 * Gets the service server type.
	 * 
	 * @return the service server type
	 */
	public final RSServerType getServerType()
	{
		return mServerType;
	}

	/**
	 * Gets the service type.
	 * 
	 * @return the service type
	 */
	public final RSServiceType getServiceType()
	{
		// Both this and getServicePath() need a non-null service.
		return mService.getServiceType();
	}

	/**
	 * Gets the service.
	 *
	 * @return the service
	 */
	public final ServiceSpec getService()
	{
		return mService;
	}

	/**
	 * Gets the service path.
	 * 
	 * @return the service path
	 */
	public final String getServicePath()
	{
		return mService.getServicePath();
	}

	public final boolean isEditable()
	{
		return mEditable;
	}

	/**
	 * Equals.
	 * 
	 * @param o
	 *            the o
	 * @return true, if successful
	 */
	@Override
	public boolean equals(Object o)
	{
		// Equality is identity of the wrapped ServiceSpec, so two elements holding the same spec
		// are equal whatever their name, server type or editable flag.
		if (o instanceof RSServiceElement)
		{
			return (mService == ((RSServiceElement) o).mService);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return System.identityHashCode(mService);
	}

	/**
	 * The Class ServiceNameComparator.
	 */
	private static class ServiceNameComparator implements Comparator<RSServiceElement>
	{

		/**
		 * Compare.
		 *
		 * @param o1 the object1
		 * @param o2 the second object
		 * @return the int
		 */
		public int compare(RSServiceElement o1, RSServiceElement o2)
		{
			// Case-sensitive String ordering of the display names.
			return o1.getServiceName().compareTo(o2.getServiceName());
		}
	}

}
