package com.dranora.ortho.gui.connectivity.panels.results.query.fields;

import com.pellarix.datatag.query.Query;
import com.pellarix.swing.panel.calendar.DateChangeListener;
import com.pellarix.swing.panel.calendar.DateInputPanel;
import com.dranora.env.i18n.DateFormatStyle;
import com.dranora.env.i18n.LocaleFactory;
import com.dranora.ortho.gui.connectivity.ConnectivityQueryTag;
import com.dranora.ortho.gui.connectivity.panels.results.query.ConnectivityQueryPanel;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JLabel;

/**
 * A ConnectivityQueryFields for Dates.
 */
public class ConnectivityQueryFieldsDate implements ConnectivityQueryFields 
{
    private ConnectivityQueryPanel      mConnectivityQueryPanel;    // the panel we are located on.
    private final ConnectivityQueryTag  mQueryTag;                  // the tag for this detail
    private JLabel                      mEntryLabel;
    private DateInputPanel              mEntryField;
    private DateFormat                  mDateFormat;

    /**
     * Constructor.
     *
     * @param connectivityQueryPanel the query panel to be the parent.
     * @param queryTag the tag to display. 
     */
    public ConnectivityQueryFieldsDate(ConnectivityQueryPanel connectivityQueryPanel, ConnectivityQueryTag queryTag)
    {
        
        mConnectivityQueryPanel = connectivityQueryPanel;
        mQueryTag = queryTag;
        // Uses the same country SHORTPLUS format as the date column renderer in
        // ConnectivityTreeHeader, so the query summary and the tree show dates alike.
        mDateFormat = LocaleFactory.getCountryInstance().getDateInstance(DateFormatStyle.SHORTPLUS);
        mEntryLabel = new JLabel(mQueryTag.getLabel() + ":");
        // Country and language locales are passed separately, matching the pair the tree's
        // date-range renderer uses.
        mEntryField = new DateInputPanel( LocaleFactory.getCountryInstance().getLocale(),
                                         LocaleFactory.getLanguageInstance().getLocale(),
                                         DateInputPanel.CalendarStyle.POPUP, true);
        // No date until the user picks one: the query starts without this criterion.
        mEntryField.setDate(null);
        mEntryField.addChangeListener(new DateChangeListener()
                {
                    public void notifyDateChanged(Date date)
                    {
                    }
                });
    }

    /**
     * Clear this field. 
     */
    public void clear()
    {
        // A null date is what addToQuery and getDisplayQueryString treat as "no criterion".
        mEntryField.setDate(null);
    }

    /**
     * Add this field to the query.
     * 
     * @param query
     */
    public void addToQuery(Query query)
    {
        Date date = mEntryField.getDate();

        if (date != null)
        {
            // The Date object itself goes into the query, so the locale display format never
            // affects matching.
            query.addQuery(mQueryTag.getTag(), date);
        }
    }

    /**
     * Get the query string for this field. 
     *
     * @return the query string for this field. If the field has no query string
     *         then the return string will be zero length.
     */
    public String getDisplayQueryString()
    {
        String queryString = "";
        Date date = mEntryField.getDate();

        if (date != null)
        {
            // The date is formatted before parseForDisplay, so the tag receives the locale text
            // the user sees, not a raw Date.
            queryString = mQueryTag.parseForDisplay(mDateFormat.format(date));
            queryString = mQueryTag.getLabel() + " [" + queryString + "]";
        }

        return(queryString);
    }

     /**
     * Get the query field component.
     *
     * @return the query field component.
     */
    public Component getField()
    {
        return(mEntryField);
    }

     /**
     * Get the query label component.
     *
     * @return the query label component.
     */
    public Component getLabel()
    {
        return(mEntryLabel);
    }
}
