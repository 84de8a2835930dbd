package com.dranora.feature;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * Properties list which also keeps track of the order in
 * which keys were added to the collection
 */
public class OVProperties extends Properties {

	/**
	 * Keys and values are kept in parallel lists in insertion order. super.put is never called, so
	 * inherited methods not overridden here see an empty table.
	 */
	private ArrayList mKeys = new ArrayList();

	private ArrayList mValues = new ArrayList();

	/**
	 * Returns the value associated with the key, if it
	 * exists in the properties sheet. Text after a // comment
	 * is ignored
	 */
	public String getProperty(String key) {
		String value = (String) this.get(key);
		if (value != null) {
			// Any "//" cuts the value, including one inside text such as a URL.
			int comment = value.indexOf("//");
			if (comment >= 0) {
				value = value.substring(0, comment).trim();
			}// if( comment >= 0){
		}
		return value;
	}

	/**
	 * Generic method for adding key/value pair to the property's list
	 */
	public Object setProperty(String key, String value) {
		return this.put(key, value);
	}

	public synchronized Object put(Object key, Object value) {
		Object retVal = this.get(key);
		if (retVal == null) {
			// Completely new key
			this.mKeys.add(key);
			this.mValues.add(value);
		} else {
			// Overwriting old value
			int position = this.mKeys.indexOf(key);
			// Appending happens only when the same "+" key repeats, and the key keeps its "+". For
			// example, "a+"="x" then "a+"="y" gives "x,y". The key must be a String here.
			if (((String) key).endsWith("+")) {
				// If we are adding to the existing value
				String currentValue = (String) this.mValues.get(position);
				if (!currentValue.endsWith(",")) {
					// Add a separator when appending to an existing value
					currentValue += ",";
				}
				value = currentValue + value;
			}// if( ((String)key).endsWith("+")){
			this.mValues.remove(position);
			this.mValues.add(position, value);
		}
		return retVal;
	}

	public Object get(Object key) {
		Object value = null;
		int position = this.mKeys.indexOf(key);
		if (position >= 0) {
			value = this.mValues.get(position);
		}
		return value;
	}

	/**
	 * Returns the keys in the same order as they were added
	 */
	public Enumeration keys() {
		// This walks the live list, so adding keys during the enumeration makes it throw
		// ConcurrentModificationException.
		return new Enumerator(this.mKeys);
	}

	static class Enumerator implements Enumeration {
		private Iterator mItr;

		Enumerator(ArrayList list) {
			this.mItr = list.iterator();
		}

		public boolean hasMoreElements() {
			return this.mItr.hasNext();
		}

		public Object nextElement() {
			return this.mItr.next();
		}
	}
}
