/*
 * Tests cell text case-insensitively against a search string, using the match mode passed to the
 * constructor. canFilter is true only for a non-empty string. checkValue does not call canFilter
 * itself, and the only value it rejects up front is null.
 */
package com.pellarix.swing.common.filters;

import com.pellarix.swing.common.MTLColumnEntry;

public class MTLColumnFilterString implements MTLColumnFilter
{
    public enum StringFilterType { EXACT, CONTAINS, STARTS, ENDS }

    protected String            mString         = null;
    /**
     * The constructor always assigns this field, so the CONTAINS initial value is replaced on
     * construction.
     */
    protected StringFilterType  mFilterType     = StringFilterType.CONTAINS;
    
    public MTLColumnFilterString( StringFilterType matchType )
    {
        mFilterType = matchType;
    }
    
    public void setString( String value )
    {
        mString = value;
    }

    public boolean checkValue( Object value )
    {
        boolean checked = false;

        if( value != null )
        {
            if( value instanceof MTLColumnEntry )
            {
                value = ((MTLColumnEntry)value).getDisplayObject();
            }
            // convert both to lowercase for case-insensitive comparison
            String thisValue        = value.toString().toLowerCase();
            // Both sides are lowercased, so STARTS, ENDS and CONTAINS ignore case as well as
            // EXACT.
            String stringToDetect   = mString.toLowerCase();
    
            if( mFilterType == StringFilterType.EXACT )
            {
                checked = thisValue.equalsIgnoreCase( stringToDetect );
            }
            else if( mFilterType == StringFilterType.STARTS )
            {
                checked = thisValue.startsWith( stringToDetect );
            }
            else if( mFilterType == StringFilterType.ENDS )
            {
                checked = thisValue.endsWith( stringToDetect );
            }
            else // contains
            {
                // Any mode other than EXACT, STARTS or ENDS, including null, falls back to
                // substring search; for example, "ell" matches "Hello".
                checked = thisValue.indexOf( stringToDetect ) != -1;
            }
        }
        
        return checked;
    }

    public boolean canFilter()
    {
        return mString != null && mString.length() > 0;
    }

    public Object getFilterValue()
    {
        return mString;
    }
}
