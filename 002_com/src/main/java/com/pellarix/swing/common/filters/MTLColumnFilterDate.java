/*
 * Filters cells by how their date relates to a criterion date, using the comparison type fixed at
 * construction. Column entries are unwrapped first. Date values are compared with compareTo, and
 * any other value is compared as text, but only under EQUAL.
 */
package com.pellarix.swing.common.filters;

import com.pellarix.swing.common.MTLColumnEntry;

import java.util.Date;

public class MTLColumnFilterDate implements MTLColumnFilter
{
    public enum ComparisonType { BEFORE, AFTER, EQUAL, NOT_EQUAL }

    private Date            mDate               = null;
    private ComparisonType  mComparisonType     = null;

    public MTLColumnFilterDate( ComparisonType comparisonType )
    {
        mComparisonType = comparisonType;
    }
    
    public void setDate( Date date )
    {
        mDate = date;
    }
    
    public boolean checkValue( Object value )
    {
        boolean valid = false;
        
        if( canFilter() )
        {
            if( value instanceof MTLColumnEntry )
            {
                value = ((MTLColumnEntry)value).getDisplayObject();
            }

            if( value instanceof Date )
            {
                // compare is taken from the filter date's side: a cell date earlier than the
                // filter date gives a positive result, so BEFORE accepts it and AFTER rejects it;
                // both accept the filter date itself.
                int compare = mDate.compareTo( (Date)value );
                if( mComparisonType == ComparisonType.BEFORE )
                {
                    valid = compare >= 0;
                }
                else if( mComparisonType == ComparisonType.AFTER )
                {
                    valid = compare <= 0;
                }
                else if( mComparisonType == ComparisonType.EQUAL )
                {
                    valid = compare == 0;
                }
                else if( mComparisonType == ComparisonType.NOT_EQUAL )
                {
                    valid = compare != 0;
                }
            }
            else
            {
                // Non-Date values can pass only under EQUAL, and only when their toString text
                // matches the filter date's text; null never passes.
                if( mComparisonType == ComparisonType.EQUAL )
                {
                    valid = value != null && getFilterValue().toString().equals( value.toString() );
                }
            }
        }
        
        return valid;
    }

    public boolean canFilter()
    {
        return mDate != null;
    }

    public Object getFilterValue()
    {
        return mDate;
    }

}
