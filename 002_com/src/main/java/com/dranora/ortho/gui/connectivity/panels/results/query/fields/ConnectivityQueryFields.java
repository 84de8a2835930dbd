package com.dranora.ortho.gui.connectivity.panels.results.query.fields;

import com.pellarix.datatag.query.Query;

import java.awt.Component;

/**
 * Each implementation pairs a label and an input for one tag. Both shown implementations skip an
 * empty entry in addToQuery and return "" from getDisplayQueryString for it.
 */
public interface ConnectivityQueryFields 
{
    /**
     * Add this field to the query.
     * 
     * @param query
     */
    public void addToQuery(Query query);

    /**
     * Get the query string for this field. 
     *
     * @return the query string for this field. If the field has no query string
     *         then the return string will be zero length.
     */
    public String getDisplayQueryString();

    /**
     * Clear this field. 
     */
    public void clear();

     /**
     * Get the query label component.
     *
     * @return the query label component.
     */
    public Component getLabel();

    /**
     * Get the query field component.
     *
     * @return the query field component.
     */
    public Component getField();
}
