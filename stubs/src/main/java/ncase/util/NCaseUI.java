// Stand-in for ncase.util.NCaseUI of the ncase DICOM toolkit (commercial, not obtainable): the
// toolkit's settings and its register of network services by port.
package ncase.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import ncase.dicom.DicomInBox;

public class NCaseUI
{
	private static final Map<String, String> sProperties = new HashMap<String, String>();
	private static final Map<Integer, Thread> sServices = new HashMap<Integer, Thread>();
	private static final Map<String, String> sTranslations = new HashMap<String, String>();

	public static synchronized void addProperty(String key, String value)
	{
		sProperties.put(key, value);
	}

	public static synchronized String getProperty(String key, String defaultValue)
	{
		String v = sProperties.get(key);
		return v == null ? defaultValue : v;
	}

	public static synchronized Thread getService(int port)
	{
		return sServices.get(port);
	}

	/** Marks a port as taken by this program; throws if a service already holds it. */
	public static synchronized void reserveService(int port)
	{
		if (sServices.get(port) != null)
			throw new IllegalStateException("Port " + port + " already in use");
	}

	public static synchronized void addService(int port, DicomInBox service)
	{
		sServices.put(port, service);
	}

	public static synchronized void removeService(int port)
	{
		sServices.remove(port);
	}

	public static synchronized void setTranslation(Vector keys, Vector translations)
	{
		for (int i = 0; i < keys.size() && i < translations.size(); i++)
			sTranslations.put(String.valueOf(keys.get(i)), String.valueOf(translations.get(i)));
	}

	/** The translation set for a text, or the text itself. */
	public static synchronized String translate(String text)
	{
		String t = sTranslations.get(text);
		return t == null ? text : t;
	}
}
