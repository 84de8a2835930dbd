package com.dranora.ortho.gui.templatemanagement.model;

import com.pellarix.swing.common.MTLColumnEntry;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.DateParser;
import com.dranora.env.i18n.LocaleFactory;

import java.util.Date;

/**
 * <p>Title: DateColumn</p>
 * <p>Description: This model class contains the cell data needed to display a Date-specific column.</p>
 */
public class DateColumn implements MTLColumnEntry
{

	/**
	 * Kept next to the formatted strings so sorting is by date, not by localized text. It is null
	 * when the expiry date could not be read, and getCompareObject then returns null.
	 */
	private Date mValueDate;

	private String mValueString;
	private String mTooltipString;

	/**
	 * Constructor for DateColumn.
	 * 
	 * @param date is the date to which the components of this column adjust
	 */
	public DateColumn( Date date )
	{
		// Goes through setDate so the display and tooltip strings are filled from the start.
		this.setDate( date );
	}

	/**
	 * Returns the Date value represented in the cell.
	 * 
	 * @return the date value displayed in the cell
	 */
	public Date getValue()
    {
        return this.mValueDate;
    }
    
	/**
	 * Adjusts the Date value represented in the cell.
	 * 
	 * @param date is the Date value which shall be displayed in the cell
	 */
	public void setDate( Date date )
	{
		this.mValueDate = date;

		// Both strings are rebuilt from the current country locale on every setDate, keeping them
		// in step with mValueDate. A later locale change shows only after setDate runs again.
		// A library without an expiry date (ProsthesisTableEntry passes null) shows an empty cell.
		this.mValueString = ( date == null ) ? "" : DateParser.format( date, DateFormatStyle.SHORTPLUS, LocaleFactory.getCountryInstance().getLocale() );
		this.mTooltipString = ( date == null ) ? "" : DateParser.format( date, DateFormatStyle.FULL, LocaleFactory.getCountryInstance().getLocale() );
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
        return this.mValueDate;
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
     * Returns a String representation of the Object DateColumn.
     * 
     * @return a String representation of the Object DateColumn
     */
    @Override
	public String toString()
    {
        return this.getTooltipText();
    }
}
