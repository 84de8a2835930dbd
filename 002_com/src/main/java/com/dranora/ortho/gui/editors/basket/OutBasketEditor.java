/*
 * Out-basket editor that shows the exams waiting to leave in an OutBasketSeriesListPanel. Below
 * the list sit an optional patient details pane and buttons to switch to the in basket and to
 * quit. The editor observes the list panel: each notification may change the details shown, and
 * every notification then resets the status bar to idle. The list is refilled on construction, and
 * by rescan when the editor becomes visible; each refill clears the details. When the editor is
 * hidden while exams are still listed, the user is asked whether to delete them.
 */
package com.dranora.ortho.gui.editors.basket;

import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.env.DropImageReceiver;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.env.HDimension;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.PatientDetails;
import com.dranora.ortho.series.Series;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;

/**
 * Out basket view.
 */
public class OutBasketEditor extends BasicEditor implements Observer
{
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basket.ResBundle" );
    private static final OVResourceBundle mResKeyBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.ResShortcutKeysBundle" );

    /** Patient details panel for outgoing patients. */
    private PatientDetailsPanel mPatientDetails;
    
    /** List of exams in the out basket */
    private ExaminationStorageListPanel mExportListPanel;

    private boolean mQuitOnClose;

    private boolean mHideOnClose;

    public OutBasketEditor( boolean quitOnClose, boolean hideOnClose )
    {
        super( mResBundle.getString( "Out_Basket" ),
               Help.getContextInstance( HelpContextCategoryID.OUTBASKET,
                                        HelpContextSectionID.PANEL ) );
        
        mQuitOnClose = quitOnClose;
        mHideOnClose = hideOnClose;
        
        // A failure anywhere in setup is logged rather than thrown, so construction still returns;
        // the steps after the failing one, including setVisible, are skipped.
        try
        {
            // Must run before fillOutBasket, which uses the list panel and the details panel
            // created here.
            initComponents();
            fillOutBasket();
            DropImageReceiver.registerComponents(this);
            setVisible( true );
        }
        catch ( Exception e )
        {
            Log.reportException( "Exception during OutBasket initialisation.", e );
        }
    }

	public void rescan() 
	{
		// Skips the refill while the panel is hidden; becomingVisible calls this again once it is
		// shown.
		if ( isPanelVisible() )
			fillOutBasket();
	}

    @Override
    public int getWorkflowStage()
    {
        return Series.NONE;
    }
    
    @Override
    public void becomingVisible()
    {
        // Cleared before the base class runs and before the rescan, so no patient from an earlier
        // visit stays on screen.
        mPatientDetails.setContents( null, false );
        super.becomingVisible();
        rescan();
    }

    @Override
    public void becomingInvisible()
    {
        // Asks only if the editor is visible and the list still holds exams; yes deletes the
        // archive and save exams and rescans, no leaves them in place.
        if ( isVisible() && ( ! mExportListPanel.isEmpty() ))
        {
            if ( OVDialogFactory.showConfirmationYesNo( mResBundle.getString("Unmoved_archives"),
                                                        mResBundle.getString("warning"),
                                                        OVDialogType.WARNING) )
            {
                mExportListPanel.deleteAllInList();
                mExportListPanel.refresh(true);
            }
        }
        // Runs in every case, after any prompt.
        super.becomingInvisible();
    }

    /**
     * Called by the list panel this editor observes; anything that is not an ExamListNotification
     * skips the switch but still resets the status bar.
     */
    public void update( Observable observable, Object arg )
    {
        if ( arg instanceof ExamListNotification )
        {
            ExamListNotification notify = ( ExamListNotification ) arg;
            
            PatientDetails patDetails = null;
            
            // CLEAR clears the details, SELECT and BRING_LOCAL show them, and DECRYPT shows them
            // with the second argument true. Any other code leaves the details as they are.
            switch ( notify.getOperation() )
            {
            case ExamListNotification.CLEAR:
            	mPatientDetails.setContents( null, false );
            	break;
            case ExamListNotification.SELECT:
                patDetails = notify.getPatientDetails();
                mPatientDetails.setContents( patDetails,false );
                break;
            case ExamListNotification.BRING_LOCAL:
                patDetails = notify.getPatientDetails();
                mPatientDetails.setContents( patDetails, false );
                break;
            case ExamListNotification.DECRYPT:
            	PatientDetails patDetails2 = notify.getPatientDetails();
            	mPatientDetails.setContents( patDetails2, true );
            	break;
            default:
                //Ignore others.
            }
        }
        
        refresh();
    }
    
	@Override
	public void refresh() 
	{
		MainFrame.getStatusBar().reset2Idle();
	}
    
    private void fillOutBasket()
    {
		mExportListPanel.refresh(true);
    
		mPatientDetails.setContents( null, false ); 
    }
    
    /** initialise the components for the out basket. */
    private void initComponents() throws Exception
    {
        mExportListPanel = new OutBasketSeriesListPanel();
        // This registration is what routes list notifications into update.
        mExportListPanel.addObserver( this );
        mExportListPanel.setPreferredSize( new HDimension( 100, 600 ) );
		add( mExportListPanel );

        // The details panel is always created because other methods call setContents on it, but it
        // is added to the layout only when the feature is on.
        mPatientDetails = new PatientDetailsPanel(
           	Help.getContextInstance( HelpContextCategoryID.OUTBASKET, HelpContextSectionID.PATIENT_DETAILS ) );
        if ( OVFeatureManager.displayPatientDetails() )
        {
            OVTitledCollapsiblePane panel = new OVTitledCollapsiblePane(mResBundle.getString("Patient_Details"));
            panel.add(mPatientDetails);
            add(panel, VFPosition.BOTTOM, VFMode.FIXED);
        }
        
        
        // The switch button appears only when the in basket is in use.
        if ( InBasketEditor.useInBasket() )
        {
            JButton switchInBasket = new JButton( Environment.getActions().getOpenInBasketAction() );
            switchInBasket.setText( mResBundle.getString( "In_Basket" ) );
            addButton( switchInBasket );
        }
        JButton quit = new JButton( Environment.getActions().getQuitAction() );
        // Only the first character of the localized mnemonic is used; charAt(0) throws on an empty
        // string, and the constructor would catch and log that.
        quit.setMnemonic( mResKeyBundle.getString( "quit_mnemonic" ).charAt(0) );
        addButton( quit );
    }

    /** Whether we need an out basket 
     * @return boolean */
    public static boolean useOutBasket()
    {
        return OVFeatureManager.useOutBasket();
    }
}
