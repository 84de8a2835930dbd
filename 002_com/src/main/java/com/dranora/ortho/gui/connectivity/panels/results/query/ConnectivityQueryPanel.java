/*
 * Stacks the query summary strip above the query fields and works with the
 * ConnectivityResultsPanel that runs the queries. The fields panel is built first because the
 * summary strip reads its visibility while being constructed. performQuery acts as a two-step
 * toggle: with the fields shown it hides them, summarises them and runs the query; with them
 * hidden it only shows them again. On a fast connection the constructor runs one query at once,
 * using the fields built from the preferences' query tags.
 */
package com.dranora.ortho.gui.connectivity.panels.results.query;

import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.ConnectivityQueryTag;
import com.dranora.ortho.gui.connectivity.panels.results.ConnectivityResultsPanel;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;

import java.util.Collection;
import java.util.Set;

public class ConnectivityQueryPanel extends MTLVerticalFlowPanel {

    // Members --------------------------------------------------------------

    /** The results panel this query panel queries. */
    private ConnectivityResultsPanel mConnectivityResultsPanel;

    /** The panel summarising the current query. */
    private ConnectivityQueryDetailsPanel mQueryDetailsPanel;

    /** The panel holding the query fields. */
    private ConnectivityQueryFieldsPanel mQueryFieldsPanel;

    // Constructors ---------------------------------------------------------
    /**
     * Instantiate a ConnectivityQueryPanel object.
     * 
     * @param connectivityResultsPanel The results panel this query panel queries.
     * @param ovConnection The connection; a fast connection is queried at once.
     */
    public ConnectivityQueryPanel(ConnectivityResultsPanel connectivityResultsPanel,
            ConnectivityConnection ovConnection) {
        
        setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 3));
        mConnectivityResultsPanel = connectivityResultsPanel;
        mQueryFieldsPanel = new ConnectivityQueryFieldsPanel(this);
        mQueryDetailsPanel = new ConnectivityQueryDetailsPanel(this);

        add(mQueryDetailsPanel, VFPosition.TOP, VFMode.FIXED);
        add(mQueryFieldsPanel, VFPosition.CENTER, VFMode.FIXED);

        mQueryDetailsPanel.updateStatusIcon();

        // The tags come from the results panel's preferences, so that panel must already hold its
        // ConnectivityPanel when this constructor runs.
        setQueryTags(mConnectivityResultsPanel.getPreferences().getQueryTags());

        boolean doAutoQuery = ovConnection.getType().isFast();

        // The fields are hidden first, so the triangle update that follows points DOWN; then the
        // summary is updated and the query runs.
        if (doAutoQuery) {
            setQueryFieldsVisible(false);
            mQueryDetailsPanel.updateStatusIcon();
            mQueryDetailsPanel.updateQueryDetails(mQueryFieldsPanel.getQueryFields());
            mConnectivityResultsPanel.performQuery(mQueryFieldsPanel.getQueryFields());
        }

    }

    public void setQueryTags(Collection<ConnectivityQueryTag> fields) {
        mQueryFieldsPanel.setQueryTags(fields);
    }

    protected void setQueryFieldsVisible(boolean visible) {
        mQueryFieldsPanel.setVisible(visible);
    }

    protected boolean isQueryFieldsVisible() {
        return mQueryFieldsPanel.isVisible();
    }

    public void performQuery() {

        if (isQueryFieldsVisible()) {

            setQueryFieldsVisible(false);

            // The fields are read from the fields panel at the moment the query runs, so the
            // summary and the query use the same set.
            Set<ConnectivityQueryFields> queryFields = mQueryFieldsPanel.getQueryFields();

            mQueryDetailsPanel.updateQueryDetails(queryFields);

            mConnectivityResultsPanel.performQuery(queryFields);

        } else {
            setQueryFieldsVisible(true);
        }

    }

    /**
     * Clears the results first and then shows the fields, so that clearQueryDetails draws the
     * triangle LEFT.
     */
    public void clearQuery() {
        mConnectivityResultsPanel.clearQuery();
        setQueryFieldsVisible(true);
        mQueryDetailsPanel.clearQueryDetails();
    }

}
