package com.dranora.ortho.env.dataexport;

import com.pellarix.common.versioning.Version;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.DateParser;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.Product;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisComponent;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.templateselections.SelectionResultType;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.templatedb.TemplateConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents all the prosthesis data required for the data export
 *
 */
public class ProsthesisReportData
{
	/** The report prosthesis */
	private final Prosthesis mProsthesis;

	/**
	 * Filled on demand. mProduct is set on the first version or expiry request; the rest are set
	 * by cachePartNumbersAndSelections on the first part-number or selection request.
	 */
	private Product mProduct;
	private String mPartNumbers;
	private String mSelectionDetails;

	private TreeSet<String> mParts;
	private TreeSet<String> mSelections;

	/**
	 * Creates a new <code>ProsthesisReportData.java</code>
	 *
	 * @param prosthesis the prosthesis
	 */
	public ProsthesisReportData( Prosthesis prosthesis )
	{
		mProsthesis = prosthesis;
	}

	/**
	 * Gets the manufacturer
	 * @return the manufacturer
	 */
	public String getManufacturer()
	{
		return mProsthesis.getManufacturer().toString();
	}

	/**
	 * Gets the prosthesis
	 * @return the prosthesis
	 */
	public String getProsthesis()
	{
		return mProsthesis.getReportTitle();
	}

	/**
	 * Gets the prosthesis type
	 * @return the prosthesis type
	 */
	public String getProsthesisType()
	{
		return mProsthesis.getProsthesisTypeContainer().getProsthesisTypeI18N();
	}

	/**
	 * Gets the version
	 * @return the version
	 */
	public Version getVersion()
	{
		// Fetches the product on first use and reuses it afterwards.
		if ( mProduct == null )
		{
			cacheProduct();
		}
		return mProduct.getTemplateDB().getMTLVersion();
	}

	/**
	 * Gets the expiry date
	 * @return the expiry date
	 */
	public String getExpiryDate()
	{
		if ( mProduct == null )
		{
			cacheProduct();
		}
		return DateParser.format( mProduct.getExpirationDateAsDate(), DateFormatStyle.SHORTPLUS, LocaleFactory.getCountryInstance().getLocale() );
	}

	/**
	 * Gets the part numbers
	 * @return the part numbers
	 */
	public String getPartNumbers()
	{
		// The first call fills both the part and the selection caches. Later calls return the
		// stored text.
		if ( mParts == null )
		{
			cachePartNumbersAndSelections();
		}
		if ( mParts != null && mPartNumbers == null)
		{
			StringBuffer partNumbers = new StringBuffer();
			Iterator partNumbersIt = mParts.iterator();
			while( partNumbersIt.hasNext() )
			{
				String partString = (String)partNumbersIt.next();
				partNumbers.append( partString );
				if ( partNumbersIt.hasNext() )
				{
					partNumbers.append( "; " );
				}
			}
		mPartNumbers = partNumbers.toString();
		}
		return mPartNumbers;
	}

	/**
	 * Gets the part numbers as a TreeSet
	 * @return the part numbers
	 */

	public TreeSet<String> getPartNumberList()
	{
		// Null until getPartNumbers or getSelectionDetails has run.
		return mParts;
	}

	/**
	 * Gets the selection details
	 * @return the selection details
	 */
	synchronized public String getSelectionDetails()
	{
		if ( mSelections == null )
		{
			cachePartNumbersAndSelections();
		}
		if ( mSelections != null && mSelectionDetails == null )
		{
			StringBuffer selections = new StringBuffer();
			Iterator selectionsIt = mSelections.iterator();
			while( selectionsIt.hasNext() )
			{
				String selectionString= (String)selectionsIt.next();
				selections.append( selectionString );
				if ( selectionsIt.hasNext() )
				{
					selections.append( "; " );
				}
			}
			mSelectionDetails = selections.toString();
		}
		return mSelectionDetails;
	}

	/**
	 * Builds both sorted sets and their "; "-joined strings in one pass. Only valid selections
	 * that did not use the DEFAULT selector count. Each one adds its sagittal and transverse
	 * records, and the HashSet keeps a record reached more than once only once.
	 */
	private void cachePartNumbersAndSelections()
	{
		Set<TemplateDBRecord> selectedRecords = new HashSet<TemplateDBRecord>();

		// Get the selected records according to the record selectors
		ProsthesisComponent[] prosComponents = mProsthesis.getComponents();
		TemplateSelections ts = mProsthesis.getProcedureData().getTemplateSelections();
		for ( int j = 0; j < prosComponents.length; j++ )
		{
			TemplateSelection selection = ts.getRecordSelector().selectRecord( mProsthesis, prosComponents[j].getID() );
			// Only add the selected record if it was a non-default valid selection, we can't report anything for default or invalid selections
			if ( selection.getResultType() == SelectionResultType.VALID && ! selection.getSelectionCriteraUsed().contains( SelectorType.DEFAULT ) )
			{
				TemplateDBRecord sagittalRecord = selection.getSelectedRecord( BodyAxis.SAGITTAL );
				if ( sagittalRecord != null )
				{
					selectedRecords.add( sagittalRecord );
				}
				TemplateDBRecord transverseRecord = selection.getSelectedRecord( BodyAxis.TRANSVERSE );
				if ( transverseRecord != null )
				{
					selectedRecords.add( transverseRecord );
				}
			}
		}

		// TreeSets sort and drop duplicates, so parts B, A, A join to "A; B". Empty sets give
		// empty strings, not null.
		mSelections = new TreeSet<String>();
		mParts = new TreeSet<String>();
		// Collect the part numbers and selection details
		int[] fieldIDsAvailable = mProsthesis.getAvailableFields();
		Iterator<TemplateDBRecord> recordsIt = selectedRecords.iterator();
		while( recordsIt.hasNext() )
		{
			// Every selected record is expected to be an MfrTemplateDBRecord; any other type
			// throws ClassCastException.
			MfrTemplateDBRecord rec = (MfrTemplateDBRecord)recordsIt.next();
			ProsthesisSpec spec = rec.getProsthesisSpec();
			mParts.add( rec.getPartNumbers() );
			for ( int i = 0; i < fieldIDsAvailable.length; i++ )
			{
				int value = spec.getField(fieldIDsAvailable[i]);
				// DONT_CARE marks a field without a value
				if ( value != TemplateConstants.DONT_CARE )
				{
					String valueString = spec.getFieldDisplay( fieldIDsAvailable[i] );
					String name = mProsthesis.getFieldTitle( fieldIDsAvailable[i] );
					// Entries read "title:display", e.g. a field titled Size showing 3 gives
					// "Size:3". Identical entries from different records collapse into one.
					mSelections.add( name + ':'  + valueString );
				}
			}
		}

		StringBuilder selections = new StringBuilder();
		Iterator<String> selectionsIt = mSelections.iterator();
		while( selectionsIt.hasNext() )
		{
			String selectionString = selectionsIt.next();
			selections.append( selectionString );
			if ( selectionsIt.hasNext() )
			{
				selections.append( "; " );
			}
		}
		StringBuilder partNumbers = new StringBuilder();
		Iterator<String> partNumbersIt = mParts.iterator();
		while( partNumbersIt.hasNext() )
		{
			String partString = partNumbersIt.next();
			partNumbers.append( partString );
			if ( partNumbersIt.hasNext() )
			{
				partNumbers.append( "; " );
			}
		}
		mPartNumbers = partNumbers.toString();
		mSelectionDetails = selections.toString();
	}

	private void cacheProduct()
	{
		mProduct = mProsthesis.getProduct();
	}
}
