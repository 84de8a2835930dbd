/*
 * Builds a two-step panel. The top step is a collapsible pane with help text and a
 * BluemanDisplayPanel for picking the procedure; the bottom step is a BluemanProsthesisSelector
 * for templates. When the display panel fires "bluemanprocedureselect", the nested
 * ProsthesisItemSelection listener copies the new UserSelection into this panel's ProcedureData.
 * On a side change it reorients the prostheses, and on a procedure change it reloads them from the
 * last-used items. It then refreshes the selector and notifies observers registered through
 * addObserver. setProcedureData and setProcedure push a selection back into the display panel.
 * dispose must be the last call, since it nulls the fields the other methods use.
 */
package com.dranora.ortho.gui.blueman;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.swing.panel.verticalflow.MTLVerticalFlowPanel;
import com.pellarix.swing.panel.verticalflow.VFMode;
import com.pellarix.swing.panel.verticalflow.VFPosition;
import com.dranora.env.OVObservable;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.gui.OVBorderFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.manufacturer.ProsthesisList;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.preferences.LastUsedProsthesisItemList;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BluemanSelectorPanel extends MTLVerticalFlowPanel
{
    /**
     * Static so the static nested listener can also read the side-mismatch warning text from it.
     */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.ResBundle");
    private ProcedureData mProcedureData;
    private BluemanDisplayPanel mOperationSelector;
    private BluemanOVModelAdaptor mBluemanModel;
    private BluemanProsthesisSelector mSelector;
    private ProsthesisItemSelection mProsthesisItemSelection;
    /**
     * Replaced by the constructor argument; the listener reapplies it through Help.setHelpContext
     * after each selection event.
     */
    private HelpContext mHelpContext = Help.NONE ;
    /**
     * Created at field initialisation so it already exists when the constructor passes it to
     * ProsthesisItemSelection, and so observers can be added right after construction.
     */
    private BluemanReselectionNotifier mReselectionNotifier = new BluemanReselectionNotifier();

    /**
     * Creates a new BluemanSelectorPanel and builds the UI, asking for
     * the initial selection
     *
     * @param species
     * @param lifeStage The required lifestage or LifeStage.NOT_SET if the user
     * wants to be asked
     * @param helpContext
     * @param preferenceDefaults
     * @param stepID
     */
    public BluemanSelectorPanel(Species species, LifeStage lifeStage, int stepID, HelpContext helpContext , boolean preferenceDefaults)
    {
        // Wraps the species and life stage in a fresh ProcedureData, so no procedure or prostheses
        // are chosen yet.
        this(new ProcedureData(new UserSelection(species, lifeStage)), stepID, helpContext,preferenceDefaults );
    }

    /**
     * Creates a new BluemanSelectorPanel and builds the UI, asking for
     * the initial selection
     *
     * @param procedureData
     * @param helpContext 
     * @param preferenceDefaults
     * @param stepID
     */
    public BluemanSelectorPanel(ProcedureData procedureData, int stepID, HelpContext helpContext , boolean preferenceDefaults)
    {
        mHelpContext = helpContext ;
        // The listener is built before mProcedureData is assigned, which is fine because it reads
        // the data through getProcedureData only when an event arrives.
        mProsthesisItemSelection = new ProsthesisItemSelection(this, mReselectionNotifier);
        mProcedureData = procedureData;

        mBluemanModel = new BluemanOVModelAdaptor();
        // The species used for the display panel and help text comes from the current series, not
        // from the ProcedureData passed in.
        Species sp = Series.getSpeciesType(Series.getCurrentSeries());

        // stepID is post-incremented in both titles, so the procedure pane shows stepID and the
        // template pane stepID+1; for example, 2 gives steps 2 and 3. The caller's value is
        // unchanged because the int is a local copy.
        OVTitledCollapsiblePane operationSelectorPanel = new OVTitledCollapsiblePane(mResBundle.getString("step_Select_Procedure", I18NString.getI18NString(stepID++)));
        JPanel operationPanel = new JPanel();
        operationPanel.setLayout( new BorderLayout());
        operationPanel.addMouseListener(Help.makeMouseListener(mHelpContext, false));
        String helpText = mResBundle.getString("bluemanHelpText");

        // The variant without a life-stage hint is chosen for ANIMAL species, or when the life
        // stage is already fixed (neither NOT_SET nor ALL). A non-animal series with NOT_SET keeps
        // the general text.
        if (sp == Species.ANIMAL || ((mProcedureData.getUserSelection().getLifeStage() != LifeStage.NOT_SET) && (mProcedureData.getUserSelection().getLifeStage() != LifeStage.ALL)))
            helpText = mResBundle.getString("bluemanHelpTextNoLifeStage");
        JTextArea bluemanHelpText = new JTextArea(helpText);
        bluemanHelpText.setBorder(OVBorderFactory.createEmptyBorder(0, 1, 8, 1));
        bluemanHelpText.setFont(OVFontFactory.STANDARD_FONT.getFont());
        bluemanHelpText.setLineWrap(true);
        bluemanHelpText.setWrapStyleWord(true);
        bluemanHelpText.setEditable(false);
        bluemanHelpText.setFocusable(false);

        operationPanel.add(bluemanHelpText, BorderLayout.NORTH);
        //build the actual blueman gui.
        mOperationSelector = new BluemanDisplayPanel(mBluemanModel, sp, procedureData.getUserSelection().getLifeStage(), preferenceDefaults);
        mOperationSelector.setToolTipText(mResBundle.getString("Select_the_operation"));
        mOperationSelector.addMouseListener(Help.makeMouseListener(mHelpContext, false));
        
        // The property name must match the one the display panel fires, and dispose removes the
        // listener under the same name.
        mOperationSelector.addPropertyChangeListener("bluemanprocedureselect", mProsthesisItemSelection);
        operationPanel.add(mOperationSelector, BorderLayout.CENTER);
        operationSelectorPanel.add(operationPanel);

        mSelector = new BluemanProsthesisSelector(mResBundle.getString("step_Select_template", I18NString.getI18NString(stepID++)));
        // Fills the template selector from the initial data so it matches the display before any
        // event arrives.
        mSelector.updateSelector(mProcedureData);

        // Both panes are added at TOP in FIXED mode, in this order, so the procedure step sits
        // above the template step.
        this.add(operationSelectorPanel, VFPosition.TOP, VFMode.FIXED );
        this.add(mSelector, VFPosition.TOP, VFMode.FIXED );
    }

    public void dispose()
    {
        // The null check lets a second dispose call skip detaching the listener.
        if (mOperationSelector != null)
        {
            mOperationSelector.removePropertyChangeListener("bluemanprocedureselect", mProsthesisItemSelection);
            mOperationSelector.dispose();
            mOperationSelector = null;
        }

        // Disposing the notifier disposes its observable, so registered observers get no further
        // notifications.
        DisposeUtils.dispose(new MTLDisposable[] { mReselectionNotifier, mSelector });
        mReselectionNotifier = null;
        mSelector = null;
        mProcedureData = null;
        mProsthesisItemSelection = null;

        removeAll();
    }

    /**
     * Sets user selection variables (currently includes active procedure, side, body area,
     * species and lifestage) as well as the procedureData and updates.
     * the selector panel
     * @param procedureData
     */
    public void setProcedureData(ProcedureData procedureData)
    {
        // Replacing the reference is enough for the listener too, because it fetches the data
        // through getProcedureData on each event.
        mProcedureData = procedureData;

        // Selections are cleared first, so data without a set procedure leaves the display panel
        // empty.
        mOperationSelector.clearSelections();

        Procedure procedure = mProcedureData.getUserSelection().getProcedure();
        // The display and the template selector are refreshed only when a real procedure is
        // stored; null and NOT_SET are both skipped.
        if (procedure != null && procedure != Procedure.NOT_SET)
        {
            mOperationSelector.makeSelection(mProcedureData.getUserSelection());
            mSelector.updateSelector();
        }

    }

    /**
     * 
     * @return the ProcedureData for this BluemanSelectorPanel
     */
    public ProcedureData getProcedureData()
    {
        return mProcedureData;
    }

    /**
     * Forwards the state to both child panels, which are nulled by dispose, so it must not be
     * called afterwards.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        mOperationSelector.setEnabled(enabled);
        mSelector.setEnabled(enabled);
    }

    public HelpContext getHelpContext()
    {
        return mHelpContext;
    }

    public boolean isProcedureSelected()
    {
    	// Returns false when there is no data or no user selection; otherwise it returns true
    	// unless the procedure equals NOT_SET.
    	boolean	selected = false ;
    	
    	if ( mProcedureData != null )
    	{
        UserSelection	us = mProcedureData.getUserSelection() ;
    		if ( us != null )
    		{
    			selected = us.getProcedure() != Procedure.NOT_SET ; 
    		}
    	}
    	return selected ;
    }
    
    public boolean isSideSelected()
    {
        // Unlike isProcedureSelected, this has no null checks, so it needs both the data and its
        // user selection to exist.
        return getProcedureData().getUserSelection().getProcedureLaterality() != ProcedureLaterality.NOT_SET;
    }

    /**
     * Re-applies the stored selection to the display panel only when procedure, side, body area
     * and procedure type are all set; the life stage may still be NOT_SET.
     */
    public void setProcedure()
    {
    	UserSelection userSelection = mProcedureData.getUserSelection() ;

    	Procedure procedure = Procedure.NOT_SET ;
    	ProcedureLaterality side = ProcedureLaterality.NOT_SET ;
    	BodyArea bodyarea = BodyArea.NOT_SET ;
    	LifeStage stage = LifeStage.NOT_SET ;
    	ProcedureType procedureType = ProcedureType.NOT_SET;
    	
    	// With no user selection every local stays NOT_SET, so the condition below fails and
    	// nothing is selected.
    	if (  userSelection != null )
    	{
    		procedure = userSelection.getProcedure() ;
    		side = userSelection.getProcedureLaterality() ;
    		bodyarea = userSelection.getBodyArea() ;
    		stage = userSelection.getLifeStage() ;
    		procedureType = userSelection.getProcedureType();
    	}

        if ( procedure != null && procedure != Procedure.NOT_SET && side != ProcedureLaterality.NOT_SET && bodyarea != BodyArea.NOT_SET && procedureType != ProcedureType.NOT_SET )
        {
            Species sp = Series.getSpeciesType(Series.getCurrentSeries());
            
            // A new UserSelection is built with the species of the current series, and that is
            // what is handed to the display panel rather than the stored instance.
            UserSelection	selection = new UserSelection(sp, procedure, procedureType, side, stage, bodyarea) ;
        
            mOperationSelector.makeSelection(selection) ;
        }
    }

    public void addObserver(Observer obs)
    {
        mReselectionNotifier.addObserver(obs);
    }

    public void removeObserver(Observer obs)
    {
        mReselectionNotifier.deleteObserver(obs);
    }

    /**
     * Class for firing that the user changed their selection ...
     */
    private static class BluemanReselectionNotifier implements MTLDisposable
    {
        private OVObservable mObserver = new OVObservable(getClass());

        /**
         * setChanged is called before notifyObservers so the notify call has a pending change to
         * report to every registered Observer.
         */
        public void bluemanChanged()
        {
            mObserver.setChanged();
            mObserver.notifyObservers();
        }

        public void addObserver(Observer obs)
        {
            mObserver.addObserver(obs);
        }

        public void deleteObserver(Observer obs)
        {
            mObserver.deleteObserver(obs);
        }

        public void dispose()
        {
            DisposeUtils.dispose(new MTLDisposable[] {mObserver});
            mObserver = null;
        }
    }


    /**
     * Listener on the display panel that turns each selection event into updates of the parent's
     * ProcedureData, its prostheses, the template selector and the reselection observers.
     */
    private static class ProsthesisItemSelection implements PropertyChangeListener
    {
        private BluemanSelectorPanel mParentPanel;
        private BluemanReselectionNotifier mReselectionNotifier;

        /**
         * Constructs a listener for the Blueman Display panel passing it details
         * about the panel for setting the ui of mParentPanel
         */
        public ProsthesisItemSelection(BluemanSelectorPanel parentPanel, BluemanReselectionNotifier notifier)
        {
            mParentPanel = parentPanel;
            mReselectionNotifier = notifier;
        }

        // PropertyChangeListener impl

        public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
            // The data is read at event time, so it follows any later setProcedureData call.
            ProcedureData procedureData = mParentPanel.getProcedureData();
            UserSelection currentUserSelection = procedureData.getUserSelection();
            // Without a current selection nothing is copied or refreshed, but validation
            // notifications are still logged at the end.
            if (currentUserSelection != null )
            {
                // A null new value means the display panel was deselected, which is handled by the
                // reset branch below.
                UserSelection usUpdate = (UserSelection)propertyChangeEvent.getNewValue();
                if (usUpdate != null )
                {
                    // something selected

                    Procedure updatedProcedure = usUpdate.getProcedure();
                    ProcedureType updatedProcedureType = usUpdate.getProcedureType();
                    LifeStage updatedLifeStage = usUpdate.getLifeStage();
                    BodyArea updatedBodyArea = usUpdate.getBodyArea();
                    ProcedureLaterality  updatedSide = usUpdate.getProcedureLaterality();

                    // Fields are copied in a fixed order: type, life stage, body area, side,
                    // procedure. Body area comes before side so the reorientation below already
                    // sees the updated body area.
                    if (currentUserSelection.getProcedureType() != updatedProcedureType)
                    {
                        currentUserSelection.setProcedureType( updatedProcedureType );
                    }

                    if (currentUserSelection.getLifeStage() != updatedLifeStage )
                    {
                        currentUserSelection.setLifeStage(updatedLifeStage);
                    }

                    if (currentUserSelection.getBodyArea() != updatedBodyArea )
                    {
                        currentUserSelection.setBodyArea( updatedBodyArea );
                    }

                    if( currentUserSelection.getProcedureLaterality() != updatedSide )
                    {
                    	boolean	displayWarning = false ;
            
                    	Series	currentSeries = Series.getCurrentSeries() ;
                    	
                    	// The mismatch check runs only when the series has storage. Reorientation
                    	// and storing the side happen either way.
                    	if ( currentSeries.getStorage() != null )
                    	{
	                    	// Default side code 3 warns on a switch to RIGHT and code 4 on a
	                    	// switch to LEFT; any other code gives no warning.
	                    	switch( currentSeries.getStorage().getDefaultSide() )
				            {
				                case 3 :
				                {
				                	displayWarning = ( updatedSide == ProcedureLaterality.RIGHT ) ;
				                	break ;
				                }
				                case 4 :
				                {
				                	displayWarning = ( updatedSide == ProcedureLaterality.LEFT ) ;
				                	break ;
				                }
				            }
					        
				            if ( displayWarning )
				            {
	                            // We should warn the user that the template is currently left and they are changing to right or
	                            // the mismatch compared to what we think the template side should be.
				            	OVDialogFactory.showMessage( mParentPanel, mResBundle.getString("TemplatingSide_do_not_match"), OVDialogType.WARNING ) ; //$NON-NLS-1$
				            }
                    	}
                        // Each loaded prosthesis is reoriented for the new side before the side is
                        // stored in the selection at the end of this block.
                        Iterator prosthesisIterator = procedureData.getProsthesisList().iterator();
                        while( prosthesisIterator.hasNext() )
                        {
                            Prosthesis prosthesis = (Prosthesis) prosthesisIterator.next();
                            prosthesis.getProperties();
                            prosthesis.initialiseOrientationToPatient( updatedSide, currentUserSelection.getBodyArea() );
                        }
                        
                        currentUserSelection.setProcedureLaterality( updatedSide );
                    }

                    if  ( currentUserSelection.getProcedure() != updatedProcedure )
                    {
                        currentUserSelection.setProcedure( updatedProcedure );
                        
			            // Update the name of the procedure data.
			            procedureData.setName( updatedProcedure.toLocaleString() );

                        // remove all existing prostheses
                        ProsthesisList toRemove = new ProsthesisList();
                        // Prostheses are first copied into a separate list, so removing them does
                        // not change the list being iterated.
                        Iterator currentProsthesisItt = procedureData.getProsthesisList().iterator();
                        while ( currentProsthesisItt.hasNext() )
                        {
                        	toRemove.addProsthesis((Prosthesis)currentProsthesisItt.next());
                        }
                        
                        Iterator prosthesisRemovalItt = toRemove.iterator();
                        while ( prosthesisRemovalItt.hasNext() )
                        {
                        	procedureData.removeProsthesis((Prosthesis)prosthesisRemovalItt.next());
                        }
                        

                        //now check that all of the ones that should be displayed load correctly.
                        boolean preferedFound = false;
                        // Preferences supply the last-used prosthesis item per prosthesis type,
                        // which decides what is loaded for the new procedure.
                        LastUsedProsthesisItemList preferredProsthesisItemList = OVPreferences.getLastUsedProsthesisList();
                        ProsthesisList addedProstheses = new ProsthesisList();
                        // Retry loop: each pass removes what the previous pass added and then
                        // loads one item per option entry again. A load failure disables that item
                        // and forces another pass. For example, with two entries where the second
                        // fails, pass one adds the first, and pass two removes it and retries
                        // both.
                        while (preferedFound == false)
                        {
                            //Assume the selected prosthesis options will load, if one does not continue this while loop
                            // and remove a failed item ..
                            
                            Iterator addedItt = addedProstheses.iterator();
                            while ( addedItt.hasNext() )
                            {
                            	procedureData.removeProsthesis((Prosthesis)addedItt.next());
                            }
                            addedProstheses = new ProsthesisList();
                            preferedFound = true;
                            ProsthesisOption prosthesisOption = updatedProcedure.getProsthesisOption();
                            ProsthesisOption.Entry[] entrys = prosthesisOption.getEntrys();
                            // For each entry the first type, in the entry's order, that has a
                            // last-used item wins. An entry with no such item adds nothing and
                            // does not count as a failure.
                            for (int entryCount = 0; entryCount < entrys.length ; entryCount++ )
                            {
                                // so for entry Find one item to load, and add to scene.

                                ProsthesisOption.Entry prosthesisOptionEntry = entrys[entryCount];

                                ProsthesisType[] types = prosthesisOptionEntry.getTypes();

                                ProsthesisItem pi = null;
                                for (int typeCount = 0; typeCount < types.length && pi == null; typeCount++ )
                                {
                                    //check to see if this item is likely to load.
                                    pi = preferredProsthesisItemList.get(types[typeCount]);
                                }

                                if ( pi != null )
                                {
                                    //load the prosthesis and add to scene
                                    try
                                    {
                                        Prosthesis preferredProsthesis = pi.loadProsthesis();
                                        // Tags the loaded prosthesis with the option entry that
                                        // requested it.
                                        preferredProsthesis.setProsthesisOptionEntry( prosthesisOptionEntry );
                                        procedureData.addProsthesis(preferredProsthesis);
                                        // Recorded so a later pass can take it back out if another
                                        // entry fails.
                                        addedProstheses.addProsthesis(preferredProsthesis);
                                    }
                                    catch(TemplateLoadingException ex)
                                    {

                                        preferedFound = false;
                                        TemplateLoadingException.TemplateLoadingError error = new TemplateLoadingException.TemplateLoadingError(pi, ex );
                                        error.logError("Prosthesis not loaded correctly, but should have been.  Prosthesis removed from list.");
                                        pi.disableDueToFailure();
                                    }
                                }
                            }

                        }
                    }
                }
                else
                {
                	// Deselection resets procedure, life stage, body area and type, but leaves the
                	// side as it was.
                	currentUserSelection.setProcedure(Procedure.NOT_SET);
                	currentUserSelection.setLifeStage(LifeStage.NOT_SET);
                	currentUserSelection.setBodyArea(BodyArea.NOT_SET);
                	currentUserSelection.setProcedureType(ProcedureType.NOT_SET);
                }

                // These run after every update, in this order, so observers see the refreshed
                // template selector and restored help context.
                mParentPanel.mSelector.updateSelector(procedureData);
                Help.setHelpContext(mParentPanel.getHelpContext());
                mReselectionNotifier.bluemanChanged();
            }
            // Logged for every event, including those with no current selection.
            ValidationManager.getManager().logNotifications();
        }


    }
 
}
