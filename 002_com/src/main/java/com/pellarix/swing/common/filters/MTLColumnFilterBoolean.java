/*
 * Matches cell values against a single Boolean criterion; until a value is set, canFilter is false
 * and checkValue rejects everything.
 */
package com.pellarix.swing.common.filters;

import com.pellarix.swing.common.MTLColumnEntry;

public class MTLColumnFilterBoolean implements MTLColumnFilter
{
    /**
     * Null means no criterion has been chosen, and canFilter depends only on this.
     */
    private Boolean mBoolean = null;
    
    public MTLColumnFilterBoolean()
    {}
    
    public MTLColumnFilterBoolean( boolean booleanValue )
    {
        this();
        setBoolean( booleanValue );
    }
    
    public void setBoolean( boolean booleanValue )
    {
        mBoolean = Boolean.valueOf( booleanValue );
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
            
            if( value instanceof Boolean )
            {
                valid = getFilterValue().equals( ( Boolean )value );
            }
            else if( value != null )
            {
                // Non-Boolean values are compared as text, so the string "true" matches a true
                // filter; null values never match.
                valid = getFilterValue().toString().equals( value.toString() );
            }

        }
        
        return valid;
    }

    public boolean canFilter()
    {
        return mBoolean != null;
    }

    public Object getFilterValue()
    {
        return mBoolean;
    }
    
}
