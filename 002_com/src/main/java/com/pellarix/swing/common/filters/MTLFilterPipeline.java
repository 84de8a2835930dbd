package com.pellarix.swing.common.filters;

import org.jdesktop.swingx.decorator.Filter;
import org.jdesktop.swingx.decorator.FilterPipeline;

/**
 * Pipeline applying the column filters of an MTLTable one after the other.
 */
public class MTLFilterPipeline extends FilterPipeline
{
    /**
     * @param filters the filters, applied in array order
     */
    public MTLFilterPipeline(Filter[] filters)
    {
        super(filters);
    }
}
