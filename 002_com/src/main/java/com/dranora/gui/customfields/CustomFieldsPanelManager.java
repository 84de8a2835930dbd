/*
 * Builds and refreshes a Swing form from a CustomFields object, inside a titled collapsible pane
 * with a scroll pane, plus a separate details pane fixed at the bottom of the given vertical flow
 * panel. setCustomFields lays each section and entry out on a four-column GridBagLayout and keeps
 * every entry widget in mComponentList. It then calls updateNoticePanel to set the title, tooltips
 * and detail text. setEnabled works on that list. Both setCustomFields and updateNoticePanel read
 * mCustomFields, so updateNoticePanel must not run after clear until setCustomFields is called
 * again.
 */
package com.dranora.gui.customfields;

import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.OVScrollPane;
import com.dranora.gui.customfields.data.CustomFieldEntry;
import com.dranora.gui.customfields.data.CustomFieldSection;
import com.dranora.gui.i18n.OVI18NLabel;
import com.dranora.gui.i18n.OVI18NTextArea;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

// Manager for the custom form panel, built from a com.dranora.gui.customfields.CustomFields object.
public class CustomFieldsPanelManager {
    // normal resource bundle for OVision
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.gui.customfields.ResBundle");
    private OVScrollPane mScrollPane;
    private OVTitledCollapsiblePane mFieldsPanelComponent;
    private JPanel mFieldsPanel;
    private CustomFields mCustomFields = null;
    /**
     * Holds the entry widgets of the current form so setEnabled can reach them; it is refilled on
     * each setCustomFields and emptied by clear.
     */
    private Vector mComponentList = new Vector();
    private OVI18NTextArea mFileDetails = new OVI18NTextArea();
    private OVI18NTextArea mAdditionalDetails = new OVI18NTextArea();
    private OVTitledCollapsiblePane mDetailsPanel;


    public CustomFieldsPanelManager(MTLVerticalFlowPanel panel) // the panel to adds the form manager to
    {
        // init the main fields panel and associate with a scrollpane
        mFieldsPanel = new JPanel();
        // BorderLayout lets the grid go in NORTH, so it keeps its preferred height at the top
        // instead of stretching over the viewport.
        mFieldsPanel.setLayout(new BorderLayout());
        mScrollPane = new OVScrollPane(mFieldsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        mScrollPane.setBorder(OVBorderFactory.createEmptyBorder());

        // initialize the title panel
        mFieldsPanelComponent = new OVTitledCollapsiblePane();
        mFieldsPanelComponent.add(mScrollPane);
        panel.add(mFieldsPanelComponent);

        // another title pane with the details - separate as it needs to associate with a separate preference
        // and not be collapsed when the main window is collapsed
        mDetailsPanel = new OVTitledCollapsiblePane(mResBundle.getString("custom_notes_details"),
                OVTitledCollapsiblePane.PreferenceKeys.NOTES_FILEDETAILS);

        mDetailsPanel.setBoxLayout(BoxLayout.Y_AXIS);
        // fields for the details
        JPanel filePanel = new JPanel();
        filePanel.setLayout(new BoxLayout(filePanel, BoxLayout.X_AXIS));
        OVI18NLabel customFileLabel = new OVI18NLabel(mResBundle.getString("custom_file"));
        customFileLabel.setFontType(OVFontFactory.SMALL_BOLD_FONT, OVFontFactory.STANDARD_BOLD_FONT);
        filePanel.add(customFileLabel);
        filePanel.add(Box.createHorizontalStrut(3));
        mFileDetails.setFontType(OVFontFactory.SMALL_FONT, OVFontFactory.STANDARD_FONT);
        mFileDetails.setWrapStyleWord(true);
        mFileDetails.setLineWrap(true);
        // Both text areas are display only: they are not editable or focusable, and they wrap at
        // word boundaries so long file names and messages fit the pane width.
        mFileDetails.setEditable(false);
        mFileDetails.setFocusable(false);
        filePanel.add(mFileDetails);

        mDetailsPanel.add(filePanel);

        mAdditionalDetails.setFontType(OVFontFactory.SMALL_FONT, OVFontFactory.STANDARD_FONT);
        mAdditionalDetails.setWrapStyleWord(true);
        mAdditionalDetails.setLineWrap(true);
        mAdditionalDetails.setEditable(false);
        mAdditionalDetails.setFocusable(false);

        JPanel otherPanel = new JPanel();
        otherPanel.setLayout(new BoxLayout(otherPanel, BoxLayout.X_AXIS));
        otherPanel.add(mAdditionalDetails);
        mDetailsPanel.add(otherPanel);


        // The details pane is added to the outer flow panel rather than inside
        // mFieldsPanelComponent, placed at the bottom in fixed mode.
        panel.add(mDetailsPanel, VFPosition.BOTTOM, VFMode.FIXED);
    }

    public CustomFields getCustomFields() {
        return mCustomFields;
    }

    public void setEnabled(boolean enabled) {
        mFieldsPanel.setEnabled(enabled);
        Iterator componentsIterator = mComponentList.iterator();
        while (componentsIterator.hasNext()) {
            JComponent component = (JComponent) componentsIterator.next();
            component.setEnabled(enabled);
        }
        // Disabling resets the title to the generic notes string and hides the details pane.
        // Enabling only re-enables widgets and leaves the title and details visibility as they
        // are.
        if (!enabled) {
            mFieldsPanelComponent.setTitle(mResBundle.getString("custom_notes"));
            mDetailsPanel.setVisible(false);
        }
    }

    public boolean setCustomFields(CustomFields custom) {
        boolean setOk = false;
        mCustomFields = custom;
        // Rebuilds from scratch each time: old widgets and the component list are dropped before
        // the new form is laid out.
        mFieldsPanel.removeAll();
        mComponentList.clear();
        JPanel contentPanel = new JPanel();
        setOk = true;

        // Columns are 0 indent spacer, 1 entry label, 2 widget and 3 post label. The single
        // constraints object c is reused for every cell; GridBagLayout.setConstraints stores a
        // copy, so later changes to c do not affect cells already added.
        GridBagLayout gridbag = new GridBagLayout();
        contentPanel.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipady = 0;
        c.ipadx = 0;
        c.insets = new Insets(0, 2, 0, 2);
        int row = 0;

        // build the fields panels
        Iterator i = mCustomFields.getIterator();
        while (i.hasNext()) {
            CustomFieldSection section = (CustomFieldSection) i.next();
            OVI18NLabel labeltext = new OVI18NLabel();
            labeltext.setFontType(OVFontFactory.MEDIUM_BOLD_FONT, OVFontFactory.BIG_BOLD_FONT);
            labeltext.setFocusable(false);
            labeltext.setText(section.getLabel());
            labeltext.setToolTipText(section.getToolTipText());
            c.gridx = 0;
            c.gridy = row;
            // The section header spans columns 0 to 1 on the current row.
            c.gridwidth = 2;
            c.weightx = 0;
            gridbag.setConstraints(labeltext, c);
            contentPanel.add(labeltext);

            Iterator e = section.getEntriesIterator();
            while (e.hasNext()) {
                CustomFieldEntry entry = (CustomFieldEntry) e.next();
                // only display a label column if there is a label otherwise will just display the component
                if (entry.getLabel() != null) {
                    row++;
                    OVI18NLabel entrytext = new OVI18NLabel();
                    entrytext.setFontType(OVFontFactory.STANDARD_BOLD_FONT, OVFontFactory.BIG_BOLD_FONT);
                    entrytext.setFocusable(false);
                    entrytext.setText(entry.getLabel());
                    entrytext.setToolTipText(entry.getToolTipText());
                    JPanel spacer = new JPanel();
                    spacer.add(Box.createHorizontalStrut(10));
                    c.gridx = 0;
                    c.gridy = row;
                    c.gridwidth = 1;
                    c.weightx = 0;
                    gridbag.setConstraints(spacer, c);
                    contentPanel.add(spacer);
                    c.gridx = 1;
                    c.gridy = row;
                    c.gridwidth = 1;
                    c.weightx = 0;
                    c.anchor = GridBagConstraints.NORTHEAST;
                    gridbag.setConstraints(entrytext, c);
                    contentPanel.add(entrytext);
                    // The anchor is reset because c is shared, so the next widget and header go
                    // back to top-left alignment.
                    c.anchor = GridBagConstraints.NORTHWEST;
                }

                // add the widget component to the panel
                c.gridx = 2;
                c.gridy = row;
                c.weightx = 1;
                c.gridwidth = 2;
                // Without a post label the widget spans columns 2 and 3; with one it leaves column
                // 3 free for that label.
                if (entry.getPostLabel() != null) c.gridwidth = 1;

                JComponent component = entry.getPanelComponent();
                gridbag.setConstraints(component, c);
                contentPanel.add(component);

                // add a post label -distance, units...
                mComponentList.add(component);
                if (entry.getPostLabel() != null) {
                    OVI18NLabel entryend = new OVI18NLabel();
                    entryend.setFontType(OVFontFactory.STANDARD_FONT, OVFontFactory.BIG_FONT);
                    entryend.setFocusable(false);
                    entryend.setText(entry.getPostLabel());
                    c.gridx = 3;
                    c.gridy = row;
                    c.gridwidth = 1;
                    c.weightx = 1;
                    gridbag.setConstraints(entryend, c);
                    contentPanel.add(entryend);
                }
                // Worked trace for a section with one labelled entry: header on row 0, label and
                // widget on row 1, row becomes 2, closing spacer on row 2, next section starts on
                // row 3.
                row++;
            }

            JPanel spacer = new JPanel();
            spacer.add(Box.createVerticalStrut(0));
            c.gridx = 0;
            c.gridy = row;
            // The spacer closes the section and spans all four columns with weightx 1.
            c.gridwidth = 4;
            c.weightx = 1;
            gridbag.setConstraints(spacer, c);
            contentPanel.add(spacer);
            row++;

        }

        mFieldsPanel.add(contentPanel, BorderLayout.NORTH);
        // The title and details are refreshed only after the grid is rebuilt. The view then
        // scrolls back to the top and the pane recalculates its size for the new content.
        updateNoticePanel();
        mScrollPane.scrollToTop();
        mFieldsPanelComponent.recalculateSize();
        return setOk;
    }

    /**
     * Needs mCustomFields to be set. Warnings take priority over everything else and replace the
     * title with an error title, with the warning text in the details. Otherwise, a form whose XML
     * did not load and that has a file name gets a not-found title. A loaded form whose remote
     * resource parent is named Default gets a can-be-customised hint.
     */
    public void updateNoticePanel() {
        String formname = mCustomFields.getDisplayTitle();
        String filename = mCustomFields.getFileName();
        String additional = "";

        StringBuffer warningMessages = mCustomFields.getWarnings();
        if (warningMessages.length() > 0) {
            formname = mResBundle.getString("error_info");
            additional = mResBundle.getString("error_details", I18NString.getI18NString(warningMessages));
        } else if (!mCustomFields.hasXMLLoaded()) {
            if (filename.length() > 0) {
                formname = mResBundle.getString("form_not_found", I18NString.getI18NString(filename));
            } else {
                formname = mCustomFields.getDisplayTitle();
            }
        } else {
            RemoteResource parentResource = mCustomFields.getRemoteResource().getParent();
            if (parentResource != null && parentResource.getName().equals("Default")) {
                additional = mResBundle.getString("can_be_customised");
            }
        }
        if ((filename == null) || (filename.length() == 0)) {
            filename = "";
        } else {
            // Any file name adds the preferences hint, on its own line after any earlier message.
            if (additional.length() > 0) additional = additional + "\n";
            additional = additional + mResBundle.getString("See_Prefs_Tooltip");
        }
        // The same combined message serves as the title tooltip, the file tooltip and the details
        // text.
        mFieldsPanelComponent.setTitle(formname);
        mFieldsPanelComponent.setToolTipText(additional);
        mFileDetails.setText(filename);
        mFileDetails.setToolTipText(additional);
        mAdditionalDetails.setText(additional);
        mAdditionalDetails.setToolTipText(additional);
    }

    public void clear() {
        // After clear, mCustomFields is null, so updateNoticePanel and setCustomFields must not be
        // relied on to reuse the old form.
        DisposeUtils.removeAll(new Container[]{mFieldsPanel});
        mFieldsPanel.removeAll();
        mComponentList.clear();
        mCustomFields = null;
    }


}
