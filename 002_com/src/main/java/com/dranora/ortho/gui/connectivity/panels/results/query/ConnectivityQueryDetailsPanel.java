/*
 * Draws the strip at the top of the query panel. The strip holds a triangle showing whether the
 * query fields are open, a summary of the current query, and clear and query buttons. Those
 * buttons are wired to a ConnectivityQueryActionSet built on the parent ConnectivityQueryPanel.
 * One QueryPanelMouseListener is attached to the strip and its labels, so a mouse release on them
 * flips the parent's fields-panel visibility and redraws the triangle. The parent calls
 * updateQueryDetails when a query runs and clearQueryDetails when it is cleared; both rebuild the
 * summary labels from scratch. The triangle reads the parent's state on each update, so the
 * parent's fields panel must exist before this panel is built.
 */
package com.dranora.ortho.gui.connectivity.panels.results.query;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.swing.icons.TriangleIcon;
import com.pellarix.swing.layout.WrappingLayout;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.connectivity.action.query.ConnectivityQueryActionSet;
import com.dranora.ortho.gui.connectivity.panels.results.query.fields.ConnectivityQueryFields;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectivityQueryDetailsPanel extends JPanel {

    // Statics --------------------------------------------------------------
    /** The OVResourceBundle for this panel. */
    private static final OVResourceBundle mResBundle = OVResourceBundle
            .getBundle("com.dranora.ortho.gui.connectivity.panels.results.query.ResBundle");

    /** The OVImageResourceBundle for this panel. */
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle
            .getBundle("com.dranora.ortho.gui.connectivity.panels.results.query.ResImages");

    private static final Icon ICON_PERFORM_QUERY = mImgBundle.getIcon("Q_PerformQuery", 24);

    private static final Icon ICON_CLEAR_QUERY = mImgBundle.getIcon("X_ClearQuery", 24);

    // Members --------------------------------------------------------------
    /** Our parent panel */
    private ConnectivityQueryPanel mParentQueryPanel;

    /** Mouse listener that opens closes the query fields panel */
    private QueryPanelMouseListener mQueryPanelListener;

    /** The triangle icon in the query panel toolbar */
    private TriangleIcon mTriangleIcon;

    /**
     * Holds the summary labels; it is emptied and refilled on every update.
     */
    private JPanel mDetailsPanel;

    private JPanel mControlsPanel;

    // Constructors------------------------------------------------------------
    /**
     * Instantiates a new ConnectivityQueryDetailsPanel.
     * 
     * @param parentQueryPanel the query panel containing this panel
     */
    public ConnectivityQueryDetailsPanel(ConnectivityQueryPanel parentQueryPanel) {

        mParentQueryPanel = parentQueryPanel;

        // Define the look of the toolbar
        setBackground(OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 5));

        setBorder(OVBorderFactory.createEmptyBorder(5));
        setLayout(new BorderLayout());

        // Created before any component that attaches it, including the details panel built next
        // and every summary entry.
        mQueryPanelListener = new QueryPanelMouseListener(this);

        mDetailsPanel = buildDetailsPanel();
        mControlsPanel = buildControlToolbar(new ConnectivityQueryActionSet(mParentQueryPanel));

        // The label, its container, the details panel and this panel all get the same listener, so
        // a release anywhere on the strip except the buttons toggles the fields.
        JLabel queryLabel = new JLabel("Query Parameters:");
        queryLabel.setBorder(OVBorderFactory.createEmptyBorder(0, 10, 0, 5));
        queryLabel.setOpaque(false);
        queryLabel.addMouseListener(mQueryPanelListener);

        JPanel scrollPane = new JPanel();
        scrollPane.setOpaque(false);
        scrollPane.addMouseListener(mQueryPanelListener);
        scrollPane.setLayout(new BorderLayout());
        scrollPane.add(queryLabel, BorderLayout.WEST);
        scrollPane.add(mDetailsPanel, BorderLayout.CENTER);

        // buildViewControlIcon also sets mTriangleIcon, so it must run before clearQueryDetails
        // below, which calls updateStatusIcon.
        add(buildViewControlIcon(), BorderLayout.WEST);
        add(scrollPane, BorderLayout.CENTER);
        add(mControlsPanel, BorderLayout.EAST);
        addMouseListener(mQueryPanelListener);

        // The strip starts with the "none" summary and keeps it until a query runs.
        clearQueryDetails();
    }

    /**
     * Reads the parent's live state rather than a stored flag: the triangle points LEFT while the
     * fields panel is visible and DOWN while it is hidden. Callers run this after each visibility
     * change.
     */
    public void updateStatusIcon() {
        if (mParentQueryPanel.isQueryFieldsVisible()) {
            mTriangleIcon.setDirection(TriangleIcon.Direction.LEFT);
        } else {
            mTriangleIcon.setDirection(TriangleIcon.Direction.DOWN);
        }

    }

    /**
     * Called after a query is cleared: a single QueryDetails_None entry replaces every earlier
     * label.
     */
    public void clearQueryDetails() {

        updateStatusIcon();

        mDetailsPanel.removeAll();
        addEntry(mResBundle.getString("QueryDetails_None"));

        // removeAll and add alone leave a shown container with its old layout; validate recomputes
        // the layout and repaint redraws it.
        invalidate();
        validate();
        repaint();
    }

    /**
     * Null or empty fields show the single QueryDetails_All entry. Otherwise each field with a
     * non-empty display string adds a label followed by a 5-pixel strut. For example, three fields
     * with one blank value give two labels and two struts. If every value is blank, the summary is
     * left empty. The order follows the set's iterator.
     */
    public void updateQueryDetails(Set<ConnectivityQueryFields> fields) {

        updateStatusIcon();

        mDetailsPanel.removeAll();
        if (fields == null || fields.isEmpty()) {
            addEntry(mResBundle.getString("QueryDetails_All"));
        } else {

            Iterator<ConnectivityQueryFields> iter = fields.iterator();
            while (iter.hasNext()) {
                ConnectivityQueryFields field = iter.next();
                String queryString = field.getDisplayQueryString();
                if (queryString.length() > 0) {
                    addEntry(queryString);
                    mDetailsPanel.add(Box.createHorizontalStrut(5));
                }
            }
        }

        invalidate();
        validate();
        repaint();

    }

    /**
     * Each entry also gets the shared listener, so a release on the summary text toggles the
     * fields too.
     */
    private void addEntry(String string) {
        JLabel detailsLabel = new JLabel(string);
        detailsLabel.setFont(OVFontFactory.STANDARD_FONT.getFont());
        detailsLabel.setOpaque(false);
        detailsLabel.addMouseListener(mQueryPanelListener);
        mDetailsPanel.add(detailsLabel);
    }

    // Implementation ------------------------------------------------------
    /**
     * Inner class QueryPanelMouseListener
     * 
     * Used to open and close the query panel when the user clicks on the query text
     */
    private static class QueryPanelMouseListener extends MouseAdapter {

        /** The parent panel */
        private ConnectivityQueryDetailsPanel mParentPanel;

        /**
         * Instantiates a new mouse click listener.
         * 
         */
        public QueryPanelMouseListener(ConnectivityQueryDetailsPanel parentPanel) {
            mParentPanel = parentPanel;
        }

        /**
         * Handle a mouse click on this source - toggle the display of the query tags panel
         * 
         * @param e the mouse event that occurred
         */
        @Override
        public void mouseReleased(MouseEvent e) {

            boolean visible = mParentPanel.mParentQueryPanel.isQueryFieldsVisible();

            mParentPanel.mParentQueryPanel.setQueryFieldsVisible(!visible);

            mParentPanel.updateStatusIcon();

        }
    }

    /**
     * Builds the view control icon.
     * 
     * @return the view control icon
     */
    private JLabel buildViewControlIcon() {

        mTriangleIcon = new TriangleIcon(8, 4);

        mTriangleIcon.setForeground(OVColorFactory.getDranoRaColor());
        mTriangleIcon.setBackground(OVColorFactory.TRANSPARENT);

        JLabel iconPanel = new JLabel(mTriangleIcon);
        iconPanel.setOpaque(false);
        iconPanel.setFocusable(false);
        iconPanel.setBorder(OVBorderFactory.createEmptyBorder(0, 0, 4, 0));

        return iconPanel;
    }

    /**
     * Created empty; addEntry fills it when the summary is rebuilt.
     */
    private JPanel buildDetailsPanel() {

        JPanel detailsPanel = new JPanel();
        detailsPanel.setOpaque(false);
        detailsPanel.setLayout(new WrappingLayout(WrappingLayout.Alignment.LEFT));
        detailsPanel.setBorder(OVBorderFactory.createEmptyBorder(4, 0, 4, 5));
        detailsPanel.addMouseListener(mQueryPanelListener);

        return detailsPanel;
    }

    /**
     * Assemble the ToolbarUI components
     * 
     * @param queryActionSet The ActionSet for the Query panel.
     * @return the panel holding the control buttons
     */
    private JPanel buildControlToolbar(ConnectivityQueryActionSet queryActionSet) {

        // Buttons are placed along the X axis in the order they are added: clear first, then
        // query.
        JPanel controlsPanel = new JPanel();
        controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.X_AXIS));
        controlsPanel.setOpaque(false);

        // create, add buttons ------------------------------------------------

        // create the CLEAR button
        String clearQueryToolTip = mResBundle.getString("clear_query");
        MTLIconButton clearQueryButton = new MTLIconButton(ICON_CLEAR_QUERY, clearQueryToolTip, 4,
                getBackground());
        clearQueryButton.setTextVisible(true);
        // Each button only forwards to an action from the set, so what a click does is defined
        // there.
        clearQueryButton.addActionListener(queryActionSet.getClearAction());
        controlsPanel.add(clearQueryButton);

        // create the QUERY button
        String performQueryToolTip = mResBundle.getString("perform_query");
        MTLIconButton performQueryButton = new MTLIconButton(ICON_PERFORM_QUERY,
                performQueryToolTip, 4, getBackground());
        performQueryButton.setTextVisible(true);
        performQueryButton.addActionListener(queryActionSet.getQueryAction());
        controlsPanel.add(performQueryButton);

        return controlsPanel;

    }

}
