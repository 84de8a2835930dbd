package com.dranora.ortho.gui.connectivity.panels.results.query;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.gui.connectivity.ConnectivityQueryTag;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFieldFactory;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;

import java.awt.Dimension;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * The panel that contains all the query fields for a connectivity query.
 */
public class ConnectivityQueryFieldsPanel extends JPanel {

    // Members --------------------------------------------------------------
    /** Reference to our query panel */
    private ConnectivityQueryPanel mConnectivityQueryPanel;

    /** the query fields for this panel */
    private Set<ConnectivityQueryFields> mFields;

    // Constructors ---------------------------------------------------------
    /**
     * Instantiate a ConnectivityQueryFieldsPanel.
     * 
     * @param connectivityQueryPanel The query panel that contains this panel.
     */
    public ConnectivityQueryFieldsPanel(ConnectivityQueryPanel connectivityQueryPanel) {

        mConnectivityQueryPanel = connectivityQueryPanel;
        mFields = new HashSet<ConnectivityQueryFields>();

        setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 5));
        setBorder(new CompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0,
                        OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4)),
                OVBorderFactory.createEmptyBorder(5)));

        // Keeps the width computed before any fields are added and fixes the preferred height at
        // 150.
        setPreferredSize(new Dimension(getPreferredSize().width, 150));

    }

    /**
     * Builds one field per tag through the factory and adds its label, then its input component,
     * in the collection's order. The set and the panel are emptied first, so they hold only the
     * fields for these tags.
     */
    public void setQueryTags(Collection<ConnectivityQueryTag> fields) {

        mFields.clear();
        removeAll();

        Iterator<ConnectivityQueryTag> iter = fields.iterator();
        while (iter.hasNext()) {

            ConnectivityQueryTag queryTag = iter.next();

            ConnectivityQueryFields field = ConnectivityQueryFieldFactory.createField(
                    mConnectivityQueryPanel, queryTag);

            mFields.add(field);

            add(field.getLabel());
            add(field.getField());

        }

    }

    /**
     * Returns the live set, not a copy; a later setQueryTags call changes what callers already
     * hold.
     */
    public Set<ConnectivityQueryFields> getQueryFields() {
        return mFields;
    }

}
