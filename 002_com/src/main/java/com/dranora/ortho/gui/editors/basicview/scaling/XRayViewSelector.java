/*
 * Lets the user pick the X-ray projection and laterality of a TemplatingView, using a two-row
 * GridBagLayout with a label column and a selector column. Choices travel through the static
 * listener classes into the view, each followed by a display update deferred with invokeLater.
 * Changes made by the view come back through ViewChangeObserver, which calls updateforViewOptions
 * to resync both selectors and the scaling panel's oversize field, but only while the view is
 * unscaled. The constructor builds the components before registering the observer. dispose removes
 * the observer and nulls the selectors, so setEnabled, refresh and hasSelection must not be called
 * after it.
 */
package com.dranora.ortho.gui.editors.basicview.scaling;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.grid.MTLGridLayoutMode;
import com.pellarix.swing.panel.grid.MTLRadioButtonGroupListener;
import com.pellarix.swing.panel.grid.MTLRadioButtonPanel;
import com.dranora.env.typelists.ImageLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.ProjectionSelector;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.TemplatingView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Panel to configure X-ray view information. Use to select left/right/bilateral and pre/post radio
 * buttons.
 */

public class XRayViewSelector extends JPanel implements MTLDisposable {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.scaling.ResBundle");
    private static final HelpContext HELP_KEY = Help.getContextInstance(HelpContextCategoryID.SCALING, HelpContextSectionID.XRAY_TYPE);

    private ProjectionSelector mProjectionSelector;
    private MTLRadioButtonPanel mLateralitySelector;

    private TemplatingView mView;
    private ViewChangeObserver mViewChangeObserver;
    private ScalingPanel mScalingPanel;

    /**
     * @param view view containing xray images
     * @param scalingPanel parent panel
     */
    public XRayViewSelector(TemplatingView view, ScalingPanel scalingPanel) {
        super();
        // mView must be assigned before initComponents, because both create methods read it.
        mScalingPanel = scalingPanel;
        mView = view;
        initComponents();
        DropImageReceiver.registerComponents(this);
        // The observer is registered only after the selectors exist, so an early update cannot
        // reach null fields.
        mViewChangeObserver = new ViewChangeObserver(this);
        mView.addObserver(mViewChangeObserver);
    }

    /**
     * Update display
     */
    public void refresh() {
        // Resyncs selections from the view, then repaints; nothing changes if the view is scaled.
        updateforViewOptions();
        repaint();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mProjectionSelector.setEnabled(enabled);
        // A central-only view keeps laterality disabled even when enabled is true; e.g.
        // setEnabled(true) on a central-only view enables only the projection selector.
        mLateralitySelector.setEnabled(enabled && !mView.isCentralOnly());
    }

    private void updateforViewOptions() {
        // Once the view is scaled, the selectors keep their last values instead of following the
        // view.
        if (!mView.isScaled()) {
            mProjectionSelector.setSelectedXrayView(mView.getCurrentXrayViewProjection());
            // A central-only view always shows BILATERAL, whatever laterality the view stores.
            ImageLaterality laterality = mView.isCentralOnly() ? ImageLaterality.BILATERAL : mView.getXrayLaterality();
            mLateralitySelector.setSelectedItem(laterality);
          // Without a scaling panel the oversize field is left alone; otherwise the oversize for
          // the default body area is written back as text via NumberParser.
          if (mScalingPanel != null) {
                double size = mScalingPanel.getOversize(mScalingPanel.getDefaultBodyArea());
                mScalingPanel.setOversizeField(NumberParser.asString(size));
            }
        }
    }

    private void initComponents() {
        // View components
        JPanel projectionPanel = createProjectionPanel();
        JPanel lateralityPanel = createLateralityPanel();

        GridBagLayout gridbag = new GridBagLayout();
        this.setLayout(gridbag);
        // One constraints object is reused for all four components; setConstraints stores a copy,
        // so each field must be reset before each component is added.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.ipady = 3;
        c.ipadx = 3;

        JLabel rowLabel = new JLabel(mResBundle.getString("Xray_direction_"));
        rowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        c.gridx = 0;
        // Rows start at gridy 1, so row 0 stays empty.
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        gridbag.setConstraints(rowLabel, c);
        this.add(rowLabel);
        c.gridx = 1;
        // REMAINDER lets the selector span the rest of the row, and weightx 1 gives it all extra
        // width while the label column stays at 0.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        gridbag.setConstraints(projectionPanel, c);
        this.add(projectionPanel);

        JLabel templateSideLabel = new JLabel(mResBundle.getString("Xray_laterality_"));
        templateSideLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        templateSideLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.weightx = 0;
        // The anchor is not reset afterwards, so NORTH applies to the laterality panel as well.
        c.anchor = GridBagConstraints.NORTH;
        gridbag.setConstraints(templateSideLabel, c);
        this.add(templateSideLabel);
        c.gridx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        gridbag.setConstraints(lateralityPanel, c);
        this.add(lateralityPanel);

    }

    /**
     * Create the panel with the X-ray projection radio buttons (pre-op/Post-op)
     *
     * @return panel with option buttons
     */
    private JPanel createProjectionPanel() {
        // The projection listener writes to the same view this panel observes, which closes the
        // loop through ViewChangeObserver.
        mProjectionSelector = new ProjectionSelector(mView, new ProjectionActionListener(mView),HELP_KEY);
        return mProjectionSelector;
    }

    /**
     * Create the panel with the X-ray laterality radio buttons
     *
     * @return panel with option buttons
     */
    private JPanel createLateralityPanel() {
        mLateralitySelector = new MTLRadioButtonPanel();
        mLateralitySelector.setMode(1, MTLGridLayoutMode.COLUMN);
        mLateralitySelector.setOptions(ImageLaterality.getIterator());
        mLateralitySelector.setListener(new LateralityActionListener(mView));
        mLateralitySelector.addMouseListener(Help.makeMouseListener(HELP_KEY, false));
        // The initial state also disables laterality for a scaled view, a condition that
        // setEnabled does not check.
        mLateralitySelector.setEnabled(!mView.isScaled() && !mView.isCentralOnly());
        return mLateralitySelector;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    @Override
    public void dispose() {
        // Drop registration is undone before the children are disposed.
        DropImageReceiver.unregisterComponents(this);
        DisposeUtils.dispose(new MTLDisposable[] { mProjectionSelector, mLateralitySelector });
        this.mProjectionSelector = null;
        this.mLateralitySelector = null;
        if (mViewChangeObserver != null) {
            if (mView != null) {
                // The observer is detached from the view before it drops its parent reference, so
                // the view cannot call into a cleared observer.
                mView.deleteObserver(mViewChangeObserver);
            }
            mViewChangeObserver.dispose();
            mViewChangeObserver = null;
        }
        mView = null;
        this.removeAll();
    }

    /**
     * Listener for laterality option.
     */
    private static class LateralityActionListener implements MTLRadioButtonGroupListener {

        private TemplatingView mInnerView;

        /**
         * @param view view to be updated
         */
        public LateralityActionListener(TemplatingView view) {
            this.mInnerView = view;
        }

        @Override
        public void radioButtonChanged(Object selectedObject) {
            // The cast holds because the options were set from ImageLaterality.getIterator().
            ImageLaterality laterality = (ImageLaterality) selectedObject;
            mInnerView.setXrayLaterality(laterality);
            Help.setHelpContext(HELP_KEY);
            // The laterality is set at once, but the redraw is queued on the event thread to run
            // after the current event finishes.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    mInnerView.updateDisplay(false);
                }
            });
        }
    }

    /**
     * Listeners for pre/post options.
     */
    private static class ProjectionActionListener implements MTLRadioButtonGroupListener {

        private TemplatingView mInnerView;

        /**
         * @param view view to be updated
         */
        public ProjectionActionListener(TemplatingView view) {
            this.mInnerView = view;
        }

        @Override
        public void radioButtonChanged(Object selectedObject) {
            // The cast assumes the ProjectionSelector reports XrayView values.
            XrayView xrayView = (XrayView) selectedObject;
            mInnerView.setXrayView(xrayView);
            Help.setHelpContext(HELP_KEY);
            // As with laterality, the view is updated at once and the redraw is deferred.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    mInnerView.updateDisplay(false);
                }
            });

        }
    }

    /**
     * Observer for view change (pre/post op).
     */
    private static class ViewChangeObserver implements Observer {
        /**
         * The back reference lets update resync the selector; dispose clears it.
         */
        private XRayViewSelector mParentXRayViewSelector;

        /**
         * @param xRayViewSelector view selector containing this panel
         */
        public ViewChangeObserver(XRayViewSelector xRayViewSelector) {
            mParentXRayViewSelector = xRayViewSelector;
        }

        @Override
        public void update(Observable o, Object args) {
            // Only notifications that carry a TemplatingView argument trigger a resync; all others
            // are ignored.
            if (args instanceof TemplatingView) {
                mParentXRayViewSelector.updateforViewOptions();
            }
        }

        /**
         * Dispose.
         */
        private void dispose() {
            mParentXRayViewSelector = null;
        }
    }

    /**
     * @return true if projection selection been made
     */
    public boolean hasSelection() {
        // Delegates to the projection selector, so it reflects what is selected there, not the
        // view's stored value.
        return mProjectionSelector.hasSelectedXrayView();
    }
}
