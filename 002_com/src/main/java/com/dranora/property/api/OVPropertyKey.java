package com.dranora.property.api;

/*
 * Interface for property keys.
 */

public interface OVPropertyKey extends Comparable<OVPropertyKey> {
	/**
	 * An enumeration of the allowed types for property data.
	 * 
	 * PROPERTY_TYPE.BOOLEAN: A single true/false valued datum.
	 * PROPERTY_TYPE.STRING: A single string datum.
	 * PROPERTY_TYPE.INTEGER: A single integer datum.
	 * PROPERTY_TYPE.FLOAT: A single floating point datum.
	 * PROPERTY_TYPE.COLOR: A single colour.
	 * PROPERTY_TYPE.STRING_LIST: A list of string values.
	 * PROPERTY_TYPE.INTEGER_LIST: A list of integer values.
	 * PROPERTY_TYPE.FLOAT_LIST: A list of floating point values.
	 * PROPERTY_TYPE.COLOR_LIST: A list of colours.
	 */
	public enum PROPERTY_TYPE {
		/**
		 * getType reports exactly one of these per key. Each _LIST type holds several values of
		 * its scalar counterpart. acceptableValues may return null for open-ended types such as
		 * free text or user-entered numbers.
		 */
		BOOLEAN, STRING, INTEGER, FLOAT, COLOR, STRING_LIST, INTEGER_LIST, FLOAT_LIST, COLOR_LIST
	}

	/**
	 * Get the type of the values stored by the property key.
	 * @return The type associated with the property key.
	 */
	public PROPERTY_TYPE getType();

	/** Get the default for this key. */
	public Object getDefaultValue();

	/** Get the title String for GUI display. */
	public String getTitle();

	/** Get the set of acceptable values.
	 * @return An array of acceptable values OR null if this property falls into the category of
	 * open ended properties e.g. user input float,String,Integer/numeric properties */
	public Object acceptableValues();

	void dispose();
}
