/*
 * Builds the tab that lists every installed prosthesis and lets the user flag entries as
 * favorites. The base constructor calls createTable first and only then createButtonPanel and
 * createKeyPanel, so getTable() is already set when the buttons are wired to it. createLoadingTask
 * supplies the task that the base loadTable queues once; that task fills the table from the
 * product database and the saved favorites list. The select all/none buttons change the row
 * selection. The two mark buttons then set or clear the favorite flag on the selected visible
 * rows. getFavoriteProstheses reads the flagged items back from those rows.
 */
package com.dranora.ortho.gui.templatemanagement.manager;

import com.pellarix.common.env.Signature;
import com.pellarix.thread.MTLTask;
import com.pellarix.thread.MTLTaskFactory;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.cursors.OVCursor;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.TimePassing;
import com.dranora.ortho.gui.templatemanagement.renderer.FavoriteColumnRenderer;
import com.dranora.ortho.gui.templatemanagement.renderer.SmartColumnRenderer;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Prosthesis manager tab listing the installed prostheses and letting the
 * user mark them as favorites.
 */
public class ProsthesisManagerInstalledTab extends ProsthesisManagerTab
{
    /** The resource bundles. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResBundle");
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.templatemanagement.manager.ResImages");

    /** The Text and Icons used in various places within this GUI. */
    protected static final Icon ICON_16_ADD_FAVORITE = mImgBundle.getIcon("button_favorite_add_16", 16);
    protected static final Icon ICON_16_DEL_FAVORITE = mImgBundle.getIcon("button_favorite_del_16", 16);
    protected static final String TEXT_MARK_SELECTED = mResBundle.getString("Mark_Favorite_Selected");
    protected static final String TEXT_UNMARK_SELECTED = mResBundle.getString("Mark_Favorite_Unselected");

    /**
     * Legend captions placed beside the favorite, non-favorite, smart and basic icons in
     * createKeyPanel.
     */
    protected static final String KEY_FAVORITE = mResBundle.getString("Key_Favorite");
    protected static final String KEY_NON_FAVORITE = mResBundle.getString("Key_Non_Favorite");
    protected static final String KEY_SMART = mResBundle.getString("Key_Smart");
    protected static final String KEY_BASIC = mResBundle.getString("Key_Basic");

    // *****************************************************************************************
    // * Public Methods
    // *****************************************************************************************
    public List<ProsthesisItem> getFavoriteProstheses()
    {
        // The cast holds because createTable returns a ProsthesisManagerInstalledTable. The table
        // reads only rows that pass its current filter, so a favorite hidden by a filter is left
        // out of this list.
        return ((ProsthesisManagerInstalledTable) getTable()).getFavoriteProstheses();
    }

    // *****************************************************************************************
    // * Protected Methods
    // *****************************************************************************************
    @Override
    protected JPanel createButtonPanel(Color background)
    {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBackground(background);
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.setBorder(OVBorderFactory.createEmptyBorder(2, 5, 2, 5));

        // Select all passes true to setVisibleEntriesSelected, which selects rows 0 to
        // entryCount-1. Select none passes false, which sets an empty row array.
        buttonsPanel.add(new JLabel(mResBundle.getString("select")));
        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(new SelectEntriesButton(getTable(), TEXT_SELECT_ALL, background, true));
        buttonsPanel.add(new SelectEntriesButton(getTable(), TEXT_SELECT_NONE, background, false));

        buttonsPanel.add(Box.createHorizontalStrut(5));
        buttonsPanel.add(new JLabel("|"));
        buttonsPanel.add(Box.createHorizontalStrut(5));
        // Each mark button gets its own MarkSelectedAction. The one built with true flags the
        // selected rows as favorites; the one built with false clears the flag.
        buttonsPanel.add(new ControlButton(ICON_16_ADD_FAVORITE, TEXT_MARK_SELECTED, background, new MarkSelectedAction((ProsthesisManagerInstalledTable) getTable(), true)));
        buttonsPanel.add(new ControlButton(ICON_16_DEL_FAVORITE, TEXT_UNMARK_SELECTED, background, new MarkSelectedAction((ProsthesisManagerInstalledTable) getTable(), false)));

        return buttonsPanel;
    }

    /**
     * The legend reuses the icon constants of the favorite and smart column renderers, so the key
     * shows the same images the table draws.
     */
    @Override
    protected JPanel createKeyPanel()
    {
        JPanel keyPanel = new JPanel();
        keyPanel.setLayout(new BoxLayout(keyPanel, BoxLayout.X_AXIS));

        keyPanel.add(new JLabel(KEY_FAVORITE, FavoriteColumnRenderer.ICON_16_FAVORITE, JLabel.LEADING));
        keyPanel.add(Box.createHorizontalStrut(5));

        keyPanel.add(new JLabel(KEY_NON_FAVORITE, FavoriteColumnRenderer.ICON_16_NONE, JLabel.LEADING));
        keyPanel.add(Box.createHorizontalStrut(10));

        keyPanel.add(new JLabel(KEY_SMART, SmartColumnRenderer.ICON_16_SMART, JLabel.LEADING));
        keyPanel.add(Box.createHorizontalStrut(5));

        keyPanel.add(new JLabel(KEY_BASIC, SmartColumnRenderer.ICON_16_BASIC, JLabel.LEADING));
        keyPanel.add(Box.createHorizontalStrut(5));

        return keyPanel;
    }

    @Override
    protected ProsthesisManagerTable createTable()
    {
        // The table does not use the boolean argument.
        return new ProsthesisManagerInstalledTable(false);
    }

    /**
     * Only builds the task; the runnable does its work when the task manager runs the task that
     * loadTable queued.
     */
    @Override
    protected MTLTask createLoadingTask()
    {
        // A runnable that will load all prostheses from the product database into the
        // table, identifying the user's favorite ones.
        Runnable loadTable = new Runnable()
        {
            public void run()
            {
                try
                {
                    // The waiting cursor shows while the database is read. The finally block
                    // restores the pointer even if a lookup or addEntries throws.
                    getTable().setCursor(OVCursor.WAITING[0].getCursor());

                    // Get the full list of prostheses and the user's list
                    // of prostheses.
                    List<ProsthesisItem> fullList = ProductDatabase.getProductDB().getProsthesisList();
                    // addEntries flags each item of fullList that this list contains, using
                    // List.contains and therefore the items' equals.
                    List<ProsthesisItem> preferredList = OVPreferences.getFavoriteProsthesisList();

                    // Load them into the table.
                    ((ProsthesisManagerInstalledTable) getTable()).addEntries(fullList, preferredList);
                }
                finally
                {
                    getTable().setCursor(OVCursor.POINTER.getCursor());
                }
            }
        };

        Signature createSignature = Signature.createSignature("ProsthesisManagerInstalledTab", "Loading installed prosthesis in to table");
        return MTLTaskFactory.makeTask(loadTable, createSignature, MTLTask.Value.DEFAULT, MTLTask.Value.DEFAULT);
    }

    /**
     * Marks all selected entries in the prosthesis manager table as favorites (or non-favorite).
     */
    static class MarkSelectedAction implements ActionListener
    {
        /**
         * The table whose selection is read and whose entries are changed.
         */
        private ProsthesisManagerInstalledTable mTable;
        /**
         * The value written to every matched entry: true marks a favorite, false unmarks it.
         */
        private boolean mFavorite;

        public MarkSelectedAction(ProsthesisManagerInstalledTable table, boolean favorite)
        {
            mTable = table;
            mFavorite = favorite;
        }

        public void actionPerformed(ActionEvent e)
        {
            // The table is registered as busy before the loop and removed after it.
            TimePassing.addBusyComponent(mTable);

            // Iterate through all selected items on the table
            for (ProsthesisManagerInstalledTableEntry entry : mTable.getSelectedEntries())
            {
                // Only mark the entry if it is among the table's visible rows.
                int entryCount = mTable.getEntryCount();
                // For each selected entry, the rows that pass the filter are scanned until one
                // holds that same entry. For example, 3 selected entries and 10 visible rows take
                // at most 30 comparisons, and a selected entry absent from those rows is left
                // unchanged.
                for (int i = 0; i < entryCount; i++)
                {
                    ProsthesisManagerInstalledTableEntry foundEntry = mTable.getTableEntryAtRow(i);
                    // The check compares object identity, not equals, so only the exact entry
                    // object shown in the row matches.
                    if (entry == foundEntry)
                    {
                        // The same call with false as its second argument is used when the
                        // favorite cell is edited, so both paths change the flag in the same way.
                        entry.setFavorite(mFavorite, false);
                        // An entry sits in at most one row, so the scan stops at the first match.
                        break;
                    }
                }
            }

            TimePassing.removeBusyComponent(mTable);
            // The repaint redraws the favorite column with the new flags, because the entries
            // change without a table event.
            mTable.repaint();
        }
    }
}
