/*
 * Matches cells against one Double criterion set through setDouble; with none set, checkValue
 * rejects every value.
 */
package com.pellarix.swing.common.filters;

import com.pellarix.swing.common.MTLColumnEntry;

public class MTLColumnFilterDouble implements MTLColumnFilter
{
    /**
     * Stays null until setDouble runs, which keeps canFilter false.
     */
    private Double mDouble = null; 
    
    public void setDouble( double doubleValue )
    {
        mDouble = Double.valueOf( doubleValue );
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

            if( value instanceof Double )
            {
                valid = getFilterValue().equals( (Double)value );
            }
            else if( value != null )
            {
                // Other types are compared as text, so a cell string "2.0" matches a filter of 2,
                // but "2" does not, because a Double prints as 2.0.
                valid = getFilterValue().toString().equals( value.toString() );
            }

        }
        
        return valid;
    }

    public boolean canFilter()
    {
        return mDouble != null;
    }

    public Object getFilterValue()
    {
        return mDouble;
    }

}
