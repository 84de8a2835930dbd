package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.swing.button.MTLIconButton;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskManager;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

/**
 * Base class for a prosthesis manager tab, holding a button panel, a table
 * and a key panel.
 */
public abstract class ProsthesisManagerTab extends JPanel
{
    /** The resource bundles. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResImages");

    /** The Text and Icons used in various places within this GUI. */
    protected static final String TEXT_SELECT_ALL = mResBundle.getString("Select_All");
    protected static final String TEXT_SELECT_NONE = mResBundle.getString("Select_None");

    /** The table. */
    private ProsthesisManagerTable mTable = null;

    /** True if the table has been loaded for the first time. */
    private boolean mTableLoaded = false;

    // *****************************************************************************************
    // * Constructors
    // *****************************************************************************************
    /**
     * Constructor.
     */
    public ProsthesisManagerTab()
    {
        // createTable, createButtonPanel and createKeyPanel are called here before subclass fields
        // are initialised, so overrides may use only static state and getTable(). createTable runs
        // first so the panel builders can reach the table.
        super();
        setLayout(new BorderLayout());

        // Create the table.
        mTable = createTable();

        // The same background is handed to the button panel and its buttons.
        Color background = OVColorFactory.paler(OVColorFactory.getDranoRaColor(), 4);

        // Add button panel at the top of the tab.
        JPanel toolbar = createButtonPanel(background);
        add(toolbar, BorderLayout.NORTH);

        // Add the table to the centre of the tab.
        add(mTable, BorderLayout.CENTER);

        // Add the key panel to the bottom of the tab.
        JPanel bottomPanel = new JPanel();
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(new BorderLayout());
        JPanel keyPanel = createKeyPanel();
        keyPanel.setBorder(new CompoundBorder(OVBorderFactory.createMatteBorder(0, 1, 1, 1), OVBorderFactory.createEmptyBorder(2, 5, 2, 5)));

        bottomPanel.add(keyPanel, BorderLayout.EAST);
        add(bottomPanel, BorderLayout.SOUTH);
    }

    // *****************************************************************************************
    // * Protected Methods
    // *****************************************************************************************
    protected abstract ProsthesisManagerTable createTable();

    protected abstract JPanel createButtonPanel(Color background);

    protected abstract JPanel createKeyPanel();

    protected abstract MTLTask createLoadingTask();

    protected ProsthesisManagerTable getTable()
    {
        return mTable;
    }

    /**
     * Scrolls the table so that the selected item is visible.
     */
    public void scrollToSelected()
    {
        mTable.scrollToSelected();
    }

    /**
     * Loads the table in a task, only the first time this is called.
     */
    public void loadTable()
    {
        // The flag is set before the task is queued, so a second call never queues another load,
        // even while the first is still running.
        if (!mTableLoaded)
        {
            mTableLoaded = true;
            MTLTaskManager.addTask(createLoadingTask());
        }
    }

    /**
     * Button for selecting some or all entries in a table.
     */
    static class SelectEntriesButton extends MTLIconButton implements ActionListener
    {
        private ProsthesisManagerTable mTable;
        private boolean mSelected;

        public SelectEntriesButton(ProsthesisManagerTable table, String title, Color backgroundColour, boolean selected)
        {
            super(title, 10, backgroundColour);
            setTextVisible(true);

            mTable = table;
            mSelected = selected;
            addActionListener(this);
        }

        public void actionPerformed(ActionEvent e)
        {
            // Works on rows visible under the current filter; deselecting clears the whole
            // selection.
            mTable.setVisibleEntriesSelected(mSelected);
        }
    }

    /**
     * Shows its text beside the icon and sends clicks to the given listener.
     */
    static class ControlButton extends MTLIconButton
    {
        public ControlButton(Icon icon, String title, Color backgroundColour, ActionListener actionListener)
        {
            super(icon, title, backgroundColour);
            setTextVisible(true);
            addActionListener(actionListener);
        }
    }
}
