/*
 * Builds the output area of the finish editor. Row 0 holds a combo box of printable and savable
 * items with Print and Save buttons. Depending on the data-export feature setting, a further row
 * adds an export-scenario combo box and an Export button. Each button's ButtonAction reads the
 * selected item of its own combo box at click time and passes it to performAction, which
 * dispatches to an action from Environment.getActions(). refreshPanel rebuilds the print and save
 * list from the series given at construction, with two fixed report entries followed by one entry
 * per view. It also re-applies the feature-manager permissions to the buttons.
 */
package com.dranora.ortho.gui.editors.finish;

import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.i18n.OVI18NButton;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.dataexport.DataExportScenario;
import com.dranora.ortho.env.dataexport.DataExportScenarioList;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Provides controls for the various ways in which the report can be
 * output. Options are 'Print', 'Save' and data export.
 */
public class OutputControls extends OVTitledCollapsiblePane {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.finish.ResBundle");
    /**
     * The two report entries are single shared instances. PrintAction and SaveAction recognise
     * them by identity (==), not by label, so they must not be replaced by newly created items.
     */
    private static final PrintItem FULL_REPORT = new PrintItem(mResBundle.getString("Full_Report"));
    private static final PrintItem REPORT_ONLY = new PrintItem(mResBundle.getString("Report_Only"));

    private FinishEditor mParentEditor;
    private Series mSeries;
    private JComboBox mPrintSaveSelector;
    private OVI18NButton mPrintButton;
    private OVI18NButton mSaveButton;
    /**
     * Both export fields stay null when initPanel does not show the export row; refreshPanel
     * checks mExportButton for that reason.
     */
    private JComboBox mDataExportSelector;
    private OVI18NButton mExportButton;


    /**
     * initPanel must run before refreshPanel, because refreshPanel fills and enables the
     * components that initPanel creates.
     */
    public OutputControls(FinishEditor editor, Series series) {
        super(mResBundle.getString("Output_Title"));
        mParentEditor = editor;
        mSeries = series;
        initPanel();
        refreshPanel();
    }

    /**
     * Starts from an empty selector, so repeated calls never duplicate entries. A null view list
     * leaves only the two report entries; for example, a series with three views yields five
     * entries.
     */
    public void refreshPanel() {
        clear();

        mPrintSaveSelector.addItem(FULL_REPORT);
        mPrintSaveSelector.addItem(REPORT_ONLY);

        TemplatingViewList viewList = mSeries.getViewList();
        if ( viewList != null) {
            int imageCount = viewList.size();
            for (int index = 0; index < imageCount; index++) {
                PrintItem item = new PrintItem(viewList.get(index) );
                mPrintSaveSelector.addItem(item);
            }
        }
        // Button enablement is re-evaluated on every refresh, so permission changes take effect
        // the next time the editor refreshes. Export is disabled in demo mode.
        mPrintButton.setEnabled(OVFeatureManager.permitPrint());
        mSaveButton.setEnabled(OVFeatureManager.permitSave());
        if( mExportButton != null )
            mExportButton.setEnabled(!OVFeatureManager.isDemo());
    }

    /**
     * Each item's view reference is cleared before the items are removed from the combo box.
     */
    public void clear() {
      for( int i = 0; i < mPrintSaveSelector.getItemCount(); i++ ) {
        PrintItem item = (PrintItem)mPrintSaveSelector.getItemAt(i);
        item.dispose();
      }
      mPrintSaveSelector.removeAllItems();
    }

    /**
     * A single GridBagConstraints object is reused for every component, so each field changed for
     * one component must be set again for the next. In row 0 the combo box spans columns 0–1 with
     * weight 1.0 and takes the spare width. Print sits at column 2 and Save at column 3, both with
     * weight 0.
     */
    private void initPanel() {
        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.ipady = 0;
        c.ipadx = 0;
        c.insets = new Insets(0, 2, 0, 2);  // top, left, bottom, right

        int row = 0;
        c.gridy = row;

        mPrintSaveSelector = new JComboBox();

        c.gridx = 0;
        c.gridwidth = 2;
        c.weightx = 1.0;
        gridbag.setConstraints(mPrintSaveSelector, c);
        this.add(mPrintSaveSelector);
        mPrintButton = new OVI18NButton(mResBundle.getString("Print"));
        mPrintButton.setToolTipText(mResBundle.getString("Print_tooltip"));
        mPrintButton.addActionListener(new PrintAction(mPrintSaveSelector));

        c.gridx = 2;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridbag.setConstraints(mPrintButton, c);
        this.add(mPrintButton);

        mSaveButton = new OVI18NButton(mResBundle.getString("Save"));
        mSaveButton.setToolTipText(mResBundle.getString("Save_tooltip"));
        mSaveButton.addActionListener(new SaveAction(mPrintSaveSelector));

        c.gridx = 3;
        c.gridwidth = 1;
        c.weightx = 0.0;
        gridbag.setConstraints(mSaveButton, c);
        this.add(mSaveButton);

        row++;

        int dataExportSetting = OVFeatureManager.getDataExportFeature();
        // With the included setting, the row is shown even if this list is empty, which leaves an
        // empty export combo box; only the dynamic setting depends on the list size.
        Vector dataExportList = DataExportScenarioList.getDataExportScenarioList(false);

        // Show the export controls if data export is included, or dynamic with at least one scenario.
        if ((dataExportSetting == 101) || ((dataExportSetting == 301) && (dataExportList.size() > 0))) {
            mDataExportSelector = new JComboBox();

            for (int dex = 0; dex < dataExportList.size(); dex++) {
                DataExportScenario scenario = (DataExportScenario)dataExportList.get(dex);

                mDataExportSelector.addItem(scenario);
            }

            // The separator line occupies the next row, so the export controls go one row below
            // it. The combo box spans columns 0–2 and Export sits at column 3, under Save.
            addSpacer(gridbag, c, row);
            row++;

            c.gridy = row;

            c.gridx = 0;
            c.gridwidth = 3;
            c.weightx = 1.0;
            gridbag.setConstraints(mDataExportSelector, c);
            this.add(mDataExportSelector);

            mExportButton = new OVI18NButton(mResBundle.getString("Export"));
            mExportButton.setToolTipText(mResBundle.getString("Export_tooltip"));
            mExportButton.addActionListener(new ExportAction(mDataExportSelector));

            c.gridx = 3;
            c.gridwidth = 1;
            c.weightx = 0.0;
            gridbag.setConstraints(mExportButton, c);
            this.add(mExportButton);
        }
    }

    /**
     * Draws a one-pixel strip in the colour from OVColorFactory.getDranoRaColor, padded by an
     * empty border of 3, across all four grid columns. It sets gridy on the shared constraints, so
     * the caller sets gridy again afterwards.
     */
    private void addSpacer(GridBagLayout gridbag, GridBagConstraints c,  int row) {
        c.gridy = row;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(OVBorderFactory.createEmptyBorder(3));
        JPanel line = new JPanel(new BorderLayout());
        line.add(Box.createVerticalStrut(1), BorderLayout.CENTER);
        line.setBackground(OVColorFactory.getDranoRaColor());
        panel.add(line, BorderLayout.CENTER);

        c.gridx = 0;
        c.gridwidth = 4;
        c.weightx = 1.0;
        gridbag.setConstraints(panel, c);
        this.add(panel);
    }

    /**
     * A combo entry is either a named report entry, whose view is null, or a view entry. The null
     * view is what the actions use to tell the two kinds apart.
     */
    private static class PrintItem {

        private String mItemName = "";
        private TemplatingView mTemplatingView = null;

        public PrintItem(String itemName) {
            mItemName = itemName;
        }

        public PrintItem(TemplatingView templatingView) {
            mTemplatingView = templatingView;
        }

        /**
         * The label is computed on every call, so a view entry shows the prefix and the X-ray's
         * current display details.
         */
        public String toString() {
            if (mTemplatingView != null) {
                return mResBundle.getString("Xray_prefix") + " " + mTemplatingView.getXRay().getImageDetails().getDisplay();
            } else {
                return mItemName;
            }
        }

        public TemplatingView getTemplatingView() {
            return mTemplatingView;
        }

        /**
         * After dispose, a view entry has neither a view nor a name, so it reads as an
         * empty-labelled report entry.
         */
        private void dispose() {
          mTemplatingView = null;
        }
    }

    private static class PrintAction extends ButtonAction {

        public PrintAction(JComboBox comboBox) {
            super(comboBox);
        }

        /**
         * A null view means one of the two report entries. For REPORT_ONLY, screenshots are
         * switched off on the shared print-report action before it runs, and on again after.
         */
        public void performAction(Object selectedItem) {
            PrintItem item = (PrintItem) selectedItem;
            TemplatingView view = item.getTemplatingView();
            if (view == null) {
                if (selectedItem == REPORT_ONLY) {
                    Environment.getActions().getPrintReportAction().setOutputScreenShots(false);
                }
                Environment.getActions().getPrintReportAction().perform();
                Environment.getActions().getPrintReportAction().setOutputScreenShots(true);
            } else {
                // A view entry prints only that view's X-ray.
                Environment.getActions().getPrintXRayAction(view).perform();
            }
        }
    }

    private static class SaveAction extends ButtonAction {

        public SaveAction(JComboBox comboBox) {
            super(comboBox);
        }

        /**
         * A view entry saves only that X-ray. A report entry saves the report, and FULL_REPORT
         * then walks the whole list and saves the X-ray of every view entry; report entries are
         * skipped because their view is null. For example, two report entries plus three views
         * give one report save followed by three X-ray saves.
         */
        public void performAction(Object selectedItem) {
            PrintItem item = (PrintItem) selectedItem;
            TemplatingView view = item.getTemplatingView();
            if (view == null) {
                Environment.getActions().getSaveReportAction().perform();
                if ( selectedItem == FULL_REPORT ) {
                    // also save all images
                    int itemCount = mComboBox.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        PrintItem pi = (PrintItem) mComboBox.getItemAt(i);
                        TemplatingView templatingView = pi.getTemplatingView();
                        if (templatingView != null) {
                            Environment.getActions().getSaveXRayAction(templatingView).perform();
                        }
                    }
                }
            } else {
                Environment.getActions().getSaveXRayAction(view).perform();
            }
        }
    }

    private static class ExportAction extends ButtonAction {

        public ExportAction(JComboBox comboBox) {
            super(comboBox);
        }

        /**
         * The cast relies on the export combo box holding only DataExportScenario objects, as
         * initPanel fills it.
         */
        public void performAction(Object selectedItem) {
            DataExportScenario scenario = (DataExportScenario)selectedItem;

            Environment.getActions().getExportDataAction(scenario).perform();
        }
    }

    /**
     * Binds one button to one combo box. Subclasses receive only the item selected at click time,
     * which JComboBox reports as null when it is empty.
     */
    private static abstract class ButtonAction implements ActionListener {

        protected JComboBox mComboBox;

        public ButtonAction(JComboBox comboBox) {
            mComboBox = comboBox;
        }

        public void actionPerformed(ActionEvent e) {
            performAction(mComboBox.getSelectedItem());
        }

        public abstract void performAction(Object selectedItem);
    }
}
