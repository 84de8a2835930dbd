package com.dranora.ortho.gui.connectivity.panels.results.query.fields;

import com.dranora.ortho.gui.connectivity.ConnectivityQueryTag;
import com.dranora.ortho.gui.connectivity.panels.results.query.ConnectivityQueryPanel;

/**
 * Factory for creating the various connectivity detail fields based on the value representation. 
 */
public class ConnectivityQueryFieldFactory
{
    /**
     * Return the query field for the given tag value rep.
     *
     * @param connectivityQueryPanel the query panel to be the parent.
     * @param tag the tag.
     * @return the ConnectivityQueryFields; a date field for DA tags, otherwise a string field.
     */
    public static ConnectivityQueryFields createField(ConnectivityQueryPanel connectivityQueryPanel, ConnectivityQueryTag tag)
    {
        ConnectivityQueryFields field;

        // based on tag value rep, create query field
        switch (tag.getValueRepresentation()) 
        {
            // Only DA tags get a date picker. Every other value representation, including DT and
            // TM, falls back to a free-text field.
            case DA :
            {
                field = new ConnectivityQueryFieldsDate(connectivityQueryPanel, tag);
                break;
            }
            // This also covers UN, which ConnectivityTag returns for any representation it does
            // not map.
            default :
            {
                field = new ConnectivityQueryFieldsString(connectivityQueryPanel, tag);
                break;
            }
        }

        return(field);
    }
}
