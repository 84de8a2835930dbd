// Stands in for InstallAnywhere's com.zerog.ia.api.pub.InstallerProxy (commercial, not obtainable).
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

/**
 * The installer host as seen by an action's install(): it holds the installer variables.
 * Variables are written as $NAME$; substitute() replaces every $NAME$ in a text by the value of
 * that variable, an unset variable by the empty text. Not final: the actions' tests mock it.
 */
public class InstallerProxy
	{
	private final Map<String, String> mVariables = new HashMap<String, String>();

	public InstallerProxy()
		{
		}

	/**
	 * Sets a variable; the name may be given with or without the enclosing '$'.
	 */
	public void setVariable(String aName, String aValue)
		{
		mVariables.put(stripDollars(aName), aValue);
		}

	/**
	 * Returns aText with each $NAME$ replaced by the variable's value. A '$' with no closing '$'
	 * is kept as it is.
	 */
	public String substitute(String aText)
		{
		if (aText == null)
			{
			return null;
			}
		StringBuilder result = new StringBuilder();
		int pos = 0;
		while (pos < aText.length())
			{
			int start = aText.indexOf('$', pos);
			int end = (start == -1) ? -1 : aText.indexOf('$', start + 1);
			if (end == -1)
				{
				result.append(aText.substring(pos));
				break;
				}
			result.append(aText, pos, start);
			String value = mVariables.get(aText.substring(start + 1, end));
			if (value != null)
				{
				result.append(value);
				}
			pos = end + 1;
			}
		return result.toString();
		}

	private static String stripDollars(String aName)
		{
		if (aName.length() > 1 && aName.startsWith("$") && aName.endsWith("$"))
			{
			return aName.substring(1, aName.length() - 1);
			}
		return aName;
		}
	}
