package com.dranora.ortho.env.dataexport;

/**
 * One export variable, with an optional label
 *
 */
public class DataExportVariable 
{
	/** The xml key for the variable */
	private final String mKey;
	/** The optional label for the variable */
	private final String mLabel;
	
	/**
	 * Creates a new <code>DataExportVariable.java</code>
	 * 
	 * @param key The xml key 
	 * @param label The optional label, may be null
	 */
	public DataExportVariable( String key, String label )
	{
		// A null label makes DataExportTable fall back to the resource bundle title, or, for the
		// national ID, to the patient record label.
		mKey = key;
		mLabel = label;
	}
	
	/**
	 * Creates a new <code>DataExportVariable.java</code>
	 * 
	 * @param key The xml key 
	 */
	public DataExportVariable( String key )
	{
		this( key, null );
	}
	
	/**
	 * Gets the xml key
	 * 
	 * @return the xml tag
	 */
	public final String getKey()
	{
		return mKey;
	}
	
	/**
	 * Gets the label (null if none given in the xml file)
	 * 
	 * @return the label
	 */
	public final String getLabel()
	{
		return mLabel;
	}
}
