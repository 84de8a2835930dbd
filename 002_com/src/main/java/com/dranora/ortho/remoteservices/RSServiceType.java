/*
 * Defines the kinds of service the remote-services settings cover. Each constant holds an argument
 * key, plus the resource-bundle keys for its title and tooltip. DEFAULT and PREFERENCES form the
 * local group, and the ten types from CONFIGURATION to LOGGING form the remote group; NONE is in
 * neither. The list getters return types ordered by translated title. getServiceType maps a key,
 * ignoring case, back to a constant and falls back to NONE.
 */
package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public enum RSServiceType
{
	/** The NONE. */
	NONE("", "", ""),
	DEFAULT("DEFAULT", "Default", "Default.Tooltip"),
	PREFERENCES("PREFERENCES", "Preferences", "Preferences.Tooltip"),
	CONFIGURATION("CONFIGURATION", "Configuration", "Configuration.Tooltip"),
	OUTPUT("OUTPUT", "Output", "Output.Tooltip"),
	TRANSFER("TRANSFER", "Transfer", "Transfer.Tooltip"),
	TEMPLATING("TEMPLATING", "Templating", "Templating.Tooltip"),
	WORKLIST("WORKLIST", "Worklist", "Worklist.Tooltip"),
	LICENSING("LICENSING", "Licensing", "Licensing.Tooltip"),
	EXAMINATION("EXAMINATION", "Examination", "Examination.Tooltip"),
	DICOM("DICOM", "Dicom", "Dicom.Tooltip"),
	CUSTOM("CUSTOM", "Custom", "Custom.Tooltip"),
	LOGGING("LOGGING", "Logging", "Logging.Tooltip");

	/**
	 * Declared before the lists so it exists when the getters sort them.
	 */
	private static final ServiceTypeComparator	SERVICE_TYPE_COMPARATOR	= new ServiceTypeComparator();

	/** The m remote types. */
	private static final List<RSServiceType>	mRemoteTypes		= Arrays.asList(CONFIGURATION, OUTPUT, TRANSFER, TEMPLATING, WORKLIST, LICENSING, EXAMINATION, DICOM, CUSTOM, LOGGING);

	private static final List<RSServiceType>	mLocalTypes			= Arrays.asList(DEFAULT, PREFERENCES);

	private String								mArgumentKey;

	/** The resource bundle key of the title. */
	private String								mTitle;

	private String								mTooltip;

	/**
	 * Instantiates a new rS service type.
	 * 
	 * @param argumentKey
	 *            the argument key
	 * @param title
	 *            the resource bundle key of the title
	 * @param toolTip
	 *            the resource bundle key of the tooltip
	 */

	private RSServiceType(String argumentKey, String title, String toolTip)
	{
		this.mArgumentKey = argumentKey;
		this.mTitle = title;
		this.mTooltip = toolTip;
	}

	public static boolean isLocalServiceType(RSServiceType serviceType)
	{
		return mLocalTypes.contains(serviceType);
	}

	public String getArgumentKey()
	{
		return mArgumentKey;
	}

	public String getTitle()
	{
		// The bundle is fetched on every call, so the title, and any sort built on it, follows
		// whatever the bundle resolves at that moment.
		OVResourceBundle resBundle = OVResourceBundle.getBundle("com.dranora.ortho.remoteservices.ServiceTypeResBundle");
		return resBundle.getString(mTitle);
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription()
	{

		OVResourceBundle resBundle = OVResourceBundle.getBundle("com.dranora.ortho.remoteservices.ServiceTypeResBundle");
		return resBundle.getString(mTooltip);
	}

	/**
	 * Gets the remote types.
	 * 
	 * @return the remote types
	 */
	public static Collection<RSServiceType> getRemoteTypes()
	{
		// The shared static list is sorted in place. The read-only view returned here is backed by
		// that list, so a later sort can reorder it under an existing caller.
		Collections.sort(mRemoteTypes, SERVICE_TYPE_COMPARATOR);
		return Collections.unmodifiableList(mRemoteTypes);
	}

	/**
	 * Gets the local types.
	 * 
	 * @return the local types
	 */
	public static Collection<RSServiceType> getLocalTypes()
	{
		Collections.sort(mLocalTypes, SERVICE_TYPE_COMPARATOR);
		return Collections.unmodifiableList(mLocalTypes);
	}

	/**
	 * Gets the all types.
	 * 
	 * @return the all types
	 */
	public static Collection<RSServiceType> getAllTypes()
	{
		// A fresh list is built so that sorting the combined types leaves the two static lists
		// untouched; the result holds 12 types.
		final List<RSServiceType> all = new ArrayList<RSServiceType>();
		all.addAll(mLocalTypes);
		all.addAll(mRemoteTypes);
		Collections.sort(all, SERVICE_TYPE_COMPARATOR);
		return Collections.unmodifiableList(all);
	}

	public static RSServiceType getServiceType(String serviceKey)
	{
		RSServiceType serviceSpec = NONE;

		// Special case for default key.
		if (isRSServiceKey(DEFAULT, serviceKey))
		{
			serviceSpec = DEFAULT;
		}
		else
		{
			List<RSServiceType> allServiceSpecs = new ArrayList<RSServiceType>();
			allServiceSpecs.addAll(mLocalTypes);
			allServiceSpecs.addAll(mRemoteTypes);

			for (Iterator iterator = allServiceSpecs.iterator(); iterator.hasNext();)
			{
				RSServiceType searchServiceSpec = (RSServiceType) iterator.next();
				if (isRSServiceKey(searchServiceSpec, serviceKey))
				{
					serviceSpec = searchServiceSpec;
					break;
				}
			}
		}
		return serviceSpec;
	}

	private static boolean isRSServiceKey(RSServiceType serviceType, String key)
	{
		// A null key makes equalsIgnoreCase return false, so getServiceType(null) yields NONE.
		return serviceType.getArgumentKey().equalsIgnoreCase(key);
	}

	/**
	 * The Class ServiceTypeComparator.
	 */
	private static class ServiceTypeComparator implements Comparator<RSServiceType>
	{

		/*
		 * (non-Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(RSServiceType o1, RSServiceType o2)
		{
			// Nulls sort before any type, and two nulls compare equal.
			if (o1 == null && o2 != null)
			{
				return -1;
			}
			else if (o1 != null && o2 == null)
			{
				return 1;
			}
			else if (o1 == null && o2 == null)
			{
				return 0;
			}
			else
			{
				// Compares translated titles with String.compareTo, which is case-sensitive, so
				// "dicom" would sort after "Worklist".
				return o1.getTitle().compareTo(o2.getTitle());
			}
		}

	}

}
