/*
 * Builds and manages the planning-stage panel of a procedure. initComponents adds an optional
 * spine toolbar, a planners panel chosen by procedure, an optional cut display and a measurements
 * results manager. becomingVisible registers the results manager on the current series'
 * measurements and the cut display on the procedure's cuts, and sets whether each part is enabled
 * from the read-only state. becomingInvisible and dispose remove those registrations, and dispose
 * also releases each part and clears its field. A static tab index is shared by all instances; the
 * constructor and dispose reset it to 0, and becomingVisible selects that tab again.
 */
package com.dranora.ortho.gui.editors.basicview.planning;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.env.typelists.BodyArea;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanel;
import com.dranora.ortho.gui.editors.basicview.common.WizardsControlPanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.SpineToolBar;
import com.dranora.ortho.toolbar.toolbars.ToolBar;
import com.dranora.orthovet.gui.editors.basicview.planning.SawBladePlannersControlPanelVET;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JTabbedPane;

public class PlanningPanel extends ProcedurePanel
{
	/** Resource bundle for message and title strings. */
	private static final OVResourceBundle mResBundle =
			OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basicview.planning.ResBundle" );

	public static final DrawingLayerID LAYER_ID = DrawingLayerID.MEASURING_ID;

	public static final WorkflowStage STAGE_ID = WorkflowStage.PLANNING;
	
	/** Help context ID for this panel. */
	public static final HelpContext HELP_ID =
			Help.getContextInstance( HelpContextCategoryID.PLANNING, HelpContextSectionID.PANEL );
	
	public static final I18NString NAME =
			I18NString.getI18NString( mResBundle.getString( "Panel_Name" ) );

	public static final I18NString ABBREVIATION =
			I18NString.getI18NString( mResBundle.getString( "Panel_Abbreviation" ) );
	
	public static final I18NString TOOLTIP =
			I18NString.getI18NString( mResBundle.getString( "Panel_Tooltip" ) );

	public static final I18NString TOOLTIP_GOTO =
		I18NString.getI18NString( mResBundle.getString( "Panel_Goto_Tooltip" ) );
 
	private WizardsControlPanel mDeformityPlannersPanel;

	private ToolBar mSpineToolsToolBar;

	private MeasurementsResultsManager mResultsPanel;

	private CutDisplayPanel mCutDisplayPanel;
	
	private JTabbedPane mTabbedPanel;
	
	/**
	 * Static, so every PlanningPanel instance reads and writes the same remembered tab.
	 */
	private static int mTabbedIndex = 0;

	/**
	 * @param parentEditor
	 * @param procedureData
	 */
	public PlanningPanel( final BasicViewEditor parentEditor, final ProcedureData procedureData )
	{
		super( parentEditor, procedureData, NAME, TOOLTIP, LAYER_ID, STAGE_ID,
				HELP_ID, true );
		
		// A newly built panel always starts on the first tab, whatever an earlier instance stored.
		mTabbedIndex = 0;
	}
	
	public void dispose()
	{
		// The planners panel is released through DisposeUtils, and the field is cleared so later
		// null checks skip it.
		DisposeUtils.dispose( new MTLDisposable[] { mDeformityPlannersPanel } );
		mDeformityPlannersPanel = null;

		if(mSpineToolsToolBar != null )
		{
			// The toolbar is removed from ToolBarSystem before it is disposed, which undoes the
			// registration made in initComponents.
			ToolBarSystem.removeToolBar( mSpineToolsToolBar );
			mSpineToolsToolBar.dispose();
			mSpineToolsToolBar = null;
		}

		if( mResultsPanel != null )
		{
			// Unregisters from whichever series is current at dispose time, which should be the
			// series used in becomingVisible.
			Series current = Series.getCurrentSeries();
			current.getMeasurements().deleteObserver( mResultsPanel );
			mResultsPanel.dispose();
			mResultsPanel = null;
		}

		if( mCutDisplayPanel != null )
		{
			// The cut observer is removed before the cut display is disposed, so the procedure
			// data does not keep a reference to a disposed panel.
			getProcedureData().deleteCutObserver( mCutDisplayPanel );
			mCutDisplayPanel.dispose();
			mCutDisplayPanel = null;
		}

		mTabbedIndex = 0;
		
		// The base class is disposed last, after every child part has been released.
		super.dispose();
	}

	public void becomingVisible()
	{
		// Base-class visibility handling runs first, before the child parts update themselves.
		super.becomingVisible();

		if( mDeformityPlannersPanel != null )
		{
			mDeformityPlannersPanel.becomingVisible();
			mDeformityPlannersPanel.setEnabled( !isReadOnly() );
		}

		if( mSpineToolsToolBar != null )
		{
			mSpineToolsToolBar.setEnabled( !isReadOnly() );
		}

		if( mResultsPanel != null )
		{
			mResultsPanel.becomingVisible();
			
			Series current = Series.getCurrentSeries();
			// This registration is paired with removal in becomingInvisible and dispose, so the
			// results manager only gets measurement updates while the panel is showing.
			current.getMeasurements().addObserver( mResultsPanel );

			mResultsPanel.setEnabled( !isReadOnly() );
		}

		if( mCutDisplayPanel != null )
		{
			getProcedureData().addCutObserver( mCutDisplayPanel );
			mCutDisplayPanel.setEnabled( !isReadOnly() );
			// Refreshing is needed because cut changes made while the panel was hidden were not
			// observed.
			mCutDisplayPanel.refresh();
		}
		
		// Selects the stored tab again, and only when the current tab differs from it.
		if(mTabbedPanel != null && mTabbedIndex != mTabbedPanel.getSelectedIndex())
			mTabbedPanel.setSelectedIndex(mTabbedIndex);
	}

	public void becomingInvisible()
	{
		if( mDeformityPlannersPanel != null )
		{
			mDeformityPlannersPanel.becomingInvisible();
		}
		
		if( mResultsPanel != null )
		{
			mResultsPanel.becomingInvisible();
			
			Series current = Series.getCurrentSeries();
			current.getMeasurements().deleteObserver( mResultsPanel );
		}

		if( mCutDisplayPanel != null )
		{
			getProcedureData().deleteCutObserver( mCutDisplayPanel );
		}

		// The base class is notified last, the reverse of the order used in becomingVisible.
		super.becomingInvisible();
	}

	/**
	 * @see com.dranora.ortho.gui.editors.basicview.ProcedurePanel#initComponents()
	 */
	protected void initComponents()
	{
		// Base components are built first, so the add calls below place these parts after them.
		super.initComponents();

		ProcedureData proc = getProcedureData();
		UserSelection sel = proc.getUserSelection();

		// The Spine Toolbar is only displayed when spinal tools are enabled and we have a spine exam loaded.
		if( Series.isSpinalEnabled( Series.getCurrentSeries() ) && (
			sel.getBodyArea() == BodyArea.SPINE_CERVICAL || sel.getBodyArea() == BodyArea.SPINE_LUMBAR ||
			sel.getBodyArea() == BodyArea.SPINE_THORACIC || sel.getBodyArea() == BodyArea.SPINE_FULL ) )
		{
			// The toolbar id includes the current x-ray's file name, so each image gets its own
			// toolbar name.
			mSpineToolsToolBar = new SpineToolBar( "spineTools_" + getView().getXRay().getFileName() );
			mSpineToolsToolBar.setBorder(OVBorderFactory.createEmptyBorder( 0, 0, 3, 0 ) );
			ToolBarSystem.addToolBar( mSpineToolsToolBar );

			OVTitledCollapsiblePane toolsPanel = new OVTitledCollapsiblePane( mResBundle.getString(
					"Spine_Tools" ) );
			toolsPanel.setLayout( new BorderLayout() );
			toolsPanel.addMouseListener( Help.makeMouseListener( Help.getContextInstance(
					HelpContextCategoryID.PLANNING, HelpContextSectionID.TOOL_SPINE ), false ) );
			toolsPanel.add( mSpineToolsToolBar, BorderLayout.CENTER );

			// Fixed at the top of the vertical flow, above the planners panel added later.
			add( toolsPanel, VFPosition.TOP, VFMode.FIXED );
		}

		// Add the deformity planning panel.
		MouseListener help = Help.makeMouseListener( Help.getContextInstance(
				HelpContextCategoryID.PLANNING, HelpContextSectionID.DEFORMITY_PLANNERS ), false );

		final Procedure proc2 = sel.getProcedure();
		// The two TPLO procedures get the saw-blade planners panel. Every other procedure gets the
		// deformity planners panel, and both receive the same help listener.
		if ( proc2 == TemplatingActivity.TPLO_ELECTIVE_VET || proc2 == TemplatingActivity.TPLO_VET )
		{
			mDeformityPlannersPanel = new SawBladePlannersControlPanelVET( getProcedureData(), getWorkflowStage(), help );
		}
		else
		{
			mDeformityPlannersPanel =  new DeformityPlannersControlPanel( getProcedureData(), getWorkflowStage(), help );
		}
		
		add( mDeformityPlannersPanel, VFPosition.TOP, VFMode.FIXED );

		// The cut display is created only when the planners panel is visible. Otherwise
		// mCutDisplayPanel stays null and the null checks elsewhere skip it.
		if( mDeformityPlannersPanel.isVisible() )
		{
			mCutDisplayPanel = new CutDisplayPanel( proc, Help.getContextInstance(
					HelpContextCategoryID.PLANNING, HelpContextSectionID.CUT_DISPLAY ) );
			// The cut display starts collapsed and is fixed at the bottom of the flow.
			mCutDisplayPanel.setCollapsed( true );
			add( mCutDisplayPanel, VFPosition.BOTTOM, VFMode.FIXED );
		}

		// Lastly we add the Measurements Results Panel
		mResultsPanel = new MeasurementsResultsManager( this, getView(), getLayerID() );
	}

	/**
	 * Colours are refreshed on the results manager first, then on the base class.
	 */
	public void refreshColors()
	{
		// Graphical results panel
		if( mResultsPanel != null )
		{
			mResultsPanel.refreshColours();
		}

		// Refresh the base class colors.
		super.refreshColors();
	}
}
