/*
 * Reduction-stage panel whose initComponents builds a collapsible pane holding a reduction
 * toolbar, a deformity animators control panel, and a measurements results manager. Visibility
 * changes are forwarded to these children. becomingVisible registers the results manager as an
 * observer of the current series' measurements and enables the children unless the panel is
 * read-only. becomingInvisible and dispose remove that observer, and dispose also releases the
 * children. The child fields stay null until initComponents runs, which is why every lifecycle
 * method checks them before use.
 */
package com.dranora.ortho.gui.editors.basicview.reduction;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanel;
import com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel;
import com.dranora.ortho.gui.editors.basicview.planning.MeasurementsResultsManager;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.ReductionToolBar;
import com.dranora.ortho.toolbar.toolbars.ToolBar;

import java.awt.BorderLayout;

/**
 * Reduction panel for the Basic Ortho panel.
 */
public class ReductionPanel extends ProcedurePanel {

    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.editors.basicview.reduction.ResBundle");

    /**
     * These constants are passed to the superclass constructor to identify this panel's layer,
     * stage, help context and labels.
     */
    public static final DrawingLayerID LAYER_ID = DrawingLayerID.REDUCTION_ID;
    /**
     * STAGE_ID shadows a same-named field visible from a supertype, and the annotation silences
     * the warning about that.
     */
    @SuppressWarnings("hiding")
    public static final WorkflowStage STAGE_ID = WorkflowStage.REDUCTION;

    public static final HelpContext HELP_ID = Help.getContextInstance(HelpContextCategoryID.REDUCTION, HelpContextSectionID.PANEL);
    public static final I18NString NAME = I18NString.getI18NString(mResBundle.getString("Panel_Name"));
    public static final I18NString ABBREVIATION = I18NString.getI18NString(mResBundle.getString("Panel_Abbreviation"));
    public static final I18NString TOOLTIP = I18NString.getI18NString(mResBundle.getString("Panel_Tooltip"));
    public static final I18NString TOOLTIP_GOTO = I18NString.getI18NString(mResBundle.getString("Panel_Goto_Tooltip"));
    private WizardsControlPanel mDeformityAnimatorsPanel;
    /**
     * Transient, so the toolbar is left out of Java serialization of this panel.
     */
    private transient ToolBar mToolsToolBar;
    private MeasurementsResultsManager mResultsPanel;

    /**
     * Create reduction panel.
     *
     * @param parentEditor editor containing panel
     * @param procedureData procedure data
     */
    public ReductionPanel(BasicViewEditor parentEditor, ProcedureData procedureData) {
        super(parentEditor, procedureData, NAME, TOOLTIP, LAYER_ID, STAGE_ID, HELP_ID, true);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.pellarix.common.env.MTLDisposable#dispose()
     */
    @Override
    public void dispose() {
        // The animators panel is disposed first; the super call comes last, after all children are
        // released.
        DisposeUtils.dispose(new MTLDisposable[] { mDeformityAnimatorsPanel });
        if (mResultsPanel != null) {
            // The observer is removed before the manager is disposed, so measurement changes no
            // longer reach a disposed manager.
            Series.getCurrentSeries().getMeasurements().deleteObserver(mResultsPanel);
            mResultsPanel.dispose();
            // Nulling the field makes a repeated dispose skip this block.
            mResultsPanel = null;
        }
        super.dispose();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dranora.ortho.gui.UserInterfaceController#becomingVisible()
     */
    @Override
    public void becomingVisible() {
        // The superclass is made visible before the children are updated.
        super.becomingVisible();
        if (mDeformityAnimatorsPanel != null) {
            mDeformityAnimatorsPanel.becomingVisible();
            // Read-only mode disables each child, and the setting is recomputed on every show.
            mDeformityAnimatorsPanel.setEnabled(!isReadOnly());
        }
        if (mResultsPanel != null) {
            mResultsPanel.becomingVisible();
            // Registration happens on every show and is paired with the deleteObserver in
            // becomingInvisible, so the manager listens only while the panel is visible.
            Series.getCurrentSeries().getMeasurements().addObserver(mResultsPanel);
            mResultsPanel.setEnabled(!isReadOnly());
        }
        if (mToolsToolBar != null) {
            mToolsToolBar.setEnabled(!isReadOnly());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dranora.ortho.gui.UserInterfaceController#becomingInvisible()
     */
    @Override
    public void becomingInvisible() {
        // Children are hidden before the superclass, the reverse of the order in becomingVisible.
        if (mDeformityAnimatorsPanel != null) {
            mDeformityAnimatorsPanel.becomingInvisible();
        }
        if (mResultsPanel != null) {
            mResultsPanel.becomingInvisible();
            Series.getCurrentSeries().getMeasurements().deleteObserver(mResultsPanel);
        }
        super.becomingInvisible();
    }

    /*
     * (non-Javadoc)
     *
     *
     * @see com.dranora.ortho.gui.editors.BasicImagePanel.ImageContentsPanel#initComponents()
     */
    @Override
    protected void initComponents() {
        super.initComponents();

        OVTitledCollapsiblePane imageToolsPanel = new OVTitledCollapsiblePane(mResBundle.getString("Reduction_Tools"));
        imageToolsPanel.addMouseListener(Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.REDUCTION, HelpContextSectionID.TOOLS), false));
        // The toolbar name joins a fixed prefix with the view's x-ray file name; e.g. file
        // scan1.png gives "reductionTools_scan1.png". The toolbar is registered with ToolBarSystem
        // before it is placed in the pane.
        mToolsToolBar = new ReductionToolBar("reductionTools_" + getView().getXRay().getFileName());
        ToolBarSystem.addToolBar(mToolsToolBar);
        imageToolsPanel.add(mToolsToolBar, BorderLayout.CENTER);
        // Both panes are added fixed at the top, the tools pane first.
        add(imageToolsPanel, VFPosition.TOP, VFMode.FIXED);

        mDeformityAnimatorsPanel = new DeformityAnimatorsControlPanel(getProcedureData(), getWorkflowStage(),
                Help.makeMouseListener(Help.getContextInstance(HelpContextCategoryID.REDUCTION, HelpContextSectionID.DEFORMITY_ANIMATORS), false));
        add(mDeformityAnimatorsPanel, VFPosition.TOP, VFMode.FIXED);

        // The results manager is not added to the layout here; it gets this panel, the view and
        // the layer id.
        mResultsPanel = new MeasurementsResultsManager(this, getView(), getLayerID());
    }
}
