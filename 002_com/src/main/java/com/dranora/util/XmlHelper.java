package com.dranora.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers for building DOM documents.
 */
public final class XmlHelper
{
	private XmlHelper()
	{
	}

	/**
	 * Appends to the parent an element with the given name holding the value as text, e.g.
	 * &lt;name&gt;Smith&lt;/name&gt;. A null value gives an empty element.
	 */
	public static void addDataToDoc(Document doc, Element parent, String name, String value)
	{
		Element element = doc.createElement(name);
		if (value != null)
			element.appendChild(doc.createTextNode(value));
		parent.appendChild(element);
	}
}
