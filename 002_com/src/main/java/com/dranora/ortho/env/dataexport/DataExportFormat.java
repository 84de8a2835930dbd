package com.dranora.ortho.env.dataexport;

import com.dranora.ortho.series.Series;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Base class for a data export format: holds the list of variables to export,
 * read from a template, and writes the output data into a buffer.
 */
public abstract class DataExportFormat
	implements DataExportConstants
{
//=============================================================================
// Live data
//=============================================================================

//=====================================
// Permanent state

	// The series that was current when this format was created
	private final Series mCurrSeries;
	/**
	 * Null until setWriteBuffer is called; getWriteBuffer returns whatever was last set.
	 */
	private StringBuilder mBuf;
	/**
	 * Kept in insertion order and may hold several variables with the same key; the lookups below
	 * rely on that order.
	 */
	private final List<DataExportVariable> mElementsToExport = new ArrayList<DataExportVariable>();
	private final DataExportScenario mDataExportScenario;

//=============================================================================
// Publics
//=============================================================================

//=====================================
// Constructor

	public DataExportFormat( DataExportScenario dataExportScenario)
	{
		mDataExportScenario = dataExportScenario;
		// The series is fixed at construction, so later changes of the current series do not
		// affect what getSeries returns.
		mCurrSeries = Series.getCurrentSeries();
	}

//=====================================
// Behavior

	public abstract void readXMLTemplateFile(Element templateRoot);
	public abstract void fillOutputData( boolean isDvJob );
	public abstract boolean isSavingInSeries();
	public abstract File getSaveFolder();
	public abstract String getSaveFileName();
	public abstract boolean shouldAppend();
	public abstract CharSequence getHeader();

	public void setWriteBuffer( StringBuilder buf )
	{
		mBuf = buf;
	}

	/* Adds the given variable to mElementsToExport. */
	protected void add( DataExportVariable element )
	{
		mElementsToExport.add(element);
	}

	/* Creates a new DataExportVariable for export and adds it to mElementsToExport. */
	protected void add( String elementName, String labelName )
	{
		add(new DataExportVariable( elementName, labelName));
	}

	/* Creates a new DataExportVariable without a label and adds it to mElementsToExport. */
	protected void add( String elementName )
	{
		// The variable gets a null label.
		add(elementName,null);
	}

	protected String getTitle()
	{
		return mDataExportScenario.getTitle();
	}

//=============================================================================
// Privates
//=============================================================================

//=====================================
// Internal behavior

	protected StringBuilder getWriteBuffer()
	{
		return mBuf;
	}

	protected Series getSeries()
	{
		return mCurrSeries;
	}

	/**
	 * Depth-first: each element is added before its own children, so container elements become
	 * export variables too. The element passed in is not added itself. A missing label attribute
	 * gives a null label.
	 */
	protected void addAllChildren( Element parent)
	{
		List nodes = parent.getChildren();
		Iterator it = nodes.iterator();
		while( it.hasNext())
		{
			Element child = (Element) it.next();
			String label = child.getAttributeValue(LABEL_ATT);
			add(child.getName(),label);
			addAllChildren(child);
		}
	}

	// Check if the given element name is present in the export list
	protected boolean elementFound(String elementName)
	{
		// Linear search
		Iterator it = mElementsToExport.iterator();
		// Stops at the first variable whose key equals the name; equals is case sensitive.
		while( it.hasNext() )
		{
			DataExportVariable dev = (DataExportVariable) it.next();
			if( dev.getKey().equals(elementName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns every variable with this key in list order, or an empty list, never null, when none
	 * matches.
	 */
	protected ArrayList getElements(String elementName)
	{
		ArrayList elements = new ArrayList();
		// Linear search
		Iterator it = mElementsToExport.iterator();
		while( it.hasNext() )
		{
			DataExportVariable dev = (DataExportVariable) it.next();
			if( dev.getKey().equals(elementName))
			{
				elements.add(dev);
			}
		}
		return elements;	
	}	
	
	/**
	 * Returns the first variable with this key, or null when none matches; later duplicates are
	 * never returned here.
	 */
	protected DataExportVariable getElement(String elementName)
	{
		// Linear search
		Iterator it = mElementsToExport.iterator();
		while( it.hasNext() )
		{
			DataExportVariable dev = (DataExportVariable) it.next();
			if( dev.getKey().equals(elementName))
			{
				return dev;
			}
		}
		return null;
	}	
	
}
