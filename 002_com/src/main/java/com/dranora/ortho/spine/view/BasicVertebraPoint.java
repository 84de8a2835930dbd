/*
 * Represents one numbered point on a vertebra, holding its body-space coordinate, an optional
 * key-location name, the owning spine view and the vertebra ID. As an observer of a key location,
 * update takes the location's new user position, has the spine view turn it into the body point,
 * and then regenerates all requested measurements. Archiving stores only the ID, key and body
 * point. restoreToAction recovers the spine view and vertebra ID from the owning vertebra view,
 * and dispose unregisters the point from its key location.
 */
package com.dranora.ortho.spine.view;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.series.KeyLocations;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Observable;
import java.util.Observer;

public class BasicVertebraPoint implements VertebraPoint,Observer
{
   private int mID;
   private String mLocationKey;
   private BodyPoint mBodyPoint;
   private SpineView mSpineView;
   private VertebraID mVertebraID;
   
   /**
    * Used before restore; the ID stays -1 until the archive supplies one.
    */
   public BasicVertebraPoint()
   {
      mID = -1;
   }
   
   /**
    * Leaves the spine view null, so update cannot work until restoreToAction supplies one.
    */
   public BasicVertebraPoint(int vertebraPointKey,BodyPoint bodyPoint, 
                             VertebraID vertebraID)
   {
      this(vertebraPointKey,bodyPoint,null,vertebraID);
   }
   
   public BasicVertebraPoint(int vertebraPointKey,BodyPoint bodyPoint,SpineView spineView,VertebraID vertebraID)
   {
      mID = vertebraPointKey;
      mBodyPoint = bodyPoint;
      mSpineView = spineView;
      mVertebraID = vertebraID;
   }
   
   
   public Object clone() throws CloneNotSupportedException
   {
      BasicVertebraPoint clone = (BasicVertebraPoint)super.clone();
      BodyPoint currentBPoint = getBodyPoint();
      // The body point is copied by its coordinates so that moving the clone does not move the
      // original; the spine view and vertebra ID are shared.
      if(currentBPoint!=null)
         clone.mBodyPoint = new BodyPoint(currentBPoint.getX(),currentBPoint.getY(),currentBPoint.getZ());
      
      clone.mSpineView = getSpineView();
      clone.mID = getID();
      clone.mLocationKey = getLocationKey();
      clone.mVertebraID = getVertebraID();
      return clone;
   }
   
   SpineView getSpineView()
   {
      return mSpineView;
   }
   
   VertebraID getVertebraID()
   {
      return mVertebraID;
   }
   
   public BodyPoint getBodyPoint()
   {
      return this.mBodyPoint;
   }
   
   public void setBodyPoint(BodyPoint bPoint)
   {
      this.mBodyPoint = bPoint;
   }
   
   public int getID()
   {
      return mID;
   }
   
   public String getLocationKey()
   {
      return mLocationKey;
   }
   
   public void setLocationKey(String locationKey)
   {
      this.mLocationKey = locationKey;
   }
   
   /**
    * Compares only the ID and the body point, the latter by value when the references differ; the
    * spine view, key and vertebra ID are ignored.
    */
   private boolean archiveEquals(MTLArchivable o) 
   {
      boolean isEqual = true;
      if(o.getClass()==getClass())
      {
         BasicVertebraPoint vp = (BasicVertebraPoint)o;
         if (getID()!=vp.getID())
            isEqual = false;
         
         // Returns true if both are equal, false otherwise.
         if(isEqual && mBodyPoint != vp.mBodyPoint)
            isEqual = mBodyPoint.equals(vp.mBodyPoint);
      }
      else
         isEqual = false;
      return isEqual;
   }
   
   @Override
   public boolean equals(Object o)
   {
      boolean isEqual = true;
      if(o==null || o.getClass()!=getClass())
      {
         isEqual = false;
      }
      else
      {
         BasicVertebraPoint vp = (BasicVertebraPoint)o;
         
         // Spine view and vertebra ID are compared by identity; the location key is compared by value.
         if(getSpineView() != vp.getSpineView() ||
            getID()!=vp.getID() ||
            getVertebraID() != vp.getVertebraID() ||
            (mLocationKey == null ? vp.mLocationKey != null : !mLocationKey.equals(vp.mLocationKey)))
         {
            isEqual = false;
         }
         
         
         // Returns true if both are equal, false otherwise.
         if(isEqual && mBodyPoint != vp.mBodyPoint)
         {
            // A null body point equals only another null, which the reference check above already
            // covers.
            isEqual = mBodyPoint != null && mBodyPoint.equals(vp.mBodyPoint);
         }

      }
      return isEqual;
   }
   
   @Override
   public int hashCode()
   {
      // Uses the ID, key, body point and vertebra ID, all of which equals also compares, so equal
      // points hash alike. For example, ID 3 with the other three null gives (7×97+3)×97×97×97 =
      // 622442986.
      int hash = 7;
      hash = 97 * hash + this.mID;
      hash = 97 * hash + (this.mLocationKey != null ? this.mLocationKey.hashCode() : 0);
      hash = 97 * hash + (this.mBodyPoint != null ? this.mBodyPoint.hashCode() : 0);
      hash = 97 * hash + (this.mVertebraID != null ? this.mVertebraID.hashCode() : 0);
      return hash;
   }
   
   
   public void dispose()
   {
      mBodyPoint = null;
      // Unregistering needs both the spine view and the key to find the location, so it happens
      // before they are cleared.
      if(mSpineView!=null && mLocationKey!=null)
      {
         TemplatingView view = mSpineView.getTemplatingView();
         if(view!=null)
         {
            KeyLocations.Location kl = view.getDrawingModel().getKeyLocation(mLocationKey);
            if(kl!=null)
               kl.deleteObserver(this);
         }
      }
      
      mSpineView = null;
      mID = -1;
      mLocationKey = null;
   }

   public Observer getObserver()
   {
      return this;
   }
   
   public void update(Observable o, Object arg)
   {
      try
      {
         // The argument is expected to be a key location; anything else is logged and the body
         // point is left as it is.
         KeyLocations.Location location = (KeyLocations.Location)arg;
         UPoint uPoint = location.getPosition();
         // The spine view updates the body point for this vertebra and returns it, and that value
         // is stored.
         mBodyPoint = mSpineView.updateBodyPoint(this,mVertebraID,uPoint);      
      }
      catch(ClassCastException cce)
      {
         DebugUtils.println("BasicVertebraPoint.update() did not update because a ClassCastException: "+cce.getMessage(),true);
      }
      // Runs even when the cast failed, so measurements are regenerated on every notification.
      mSpineView.generateMeasurements();
   }
   
   public void saveObjectArchive(ObjectArchiveStream save) throws IOException,ClassNotFoundException
   {
      save.writeComplexObject(this,SPINEMODEL_VERTEBRAPOINT_ARC);
   }
   
   public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,ClassNotFoundException
   {
      save.writeInt(mID,SPINEMODEL_VERTEBRAPOINT_ID_ARC);
      save.writeSimpleObject(mLocationKey,SPINEMODEL_VERTEBRAPOINT_KLKEY_ARC);
      // A null body point is not written, so it stays null after restore.
      if(mBodyPoint!=null)
      {
         mBodyPoint.saveObjectArchive(save);
      }
   }

   public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
   {
      // Fields are filled by class ID as items arrive; other IDs are skipped.
      switch(restore.getClassID())
      {
      case SPINEMODEL_VERTEBRAPOINT_ID_ARC:
         mID = restore.readInt();
         break;
      case SPINEMODEL_VERTEBRAPOINT_KLKEY_ARC:
         mLocationKey = restore.readString();
         break;
      case BODYPOINT_ARC:
         mBodyPoint = restore.restoreObjectReference(new BodyPoint());
         break;
      default:
         restore.skipObject();
      }
   }
   
   public void restoreToAction(Object relativeTo)
   {
      // Only a vertebra view supplies context; any other argument leaves the spine view and
      // vertebra ID as they are.
      if(relativeTo instanceof VertebraView)
      {
         mVertebraID = ((VertebraView)relativeTo).getVertebra().getVertebraID();
         mSpineView = ((VertebraView)relativeTo).getSpineView();
      }
   }
   
   
    @Override
    public String toString()
    {
       // Shows the ID and the body point, for example <VertebraPoint 3=null> when no body point is
       // set.
       StringBuffer buf = new StringBuffer();
       buf.append("<VertebraPoint ");
       buf.append(mID);
       buf.append("=");
       buf.append(mBodyPoint);
       buf.append(">");
       return buf.toString();
    }
    
}
