package com.dranora.ortho.gui.templatemanagement.model;

import com.pellarix.swing.common.MTLColumnEntry;

/**
 * <p>Title: AbstractStringColumn</p>
 * <p>Description: This model class contains the base handling for Columns with String values.</p>
 */
abstract class AbstractStringColumn implements MTLColumnEntry
{
	protected String mValueString;

	/**
	 * Kept apart from the displayed text so a subclass can add a tie-breaker. ManufacturerColumn,
	 * for example, sorts on "manufacturer product" while showing only the manufacturer.
	 */
	private String mIndexString;
	private String mTooltipString;

	/**
	 * Default constructor.
	 * 
	 * Use this constructor if you want to create a column with completely
	 * empty values. The values can later be set using the method {@link #setValues(String, String, String)}
	 */
	public AbstractStringColumn()
	{
		// Empty strings rather than null, so display, sort key and tooltip hold values until
		// setValues replaces them.
		this.setValues( "", "", "" );
	}

	/**
	 * Constructor parameters (String).
	 * 
	 * @param valueString the String which shall be displayed in the cell. This parameter is also used for tooltip and index values.
	 */
	public AbstractStringColumn( String valueString )
	{
		// One string serves as display text, sort key and tooltip.
		this.setValues( valueString, valueString, valueString );
	}

	/**
	 * Constructor parameters (String, String).
	 * 
	 * @param valueString the String which shall be displayed in the cell, the comparable value in this implementation is the same but can be 
	 *                    overwritten in sub classes.
	 * @param tooltipString the String used to display tooltips on a control displaying the cell value
	 */
	public AbstractStringColumn( String valueString, String tooltipString )
	{
		// The sort key equals the displayed text; only the tooltip differs.
		this.setValues( valueString, valueString, tooltipString );
	}

	/**
	 * Constructor parameters (String, String, String).
	 * 
	 * @param valueString the String which shall be displayed in the cell
	 * @param indexValueString the comparable String value which is used for sorting operations
	 * @param tooltipString the String used to display tooltips on a control displaying the cell value
	 */
	public AbstractStringColumn( String valueString, String indexValueString, String tooltipString )
	{
		this.setValues( valueString, indexValueString, tooltipString );
	}

	/**
	 * Returns the String value displayed in the cell.
	 * 
	 * @return the String value displayed in the cell
	 */
	public String getValue()
    {
        return this.mValueString;
    }

	/**
	 * Sets the values to display in the cell.
	 * 
	 * @param valueString the String to display in the cell
	 * @param indexString the comparable String 
	 * @param tooltipString the String used to display tooltips on a control displaying the cell value
	 */
	public void setValues( String valueString, String indexString, String tooltipString )
	{
		// Every constructor goes through here. The three fields are independent, so a new display
		// text does not change the sort key or tooltip unless they are passed too.
		this.mValueString = valueString;
		this.mIndexString = indexString;
		this.mTooltipString = tooltipString;
	}
    
	/**
	 * Gets the cell display Object and returns it as an Object.
	 * 
	 * @return the display Object of the cell
	 */
	@Override
	public Object getDisplayObject()
	{
		return this.mValueString;
	}

    /**
     * Gets the cell compare Object and returns it as a Comparable Object.
     * 
     * @return a cell compare Comparable
     */
    @Override
	public Comparable getCompareObject()
    {
        return this.mIndexString;
    }

    /**
     * Gets tooltip text and returns it as a String.
     * 
     * @return the text which shall be displayed in a tooltip
     */
    @Override
	public String getTooltipText()
    {
    	return this.mTooltipString;
    }

	/**
	 * Returns a String representation of the object field mValueString.
	 * 
	 * @return a String representation of the object field mValueString
	 */
    @Override
	public String toString()
	{
		// Returns the displayed text, not the sort key.
		return this.getValue();
	}
}
