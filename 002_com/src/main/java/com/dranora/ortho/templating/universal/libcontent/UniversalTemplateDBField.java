/*
 * Holds one template field's ID, text keys, priority and option strings as a serializable value.
 * UniversalLibSerializer stores these properties in a keyed map and rebuilds each field through
 * the five-argument constructor.
 */
package com.dranora.ortho.templating.universal.libcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UniversalTemplateDBField implements Serializable
{
	private static final long serialVersionUID = 856473893L;

	private final int mFieldID;
	private final String mI18NKey;
	private final String mMeasurementKey;
	private final Double mPriority;

	/**
	 * Not final, since setOptions swaps in a new list.
	 */
	private List<String> mOptions;

	/**
	 * Creates an instance of this class with only the field ID set and options as an empty ArrayList.
	 *
	 * @param fieldID Field ID.
	 */
	public UniversalTemplateDBField( final int fieldID )
	{
		mFieldID = fieldID;
		mOptions = new ArrayList<String>();

		mI18NKey = null;
		mMeasurementKey = null;
		// Without a given priority this constructor uses -1.0, and both keys stay null.
		mPriority = -1.0;
	}


	public UniversalTemplateDBField( final int fieldID
			  					  , final String i18nKey
			  					  , final String measurementKey
			  					  , final Double priority
			  					  , final List<String> options
			  					  )
	{
		mFieldID  = fieldID;
		mI18NKey  = i18nKey;
		mMeasurementKey = measurementKey;
		mPriority = priority;
		// The list is kept as given, not copied, so later changes by the caller show through
		// getOptions.
		mOptions  = options;
	}

	public void setOptions( final List<String> options )
	{
		// Copying here detaches the field from the caller's list.
		mOptions = new ArrayList<String>( options );
	}

	public String getI18NKey()
	{
		return mI18NKey;
	}

	public String getMeasurementKey()
	{
		return mMeasurementKey;
	}

	public List<String> getOptions()
	{
		// A read-only view of the current list; a view taken before setOptions keeps showing the
		// old list.
		return Collections.unmodifiableList( mOptions );
	}

	public int getFieldID()
	{
		return mFieldID;
	}

    public Double getPriority() {
        return mPriority;
    }


    @Override
	public String toString()
	{
		// Options appear only as a count.
		return (  "{" + getClass().getSimpleName() + "}"
		        + " FieldID: " + mFieldID
		        + " I18NKey: " + mI18NKey
		        + " MeasurementKey: " + mMeasurementKey
		        + " Priority: " + mPriority
		        + " Options: " + mOptions.size()
               );
	}
}
// End of file.
