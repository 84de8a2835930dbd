/*
 * Holds one measurement's label, key and position, each set on its own. The label and key stay
 * null until they are set. The position starts at 0 and changes only when the given text parses as
 * an integer.
 */
package com.dranora.ortho.env.dataexport;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.series.MeasurementKey;

import java.text.ParseException;

/**
 * Data class that represents a single measurement
 */
public class DataExportMeasurement
{
//=============================================================================
// Live data
//=============================================================================

//=====================================
// Permanent state
	private String       mLabel = null;
	private MeasurementKey mKey = null;
	private int        mPosition = 0;

//=============================================================================
// Publics
//=============================================================================

//=====================================
// Behavior
	public void setLabel( String label)
	{
		mLabel = label;
	}

	public void setKey( MeasurementKey key)
	{
		mKey = key;
	}

	public void setPosition( String positionTag)
	{
		try
		{
			// For example, "3" sets the position to 3. "abc" throws ParseException, which is
			// swallowed, so the earlier value stays (0 if never set).
			int value = NumberParser.parseInteger(positionTag);
			mPosition = value;
		}
		catch( ParseException ex)
		{
			// Ignore
		}
	}

	public String getLabel()
	{
		return(mLabel);
	}

	public MeasurementKey getKey()
	{
		return(mKey);
	}

	public int getPosition()
	{
		return(mPosition);
	}

}
