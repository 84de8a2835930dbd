package com.dranora.templatedb;

/**
 * In the metadata DB record, key-value fields are stored in a text entry
 * in the DB.  The entry is a list of key-value pairs and individual DB2Key
 * fields allow the manufacturer to mark text patterns and thus find subsets
 * of records in the DB with common features.
 */
public class DB2Key {
	/**
	 * The constructor is private, so this constant is the only DB2Key instance, and its string is
	 * the key name itself.
	 */
	public static final DB2Key MFRPKGNAME = new DB2Key("MFRPKGNAME");
	
	String mValue;

	/**
	 * Initialize a key with a given key name
	 * @param name		Key name
	 */
	private DB2Key(String name) {
		mValue = name;
	}

	/**
	 * Convert the DB2Key into it's String representation.
	 * @return			String name of DB2Key
	 */
	public String toString() { return mValue; }
}
