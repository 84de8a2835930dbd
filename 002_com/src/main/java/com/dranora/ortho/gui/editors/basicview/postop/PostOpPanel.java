package com.dranora.ortho.gui.editors.basicview.postop;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.editors.basicview.BasicViewEditor;
import com.dranora.ortho.gui.editors.basicview.ProcedurePanel;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.postop.PostOpTools;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.toolbar.ToolBarSystem;
import com.dranora.ortho.toolbar.toolbars.PostopToolBar;
import com.dranora.ortho.toolbar.toolbars.ToolBar;
import com.dranora.ortho.wizard.Wizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel for the post-op workflow stage. It holds a titled tools area with the post-op toolbar and
 * the list of post-op tools above a ScenarioPanel that lists the export scenario's measurements.
 */
public class PostOpPanel extends ProcedurePanel {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basicview.postop.ResBundle" );

	public static final DrawingLayerID LAYER_ID = DrawingLayerID.POST_OP_ID;
	public static final WorkflowStage STAGE_ID = WorkflowStage.POSTOP;
	public static final HelpContext HELP_ID = Help.getContextInstance( HelpContextCategoryID.POSTOP, HelpContextSectionID.PANEL );

	public static final I18NString NAME = I18NString.getI18NString( mResBundle.getString("Panel_Name") );
	public static final I18NString ABBREVIATION = I18NString.getI18NString( mResBundle.getString("Panel_Abbreviation") );
	public static final I18NString TOOLTIP = I18NString.getI18NString( mResBundle.getString("Panel_Tooltip") );
	public static final I18NString TOOLTIP_GOTO = I18NString.getI18NString( mResBundle.getString("Panel_Goto_Tooltip") );

	private JPanel mWizardListPanel;
	private ScenarioPanel mScenarioPanel;
	
	private ToolBar mPostOPToolBar;
	

	public PostOpPanel( BasicViewEditor parentEditor, ProcedureData procedureData ) {
		super( parentEditor, procedureData, NAME, TOOLTIP, LAYER_ID, STAGE_ID, HELP_ID, true );
	}


	/**
	 *	Return true if the Panel allows new Tools to be added.
	 */
	@Override
	public boolean canAddWizards() {
		return ( false );
	}


	/**
	 *	This returns the number of Wizards that will be positioned and visible at one
	 *	time on the screen.
	 */
	@Override
	public int getScrollWizardCount() { return 12; }
	

	/**
	 *	Returns true if the Editor allows multiple calculations of the same Procedure type
	 */
	public boolean supportsMultipleProcedures() { return ( false ); }

	
	/**
	 * Teardown runs in a fixed order. The drop targets are unregistered and the scenario panel is
	 * detached from the series' measurements before it is disposed, so no measurement update
	 * reaches a disposed panel. The toolbar leaves ToolBarSystem before it is disposed.
	 * super.dispose() runs last.
	 */
	@Override
	public void dispose() {
		// clean up the components that listen for files
		DropImageReceiver.unregisterComponents( this );

		if ( mScenarioPanel != null ) {
			Series.getCurrentSeries().getMeasurements().deleteObserver( mScenarioPanel );
			mScenarioPanel.dispose();
			mScenarioPanel = null;
		}

		DisposeUtils.removeAll( new Container[] { mWizardListPanel } );
		mWizardListPanel = null;

		if ( mPostOPToolBar != null ) {
			ToolBarSystem.removeToolBar( mPostOPToolBar );
			mPostOPToolBar.dispose();
			mPostOPToolBar = null;
		}

		super.dispose();
	}


	/**
	 * Make this panel visible.  Called before addition to main pane
	 */
	@Override
	public void becomingVisible() {
		super.becomingVisible();

		// set the components listen for files
		DropImageReceiver.registerComponents( this );

		if ( mWizardListPanel != null ) {
			mWizardListPanel.removeAll();
			mWizardListPanel.add( makeToolsList() );
			mWizardListPanel.setEnabled( !isReadOnly() );
		}

		if ( mScenarioPanel != null ) {
			// The observer is added on every show and removed in becomingInvisible, so the
			// scenario list tracks measurement changes only while this panel is on screen.
			Series.getCurrentSeries().getMeasurements().addObserver( mScenarioPanel );
			mScenarioPanel.becomingVisible();
			mScenarioPanel.setEnabled( !isReadOnly() );
		}

		// The toolbar's enabled state follows the read-only flag again on each show.
		mPostOPToolBar.setEnabled( !isReadOnly() );
	}


	/**
	 * Hide this panel.  Called after removal from main pane
	 */
	@Override
	public void becomingInvisible() {
		// This mirrors becomingVisible in reverse: the panel's own listeners are detached first
		// and super runs last.
		DropImageReceiver.unregisterComponents( this );

		if ( mScenarioPanel != null ) {
			Series.getCurrentSeries().getMeasurements().deleteObserver( mScenarioPanel );
			mScenarioPanel.becomingInvisible();
		}

		super.becomingInvisible();
	}


	/**
	 * Return a component-array of buttons that will be added to the Editor toolbar
	 * for the duration of this panels life.  This panel adds no extra buttons.
	 */
	public JButton[] getButtons() {
		return ( new JButton[0] );
	}
	

	/** This is one way to implement ActionListener's; since the Button
	 * building code can iterate the JButton's and add ActionListener's for them but it
	 * has to be given the correct contract so we can route events back to the correct
	 * place...  the Editor acts in this respect perhaps more like a 'Listener'.
	 *
	 * Yes, this needs to change so there is less of an API breach.
	 */
	public void defaultButtonAction( ActionEvent e ) {
		String srcCmd = e.getActionCommand();
		// Commands match ignoring case. Every recognised command returns without acting.
		if ( srcCmd.equalsIgnoreCase( "finished" ) )
			return;

		if ( srcCmd.equalsIgnoreCase( "examination" ) )
			return;

		if ( srcCmd.equalsIgnoreCase( "export" ) )
			return;
	}
	
	
	@Override
	protected void initComponents() {
		super.initComponents();
			
		JPanel postopToolsPanel = new JPanel();
		postopToolsPanel.setLayout( new BorderLayout() );
		postopToolsPanel.setBorder( OVBorderFactory.createTitledBorder( mResBundle.getString( "PostOp_Tools" ) ) );
		postopToolsPanel.addMouseListener( Help.makeMouseListener( Help.getContextInstance( HelpContextCategoryID.POSTOP, HelpContextSectionID.TOOLS ), false ) );
		// The toolbar name carries the view's X-ray file name, e.g. "postopTools_" + "knee.dcm"
		// gives "postopTools_knee.dcm". It is registered here and removed again in dispose.
		mPostOPToolBar = new PostopToolBar( "postopTools_" + getView().getXRay().getFileName() );
		ToolBarSystem.addToolBar( mPostOPToolBar );
		postopToolsPanel.add( mPostOPToolBar, BorderLayout.CENTER );
		mWizardListPanel = new JPanel( new BorderLayout() );
		postopToolsPanel.add( mWizardListPanel, BorderLayout.SOUTH );
		
		mScenarioPanel = new ScenarioPanel( getView() );
		
		JPanel main = new JPanel();
		main.setLayout( new BorderLayout() );
		main.add( postopToolsPanel, BorderLayout.NORTH );
		main.add( mScenarioPanel, BorderLayout.CENTER );
		
		add( main, BorderLayout.CENTER );
	}


	@Override
	public void refreshColors() {		
		if ( mScenarioPanel != null )
			mScenarioPanel.refreshColors();

		super.refreshColors();
	}
	
	
	/**
	 * Builds a vertical column of tool checkboxes. For a read-only series there is one box per
	 * wizard already on the view, ticked if it is visible. Otherwise there is one box per tool
	 * suited to the procedure and X-ray view, ticked only if a matching wizard exists and is
	 * visible.
	 */
	private JPanel makeToolsList() {
		JPanel holder = new JPanel();
		holder.setLayout( new BoxLayout( holder, BoxLayout.Y_AXIS ) );
					
		// for now, we need to work out what kind of wizard to use.  The way the wizards work
		// needs to be cleaned up a bit
		Procedure defaultProcedure = Procedure.NOT_SET;

		// Only the first procedure entry decides the procedure. With an empty list it stays
		// Procedure.NOT_SET.
		Iterator<ProcedureData> procedureDataIterator = Series.getCurrentSeries().getProcedureList().iterator();
		if ( procedureDataIterator.hasNext() ) {			
			// use the procedure selected for the first entry
			defaultProcedure = procedureDataIterator.next().getUserSelection().getProcedure();
		}

		TemplatingView currView = getView();
	
		if ( currView != null ) {
			// This tests the series' read-only flag, not the panel's isReadOnly().
			if ( Series.getCurrentSeries().getReadOnly() ) {
				// find the tools that are attached - these are already chosen
				Iterator<Wizard> i = getView().getWizardIterator();
				while ( i.hasNext() ) {
					Wizard wiz = i.next();
					int id = wiz.getID();
					String name = wiz.getDisplayName();

					JCheckBox b = new JCheckBox( name, wiz.isVisible() );
					b.setPreferredSize( new HDimension(150,20) );
					b.addActionListener( new ToolSelectionListener( defaultProcedure, id, this ) );
					b.addMouseListener( Help.makeMouseListener( Help.getContextInstance( HelpContextCategoryID.POSTOP, HelpContextSectionID.WIZARDS ), false ) );
					holder.add( b );
				}
			} else {
				XrayView xrayView = currView.getCurrentXrayView();
				PostOpTools availTools = PostOpTools.getPostOpTools();
				int[] suitableToolIDs = availTools.getToolIDs( defaultProcedure, xrayView );			
				for( int i=0; i<suitableToolIDs.length; i++ ) {
					int toolID = suitableToolIDs[i];

					// A suitable tool with no wizard yet starts unticked. Its wizard is created on
					// the first tick.
					boolean toolVis = false;
					Iterator<Wizard> wi = getView().getWizardIterator();
					while ( wi.hasNext() ) {
						Wizard wiz = wi.next();
						if ( wiz.getID() == toolID ) {
							toolVis = wiz.isVisible();
							break;
						}
					}

					JCheckBox b = new JCheckBox( availTools.getDisplayString( toolID ), toolVis );
					b.setPreferredSize( new HDimension(150,20) );
					b.addActionListener( new ToolSelectionListener( defaultProcedure, toolID, this ) );
					b.addMouseListener( Help.makeMouseListener( Help.getContextInstance( HelpContextCategoryID.POSTOP, HelpContextSectionID.WIZARDS ), false ) );
					holder.add( b );
				}				
			}		
		}

		return( holder );
	}

	
	/**
	 * This handles OK - and layering for now - this is not very elegant
	 */
	protected static class ToolSelectionListener implements ActionListener
	{
		private Procedure mProcedure;
		private int mToolID;
		private PostOpPanel mParentPostOpEditor;
		

		public ToolSelectionListener( Procedure procedure, int toolID, PostOpPanel postOpEditor ) {
			mProcedure = procedure;
			mToolID = toolID;

			mParentPostOpEditor = postOpEditor;	
		}


		public void actionPerformed( ActionEvent e ) {
			
			// check that we have the inner wizard			
				boolean newTool = false;
				Wizard selectedTool = null;

				Iterator<Wizard> i = mParentPostOpEditor.getView().getWizardIterator();
				while ( i.hasNext() ) {
					Wizard wiz = i.next();
					if ( wiz.getID() == mToolID ) {
						selectedTool = wiz;
						break;
					}
				}

				DrawingModel model =  mParentPostOpEditor.getView().getDrawingModel();

				if ( selectedTool == null ) {
					// we have to make a wizard for this tool and add it to the base
					PostOpTools tools = PostOpTools.getPostOpTools();
					// New wizards are created with NEEDS_FIXED laterality. If this returns null,
					// nothing is added to the view and the click has no further effect.
					selectedTool = tools.getPostOpTool( mParentPostOpEditor.getView(), mProcedure, mToolID, MeasurementLaterality.NEEDS_FIXED, model );
					
					if ( selectedTool != null ) {
						mParentPostOpEditor.getView().addWizard( selectedTool );						
					}
					
					// This is set even when creation returned null. The null check below keeps
					// that case from going further.
					newTool = true;
				} else {
					newTool = false;
				}
				
				// now, we just need to add the tool to the drawing model if necessary
				if ( selectedTool != null ) {
					// add it to the model
					if ( ((JCheckBox)e.getSource()).isSelected() ) {
						selectedTool.setVisible( true );
						// The overlay is added only for a wizard created by this click. Unticking
						// only hides a wizard and never removes its overlay, so ticking it again
						// just makes it visible and the layer never gets a duplicate.
						if ( newTool )
							model.addOverlay( LAYER_ID, selectedTool );	

						ToolBarSystem.resetToolBar();
					} else {
						selectedTool.setVisible( false );
					}
					// The drawing is repainted whether the tool was shown or hidden.
					model.repaint();					
				}           
		}
	}

}
