package com.dranora.ortho.remoteservices;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.util.MultiMap;

import java.util.Collection;
import java.util.Iterator;

/**
 * The Class RSChangeDetector.
 */
public class RSChangeDetector implements MTLDisposable
{

	/** The m servers map. */
	private MultiMap/* service,server -> address */	mServersMap;

	/**
	 * Instantiates a new rS change detector.
	 */
	public RSChangeDetector()
	{
		// Takes the snapshot that later hasChanged() calls compare against.
		initialise();
	}

	/* (non-Javadoc)
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	public void dispose()
	{
		mServersMap.clear();
		mServersMap = null;
	}

	/**
	 * Initialise.
	 */
	public void initialise()
	{
		// Calling again retakes the snapshot. After dispose() has set the map to null, a new map
		// is created rather than cleared.
		if (mServersMap == null)
		{
			mServersMap = new MultiMap();
		}
		else
		{
			mServersMap.clear();
		}

		RSServiceType aRSService;
		// get generic Service information.
		Collection<RSServiceType> serviceTypesCol = RSServiceType.getAllTypes();

		for (Iterator iterator = serviceTypesCol.iterator(); iterator.hasNext();)
		{
			aRSService = (RSServiceType) iterator.next();

			// collection of all the server groups
			Collection<RSServerType> rsServerCol = RemoteServices.getServerTypes(aRSService);

			for (Iterator iterator2 = rsServerCol.iterator(); iterator2.hasNext();)
			{
				RSServerType aRSServerType = (RSServerType) iterator2.next();

				// remember the current address of this service/server pair
				add(aRSService, aRSServerType);
			}
		}

	}

	/**
	 * Checks for changed.
	 * 
	 * @return true, if changed
	 */
	public boolean hasChanged()
	{
		// Stops at the first service/server pair whose address differs from the snapshot.
		boolean changed = false;
		RSServiceType aRSService;
		// get generic Service information.
		Collection<RSServiceType> serviceTypesCol = RSServiceType.getAllTypes();

		for (Iterator iterator = serviceTypesCol.iterator(); iterator.hasNext();)
		{
			aRSService = (RSServiceType) iterator.next();

			// collection of all the server groups
			Collection<RSServerType> rsServerCol = RemoteServices.getServerTypes(aRSService);

			for (Iterator iterator2 = rsServerCol.iterator(); iterator2.hasNext();)
			{
				RSServerType aRSServerType = (RSServerType) iterator2.next();

				if (hasChanged(aRSService, aRSServerType))
				{
					changed = true;
					break;
				}
			}
			if (changed)
			{
				break;
			}

		}

		return changed;
	}

	/**
	 * Adds the current address of the service/server pair, if it has one.
	 * 
	 * @param rsServiceType
	 *            the rs service type
	 * @param rsServerType
	 *            the rs server type
	 */
	private void add(RSServiceType rsServiceType, RSServerType rsServerType)
	{
		String address = RemoteServers.getServerAddress(rsServiceType, rsServerType, false);
		// Null and empty addresses are never stored, so such a pair has no entry and reads back as
		// null.
		if (address != null && address.length() > 0)
		{
			mServersMap.put(new Object[] { rsServiceType, rsServerType }, address);
		}
	}

	/**
	 * Checks for changed.
	 * 
	 * @param rsServiceType
	 *            the rs service type
	 * @param rsServerType
	 *            the rs server type
	 * @return true, if changed
	 */
	private boolean hasChanged(RSServiceType rsServiceType, RSServerType rsServerType)
	{
		boolean changed = false;
		String oldAddress = (String) mServersMap.get(new Object[] { rsServiceType, rsServerType });
		String newAddress = RemoteServers.getServerAddress(rsServiceType, rsServerType, false);
		// No stored address and a non-empty current one counts as a change. No stored address and
		// a null or empty current one does not.
		if (oldAddress == null && newAddress != null && newAddress.length() > 0)
		{
			changed = true;
		}
		else if (oldAddress != null && oldAddress.length() > 0 && newAddress == null)
		{
			changed = true;
		}
		else if (oldAddress != null && !oldAddress.equals(newAddress))
		{
			changed = true;
		}
		return changed;
	}

}
