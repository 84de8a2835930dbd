package com.dranora.ortho.series;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.Displayable;
import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.gui.editors.BasicEditor;
import com.dranora.ortho.gui.editors.basicview.ProcedureDataMessages;
import com.dranora.ortho.manufacturer.HipJointProsthesisData;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisData;
import com.dranora.ortho.manufacturer.ProsthesisList;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.overlay.animator.AnimateableStatus;
import com.dranora.ortho.overlay.animator.manager.AnimationRegionManager;
import com.dranora.ortho.overlay.animator.region.RegionAnimator;
import com.dranora.ortho.templateselections.BasicTemplateSelections;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityAnimator;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCut;
import com.dranora.ortho.wizard.osteotomy.OsteotomyCutView;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * 
 * This class contains the data elements for a Procedure. This includes info
 * from the procedure browser, pre-op measurements, prosthesis selections
 * and recommendations.
 * 
 */
public class ProcedureData implements MTLArchivable, Observer, MTLDisposable 
{

	/**
	 * The Prosthesis in this data group.
	 */
	private ProsthesisList mProsthesisList;

	/**
	 * UserSelection maintains the user's information from the Procedure Browser.
	 */
	private UserSelection mUserExamSelection;
	
	/**
	 * Name of "this" procedure
	 */
	private String mName;

	/**
	 * TemplateSelections contains the user's implant selections.
	 */	
	private BasicTemplateSelections mTemplateSelections;
	
	private Map<ProsthesisData.ProsthesisDataKey, ProsthesisData> mProsthesisData;
	
	/**
	 * List of Wizardable objects to recreate wizard data
	 */
	private WizardMap mWizardsList;

	/**
	 * List of deformity planner objects
	 */
	private WizardMap mDeformityPlannerList;
	
	private CutList mOsteotomyCuts;
	
	/**
	 * IPSILATERAL is the default. clear() resets to it, and a restored NOT_SET value leaves it in
	 * place.
	 */
	private BodyLaterality mBodyLaterality = BodyLaterality.IPSILATERAL;
	
	// flag indicating this object has been restored from persistence
	private transient boolean tRestored = false; 
	
	/**
	 * Constructor.
	 * @param anExam
	 */
	public ProcedureData(UserSelection anExam)
	{
		// The no-argument constructor marks the object as restored, so tRestored must be reset
		// after this call to mark data created from a user selection.
		this ();
		mUserExamSelection = anExam;
		
		// indicate this object has been initialised from created data...
		tRestored = false;
		
		// Only this constructor creates template selections. The restore constructor leaves them
		// null until archive record 1500 supplies them.
		mTemplateSelections = new BasicTemplateSelections();
	}

	/**
	 * Restore Constructor 
	 */
	public ProcedureData()
	{
		// indicate this object has been initialised from restored data...
		tRestored = true;
		
		// An empty name lets restoreToAction fall back to the procedure's localised name when no
		// 3211 record was read.
		mName = "";
		
		mProsthesisList = new ProsthesisList();
		
		// used for restore
		mUserExamSelection = new UserSelection ();
		
		// ProsthesisData
		mProsthesisData = new TreeMap<ProsthesisData.ProsthesisDataKey, ProsthesisData>();
		
		// Wizard factories
		mWizardsList = new WizardMap (3260);
		
		// The cut list starts empty here because saveObjectArchiveData writes record 3263 only
		// when cuts exist.
		mOsteotomyCuts = new CutList ();

		// The maps are written under their own archive ids, but restoreObjectArchiveData
		// recognises only 3260 (wizards) and 3261 (deformity planners). These constructor
		// arguments must stay in step with those cases.
		mDeformityPlannerList = new WizardMap (3261);
	}
	
	public boolean allowIpsilateralUse ()
	{
		return mUserExamSelection.getProcedure ().allowIpsilateralUse ();
	}
	
	/**
	 * Set the name
	 */
	public void setName (String newName)
	{
		mName = newName;
	}
	
	/**
	 * initiate a refresh of the cut list
	 */
	public void updateCutList () { mOsteotomyCuts.refreshCuts(); }
	
	/**
	 * 
	 * Add an object to listen for changes in the Cut list
	 * 
	 * @param observer
	 */
	public void addCutObserver (Observer observer)
	{ mOsteotomyCuts.addObserver(observer); }

	/**
	 * Remove an observer from listening for changed in the cut list
	 * @param observer
	 */
	public void deleteCutObserver (Observer observer)
	{ 
		// dispose() nulls the cut list, so observers may deregister after disposal without
		// failing.
		if (mOsteotomyCuts!=null)
			mOsteotomyCuts.deleteObserver(observer); 
	}
	
	public void removeView (TemplatingView view)
	{
		mWizardsList.remove (view);
		mDeformityPlannerList.remove (view);
	}
	
	public OsteotomyCut makeOsteotomyCut (OsteotomyCutView cutView)
	{
		OsteotomyCut cut = new OsteotomyCut (this);
		cut.addView (cutView);
		
		mOsteotomyCuts.addCut (cut);
		return cut;
	}

	public OsteotomyCut copyOsteotomyCut (OsteotomyCut originalOsteotomyCut, 
	                                      OsteotomyCutView cutView)
	{
		OsteotomyCut cut = new OsteotomyCut (originalOsteotomyCut);
		mOsteotomyCuts.addCut (cut);
		cut.addView (cutView);
		
		return cut;
	}
	
	public void removeOsteotomyCut (OsteotomyCut cut) { mOsteotomyCuts.removeCut(cut); }
	
	public Iterator<OsteotomyCut> getOsteotomyCuts ()
	{
		return mOsteotomyCuts.iterator ();
	}

	public CutList.CutViewIterator getOsteotomyCutViews ()
	{
		return mOsteotomyCuts.cutViewIterator ();
	}
	
	
	// associate 2 views with one cut
	public void associateCutViews (OsteotomyCutView dragOsteotomyCutView, 
	                               OsteotomyCutView dropOsteotomyCutView)
	{
		// The two cut views are compared by identity of their current x-ray view. Two cut views on
		// the same x-ray view are rejected before any association is made.
		if (dragOsteotomyCutView.getTemplatingView ().getCurrentXrayView ()
		     == dropOsteotomyCutView.getTemplatingView ().getCurrentXrayView ())
			throw new IllegalArgumentException ("Views must be different.");
		
		// make drop a peer of drag
		dragOsteotomyCutView.associate (dropOsteotomyCutView);
	}

	// de-associate all views from their cuts
	public void deassociateCutViews (OsteotomyCutView osteotomyCutView)
	{
	    // A null cut view is ignored. Otherwise every view of that cut is dissociated, not just
	    // this one.
	    if(osteotomyCutView != null)
	        osteotomyCutView.getCut ().dissociateAllViews ();
	}
	
	/**
	 * Set the selected cut 
	 * @param cutView
	 */
	public void setSelectedCut (OsteotomyCutView cutView)
	{
		mOsteotomyCuts.setSelectedCut (cutView);
	}
	
	public boolean hasCuts () { return mOsteotomyCuts.size() > 0; }
	
	/**
	 * Returns the name of this procedure
	 */
	public String getName ()
	{
		return mName;
	}
	
	/**
	 * no-op
	 */
	public void update (Observable series, Object arg)
	{
		
	}
	
	public boolean isDataPresent (ProsthesisData.ProsthesisDataKey key)
	{
		return (getProsthesisData (key)!=null);
	}
	
	public void addProsthesisData (ProsthesisData prosthesisData)
	{
		ProsthesisData.ProsthesisDataKey key = prosthesisData.getKey ();
		// Data without a key is silently not stored, so isDataPresent stays false for it.
		if(key != null)
		  mProsthesisData.put (key, prosthesisData);
	}
	
	public boolean removeProsthesisData (ProsthesisData.ProsthesisDataKey key)
	{
		return (mProsthesisData.remove (key)!=null); 
	}
	
	public Set<ProsthesisData.ProsthesisDataKey> getProsthesisDataKeySet ()
	{
		return mProsthesisData.keySet ();
	}
	
	public boolean allProsthesesCompletelySpecified () 
	{ 
		// An empty prosthesis list counts as completely specified. The loop stops at the first
		// prosthesis lacking a manual recommendation.
		boolean completelySpecified = true;
		
		ProsthesisList prostheses = getProsthesisList ();
		for(Iterator<Prosthesis>prosthesisIterator
			=prostheses.iterator (); prosthesisIterator.hasNext (); ){
			
			Prosthesis curr = prosthesisIterator.next ();
			if(!curr.hasSelectedTemplate (SelectorType.MANUAL_REC)){
				completelySpecified = false;
				break;
			}
		}
		return completelySpecified;
	}
	
	/**
	 * Find a ProsthesisData object of the requested type
	 *  
	 * @param key
	 * @return
	 */
	public ProsthesisData getProsthesisData (ProsthesisData.ProsthesisDataKey key)
	{
		return mProsthesisData.get (key);
	}
	
	public BodyLaterality getBodyLaterality ()
	{
		return mBodyLaterality;
	}
	
	public void switchBodyLaterality ()
	{
		setBodyLaterality (mBodyLaterality.swapBodyLaterality ());
	}
	
	/**
	 * Every prosthesis of this procedure is refreshed in every view of the current series. A
	 * current series must therefore exist.
	 */
	private void setBodyLaterality (BodyLaterality newBodyLaterality)
	{
		mBodyLaterality = newBodyLaterality;
	
		TemplatingViewList templatingViewList
			= Series.getCurrentSeries ().getViewList ();
		int numViews = templatingViewList.size ();
		
		// refresh 
		for(int v=0; v<numViews; v++){
				
			for(Iterator<Prosthesis> prosthesisItt=mProsthesisList.iterator ();
				prosthesisItt.hasNext ();	){
				
				TemplatingView templatingView = templatingViewList.get (v);
				templatingView.updateProsthesisTemplates (prosthesisItt.next (), true);
			}
		}
		
		// The editor is optional. Without one, only the views are refreshed.
		BasicEditor currentEditor = Series.getCurrentSeries ().getCurrentEditor ();
		if (currentEditor != null)
		  currentEditor.refresh ();
	}
	
	
	/**
	 * Return the templateselect selections
	 */
	public TemplateSelections getTemplateSelections()
	{
		return mTemplateSelections;
	}

	/**
	 * Return the user's selection from the procedure browser
	 */
	public UserSelection getUserSelection()
	{
		return mUserExamSelection;
	}
	
	public ProsthesisList getProsthesisList () { return mProsthesisList; }
	/**
	 * Set the prosthesis list
	 */
	public void setProsthesisList (ProsthesisList list)
	{ mProsthesisList = list; }
	
	/**
	 * Return the body area and laterality enum from the body browser.
	 */
	public ProcedureLaterality getProcedureLaterality()
	{
		return mUserExamSelection.getProcedureLaterality();
	}

	/**
	 * Add the prosthesis to the selected Prostheses.
	 */
	public void addProsthesis(Prosthesis newProsthesis)
	{
		// A duplicate is only logged. It is still passed to addProsthesis.
		if(mProsthesisList.contains(newProsthesis)){
			DebugUtils.println("ProcedureData.addProsthesis() addition of a "
				+ "duplicate prosthesis! " + newProsthesis);
		}
		
		mProsthesisList.addProsthesis (newProsthesis);

		// Orientation is taken from the procedure laterality and body area of this procedure's
		// user selection.
		newProsthesis.initialiseOrientationToPatient 
			(getUserSelection().getProcedureLaterality (), 
			 getUserSelection().getBodyArea());
			 
		// Templates are pushed to views only when the current series already lists this procedure.
		// Otherwise the prosthesis is only recorded in the list.
		Series series = Series.getCurrentSeries ();

		// First add the template to all current views.
		if(series.getProcedureList ().contains (this)){
			
			TemplatingViewList templatingViewList 
				= series.getViewList();
			int numViews = templatingViewList.size();
		
			for (int viewCount=0; viewCount<numViews; viewCount++){
			
				TemplatingView view = templatingViewList.get(viewCount);
				
				// the xray view may not have been selected and 
				// scaled at the time that this prosthesis is added 
				// (e.g. restored series) the templates will be added 
				// when the view is scaled only add if it is already 
				if(view.isScaled ()){

					DrawingModel model = view.getDrawingModel ();
				
					Vector<ProsthesisTemplate> templatesToAdd = 	
						newProsthesis.makeAllTemplates (view);

					Iterator<ProsthesisTemplate> templateIterator 
						= templatesToAdd.iterator();
					while (templateIterator.hasNext())
					{
						ProsthesisTemplate pt = templateIterator.next();
						model.addOverlay(DrawingLayerID.TEMPLATING_ID, pt);
					}
				}
			}
		}
	}
	

	/**
	 * Remove the passed prosthesis.
	 */
	public void removeProsthesis(Prosthesis prosthesisToRemove)
	{
		// Removing an unknown prosthesis is only logged. The view, selection and list removals
		// still run.
		if(!mProsthesisList.contains(prosthesisToRemove)){
			String prosthesisSource = " unknown";
			DebugUtils.println("ProcedureData.removeProsthesis() removal of a "
				+ "prosthesis that is not in the Set! (of " + prosthesisSource 
				+ " origin) " + prosthesisToRemove);
		}

		Series series = Series.getCurrentSeries();

		// First remove the template from all current views.
		if(series.getProcedureList().contains(this)){
			
			TemplatingViewList templatingViewList = series.getViewList();
			int numViews = templatingViewList.size();
		
			for (int viewCount=0; viewCount<numViews; viewCount++){
			
				TemplatingView view = templatingViewList.get(viewCount);			
				view.removeProsthesis(prosthesisToRemove);
			}
		}

		// Order matters here. Views drop their templates first, then selection records and list
		// membership go, and the prosthesis is disposed last so no earlier step sees a disposed
		// object.
		mTemplateSelections.deleteProsthesisRecords(prosthesisToRemove);

		mProsthesisList.remove(prosthesisToRemove);
		
		DisposeUtils.dispose(prosthesisToRemove);
	}

	
	/**
	 * Remove all the selected prostheses. Use with care!
	 */
	private void clearProsthesisList()
	{
		// Unlike removeProsthesis, this does not check that the series holds this procedure, and
		// it does not delete template selection records. A current series must exist.
		Series series = Series.getCurrentSeries();

		// First remove the template from all current views.
		
		TemplatingViewList templatingViewList = series.getViewList();
		int numViews = templatingViewList.size();

		for (int viewCount=0; viewCount<numViews; viewCount++)
		{
			TemplatingView view = templatingViewList.get(viewCount);

			Iterator<Prosthesis> prosI = mProsthesisList.iterator();
			while (prosI.hasNext())
			{
				Prosthesis prosthesisToRemove = prosI.next();
				view.removeProsthesis(prosthesisToRemove);
			}
		}
		
		Iterator<Prosthesis> prosthesisItt=mProsthesisList.iterator ();
		while (prosthesisItt.hasNext ())
		{
			Prosthesis prosthesis = prosthesisItt.next ();
			DisposeUtils.dispose (prosthesis);
		}
		
		// Prostheses are disposed before the list is cleared, while the list still reaches them.
		mProsthesisList.clear();
	}

	/**
	 * Release all objects.
	 */
	public void dispose()
	{
		// Each member is released once and then nulled. The null checks let dispose be called
		// again without effect.
		if(mWizardsList!=null){
			mWizardsList.clear ();
			mWizardsList = null;
		}
		
		if(mDeformityPlannerList!=null){
			mDeformityPlannerList.clear ();
			mDeformityPlannerList = null;
		}
		
		if(mProsthesisList!=null){
			// clearProsthesisList needs a current series, so disposal with a non-null prosthesis
			// list depends on one being set.
			clearProsthesisList ();
			mProsthesisList = null;
		}
		
		// user selections
		if(mUserExamSelection != null){
			mUserExamSelection.clear ();
			mUserExamSelection = null;
		}
		
		if(mTemplateSelections!=null){
			mTemplateSelections.clearSelection ();
			mTemplateSelections = null;
		}
		
		// data
		mBodyLaterality = null;
		DisposeUtils.clearMap (mProsthesisData);
		mProsthesisData = null;
		
		DisposeUtils.dispose (mOsteotomyCuts);
		mOsteotomyCuts = null;
	}

	/**
	 * Clear all member data.
	 */
	public void clear()
	{
		// Every member must be non-null here, so clear() cannot follow dispose(). The name and the
		// osteotomy cuts are left unchanged.
		clearProsthesisList();
		mTemplateSelections.clearSelection();
		mUserExamSelection.clear();
		mProsthesisData.clear();
		mWizardsList.clear();
		mDeformityPlannerList.clear();
		mBodyLaterality = BodyLaterality.IPSILATERAL;
	}

	/**
	 * Save object data.
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save) 
	throws IOException, ClassNotFoundException
	{
		// The ids written here are the class ids switched on in restoreObjectArchiveData. Changing
		// one breaks reading of archives written with the other.
		save.writeSimpleObject(mName, DranoRaArchivable.PROCEDURE_DATA_NAME_ARC);
		save.writeSimpleObject (mBodyLaterality.getArchiveString (), DranoRaArchivable.PROCEDURE_DATA_BODY_LATERALITY_ARC);
		
		save.writeComplexObject(mProsthesisList, DranoRaArchivable.PROSTHESIS_LIST_ARC);
		save.writeComplexObject(mTemplateSelections, DranoRaArchivable.SELECTIONS_ARC);
		save.writeComplexObject(mUserExamSelection, DranoRaArchivable.USER_SELECTION_ARC);
		
		// save all the ProsthesisData
		for(Iterator<ProsthesisData>dataIterator=mProsthesisData.values ().iterator(); 
		    dataIterator.hasNext ();
		){
			ProsthesisData data = dataIterator.next ();
		    // Each entry is written under its own archive key. On restore only id 5010100 is read
		    // back, as HipJointProsthesisData, and other ids are skipped.
		    save.writeComplexObject (data, data.getArchiveKey ());
		}
		
		// save the wizards
		save.writeComplexObject (mWizardsList, mWizardsList.getArchiveID ());
		save.writeComplexObject(mDeformityPlannerList, mDeformityPlannerList.getArchiveID ());
		// only write if necessary
		if(mOsteotomyCuts.size () > 0) 
			save.writeComplexObject (mOsteotomyCuts, DranoRaArchivable.PROCEDURE_DATA_CUTS);
	}

	/**
	 * Restore member data.
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore) 
	throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Records arrive one at a time by class id, so fields are filled in archive order. Unknown
		// ids are skipped rather than failing the restore.
		switch (restore.getClassID())
		{
			 case DranoRaArchivable.PROCEDURE_DATA_NAME_ARC:
			 	 mName = restore.readString();
				 break;
				 
			 case DranoRaArchivable.PROCEDURE_DATA_BODY_LATERALITY_ARC:
			 	 BodyLaterality restoredBodyLaterality = BodyLaterality.getBodyLaterality (restore.readString ());
			 	 // A laterality string that maps to NOT_SET keeps the current value instead of
			 	 // overwriting it.
			 	 if(restoredBodyLaterality!=BodyLaterality.NOT_SET)
			 	 	mBodyLaterality = restoredBodyLaterality; 
				 break;
			    
			 case DranoRaArchivable.PROSTHESIS_LIST_ARC:
				 // These records are restored into the instances made by the restore constructor.
				 // Template selections (1500) need a fresh object because that constructor creates
				 // none.
				 mProsthesisList = restore.restoreObjectReference(mProsthesisList);
				 break;
   
			 case DranoRaArchivable.SELECTIONS_ARC:
				 mTemplateSelections = restore.restoreObjectReference(
					 new BasicTemplateSelections());
				 break;
   
			 case DranoRaArchivable.USER_SELECTION_ARC:
				 mUserExamSelection = restore.restoreObjectReference(mUserExamSelection);
				 break;
				 
			 case DranoRaArchivable.HIP_PROS_DATA_ARC:
			     HipJointProsthesisData data = 
			         restore.restoreObjectReference (new HipJointProsthesisData ());
			     // Restored data goes through addProsthesisData, so an entry whose key is null is
			     // dropped.
			     addProsthesisData (data);
			     break;
			     
			 case DranoRaArchivable.PROCEDURE_DATA_WIZARDS:
			 	mWizardsList = restore.restoreObjectReference (mWizardsList);
			 	break;

			 case DranoRaArchivable.PROCEDURE_DATA_DEFORMITY_PLANNERS:
			 	mDeformityPlannerList = restore.restoreObjectReference (mDeformityPlannerList);
			 	break;
			 	
			 case DranoRaArchivable.PROCEDURE_DATA_CUTS:
			     mOsteotomyCuts = restore.restoreObjectReference (mOsteotomyCuts);
			 	break;
				 
			 default:
				restore.skipObject();
				break;
		}
	}

	/**
	 * Restore to action.
	 */
	public void restoreToAction(Object anAction)
	{
	    // fall back to the procedure's name if no name was restored
	    if(mName == null || mName.length () == 0){
	        // Only a missing or empty name is replaced. A restored name is kept.
	        mName = mUserExamSelection.getProcedure ().toLocaleString ();
	    }
	    
		mProsthesisList.restoreToAction(anAction);
		mTemplateSelections.restoreToAction(anAction);
		
		// The same laterality is reapplied to refresh the templates in all views and the current
		// editor after restore.
		setBodyLaterality (mBodyLaterality);
		
		mWizardsList.restoreToAction (anAction);
		mDeformityPlannerList.restoreToAction (anAction);
		// The cut list is given this procedure rather than the action.
		mOsteotomyCuts.restoreToAction (this);
	}
	

	/**
	 * Return the faulty Prosthesis in the set as a List.
	 */
	public List getFaultyProstheses()
	{
		return mProsthesisList.getFaultyProstheses ();
	}

	
	/**
	 * Return the changed Prosthesis in the set as a List.
	 */
	public List getChangedProstheses()
	{
		return mProsthesisList.getChangedProstheses ();
	}

	/**
	 * Retrieve the ProcedureDataMessage objects for this procedure.
	 */
	public Set<ProcedureDataMessages> getProcedureDataMessages ()
	{
		// The comparator decides identity. Messages that compare equal under PanelComparator are
		// kept only once.
		Set<ProcedureDataMessages> procedureDataMessages = 
			new TreeSet<ProcedureDataMessages>(new ProcedureDataMessages.PanelComparator ());
		
		if (getProsthesisList () != null)
		{
			 Iterator prosthesisItt
	         = getProsthesisList ().iterator ();
	     while (prosthesisItt.hasNext ())
	     {
		    Prosthesis prosthesis
			    = (Prosthesis) prosthesisItt.next ();
		   
		    ProcedureDataMessages messages
		       = prosthesis.getProcedureDataMessages ();
		    if (messages != null)
		    {
		       procedureDataMessages.add (messages);
		    }
	     }
		}
		return procedureDataMessages;
	}
	
	/**
	 * Return MeasurementLaterality for bodyLaterality and ProcedureLaterality
	 */
	 public MeasurementLaterality getMeasurementLaterality()
	 {
		 return (MeasurementLaterality.getMeasurementLaterality(getProcedureLaterality(), getBodyLaterality()));
	 }
	 
	 /**
	  * Get the wizards list for the view and workflow stage, creating it if needed.
	  * @param view
	  * @param workflowStage
	  * @return
	  */
	 public WizardsList getWizardsList (TemplatingView view, WorkflowStage workflowStage)
	 {
	 	// A missing list for a view and stage is created and stored on first request, so this
	 	// getter never returns null to callers that go through it.
	 	WizardsList list = mWizardsList.get (view, workflowStage);
	 	if (list == null){
	 		// the list is being requested for the first time - create a new list
	 		list = mWizardsList.put (view, workflowStage, new WizardsList (getUserSelection(), view, workflowStage));
	 		
	 		// only for objects made by the restore constructor are the view's
	 		// wizards attached to wizard statuses here
	 		if(tRestored){
	 		    
		 		for(Iterator<Wizard>wizardIterator=view.getWizardIterator ();
		 		    wizardIterator.hasNext ();
		 		){
	 		        
		 		    Wizard wiz = wizardIterator.next ();
		 		    if(wiz.getWorkflowStage () == workflowStage){
		 		        
		 		        WizardStatus foundStatus = list.getWizardStatuses (wiz.getID ());
		 		        // A wizard with no status yet gets one from its registry descriptor before
		 		        // being bound.
		 		        if(foundStatus == null){
		 		            // no status yet for this wizard - create one
		                    WizardDescriptor descriptor = WizardRegistry.getDescriptor (wiz.getID ());
		                    foundStatus = descriptor.createWizardStatus (view, workflowStage);
		                    list.addWizardStatus (foundStatus);
		 		        }
		 		        
		 		        // Every wizard of this stage is bound to its status, whether the status
		 		        // was found or newly created.
		 		        foundStatus.setWizard (wiz, true);
		 		    }
		 		}
	 		}
	 	}
	 	
	 	return list;
	 }

	 public WizardsList getDeformityPlannerList (TemplatingView view, WorkflowStage workflowStage)
	 {
	 	WizardsList list = mDeformityPlannerList.get (view, workflowStage);
	 	if (list == null){
	 		list = mDeformityPlannerList.put 
	 			(view, workflowStage, new DeformityPlannerList (getUserSelection(), view, workflowStage));
	 	}
	 	return list;
	 }
		 
	/**
	 * Add an existing WizardStatus to the relevant list
	 * @param wizardStatus
	 * @return
	 */
	public boolean addWizardStatus (WizardStatus wizardStatus)
	{
		WizardsList list = null;
		
		// find out what kind
		WizardDescriptor desc = wizardStatus.getDescriptor ();
		
		// Descriptors of any other kind are ignored, yet the method still returns true.
		if(desc instanceof DeformityPlannerRegistry.DeformityPlannerDescriptor){
			list = getDeformityPlannerList 
				(wizardStatus.getTemplatingView (), wizardStatus.getStage ());
		} else if (desc instanceof WizardRegistry.GeneralWizardsDescriptor){
			list = getWizardsList 
				(wizardStatus.getTemplatingView (), wizardStatus.getStage ());
		}
		
		if(list!=null){
			list.addWizardStatus (wizardStatus);
		}
		
		return true;
	}
	
	/**
	 * Remove a wizard from the relevant list
	 * @param toRemove
	 * @return
	 */
	public boolean removeWizardStatus (Wizard toRemove)
	{
		WizardsList list = null;
		// Anything that is not an AbstractDeformityPlanner goes to the general wizards list. The
		// lookup creates the list if it is absent.
		if(toRemove instanceof AbstractDeformityPlanner){
		    list = getDeformityPlannerList 
		    	(toRemove.getView (), toRemove.getWorkflowStage ());
		} else {
		    list = getWizardsList 
		    	(toRemove.getView (), toRemove.getWorkflowStage ());
		}

		if(list!=null)
			list.removeWizardStatus (toRemove);
		
		return true;
	}
	
	/**
	 * Is the display list item active for this procedure in the view?
	 */
	public boolean hasActiveDisplayListItemInView (DisplayListItem displayListItem, TemplatingView view)
	{
		boolean found = false;
		
		if(displayListItem instanceof ProsthesisTemplate){
		    ProsthesisTemplate pt = (ProsthesisTemplate) displayListItem;
		    // A prosthesis template counts as active whenever its prosthesis belongs to this
		    // procedure, whatever the view.
		    found = this == pt.getProsthesis ().getProcedureData ();
		}
		
		// animators have to be tested for
		// DEF PLANNER BEFORE WIZARD - order important 
		if(!found && displayListItem instanceof AbstractDeformityAnimator){

		   AbstractDeformityAnimator deformityAnimator 
		       = (AbstractDeformityAnimator) displayListItem;
		   
		   WizardsList deformityPlannerList 
		       = getDeformityPlannerList (view, deformityAnimator.getWorkflowStage ());
		   
		   // A deformity animator is judged by its partner's status in the planner list.
		   found = hasActiveWizard (deformityPlannerList, deformityAnimator.getPartner ());
		}
		
		
		if(!found && displayListItem instanceof AbstractDeformityPlanner){
	           
		   AbstractDeformityPlanner wizard = (AbstractDeformityPlanner) displayListItem;
		   WizardsList deformityPlannerList = getDeformityPlannerList 
		       (view, wizard.getWorkflowStage ());
		   
		   found = hasActiveWizard (deformityPlannerList, wizard);
		}
		
		if(!found && displayListItem instanceof Wizard){
		   
		    Wizard wizard = (Wizard) displayListItem;
		    // These lookups create empty lists for the view and stage as a side effect.
		    WizardsList wizardsList = getWizardsList 
		        (view, wizard.getWorkflowStage ());
		    
			found = hasActiveWizard (wizardsList, wizard);
		}
		
		// A region animator is active only if it is the very same object as one of this
		// procedure's templates that is currently ACTIVE.
		if (!found && displayListItem instanceof RegionAnimator)
			found = hasActiveAnimator ((RegionAnimator)displayListItem, view);
		
		return found;
	}
	
	/**
	 * Get the prosthesis templates associated with this procedure
	 * 
	 * @param view
	 * @return
	 */
	private Set<ProsthesisTemplate> getProsthesisTemplates (TemplatingView view)
	{
		Set<ProsthesisTemplate> prosthesisTemplates = new HashSet<ProsthesisTemplate> ();
		
		// A null view yields an empty set. Only templates whose prosthesis belongs to this
		// procedure are collected.
		if(view!=null){
			for(Iterator displayIterator=view.getDrawingModel ().getTemplatingDisplayList ().iterator ();
				displayIterator.hasNext ();
			){
				
				Displayable displayable = (Displayable) displayIterator.next (); 
				if(displayable instanceof ProsthesisTemplate){
					
					ProsthesisTemplate prosthesisTemplate = (ProsthesisTemplate) displayable;
					if(this==prosthesisTemplate.getProsthesis ().getProcedureData ()){
						
						prosthesisTemplates.add (prosthesisTemplate);
					}
				}
			}
		}
		return prosthesisTemplates;
	}
	
	/**
	 * Get the animateable statuses of this procedure's templates in the view
	 * @param view
	 * @return
	 */
	public Set<AnimateableStatus> getAnimateableStatuses (TemplatingView view)
	{
		Set<AnimateableStatus> statuses = new HashSet<AnimateableStatus> ();
		
		Set<ProsthesisTemplate> prosthesisTemplates = getProsthesisTemplates (view);
		for(Iterator<ProsthesisTemplate>ptIterator=prosthesisTemplates.iterator (); ptIterator.hasNext ();){
			
			ProsthesisTemplate prosthesisTemplate = ptIterator.next ();
			statuses.add (prosthesisTemplate.getAnimationRegionManager ().getAnimateableStatus ());
		}
		
		return statuses;
	}
	
	private boolean hasActiveAnimator (RegionAnimator animator, TemplatingView view)
	{
		boolean found = false;
		
		Set<ProsthesisTemplate> prosthesisTemplates = getProsthesisTemplates (view);
		for(Iterator<ProsthesisTemplate>ptIterator=prosthesisTemplates.iterator (); 
		    ptIterator.hasNext ();
		){
		    
		    ProsthesisTemplate prosthesisTemplate = ptIterator.next ();
		    if(prosthesisTemplate.getAnimationRegionManager ().getAnimateableStatus ()
		       == AnimateableStatus.ACTIVE){
		        
		        if(prosthesisTemplate==animator){
		            found = true;
		            break;
		        }
		    }
		}

		return found;
	}
	
	
	private boolean hasActiveWizard (WizardsList list, Wizard wizard)
	{
	    boolean found = false;
	    
	    // A wizard without a status in the list is never active.
	    WizardStatus wizardStatus = list.getWizardStatus (wizard);
	    if(wizardStatus!=null){
	        
		    found = wizardStatus.isWizardLateralityStatusSelected 
		   		(wizard.getLaterality (), false);
	    }

		return found;
	}
	
	/**
	 * Toggle animated mode for this procedure's templates in the view
	 * @param view
	 * @return - false if not possible to toggle animation
	 */
	public boolean toggleAnimatorMode (TemplatingView view)
	{
		// Toggling requires ipsilateral laterality and at least one template that is ALLOWED or
		// ACTIVE.
		boolean updated = hasAnimatorAllowed (view);
		
		if(updated){
			updated = false;
			Set<ProsthesisTemplate> prosthesisTemplates = getProsthesisTemplates (view);
			for(Iterator<ProsthesisTemplate>prosthesisTemplateIterator=prosthesisTemplates.iterator ();
				prosthesisTemplateIterator.hasNext ();
			){
				
				ProsthesisTemplate prosthesisTemplate = prosthesisTemplateIterator.next ();
				AnimationRegionManager animateableManager = prosthesisTemplate.getAnimationRegionManager ();
				
				// Each template flips on its own: ALLOWED starts, ACTIVE stops, and SUPPORTED or
				// NOT_SUPPORTED are left alone. With mixed states, some templates start while
				// others stop.
				if(animateableManager.getAnimateableStatus () 
				    != AnimateableStatus.NOT_SUPPORTED){

					if(animateableManager.getAnimateableStatus ()
					    == AnimateableStatus.ALLOWED){
						
						// start animating this template
						animateableManager.startAnimation (); 
						updated = true;
						
					} else if(animateableManager.getAnimateableStatus ()
					           == AnimateableStatus.ACTIVE){
						
						animateableManager.stopAnimation (); // go back to allowed
						updated = true;
					}
				}
			}
		}

		// The display is redrawn only when at least one template changed state.
		if(updated) view.updateDisplay (true);
		
		return updated;
	}
	
	/**
	 * Can the animator feature be supported for this wizard and procedure?
	 * @param view
	 * @return
	 */
	public boolean hasAnimatorSupported (TemplatingView view)
	{
		Set<AnimateableStatus> animateableStatues = getAnimateableStatuses (view);
		
		// SUPPORTED counts as supported but not allowed, so supported can be true while
		// hasAnimatorAllowed is false.
		return (animateableStatues.contains (AnimateableStatus.SUPPORTED) ||
				animateableStatues.contains (AnimateableStatus.ALLOWED) ||
				animateableStatues.contains (AnimateableStatus.ACTIVE));
	}
	
	/**
	 * Can the animator feature be used at this time?
	 * @param view
	 * @return
	 */
	public boolean hasAnimatorAllowed (TemplatingView view)
	{
		// Any laterality other than IPSILATERAL disables the animator without looking at template
		// states.
		boolean canUse = getBodyLaterality () == BodyLaterality.IPSILATERAL;
		
		if(canUse){
			Set<AnimateableStatus> animateableStatues = getAnimateableStatuses (view);
			canUse = (animateableStatues.contains (AnimateableStatus.ALLOWED) ||
					  animateableStatues.contains (AnimateableStatus.ACTIVE));
		}
		
		return canUse;
	}
	
	/**
	 * Is the animator active for this procedure in the view?
	 * @param view
	 * @return
	 */
	public boolean hasAnimatorActive (TemplatingView view)
	{		
		Set<AnimateableStatus> animateableStatues = getAnimateableStatuses (view);
		return (animateableStatues.contains (AnimateableStatus.ACTIVE));
	}
	
	/**
	 * Always true for this class.
	 */
	public boolean hasRecommendations () { return true; }	
	
	
	
}
