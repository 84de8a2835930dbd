/*
 * Builds and drives the in-basket editor panel: a column of buttons, a list of stored series, an
 * optional outgoing-queue list and an optional patient-details pane. A single instance is created
 * lazily by getInBasketEditor, and only when the in-basket feature is on and the run is not
 * one-shot. The editor observes both list panels, and the ExamListNotification messages they send
 * to update decide whether the patient details are shown or cleared and whether both lists are
 * reloaded. rescan and fillInBasket reload the lists and clear the details. The visibility
 * callbacks pass showing and hiding on to the list panels and the connectivity panel.
 */
package com.dranora.ortho.gui.editors.basket;

import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.connectivity.ConnectivityTabbedPanel;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.Series;
import com.dranora.util.DebugUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * 
 * This panel handles the display of the inBasket panel and how
 * examinations should be viewed
 *
 */

public class InBasketEditor extends BasicEditor implements Observer
{
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle( "com.dranora.ortho.gui.editors.basket.ResBundle" );

	private PatientDetailsPanel mPatientDetails;
	private JButton mNewSeriesButton;
	private JButton mRescanButton;
	/**
	 * The connectivity toggle and panel exist only when the advanced query/retrieve debug
	 * signature is active. The open, web viewer, import and query buttons exist only when it is
	 * not, and each one also needs its own feature flag.
	 */
	private JToggleButton mConnectivityButton;
	private ConnectivityTabbedPanel mConnectivityPanel;
	private JButton mOpenButton;
	private JButton mWebPACSButton;
	private JButton mImportButton;
	private JButton mQueryCDButton;	
	private JButton mQueryFolderButton;
	private JButton mQueryRetrieveButton;
	private InBasketSeriesListPanel mSeriesListPanel;
	/**
	 * Null unless DICOM network exports are enabled, so every use of it in this class is guarded.
	 */
	private OutgoingQueueListPanel mOutgoingListPanel;
	
	private static boolean mUseInBasket;
	
	/**
	 * Assigned only by getInBasketEditor.
	 */
	private static InBasketEditor mInBasketEditor; // Singleton Instance

	public InBasketEditor()
	{
		super( mResBundle.getString( "In_Basket" ), Help.getContextInstance( HelpContextCategoryID.INBASKET,
				HelpContextSectionID.PANEL ) );
		// An exception from building the components is logged, not rethrown, so the constructor
		// still returns an editor and getInBasketEditor caches it.
		try
		{
			initComponents();
			DropImageReceiver.registerComponents( this );
			setVisible( true ); 
		}
		catch( Exception e )
		{
			Log.reportException( "Exception during In Basket initialisation.", e );
		}
	}

	public static boolean useInBasket()
	{
		// True only when the feature manager enables the in basket and the program is not running
		// in one-shot mode.
		return OVFeatureManager.useInBasket() && ! Arguments.isOneShot();
	}
	
	public static InBasketEditor getInBasketEditor()
	{
		// Creation is tried only while no instance exists and useInBasket holds. Otherwise the
		// cached instance or null is returned, so callers must handle null.
		if ( mInBasketEditor == null && useInBasket() ) 
		{
			mInBasketEditor = new InBasketEditor();
		}
		return mInBasketEditor;
	}

	
	public static boolean scanForSeries()
	{
		// getInBasketEditor creates the instance if needed, which is why the static field can be
		// used directly afterwards. The method returns true whenever an editor exists, even if
		// rescan did nothing because the panel was hidden.
		if ( getInBasketEditor()  != null )
		{

			mInBasketEditor.rescan( true );

			return true;
		}

		return false;
	}
	
	public void rescan( final boolean updateStatusBar )
	{
		// Nothing is reloaded while the panel is hidden.
		if (isPanelVisible() )
		{
			fillInBasket( updateStatusBar );
			// fillInBasket has just cleared the patient details, so the new-series action is
			// disabled and its button repainted to show that state.
			final Action newSeriesAction = Environment.getActions().getNewSeriesAction();
			newSeriesAction.setEnabled( false );
			mNewSeriesButton.repaint();
		}
	}

	@Override
	public int getWorkflowStage()
	{
		return Series.NONE;
	}
	
	@Override
	public void becomingVisible()
	{
		// The details are cleared before the superclass and list panels react, so no earlier
		// patient is shown when the panel reappears.
		mPatientDetails.setContents( null, false );
		super.becomingVisible();
		mSeriesListPanel.becomingVisible();
		if ( mOutgoingListPanel != null )
		{
			mOutgoingListPanel.becomingVisible();
		}
		if ( mConnectivityPanel != null ) mConnectivityPanel.setEnabled( true );  
	}

	@Override
	public void refresh()
	{
		// Called by update after every notification, so each list event ends with the status bar
		// back at idle.
		MainFrame.getStatusBar().reset2Idle();
	}

	@Override
	public void becomingInvisible()
	{
		super.becomingInvisible();
		// The connectivity panel is disabled while the editor is hidden; becomingVisible and the
		// toggle's listener enable it again.
		if ( mConnectivityPanel != null )
		{			
			mConnectivityPanel.setEnabled( false );
		}
		mSeriesListPanel.becomingInvisible();
		if ( mOutgoingListPanel != null )
		{
			mOutgoingListPanel.becomingInvisible();
		}
	}
    

	@Override
	public final boolean displayOnRightHandSide()
	{
		return false;
	}


	/**
	 * CLEAR clears the selection. SELECT and DECRYPT show the notified patient and differ only in
	 * the flag passed to setContents. SEND, BRING_LOCAL and TRANSFER reload both lists and clear
	 * the selection. Other codes are ignored. The status bar is reset after every notification,
	 * whatever its argument.
	 */
	public void update( Observable o, Object arg )
	{
		// Arguments of any other type skip the switch and only reach refresh.
		if ( arg instanceof ExamListNotification )
		{
			final ExamListNotification notify = (ExamListNotification) arg;
			notify.getPanel();
			// Fetched once here but changed only in the CLEAR case and the reload cases.
			final Action newSeriesAction = Environment.getActions().getNewSeriesAction();
			switch( notify.getOperation() )
			{
				case ExamListNotification.CLEAR:
				{
					mPatientDetails.setContents( null, false );
					newSeriesAction.setEnabled( false );
					mNewSeriesButton.repaint();
					
					break;
				}
				case ExamListNotification.SELECT:
				{
					PatientDetails patDetails = notify.getPatientDetails();
					mPatientDetails.setContents( patDetails, false );
					
					break;
				}
				case ExamListNotification.SEND:
				case ExamListNotification.BRING_LOCAL:
				case ExamListNotification.TRANSFER:
				{
					// Both lists are reloaded with status-bar updates, and then the selection is
					// reset the same way as in CLEAR.
					mSeriesListPanel.refresh( true );
					if ( mOutgoingListPanel != null )
					{
						mOutgoingListPanel.refresh( true );
					}
					mPatientDetails.setContents( null, false );
					newSeriesAction.setEnabled( false );
					mNewSeriesButton.repaint();
					
					break;
				}
					
				case ExamListNotification.DECRYPT:
				{
					PatientDetails patDetails = notify.getPatientDetails();
					mPatientDetails.setContents( patDetails, true );
					break;
				}
				default:
					break;
				
			}
		}
		refresh();
	}

	/**
	 * Reloads the list that is not the one passed in: an in-basket panel triggers the outgoing
	 * queue, and an outgoing panel triggers the in basket. Any other panel type does nothing.
	 */
	private void refreshOtherPanel( ExaminationStorageListPanel panel )
	{
		if ( panel instanceof InBasketSeriesListPanel )
		{
			if ( mOutgoingListPanel != null )
			{
				mOutgoingListPanel.refresh( true ); // refresh transfer queue
			}
		}
		else
		{
			if ( panel instanceof OutgoingQueueListPanel )
			{
				if ( mSeriesListPanel != null )
				{
					mSeriesListPanel.refresh( true ); // refresh inBasket
				}
			}
		}		
	}

	
	/**
	 * Reloads the series list, then the outgoing list if present, then clears the patient details.
	 * The same flag decides whether the lists update the status bar and whether it is reset to
	 * idle at the end.
	 */
	private void fillInBasket( final boolean updateStatusBar )
	{
		mSeriesListPanel.refresh( updateStatusBar );
		if ( mOutgoingListPanel != null )
		{
			mOutgoingListPanel.refresh( updateStatusBar );
		}
		mPatientDetails.setContents( null, false );
		
		if( updateStatusBar )
		{
			MainFrame.getStatusBar().reset2Idle();
		}
	}

	private void initComponents() throws Exception
	{
		mSeriesListPanel = new InBasketSeriesListPanel();
		mSeriesListPanel.setPreferredSize( new HDimension( 100, 600 ) );

		// Registers this editor so update receives the series list's notifications; the outgoing
		// list is registered the same way below.
		mSeriesListPanel.addObserver( this );

		if( OVFeatureManager.doDicomNetworkExports() )
		{
			mOutgoingListPanel = new OutgoingQueueListPanel();
			mOutgoingListPanel.setPreferredSize( new HDimension( 100, 200 ) );
			mOutgoingListPanel.addObserver( this );
		}

		// Built unconditionally because update and rescan always call it, even when
		// displayPatientDetails keeps it out of the layout.
		mPatientDetails = new PatientDetailsPanel(Help.getContextInstance(HelpContextCategoryID.INBASKET,HelpContextSectionID.PATIENT_DETAILS));
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setPreferredSize( new HDimension( 300, 100 ));
		final Action newSeriesAction = Environment.getActions().getNewSeriesAction();
		// Starts disabled because nothing is selected yet; update and rescan disable it again
		// whenever the selection is cleared.
		newSeriesAction.setEnabled( false );
		mNewSeriesButton = new JButton(newSeriesAction );
		mNewSeriesButton.setName( "Open_Button" );
		mNewSeriesButton.setToolTipText( mResBundle.getString( "Click_to_open_the" ) );
		mNewSeriesButton.setMinimumSize( new HDimension( 140, 30 ) );
		mNewSeriesButton.setPreferredSize( new HDimension( 140, 30 ) );
		
		// The debug signature chooses between two button sets: the connectivity toggle alone, or
		// the feature-dependent open, web viewer, import and query buttons.
		if( DebugUtils.isSignatureActive( DranoRaDebugControl.ADVANCED_QUERY_RETRIEVE ) )
		{
			mConnectivityPanel = new ConnectivityTabbedPanel();
			MainFrame.getFrame().addStackablePanel( mConnectivityPanel );
			mConnectivityPanel.setEnabled( true );
			
			mConnectivityButton = new JToggleButton(mResBundle.getString( "ConnectionsOpen" ));
			mConnectivityButton.setToolTipText( mResBundle.getString( "ConnectionsTooltip" ) );
			mConnectivityButton.setMinimumSize( new HDimension( 160, 60 ) );
			mConnectivityButton.setPreferredSize( new HDimension( 160, 60 ) );
			
			// Each click switches the caption between close and open and shows the connectivity
			// panel only while the toggle is selected. The panel is re-enabled on every click
			// because becomingInvisible disables it.
			mConnectivityButton.addActionListener( new ActionListener(){

				public void actionPerformed( ActionEvent e )
				{
					JToggleButton button = (JToggleButton)e.getSource();
					button.setText( (button.isSelected() ? mResBundle.getString( "ConnectionsClose" ) : mResBundle.getString( "ConnectionsOpen" )) );
					mConnectivityPanel.setEnabled( true );
					mConnectivityPanel.setVisible( button.isSelected() );
				}
				
			} );
		}
		else
		{
			if( OVFeatureManager.doBrowse() )
			{
				Action openAction = Environment.getActions().getOpenSeriesAction();
				mOpenButton = new JButton( openAction );
				mOpenButton.setToolTipText( mResBundle.getString( "Click_this_to_open_an" ) );
			
				mOpenButton.setMinimumSize( new HDimension( 160, 30 ) );
				mOpenButton.setPreferredSize( new HDimension( 160, 30 ) );
			}
						
			if( OVFeatureManager.hasWebPACSViewer() )
			{
				Action webPacsAction = Environment.getActions().getBrowsePACSWebViewerAction();
				mWebPACSButton = new JButton( webPacsAction );
				// The tooltip text is filled in with the localised name of the configured web
				// viewer.
				mWebPACSButton.setToolTipText( mResBundle.getString( "Click_this_for_the_webPACS", I18NString.getI18NString( OVFeatureManager.getWebPACSViewerName() ) ) );

				mWebPACSButton.setMinimumSize( new HDimension( 160,30 ) );
				mWebPACSButton.setPreferredSize( new HDimension( 160,30 ) );
			}
			if( OVFeatureManager.doBrowseFolder() )
			{
				Action importAction = Environment.getActions().getImportAction();
				mImportButton = new JButton( importAction );
				mImportButton.setToolTipText( mResBundle.getString( "Click_this_to_import" ) );
				mImportButton.setMinimumSize( new HDimension( 160,30 ) );
				mImportButton.setPreferredSize(  new HDimension( 160,30 ) );
			}
			
			if( OVFeatureManager.doQueryFolder() )
			{
				Action QueryFolderAction = Environment.getActions().getQueryFolderAction();
				mQueryFolderButton = new JButton( QueryFolderAction );
				mQueryFolderButton.setToolTipText( mResBundle.getString( "Click_this_to_query_folder" ) );
				mQueryFolderButton.setMinimumSize( new HDimension( 160,30 ) );
				mQueryFolderButton.setPreferredSize( new HDimension( 160,30 ) );
			}
			if( OVFeatureManager.doQueryCD() )
			{
				Action QueryCDAction = Environment.getActions().getQueryCDAction();
				mQueryCDButton = new JButton( QueryCDAction );
				mQueryCDButton.setToolTipText( mResBundle.getString( "Click_this_to_query_cd" ) );
				mQueryCDButton.setMinimumSize( new HDimension( 160,30 ) );
				mQueryCDButton.setPreferredSize( new HDimension( 160,30 ) );
			}
			if( OVFeatureManager.doQueryRetrieve() )
			{
				Action QueryRetrieveAction = Environment.getActions().getQueryRetrieveAction();
				mQueryRetrieveButton = new JButton( QueryRetrieveAction );
				mQueryRetrieveButton.setToolTipText( mResBundle.getString( "Click_this_to_query" ) );
				mQueryRetrieveButton.setMinimumSize( new HDimension( 160,30 ) );
				mQueryRetrieveButton.setPreferredSize( new HDimension( 160,30 ) );
			}
		}
		// The rescan button is created in every configuration and always takes the last row.
		Action rescanAction = Environment.getActions().getRescanAction();
		mRescanButton = new JButton(rescanAction );
		mRescanButton.setToolTipText( mResBundle.getString( "Refresh_the_contents" ) );
		mRescanButton.setMinimumSize( new HDimension( 160,30 ) );
		mRescanButton.setPreferredSize( new HDimension( 160,30 ) );
		GridBagLayout gridbag = new GridBagLayout();
		buttonPanel.setLayout( gridbag);  
		    
	    // One constraints object is reused for every button, so any field set for one button
	    // carries over to the next unless it is set again.
	    GridBagConstraints c = new GridBagConstraints();
	    c.fill = GridBagConstraints.BOTH;
	    c.ipady = 0;
	    c.ipadx = 0;
	    c.insets = new Insets(2,2,2,2);
	    c.weighty = 1;
	    c.weightx = 1;
	    c.gridwidth = 1;
	    
	    // the new series button spans the whole left column
	    c.gridx = 0;
	    c.gridy = 0;
	    // REMAINDER makes the new-series button span every row the right column ends up using.
	    c.gridheight = GridBagConstraints.REMAINDER;
	    c.anchor = GridBagConstraints.NORTHWEST;
	    gridbag.setConstraints(mNewSeriesButton,c);
	    buttonPanel.add(mNewSeriesButton);
	    
	    // Reset so that each right-column button takes exactly one row.
	    c.gridheight = 1;
	    
	    // Rows are numbered in the order buttons are added, skipping absent ones. For example,
	    // with only the open and import buttons, open gets row 0, import row 1 and rescan row 2.
	    int gridy = 0;
	    if( mConnectivityButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.NORTHEAST;
		    gridbag.setConstraints(mConnectivityButton,c);
	    	buttonPanel.add(mConnectivityButton);
	    }
	    if( mOpenButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.NORTHEAST;
		    gridbag.setConstraints(mOpenButton,c);
	    	buttonPanel.add(mOpenButton);
	    }
	    if( mWebPACSButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.SOUTHWEST;
		    gridbag.setConstraints(mWebPACSButton,c);
	    	buttonPanel.add(mWebPACSButton);
	    }

	    if( mImportButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.SOUTHWEST;
		    gridbag.setConstraints(mImportButton,c);
	    	buttonPanel.add(mImportButton);
	    }

	    if( mQueryFolderButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.SOUTHWEST;
		    gridbag.setConstraints(mQueryFolderButton,c);
	    	buttonPanel.add(mQueryFolderButton);
	    }
	    if( mQueryCDButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.SOUTHWEST;
		    gridbag.setConstraints(mQueryCDButton,c);
	    	buttonPanel.add(mQueryCDButton);
	    }
	    if( mQueryRetrieveButton != null )
	    {
		    c.gridx = 1;
		    c.gridy = gridy++;
		    c.anchor = GridBagConstraints.SOUTHWEST;
		    gridbag.setConstraints(mQueryRetrieveButton,c);
	    	buttonPanel.add(mQueryRetrieveButton);
	    }
	    c.gridx = 1;
	    c.gridy = gridy++;
	    c.anchor = GridBagConstraints.SOUTHEAST;
	    gridbag.setConstraints(mRescanButton,c);
        buttonPanel.add(mRescanButton);
	    
	    // The button panel is pinned at the top at a fixed size. The list panels are added after
	    // it with the default placement, series list first.
	    add( buttonPanel, VFPosition.TOP, VFMode.FIXED );
	    
	    if (mSeriesListPanel != null ) add( mSeriesListPanel );
	    if (mOutgoingListPanel != null ) add( mOutgoingListPanel );
	    // The details pane is added only under this feature flag, inside a collapsible titled
	    // pane.
	    if( OVFeatureManager.displayPatientDetails() )
	    {
		final OVTitledCollapsiblePane panel = new OVTitledCollapsiblePane( mResBundle.getString( "Patient_Details" ) );
		panel.add( mPatientDetails );
	    	add( panel, VFPosition.CENTER, VFMode.FIXED );
	    }

		// When the out basket is enabled, a button for switching to it is added through the
		// editor's addButton with a localised caption.
		if (OVFeatureManager.useOutBasket() ) {
			final Action openOutBasketPanelAction = Environment.getActions().getOpenOutBasketAction();
			final JButton switchOutBasket = new JButton( openOutBasketPanelAction );
			switchOutBasket.setText( mResBundle.getString( "Out_Basket" )  );
		    	addButton( switchOutBasket );
		}
	    
	}
}
