/*
 * Contract for column filters: test a value, report readiness, expose the criterion.
 */
package com.pellarix.swing.common.filters;

public interface MTLColumnFilter
{
    public boolean checkValue( Object value );
    public boolean canFilter();
    public Object getFilterValue();
}
