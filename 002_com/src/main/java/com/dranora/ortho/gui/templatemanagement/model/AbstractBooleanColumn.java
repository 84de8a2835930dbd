package com.dranora.ortho.gui.templatemanagement.model;

import com.pellarix.swing.common.MTLColumnEntry;

/**
 * <p>Title: AbstractBooleanColumn</p>
 * <p>Description: This model class contains the base handling for Columns with boolean values.</p>
 */
abstract class AbstractBooleanColumn implements MTLColumnEntry
{
	/**
	 * Only ever set through Boolean.valueOf, so it is never null. Subclasses unbox it directly in
	 * their tooltip logic.
	 */
	protected Boolean mBooleanValue;

	/**
	 * Secondary sort key. getCompareObject puts "A " before it for true and "Z " for false, so an
	 * ascending sort lists true rows first and then orders by this string. For example, true with
	 * "Acme Hip" compares as "A Acme Hip".
	 */
	private String mIndexString;
	 
	/**
	 * Constructor parameters (boolean, String).
	 * 
	 * @param booleanValue the boolean value which shall be displayed in the cell
	 * @param indexValue the comparable String value which is used for sorting operations
	 */
	public AbstractBooleanColumn( boolean booleanValue, String indexValue )
	{
		mBooleanValue = Boolean.valueOf( booleanValue );
		mIndexString = indexValue;
	}

	/**
	 * Returns the boolean value displayed in the cell.
	 * 
	 * @return the boolean value displayed in the cell
	 */
	public boolean getValue()
    {
        return mBooleanValue.booleanValue();
    }
    
	/**
	 * Sets the boolean value displayed in the cell.
	 * 
	 * @param booleanValue the boolean value which shall be displayed in the cell
	 */
	public void setValue( boolean booleanValue )
	{
		// The index string is not touched, so a row keeps its secondary sort key when its value
		// flips.
		mBooleanValue = Boolean.valueOf( booleanValue );
	}

	/**
	 * Gets the cell display Object and returns it as an Object.
	 * 
	 * @return the display Object of the cell
	 */
	@Override
	public Object getDisplayObject()
	{
		return mBooleanValue;
	}

    /**
     * Gets the cell compare Object and returns it as a Comparable Object.
     * 
     * @return a cell compare Comparable
     */
    @Override
	public Comparable getCompareObject()
    {
        // this concatenation will sort all true values at top
        return ( mBooleanValue.booleanValue() ? "A" : "Z" ) + " " + mIndexString;
    }

    /**
     * Returns a String representation of the Object mBooleanValue.
     * 
     * @return a String representation of the Object mBooleanValue
     */
    @Override
	public String toString()
    {
        return this.mBooleanValue.toString();
    }
}
