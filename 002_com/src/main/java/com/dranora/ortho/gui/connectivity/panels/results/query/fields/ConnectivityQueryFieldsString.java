package com.dranora.ortho.gui.connectivity.panels.results.query.fields;

import com.pellarix.datatag.query.Query;
import com.dranora.ortho.gui.connectivity.ConnectivityQueryTag;
import com.dranora.ortho.gui.connectivity.panels.results.query.ConnectivityQueryPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A ConnectivityQueryFields for Strings.
 */
public class ConnectivityQueryFieldsString implements ConnectivityQueryFields
{
    private ConnectivityQueryPanel      mConnectivityQueryPanel;    // the panel we are located on.
    private final ConnectivityQueryTag  mQueryTag;                  // the tag for this detail
    private JLabel                      mEntryLabel;
    private JTextField                  mEntryField;

    /**
     * Constructor.
     *
     * @param connectivityQueryPanel the query panel to be the parent.
     * @param queryTag the tag to display. 
     */
    public ConnectivityQueryFieldsString(ConnectivityQueryPanel connectivityQueryPanel, ConnectivityQueryTag queryTag)
    {
        mConnectivityQueryPanel = connectivityQueryPanel;
        mQueryTag = queryTag;
        mEntryLabel = new JLabel(mQueryTag.getLabel() + ":");
        mEntryField = new JTextField();

        // Fixes the width at 200 px and keeps the field's natural height. With no columns set, an
        // empty JTextField would otherwise be very narrow.
        mEntryField.setPreferredSize(new Dimension(200, mEntryField.getPreferredSize().height));

        mEntryField.addKeyListener(new KeyListener()
                {
                    public void keyPressed(KeyEvent e)
                    {
                    }

                    public void keyReleased(KeyEvent e)
                    {
                    }

                    public void keyTyped(KeyEvent e)
                    {
                        // keyTyped reports characters, not key codes. VK_ESCAPE equals the ESC
                        // character code, so this comparison matches the escape key.
                        if (e.getKeyChar() == KeyEvent.VK_ESCAPE)   // if the user pressed escape,
                        {                                           // clear the field
                            // Escape only empties this field. It does not rerun the query.
                            mEntryField.setText("");
                        }
                        else if (e.getKeyChar() == '\n')            // if the user pressed enter,
                        {                                           // activate the query
                            // Enter runs the whole panel's query, not just this field.
                            mConnectivityQueryPanel.performQuery();
                        }
                    }
                });
    }

    /**
     * Clear this field. 
     */
    public void clear()
    {
        mEntryField.setText("");
    }

    /**
     * Add this field to the query.
     * 
     * @param query
     */
    public void addToQuery(Query query)
    {
        // The emptiness check is on the parsed text, so input that parseForQuery reduces to
        // nothing adds no criterion. parseForQuery must not return null, or length() throws.
        String queryString = mQueryTag.parseForQuery(mEntryField.getText());

        if (queryString.length() > 0)
        {
            query.addQuery(mQueryTag.getTag(), queryString);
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
        // Display text is parsed separately from query text, so the two may differ. For label
        // "Name" and text "Smith" with an unchanged parse, the result is "Name [Smith]".
        String queryString = mQueryTag.parseForDisplay(mEntryField.getText());

        if (queryString.length() > 0)
        {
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
