/*
 * Holds the vertebra views placed on one templating view of a spine and links them to body-space
 * coordinates, measurements, collision handling and a properties object. Point moves come in
 * through updateBodyPoint: the body space manager updates the vertebra point's body point, and
 * then collision detection runs for that vertebra. Requested measurements are regenerated on
 * demand and after restore. Orientation, position estimator, properties and collision assist are
 * created lazily and then reused. Restore runs in a fixed order: the no-argument constructor,
 * restoreObjectArchiveData for each archived item, then restoreToAction with the owning Series,
 * which resolves the templating view by key and re-links the restored parts.
 */
package com.dranora.ortho.spine.view;

import com.pellarix.common.util.DisposeUtils;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.OVAutoObservable;
import com.dranora.env.OVObservable;
import com.dranora.env.typelists.VertebraID;
import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.bodymodel.BodySpaceManager;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.TemplatingViewList;
import com.dranora.ortho.spine.BasicVertebraPositionEstimator;
import com.dranora.ortho.spine.ImmutableVertebra;
import com.dranora.ortho.spine.SpineMeasurement;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.VertebraPositionEstimator;
import com.dranora.ortho.spine.collision.CollisionDetectionAssist;
import com.dranora.ortho.spine.database.ImmutableSpineDB;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.SortedSet;
import java.util.TreeSet;

public class BasicSpineView implements SpineView, Observer
{
   /**
    * -1 marks an orientation not yet derived; getOrientation fills it in on first call.
    */
   private transient int mSpineOrientation = -1;
   /**
    * The TreeSet has no comparator, so it sorts by the views' natural ordering; lookups by
    * vertebra ID still scan it linearly.
    */
   private SortedSet<VertebraView> mVertebraViews = new TreeSet<VertebraView>();
   /**
    * Collects vertebra views read by restoreObjectArchiveData until restoreToAction restores each
    * one against this view, moves it into mVertebraViews and drops the list. Only the no-argument
    * constructor creates it.
    */
   private transient List<VertebraView> mRestoredVertebraViewList;
   private OVObservable mViewChangeObserverble;
   private transient VertebraPositionEstimator mPositionEstimator;
   /**
    * Not written by saveObjectArchiveData. The list allows duplicates, and generateMeasurements
    * regenerates every entry.
    */
   private transient List<SpineMeasurement> mRequestedMeasurements = new ArrayList<SpineMeasurement>();


   private TemplatingView mTemplatingView;
   /**
    * Unique ID of the templating view as read from the archive; restoreToAction resolves it
    * against the Series' view list.
    */
   private int mRestoredTemplatingViewKey;


   private BodySpaceManager mBodySpaceManager; 
   private SpineViewProperties mProperties;

   private CollisionDetectionAssist mCollisionDetectionAssist;
   
   /**
    * With a null templating view, no orientation is cached and no body space manager is created.
    */
   public BasicSpineView(TemplatingView templatingView)
   {
      mViewChangeObserverble = new OVAutoObservable(getClass());
      setTemplatingView(templatingView,true);
   }
   
   /**
    * Used when restoring from an archive: there is no templating view yet, and the body space
    * manager comes from the archive.
    */
   public BasicSpineView()
   {
      this(null);
      mRestoredVertebraViewList = new ArrayList<VertebraView>();
   }
   
   private void setTemplatingView(TemplatingView templatingView,boolean createNewSpaceManager)
   {
      this.mTemplatingView = templatingView;
      if(mTemplatingView!=null)
      {
         // Called for its side effect of caching the orientation while a templating view is
         // present, since getOrientation reads the templating view whenever the cache still holds
         // -1.
         getOrientation();
         // False on restore, so the manager read from the archive is kept rather than replaced.
         if(createNewSpaceManager)
         {
            mBodySpaceManager = new SpineBodySpaceManager(this);
         }
      }
   }
   
   /**
    * Derived once from the current xray view of the templating view and cached afterwards.
    * @return The spine orientation as converted by SpineUtils.convertOrientation.
    */
   public int getOrientation()
   {
      // If convertOrientation itself returns -1, the value is recomputed on every call.
      if(mSpineOrientation==-1)
      {
         mSpineOrientation = SpineUtils.convertOrientation(mTemplatingView.getCurrentXrayView());
         
      }
      return mSpineOrientation;
   }

   public VertebraPositionEstimator getPositionEstimator()
   {
      // Created on first use with this view and reused afterwards.
      if(mPositionEstimator == null)
         mPositionEstimator = new BasicVertebraPositionEstimator(this);
      return mPositionEstimator;
   }
   
   public void addMeasurementRequest(SpineMeasurement spineMeasurement)
   {
      mRequestedMeasurements.add(spineMeasurement);
      // Generated once right away; later regeneration goes through generateMeasurements.
      generateMeasurement(spineMeasurement);
   }
   
   public void removeMeasurementRequest(SpineMeasurement spineMeasurement)
   {
      // Removes only the first entry equal to the argument, so a request added twice is still
      // present once.
      mRequestedMeasurements.remove(spineMeasurement);
   }
   
   
   public void generateMeasurements()
   {
      Iterator<SpineMeasurement> iterator = mRequestedMeasurements.iterator(); 
      while(iterator.hasNext())
      {
         SpineMeasurement key = iterator.next();
         generateMeasurement(key);
      }
   }
   
   /**
    * Dispatches on the measurement type; a type other than COBB, HORIZONTAL_DISTANCE or NASH_MOE
    * is left untouched.
    */
   public void generateMeasurement(SpineMeasurement spineMeasurement)
   {
      if(spineMeasurement.getMeasurementType()==SpineMeasurement.COBB)
      {
         SpineMeasurement.generateCobbMeasurement(this,spineMeasurement);
      }
      else if(spineMeasurement.getMeasurementType()==SpineMeasurement.HORIZONTAL_DISTANCE)
         SpineMeasurement.generateMMHorizontalMeasurement(this,spineMeasurement);
      else if(spineMeasurement.getMeasurementType()==SpineMeasurement.NASH_MOE)
         SpineMeasurement.generateNashMoeMeasurement(this,spineMeasurement);
   }
   
   public TemplatingView getTemplatingView()
   {
      return mTemplatingView;
   }
   
   public UPoint calculateUserPoint(BodyPoint bodyPoint)
   {
      // Fails if there is no body space manager, which is the case when the view was built with a
      // null templating view and nothing was restored.
      return mBodySpaceManager.calculateUserPoint(bodyPoint);
   }
   
   public BodyPoint updateBodyPoint(VertebraPoint vertebraPoint,VertebraID vertebraID,UPoint userPoint)
   {
      // Collision detection runs after the manager update so it works on the new position. The
      // value returned is the vertebra point's existing body point object, not a new one.
      mBodySpaceManager.updateBodyPoint(vertebraID,vertebraPoint.getID(),vertebraPoint.getBodyPoint(),userPoint);
      getCollisionDetectionAssist().detectAndProcessCollisions(vertebraID,this);
      return vertebraPoint.getBodyPoint();
   }
   
   public VertebraView createVertebraView(VertebraID vertebraID, VertebraPosition pos,ImmutableVertebra immutableVertebra)
   {
      VertebraView view = getVertebraView(vertebraID);
      // An existing view for this vertebra is returned unchanged, and the passed position is not
      // applied.
      if (view != null)
      {
         DebugUtils.println("BasicSpineView.createVertebraView() trying to create for  "+vertebraID+" when it already exists ",true);
      }
      else
      {

         view = new BasicVertebraView(immutableVertebra,this);                  
         view.setVertebraPosition(pos);
         // The accuracy level is reset to -1 after the position is attached, as in
         // updateVertebraPosition.
         pos.setAccuracyLevel(-1);
         mVertebraViews.add(view);
      }
      return view;
   }
   
   public VertebraView getVertebraView(VertebraID vertebraID)
   {
      Iterator<VertebraView> iterator = mVertebraViews.iterator();
      VertebraView finder = null;
      while(iterator.hasNext() && finder==null)
      {
         VertebraView key = iterator.next();
         // VertebraIDs are compared by reference. The first match ends the loop, and null is
         // returned if none matches.
         if(key.getVertebra().getVertebraID() == vertebraID)
         {
            finder = key;
         }
      }
      return finder;
   }
   
   /**
    * Updates an existing vertebraView without producing a new VertebraPosition object.
    * The existing VertebraPosition of the view is populated with the missing points.
    * 
    * @param spineDB
    * @param vertebraID
    * @param accuracyLevel
    * @return True if a vertebraView based on the vertebraID parameter was found. Returns false otherwise.
    */
   public boolean updateVertebraPosition(ImmutableSpineDB spineDB,VertebraID vertebraID, int accuracyLevel)
   {
      boolean updated = false;
      VertebraView view = getVertebraView(vertebraID);
      if(view!=null)
      {
         VertebraPosition vp = view.getVertebraPosition();
         // Fills in the missing points of the view's own position object using the lazily created
         // estimator, then resets its accuracy level to -1.
         VertebraPositionCalculator.populateMissingVertebraPoints(this,spineDB,getPositionEstimator(),vertebraID,vp,accuracyLevel);
         vp.setAccuracyLevel(-1);
         updated = true;
      }
      return updated;
   }
   
   /**
    * Calculates a new VertebraPosition for the given vertebra.<br>
    * <br>
    * The calling code will still need to update the VertebraPosition to the current VertebraView.
    * 
    */
   public VertebraPosition calculateNewVertebraPosition(ImmutableSpineDB spineDB,VertebraID vertebraID,int pPositionEstimate)
   {
      return VertebraPositionCalculator.calculateNewVertebraPosition(this,spineDB,getPositionEstimator(),vertebraID,pPositionEstimate);
   }
   

   public SortedSet<VertebraView> getVertebraViews()
   {
      // The live set is returned, so a caller's changes affect this view and its equals and
      // hashCode.
      return mVertebraViews;
   }
   

   
   public void addSpineViewChangeObserver(SpineModelChangeObserver obs)
   {
      mViewChangeObserverble.addObserver(obs);
   }
   
   public void removeSpineViewChangeObserver(SpineModelChangeObserver obs)
   {
      mViewChangeObserverble.deleteObserver(obs);
   }
   
   /**
    * Releases the parts in order and nulls them. Properties are unregistered from this observer
    * before they are disposed, and vertebra views are disposed before the set is cleared. Methods
    * that use the vertebra set, the observable or the space manager cannot run afterwards, while
    * getCollisionDetectionAssist would create a new assist.
    */
   public void dispose()
   {
      DisposeUtils.dispose(mCollisionDetectionAssist);
      mCollisionDetectionAssist = null;
      
      if(mViewChangeObserverble!=null)
      {
         mViewChangeObserverble.deleteObservers();
         mViewChangeObserverble = null;
      }
      if(mProperties!=null)
      {
         mProperties.deleteObserver(this);
         mProperties.dispose();
         mProperties = null;
      }
      DisposeUtils.disposeCollection(mVertebraViews);
      DisposeUtils.clearCollection(mVertebraViews);
      mVertebraViews = null;
      
      DisposeUtils.dispose(mBodySpaceManager);
      mBodySpaceManager = null;
      
      mTemplatingView = null;
   }
   
   /**
    * Properties are created on first call only when initialiseIfNotAlready is true.
    */
   public ItemProperties getProperties(boolean initialiseIfNotAlready)
   {
      // Registers this view as the properties' observer so that changes reach update and are
      // passed on to spine view observers.
      if(mProperties==null && initialiseIfNotAlready)
      {
         mProperties = new SpineViewProperties();
         mProperties.addObserver(this);
      }
      return mProperties;
   }
   
   public ItemProperties getProperties()
   {
      return getProperties(true);
   }
   
   public ItemPropertiesList getPropertiesList()
   {
      // Creates the properties if they do not exist yet.
      return new ItemPropertiesList(getProperties());
   }
   
   public void update(Observable o, Object arg)
   {
      // Forwards only notifications whose argument is the current properties object; all others
      // are ignored.
      if(arg==mProperties)
      {
         mViewChangeObserverble.notifyObservers(mProperties);
      }
   }

   public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
   {
      save.writeComplexObject(this, SPINEMODEL_SPINEVIEW_ARC);
   }

   public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
   {
      // Written in a fixed order: the templating view key, each vertebra view in sorted order, the
      // properties if they were ever created, then the body space manager. The templating view is
      // stored by its unique ID rather than as an object, and both it and the manager are
      // dereferenced here.
      int templatingViewKey = mTemplatingView.getUniqueID();
      save.writeInt(templatingViewKey, SPINEMODEL_SPINEVIEW_TVIEW_ARC);
      Iterator<VertebraView> iterator = mVertebraViews.iterator();
      while(iterator.hasNext())
      {
         VertebraView vv = iterator.next();
         vv.saveObjectArchive(save);
      }
      if(mProperties!=null)
         mProperties.saveObjectArchive(save);
      
      mBodySpaceManager.saveObjectArchive(save);
   }

   public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
   {
      // Called with the class ID of each archived item; unknown IDs are skipped.
      switch(restore.getClassID())
      {
         case SPINEMODEL_SPINEVIEW_TVIEW_ARC:
            mRestoredTemplatingViewKey = restore.readInt();
            break;
         case SPINEMODEL_VERTEBRAVIEW_ARC:
            // Held aside until restoreToAction, where each view is restored against this spine
            // view before it joins the sorted set.
            VertebraView vv = restore.restoreObjectReference(new BasicVertebraView());
            mRestoredVertebraViewList.add(vv);
            break;
         case PROPERTIES_SPINEVIEW_ARC:
            mProperties = restore.restoreObjectReference(new SpineViewProperties());
            break;
         case SPINEMODEL_BODYSPACEMGR_ARC:
            mBodySpaceManager = restore.restoreObjectReference(new SpineBodySpaceManager());
            break;
         default:
            restore.skipObject();
      }
   }
   
   public void restoreToAction(Object relativeTo)
   {
      // If relativeTo is not a Series, the templating view stays unresolved.
      if(relativeTo instanceof Series)
      {
         TemplatingViewList tvl = ((Series)relativeTo).getViewList();

         // False keeps the body space manager that was restored from the archive.
         setTemplatingView(tvl.getTemplatingView(mRestoredTemplatingViewKey),false);
      }
      if(mRestoredVertebraViewList!=null)
      {
         Iterator<VertebraView> iterator=mRestoredVertebraViewList.iterator();
         while(iterator.hasNext())
         {
            VertebraView vv = iterator.next();
            vv.restoreToAction(this);
            mVertebraViews.add(vv);
         }
         // Cleared and nulled so a repeated call adds no view twice.
         mRestoredVertebraViewList.clear();
         mRestoredVertebraViewList = null;
      }
      if(mProperties!=null)
      {
         mProperties.restoreToAction(this);
         // Re-registers this view so property changes are forwarded again.
         mProperties.addObserver(this);
      }
      if(mBodySpaceManager!=null)
      {
         mBodySpaceManager.restoreToAction(this);
      }
      
      // Measurements and collisions run last, after the templating view, vertebra views and space
      // manager are in place.
      generateMeasurements();
      
      Iterator<VertebraView> iterator = mVertebraViews.iterator();
      while(iterator.hasNext())
      {
         VertebraView vv = iterator.next();
         VertebraID vid = vv.getVertebra().getVertebraID();
         // Collision detection runs once per restored vertebra.
         getCollisionDetectionAssist().detectAndProcessCollisions(vid, this);
         
      }
      
   }

   /**
    * Compares the vertebra views, templating view and body space manager, each in a null-safe way;
    * orientation, properties, measurements and the observable are ignored.
    */
   @Override
   public boolean equals(Object o)
   {
      boolean isEqual = false;
      if(o!=null && getClass()==o.getClass())
      {
         isEqual = true;
         BasicSpineView bsv = (BasicSpineView)o;
         
         if (!(this.mVertebraViews == bsv.mVertebraViews || 
              (this.mVertebraViews != null && this.mVertebraViews.equals(bsv.mVertebraViews))))
         {
            isEqual = false;
         }
         
         if(isEqual && !(this.mTemplatingView == bsv.mTemplatingView ||
                        (this.mTemplatingView != null && this.mTemplatingView.equals(bsv.mTemplatingView))))
         {
            isEqual = false;
         }
         
         if(!(this.mBodySpaceManager == bsv.mBodySpaceManager ||
               (this.mBodySpaceManager != null && this.mBodySpaceManager.equals(bsv.mBodySpaceManager))))
         {
               isEqual = false;
         }  
         
      }
      return isEqual;
   }
   
   /**
    * Uses the same three fields as equals. With all three null the result is 5 × 83³ = 2858935.
    * Because the vertebra set is mutable, the hash changes as views are added.
    */
   @Override
   public int hashCode()
   {
      int hash = 5;
      hash = 83 * hash + (this.mVertebraViews != null ? this.mVertebraViews.hashCode() : 0);
      hash = 83 * hash + (this.mTemplatingView != null ? this.mTemplatingView.hashCode() : 0);
      hash = 83 * hash + (this.mBodySpaceManager != null ? this.mBodySpaceManager.hashCode() : 0);      
      return hash;
   }

   public CollisionDetectionAssist getCollisionDetectionAssist()
   {
      // Created lazily, and created again if called after dispose.
      if(mCollisionDetectionAssist==null)
         mCollisionDetectionAssist = new CollisionDetectionAssist();
      return mCollisionDetectionAssist;
   }
        
}
