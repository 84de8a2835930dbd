package com.dranora.ortho.wizard;

import com.pellarix.archive.MTLArchivable;
import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.OVObservable;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.types.BooleanPropertyType;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardDescriptor;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityAnimator;
import com.dranora.ortho.wizard.osteotomy.DeformityAnimatorStatus;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the selection state of one wizard descriptor in one workflow stage, with one slot each for
 * right, left and restored laterality. Any laterality other than RIGHT or RESTORED, including
 * NONE, maps to the left slot.
 */
public class WizardStatus implements MTLArchivable, Comparable<WizardStatus>, MTLDisposable {

    /** stores the selection status of a Wizard, depending on the laterality.
     * Whenever possible, the Wizard status is synchronized with the property settings of its Wizard object
     **/
    public static class WizardLateralityStatus implements MTLArchivable, Observer, MTLDisposable{
      private Wizard mWizard;
      private boolean mSelected;
      private MeasurementLaterality mLaterality;
      private OVObservable mObs;
      private transient WizardStatus mParentStatus;

      public WizardLateralityStatus(WizardStatus parent, WizardDescriptor wizDescriptor, TemplatingView templatingView,  MeasurementLaterality measurementLaterality, WorkflowStage workflowStage){
          mSelected =  false;
          mLaterality = MeasurementLaterality.NONE;
          mObs = new OVAutoObservable(this.getClass());
          mParentStatus = parent;
          mWizard = templatingView.createWizard(wizDescriptor, measurementLaterality,workflowStage);
          mSelected = true;
          // mSelected is already true, so this call pushes "show = true" into the wizard
          // properties with notification. The observer is attached only afterwards, so this status
          // does not receive its own initial write through update().
          setSelected(true, true);
          mWizard.getProperties().addObserver(this);
          mWizard.addToView();
      }

      public WizardLateralityStatus(WizardStatus parent, Wizard wizard, boolean selected){
          mSelected =  false;
          mLaterality = MeasurementLaterality.NONE;
          mObs = new OVAutoObservable(this.getClass());
          mParentStatus = parent;
          mWizard = wizard;
          if (selected) {
              mSelected = true;
              setSelected(true, true);
          }
          mWizard.getProperties().addObserver(this);
          mWizard.addToView();
      }

      /**
       * Used only while restoring. The wizard stays null until WizardStatus.getWizard(laterality)
       * finds and links it, and until then getLaterality() answers from the archived mLaterality.
       */
      public WizardLateralityStatus(WizardStatus parent){
          mSelected =  false;
          mLaterality = MeasurementLaterality.NONE;
          mObs = new OVAutoObservable(this.getClass());
          mParentStatus = parent;
      }
      public void setArchiveMeasurementLaterality(MeasurementLaterality laterality) {
         mLaterality = laterality;
      }

      public MeasurementLaterality getLaterality(){
          // ask the wizard. It knows its laterality
          Wizard wiz = getWizard();
          if (wiz != null) {
              return wiz.getLaterality();
          }
          else {   // fall back to remembered laterality status, if wizard does not exist yet
              return mLaterality;
          }
      }

      public Wizard getWizard(){
          return mWizard;
      }

      public void setSelected(boolean selected, boolean updateState) {
          if (updateState) {
              mSelected = selected;
              matchStatus(updateState);
          }
          else {
              // just set the display status for the wizard per property
              WizardProperties properties = (WizardProperties)getWizard().getProperties();
              // Changes only the property, without notification. mSelected keeps its old value
              // until update() or matchProperties() reads the property back.
              properties.setEntry(WizardProperties.ENTRY_KEY_SHOW, Boolean.toString(selected), false);

          }
      }
      public boolean isSelected() {
          // match status to properties to always return up to date regardless of current state
          matchProperties();
          return mSelected;
      }

      public boolean updateSelected() {    // force update status from properties.
          matchStatus(true);
          return mSelected;
      }

      // update from wizard properties
      @Override
      public void update(Observable o, Object arg) {
          matchProperties();
      }


      /** synchronizes the Selection status of the Wizard with the properties as to whether the Wizard should
       * be displayed or not.
       ** approach: if status is selected, make sure entry is selected. Since
       * mSelected is set for individual wizard, we can actually loop over the properties and update it
       * if necessary upon status update
       ** approach: any change of properties, will be relayed to update() which then calls this method. by comparing
       * the show status of both, they will match up, and any potentially changed status it propagated backwards.
       ****/
      public void matchStatus(boolean notify) {
        // Acts only when the wizard belongs to the parent's workflow stage. For a wizard of
        // another stage, neither the properties nor mSelected change.
        if(mParentStatus.getStage() == getWizard().getWorkflowStage()){
          WizardProperties properties = (WizardProperties)getWizard().getProperties();
          properties.setEntry(WizardProperties.ENTRY_KEY_SHOW, Boolean.toString(mSelected), notify);
          // Reading back keeps mSelected equal to whatever the property holds after the write.
          mSelected = BooleanPropertyType.getValue(properties, WizardProperties.ENTRY_KEY_SHOW);
          if (notify) {
              mObs.notifyObservers();
          }
        }
      }

      public void matchProperties() {
          if(mParentStatus.getStage() == getWizard().getWorkflowStage()){
            // match local status against current properties and notify everyone,
            // if status has changed
            boolean oldShow = mSelected;
            WizardProperties properties = (WizardProperties)getWizard().getProperties();
            mSelected = BooleanPropertyType.getValue(properties, WizardProperties.ENTRY_KEY_SHOW);
            // Observers are told only about a real change, so a property write that leaves the
            // value unchanged causes no notification.
            if (oldShow != mSelected) {
                mObs.notifyObservers();
            }
          }
      }

      public void dispose() {
          // The observer is removed before the wizard reference is dropped; afterwards the wizard
          // can no longer be reached.
          if (mWizard != null) {
              ItemProperties props = mWizard.getProperties(false);
              if (props != null) {
                  props.deleteObserver(this);
              }
          }
          mWizard = null;
          DisposeUtils.dispose(mObs);
          mObs = null;
      }


      /* methods for WizardStatus to access the observer list */
      private void addObserver(Observer obs) {
          mObs.addObserver(obs);
      }
      private void deleteObserver(Observer obs) {
          mObs.deleteObserver(obs);
      }
      private void setWizard(Wizard wizard) {
          // Detaching from the old properties first means one status never listens to two wizards.
          if (mWizard != null) {
              ItemProperties props = mWizard.getProperties(false);
              if (props != null) {
                  props.deleteObserver(this);
              }
          }
          mWizard = wizard;
          if (mWizard != null) {
              mWizard.getProperties().addObserver(this);
          }
      }

      // archivable
      //----------------------------------------------------------------------
      public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
          // HINT/QUESTION: should we save the local laterality !?
          save.writeSimpleObject( mLaterality.getArchiveString(), -200070);
          // Only laterality and selection are archived. The wizard itself is relinked after
          // restoring.
          save.writeBoolean( mSelected, DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_SELECTED);
      }

      public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
          switch(restore.getClassID()){
            case -200070:
                mLaterality = MeasurementLaterality.getMeasurementLaterality(restore.readString());
                break;
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_SELECTED:
                mSelected = restore.readBoolean();
                break;
            // Unknown entries are skipped, so archives with extra fields still load.
            default:
             restore.skipObject();
            break;
          }
      }
      //----------------------------------------------------------------------

      @Override
      public void restoreToAction(Object o) {
          // do nothing?
      }

    }  // end WizardLateralityStatus

    // -------- Constructors ----------------
    public WizardStatus(WizardDescriptor wizDescriptor, TemplatingView templatingView, WorkflowStage workflowStage){
        mDescriptor = wizDescriptor;
        mWorkflowStage = workflowStage;
        mTemplatingView = templatingView;
    }

    /** constructor to support archiving */
    public WizardStatus(){
    }

    //---------public methods ---------------------------------------
    /** Creates a wizard for given laterality. If wizard already exists, return it instead. */
    public Wizard createWizard(MeasurementLaterality laterality, boolean singleInstance){
        // check if status item exists and contains a valid wizard for given laterality....
        WizardLateralityStatus statusItem = getWizardLateralityStatus(laterality);
        Wizard wizard = null;
        if (statusItem == null) {  // status item doesn't exist. Create it!
            // A new slot creates its wizard already selected and added to the view. An existing
            // slot is reused, so repeated calls return the same wizard.
            statusItem = new WizardLateralityStatus(this, getDescriptor(), getTemplatingView(), laterality, getStage());
            putWizardStatus(laterality, statusItem);
        }
        if (statusItem != null){
            wizard = statusItem.getWizard();
        }
        return wizard;
    }

    public void setWizard(Wizard wizard, boolean selected) {
        if (wizard != null) {
            WizardLateralityStatus statusItem = new WizardLateralityStatus(this, wizard, selected);
            // Runs after the status has synced the show property, and moves the wizard to this
            // status's stage.
            wizard.changeDisplayLayer(getStage());
            // The slot is chosen from the wizard's own laterality, so a NONE wizard lands in the
            // left slot.
            WizardLateralityStatus oldStatus = getWizardLateralityStatus(wizard.getLaterality());
            if (oldStatus != null && oldStatus != statusItem) {
                oldStatus.dispose();
            }
            putWizardStatus(wizard.getLaterality(), statusItem);
            if (selected) {
                statusItem.setSelected(true, true);
            }
        }
    }


    public int getID(){
        return getDescriptor().getID();
    }

    public String getName(){
        return getDescriptor().getName();
    }

    public WorkflowStage getStage(){
        return mWorkflowStage;
    }

    public WizardDescriptor getDescriptor(){
        // upon unarchiving this deferred method is used to disentangle object loops during unarchiving (cf TemplatingView)
        if (mDescriptor == null && tAnimatorDescriptorID > -1) {
            // The animator on the restored slot's side is wrapped as DeformityAnimatorStatus wraps
            // it when made; until the view holds it, the descriptor stays null and is looked up again.
            Wizard animator = searchTemplatingViewForWizard(getTemplatingView(), tAnimatorDescriptorID,
                    mLeftWizardStatus != null ? MeasurementLaterality.LEFT : MeasurementLaterality.RIGHT);
            if (animator != null) {
                mDescriptor = new DeformityAnimatorStatus.DeformityAnimatorDescriptor((AbstractDeformityAnimator) animator);
            }
        }
        return mDescriptor;
    }

    public TemplatingView getTemplatingView(){
        // upon unarchiving this deferred method is used to disentangle object loops during unarchiving (cf TemplatingView)
        if (mTemplatingView == null && tRestoredTemplatingViewID != -1) {
            // The view is looked up in the series that is current at call time, not the one
            // current during restore.
            mTemplatingView = Series.getCurrentSeries().getViewList().getTemplatingView(tRestoredTemplatingViewID);
        }
        if (mTemplatingView == null) {
            mTemplatingView = Series.getCurrentSeries().getViewList().getTemplatingView(tRestoredTemplatingViewID);
        }
        return mTemplatingView;
    }

    /** returns according to current wizard restored status */
    public MeasurementLaterality getSupportedMeasurementLaterality(MeasurementLaterality laterality){
        MeasurementLaterality supportedLaterality = MeasurementLaterality.NONE;

        // Once a restored slot exists, every requested laterality is answered with RESTORED.
        if (tRestoredStatus != null) {
            supportedLaterality = MeasurementLaterality.RESTORED;
        }
        else {
            supportedLaterality = getDescriptor().getLateralitySupported(laterality);
        }
        //  question: do we need to set the displaylayer of a wizard here??!
        return supportedLaterality;
    }


    public boolean containsWizard(Wizard wizard) {
        // Compares wizard references, not equality.
        return (mRightWizardStatus != null && mRightWizardStatus.getWizard() == wizard) ||
                (mLeftWizardStatus != null && mLeftWizardStatus.getWizard() == wizard) ||
                (tRestoredStatus != null && tRestoredStatus.getWizard() == wizard);
    }

    public int compareTo(WizardStatus ws) {
        int compared = 0;
        if (ws instanceof WizardStatus) {
            compared = getDescriptor().compareTo(ws.getDescriptor());
        }
        return compared;
    }

    public Wizard getWizard(MeasurementLaterality laterality) {
        Wizard wizard = null;
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status != null) {
            wizard = status.getWizard();
            if (wizard == null) {
                // try to find it so we can closely link it, if necessary...
                status.setWizard(searchTemplatingViewForWizard(getTemplatingView(), getID(), laterality));
                wizard = status.getWizard();
            }
        }
        return wizard;
    }

    public boolean isWizardLateralityStatusSelected(MeasurementLaterality laterality, boolean update) {
        boolean selected = false;
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status != null) {
            if (update) {
                // Pushes mSelected into the properties with notification before returning it.
                // Without a slot the answer is false.
                selected= status.updateSelected();
            }
            else {
                selected = status.isSelected();
            }
        }
        return selected;
    }

    public void hideWizard(MeasurementLaterality laterality) {
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status != null) {
            status.setSelected(false, false);
        }
    }

    public void update(MeasurementLaterality laterality) {
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status != null) {
            // The arguments are ignored; this only re-reads the show property.
            status.update(null,null);
        }
    }

    public void setWizardLateralityStatusSelected(MeasurementLaterality laterality, boolean selected, boolean updateState) {
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status  != null) {
            status.setSelected(selected, updateState);
        }
    }

    public void addObserver(MeasurementLaterality laterality, Observer obs) {
        // we do not require the status object to care whether an observer needs to be dereferenced
        // upon deletion.
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status != null) {
            status.addObserver(obs);
        }
    }

    public void matchStatus(MeasurementLaterality laterality, boolean nofity) {
        WizardLateralityStatus status = getWizardLateralityStatus(laterality);
        if (status != null) {
            status.matchStatus(nofity);
        }
    }

    public void deleteObserver(Observer obs) {
        // we do not require the status object to care whether an observer needs to be dereferenced
        // upon deletion.
        if (mRightWizardStatus != null) {
            mRightWizardStatus.deleteObserver(obs);
        }
        if (mLeftWizardStatus != null) {
            mLeftWizardStatus.deleteObserver(obs);
        }
        if (tRestoredStatus != null) {
            tRestoredStatus.deleteObserver(obs);
        }
    }

    public void dispose() {
        // Each slot removes its own property observer before the references are dropped.
        DisposeUtils.dispose(mRightWizardStatus, mLeftWizardStatus, tRestoredStatus);
        mRightWizardStatus = null;
        mLeftWizardStatus = null;
       tRestoredStatus = null;

        mDescriptor = null;
        mTemplatingView = null;
    }

    /** clears the underlying Wizards (i.e. their measurement objects and corresponding views) */
    public void clear() {
        // clear wizards
        if (mRightWizardStatus != null && mRightWizardStatus.getWizard() != null){
            mRightWizardStatus.getWizard().clear();
        }
        if (mLeftWizardStatus != null && mLeftWizardStatus.getWizard() != null){
            mLeftWizardStatus.getWizard().clear();
        }
    }


    // ------------- protected / private methods
    protected WizardLateralityStatus getWizardLateralityStatus(MeasurementLaterality laterality) {
        WizardLateralityStatus status = null;
        // RESTORED maps to the restored slot and RIGHT to the right slot. Every other value, NONE
        // included, maps to the left slot.
        if (laterality.equals(MeasurementLaterality.RESTORED)) {
            status = tRestoredStatus;
        }
        else if (laterality.equals(MeasurementLaterality.RIGHT)) {
                status = mRightWizardStatus;
        } else {  // either left or none!? So fallback to left
            status = mLeftWizardStatus;
        }
        return status;
    }

    protected void putWizardStatus(MeasurementLaterality laterality,WizardLateralityStatus statusItem ) {
        // Stamps the slot's archived laterality, so a later save restores it into the same slot.
        statusItem.setArchiveMeasurementLaterality(laterality);

        if (laterality.equals(MeasurementLaterality.RESTORED)) {
            tRestoredStatus = statusItem;
        }
        else if (laterality.equals(MeasurementLaterality.RIGHT)) {
                 mRightWizardStatus = statusItem;
        } else {  // either left or none!? So fallback to left
            mLeftWizardStatus = statusItem;
        }
    }


    /* ------------------------- archiving methods ------------------------------- */
    public int getArchiveKey(){
        return DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS;
    }

    public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException{
        // The descriptor writes its ID under its own archive key. On restore, the key decides the
        // registry: 3256 selects WizardRegistry and 3266 selects DeformityPlannerRegistry.
        save.writeInt( getDescriptor().getID(), getDescriptor().getArchiveKeyID());
        save.writeInt( mWorkflowStage.getID(), DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_STAGE);
        int viewID = -1;
        if (mTemplatingView != null) {
            viewID  = mTemplatingView.getUniqueID();
        }
        else if ( tRestoredTemplatingViewID != -1){  // we are re-saving something that has been restored...
            viewID = tRestoredTemplatingViewID;
        }
        // The view ID is written only when known, so a restore without it keeps
        // tRestoredTemplatingViewID at -1.
        if (viewID != -1) {
            save.writeInt(viewID,  DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_VIEW);
        }

        // in case we are re-saving, we need to save both,
        // left and right, if available...
        if (mRightWizardStatus != null) {
            // Right and left share key 3255. Each carries its own laterality, which decides its
            // slot on restore.
            save.writeComplexObject(mRightWizardStatus , DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_LATERALITY);
        }
        if (mLeftWizardStatus != null) {
            save.writeComplexObject(mLeftWizardStatus , DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_LATERALITY);
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException{
        int id;
        switch(restore.getClassID()){
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_WIZARD_DESCRIPTOR:
                id = restore.readInt();
                mDescriptor = WizardRegistry.getDescriptor(id);
                break;
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_STAGE:
                mWorkflowStage = WorkflowStage.getStage(restore.readInt());
                break;
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_VIEW:
                // Note:  we cannot get the templatingview here as it has been maybe not unarchived yet.
                // so we handle this in getTemplatingView() !
                tRestoredTemplatingViewID = restore.readInt();
                break;
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_PLANNER_DESCRIPTOR:
                id = restore.readInt();
                mDescriptor = DeformityPlannerRegistry.getDescriptor(id);
                break;
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_ANIMATOR_DESCRIPTOR:
                id = restore.readInt();
                tAnimatorDescriptorID = id;
                break;
            case DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_LATERALITY:
               
               // The slot is filled only after its fields are read, because getLaterality() relies
               // on the restored mLaterality while the wizard is still null.
               WizardLateralityStatus status = restore.restoreObjectReference(new WizardLateralityStatus(this));
               putWizardStatus(status.getLaterality(), status);
               break;
            default:
             restore.skipObject();
            break;
        }
    }

    /** for undo management purposes, clean up data structures according to action object provided */
    @Override
    public void restoreToAction(Object o) {
        if (mRightWizardStatus != null) {
            mRightWizardStatus.restoreToAction(o);
        }
        if (mLeftWizardStatus != null) {
            mLeftWizardStatus.restoreToAction(o);
        }
    }

    /* ------------------- protected methods ------------------------------------ */
    protected Wizard searchTemplatingViewForWizard(TemplatingView view, int wizardID, MeasurementLaterality laterality) {
        // Returns the first wizard whose ID matches and whose laterality is the same instance;
        // returns null if none matches.
        Wizard wiz = null;
        Wizard foundWizard = null;
        Iterator<Wizard> i = view.getWizardIterator();
        while (i.hasNext()) {
            wiz = i.next();
            if ( wiz.getID() == wizardID && wiz.getLaterality() == laterality) {
                // we found a matching wizard...
                foundWizard = wiz;
                break;
            }
        }
        return foundWizard;
    }


    //--------------------attributes---------------------------------------------------------------------
    private WizardDescriptor mDescriptor;
    private WorkflowStage mWorkflowStage;
    private TemplatingView mTemplatingView;
    private WizardLateralityStatus mRightWizardStatus;
    private WizardLateralityStatus mLeftWizardStatus;


    // transient attribute to store unarchiving information
    private transient WizardLateralityStatus tRestoredStatus;
    /**
     * -1 means no view ID was restored.
     */
    private transient int tRestoredTemplatingViewID = -1; // required to facilitate unarchiving
    /**
     * -1 means no descriptor ID was restored under key 3267.
     */
    private transient int tAnimatorDescriptorID = -1;

}
