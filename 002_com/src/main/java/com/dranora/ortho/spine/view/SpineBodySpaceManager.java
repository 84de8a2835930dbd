package com.dranora.ortho.spine.view;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.Typelist;
import com.dranora.env.typelists.VertebraID;
import com.dranora.ortho.bodymodel.BodyPoint;
import com.dranora.ortho.bodymodel.BodySpaceManager;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.spine.SpineUtils;
import com.dranora.ortho.spine.UserPointSupplier;
import com.dranora.ortho.spine.VertebraPositionEstimator;
import com.dranora.util.DebugUtils;

import java.awt.geom.NoninvertibleTransformException;
import java.io.IOException;
import java.io.OptionalDataException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * The {@link SpineBodySpaceManager} handles transformations between
 * the 'user space', the space that the user interacts with, and the 
 * 'body space' which is a representation of the vertebral body 
 * positions in physically measurable space. It is essentially a
 * manager for the spine's affine transformation.
 * 
 * The transform is aligned using the centroids of the C7 and S1 vertebrae
 * and only consists of rotation, scale and translation.
 */	
public class SpineBodySpaceManager implements BodySpaceManager
{
	/**
	 * Margin in user-space units. It is applied once to the inferior y in the constructor and
	 * twice in getDefaultScale, once for each end.
	 */
	private static final double DEFAULT_VERTICAL_MARGIN = 0.03;
	
	/**
	 * The {@link SpineView} that this {@link SpineBodySpaceManager} 
	 * instance is managing. 
	 *
	 */
	private transient SpineView mSpineView;
	/**
	 * Stays true from the no-arg constructor until restoreToAction receives a SpineView. While
	 * true, updateBodySpace leaves the transform untouched. The SpineView constructor leaves it
	 * false.
	 */
	private transient boolean mRestoring = false;
	
	/**
	 * Transform from body space to user space.
	 */
	private OVTransform mBody2User;

    /**
     * Used when restoring from an archive. mSpineView stays null until restoreToAction runs, so
     * methods that read the view must not be called before then.
     */
    public SpineBodySpaceManager()
    {
    	mBody2User = new OVTransform();
        mRestoring = true;
    }

    /**
	 * Create a new instance of the {@link SpineBodySpaceManager} class.
	 * The {@link SpineBodySpaceManager#mBody2User} is scaled according to the 
	 * size of the image and orientated to match it's Y axis.
	 * @param spine The spine view this manager belongs to.
	 */
	public SpineBodySpaceManager(SpineView spine)
	{
		mBody2User = new OVTransform();
		mSpineView = spine;
	
		TemplatingView view = mSpineView.getTemplatingView();
		URectangle img = view.getScaling().getUBoundary();
		
		double inferiorY = img.getY() + DEFAULT_VERTICAL_MARGIN;
		
		//First translate the image to the inferior centre.
		double midX = img.getCenter().x;
		// Translating first places the body origin at the horizontal centre, one margin in from
		// the boundary's y. The scale is concatenated after that.
		mBody2User.translate(midX, inferiorY);
		
		//then scale it
		double sizeRatio = getDefaultScale();
		mBody2User.scale(sizeRatio,sizeRatio);

	}

	/**
	 * Disposes this class and nulls out all references.
	 */
	public void dispose() 
	{
		mSpineView = null;
		mBody2User = null;
	}
	
	public String toString()
	{
		return "<SpineBodySpaceManager: " + mBody2User + '>';
		
	}
	/** 
	 * Calculate a user point from a BodyPoint.
	 * @param bodyPoint The point in cartesian coordinates held in a {@link BodyPoint}.
	 * @return The corresponding {@link UPoint} position in user space.
	 */	
	public final UPoint calculateUserPoint(BodyPoint bodyPoint)
	{
		// The debug string is never used, so an empty one is enough.
		return calculateUserPoint(bodyPoint,"");
	}
	
	/** 
	 * Calculate a user point from a BodyViewPoint.
	 * @param bodyViewPoint The point in body view space.
	 * @return The corresponding {@link UPoint} position in user space.
	 */
	public final UPoint calculateUserPoint(BodyViewPoint bodyViewPoint)
	{
		return mBody2User.transform(bodyViewPoint,new UPoint());
	}
	
	/** 
	 * Calculate the corresponding user point of a modelPoint.
	 * @param modelPoint The modelPoint in cartesian coordinates.
	 * @param debugString Unused.
	 * @return The corresponding {@link UPoint} position in user space.
	 */
	public UPoint calculateUserPoint(BodyPoint modelPoint,String debugString)
	{
		// The orientation is read from the view on every call, so the result follows the view's
		// current orientation.
		BodyViewPoint viewPoint = new BodyViewPoint(modelPoint, mSpineView.getOrientation());

		return calculateUserPoint(viewPoint);
	}

	
	public void updateBodyPoint(Typelist vertebraID,int vertebraPointID,BodyPoint modelPoint, UPoint userPoint)
	{
		// This only checks when assertions are enabled. Otherwise a non-VertebraID fails with a
		// ClassCastException at the cast below.
		assert vertebraID instanceof VertebraID;
		
		try
		{
			VertebraView thisVert = mSpineView.getVertebraView((VertebraID)vertebraID);
			
			// An ID without a vertebra view changes neither the body space nor the model point.
			if (thisVert != null)
			{
				// The body space must be rebuilt before userPoint is mapped back. Otherwise the
				// point would be stored in coordinates of the transform that is about to be
				// replaced.
				if (isBodySpaceEffected(thisVert.getVertebra().getVertebraID()))
					updateBodySpace(thisVert, vertebraPointID,userPoint);
					
				BodyViewPoint viewPoint = new BodyViewPoint(modelPoint, mSpineView.getOrientation());
				// The inverse result is written into viewPoint and only then copied into
				// modelPoint.
				mBody2User.inverseTransform(userPoint,viewPoint);
				viewPoint.updateCorrespondingModelPointCoordinates();
			}
			
		}
		catch (NoninvertibleTransformException ex)
		{
			//This should never happen.
			throw new IllegalStateException("Illegal transform.",ex);
		}	
	}

	public void saveObjectArchive(ObjectArchiveStream save) throws IOException,ClassNotFoundException
	{
		// Class ID 6550 marks this object in the archive and must stay stable for older archives.
		save.writeComplexObject(this,SPINEMODEL_BODYSPACEMGR_ARC);
	}

	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException,ClassNotFoundException
	{
		// 6551 is the ID that restoreObjectArchiveData expects for the transform. Both must change
		// together.
		mBody2User.saveObjectArchive(save,SPINEMODEL_BODYSPACEMGR_TRAN_ARC);
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore)
					throws OptionalDataException, ClassNotFoundException, IOException
	{
		switch (restore.getClassID())
		{
			case SPINEMODEL_BODYSPACEMGR_TRAN_ARC :
				mBody2User = restore.restoreObjectReference(new OVTransform());
				break;
				
			default :
				// Unknown entries are skipped so that they do not abort the restore.
				restore.skipObject();
		}
	}


	/** Attaches the restored {@link SpineView} and ends the restoring state. */
	public void restoreToAction(Object object)
	{
		// Other objects are ignored and leave the manager in the restoring state.
		if (object instanceof SpineView)
		{
			mSpineView = (SpineView)object;
			mRestoring = false;
		}
	}
	
	
	/**
	 * Checks whether a change to the given vertebra influences the body space.
	 */
	private boolean isBodySpaceEffected(VertebraID changedVertebraID)
	{
		return mSpineView.getPositionEstimator().hasInfluenceOnBodySpace(changedVertebraID);
	}
	
	/**
	 * Not simply 1, because of the vertical margin at the top and bottom. 
	 * @return Default scale for the spine.
	 */
	private double getDefaultScale()
	{
		TemplatingView view = mSpineView.getTemplatingView();
		URectangle img = view.getScaling().getUBoundary();

		double height = img.getHeight();
		 
		// For a boundary height of 1.0 this gives (1.0 - 0.06) / 1.0 = 0.94. A height of 0.06 or
		// less gives zero or a negative value.
		return (height - (2.0d * DEFAULT_VERTICAL_MARGIN))/ height;
	}
	
	
	/**
	 * Rebuilds the body to user transform from the C7 and S1 centroids, taking
	 * the new location of the changed vertebra point into account, and moves
	 * all known body points so that their user positions stay unchanged.
	 */
	private void updateBodySpace(VertebraView changedVertebra, int vertebraPointID, UPoint newLoc)
	{
		// While restoring, the transform read from the archive is kept as it is.
		if (!mRestoring)
		{
			//Gets the vertebra point user positions, but passes in a changed position for
			//the changed vertebra and point
			UPoint[] uPointsOfChangedVertebra = getVertebraUPoints(changedVertebra, vertebraPointID,newLoc);
			
			UPoint changedCentroidU = Geometry.centroid(uPointsOfChangedVertebra[0],uPointsOfChangedVertebra[1],uPointsOfChangedVertebra[2],uPointsOfChangedVertebra[3]);
			
			BodyViewPoint changedCentroidBVP = new BodyViewPoint(new BodyPoint(), mSpineView.getOrientation());
			
			try
			{
				// Converted with the old transform because the estimator works in body space.
				mBody2User.inverseTransform(changedCentroidU,changedCentroidBVP);
			}
			catch (NoninvertibleTransformException ex)
			{
				throw new IllegalStateException("Illegal transform. This can't happen so - if it does there is a major programming error.",ex);
			}
			
			//Get centroid points of the most superior and inferior vertebra.
			VertebraPositionEstimator vpe = mSpineView.getPositionEstimator();
			
			BodyViewPoint c7CentroidB = vpe.calculateCentroid(VertebraID.CERVICAL_SEVEN, changedVertebra.getVertebra().getVertebraID(), changedCentroidBVP);
			
			BodyViewPoint s1CentroidB = vpe.calculateCentroid(VertebraID.SACRAL_ONE,changedVertebra.getVertebra().getVertebraID(),changedCentroidBVP);
			//then into the user space
			UPoint c7CentroidU = calculateUserPoint(c7CentroidB);
			UPoint s1CentroidU = calculateUserPoint(s1CentroidB);
			
			// S1 and C7 are one body unit apart, so the scale equals their user distance. For
			// example, centroids 0.6 apart give a scale of 0.6.
			double scale = s1CentroidU.distance(c7CentroidU) / 1.0;
			//Defaulting
			if (mSpineView.getVertebraViews().size() < 2 || scale <= 0d)
				scale = getDefaultScale(); 
				
			// The default can still be zero or negative for a very short boundary. In that case
			// the existing transform and points are kept.
			if (scale > 0d)
			{
				//Gather existing body points and translate to user space
				BodyViewPoint[] bodyViewPoints = gatherAllKnownPoints();
				UPoint[] uPoints = new UPoint[bodyViewPoints.length];
				mBody2User.transform(bodyViewPoints, uPoints);
				
				mBody2User = new OVTransform();
				// The new body origin is the S1 centroid.
				mBody2User.translate(s1CentroidU.x,s1CentroidU.y);
				mBody2User.scale(scale,scale);
				double angle = 0.0;
				// A scale near zero means the centroids nearly coincide and the angle is
				// undefined, so no rotation is applied.
				if (!Geometry.closeToZero(scale))
				{
					double ang = s1CentroidU.angle(c7CentroidU);
					angle   = Geometry.normaliseAngle(ang);
				}
				//Rotate so the body y-axis points from S1 to C7.
				mBody2User.rotate(angle - 1.5707963267948966);
				
				addPointsForDebug(c7CentroidU,s1CentroidU);
				
				try
				{
					//Map the previous user positions back into the new body space.
					mBody2User.inverseTransform(uPoints,bodyViewPoints);
					
					for (int i = 0; i < bodyViewPoints.length;i++)
						bodyViewPoints[i].updateCorrespondingModelPointCoordinates();
				}
				catch (NoninvertibleTransformException ex)
				{
					throw new IllegalStateException("Illegal transform. This can't happen so - if it does there is a major programming error.",ex);
				}
			}	
		}
	}

	/**
	 * Collects the known body points of all vertebra views.
	 * @return The known points as {@link BodyViewPoint}s in the current orientation.
	 */
	private BodyViewPoint[] gatherAllKnownPoints()
	{
		// Read once so that all gathered points share one orientation.
		int orientation = mSpineView.getOrientation();
		List<BodyViewPoint> points = new ArrayList<BodyViewPoint>();
		
		for (Iterator<VertebraView> i =  mSpineView.getVertebraViews().iterator(); i.hasNext();)
		{	
			VertebraView currVertView =  i.next();
			assert currVertView != null;
			
			VertebraPosition pos =  currVertView.getVertebraPosition();
			
			BodyPoint[] knownBodyPoints = pos.obtainBodyPointsByOrientation(orientation);
			
			for (int i2 = 0; i2 < knownBodyPoints.length;i2++)
			{
				BodyPoint bp = knownBodyPoints[i2];
				
				// Null entries are skipped, so the result can be empty.
				if (bp != null)
					points.add(new BodyViewPoint(bp,orientation));
			}
		}
		
		BodyViewPoint[] bvp = new BodyViewPoint[points.size()];
		points.toArray(bvp);
		
		return bvp;
	}
	
	private UPoint[] getVertebraUPoints(VertebraView vertebra,int vertebraPointID,UPoint newPosition)
	{		
		UserPointSupplier ups = vertebra.getSpinalTap().getUserPointSupplier();
		VertebraPoint[] vps = vertebra.getVertebraPosition().obtainPointsByOrientation(mSpineView.getOrientation());
		UPoint[] points = new UPoint[vps.length];
	
		for (int i = 0 ; i< vps.length; i++)
		{
			if (vps[i] != null)
			{
				// The new position replaces only the point with a matching ID, and only when it is
				// non-null. All other points come from the supplier.
				if (vps[i].getID() == vertebraPointID && newPosition != null)
					points[i] = newPosition;
				else
				{
					points[i] = ups.getUserPoint(vps[i].getID());
				}
			}
		}
		return points;
	}

	
	/**
	 * Places key locations at the calculated centroids for debugging.
	 */
	private void addPointsForDebug(UPoint superiorCentroid, UPoint inferiorCentroid)
	{
		// Runs only when the spine view debug signature is active. It only writes key locations
		// into the drawing model.
		if (DebugUtils.isSignatureActive(DranoRaDebugControl.SPINE_VIEW))
		{
			DrawingModel model = mSpineView.getTemplatingView().getDrawingModel();
			
			//Add orientation hotspots
			model.getKeyLocation(Orientation.CRANIAL.getKey()).setPosition(superiorCentroid);
			model.getKeyLocation(Orientation.CAUDAL.getKey()).setPosition(inferiorCentroid);
			UPoint superior = calculateUserPoint(new BodyPoint(0d,1d,0d));
			UPoint inferior = calculateUserPoint(new BodyPoint(0d,0d,0d));
			model.getKeyLocation(Orientation.CRANIAL.getKey()+"_0,1,0").setPosition(superior);
			model.getKeyLocation(Orientation.CAUDAL.getKey()+"_0,0,0").setPosition(inferior);

			VertebraPositionEstimator estimator = mSpineView.getPositionEstimator();
			
			SpineUtils.getAllVertebraIDs(mSpineView.getTemplatingView().getSpeciesType());
			
			Iterator<VertebraID> allItt = SpineUtils.getAllVertebraIDs(mSpineView.getTemplatingView().getSpeciesType()).iterator();

			while (allItt.hasNext())
			{
				VertebraID vid = allItt.next();
				BodyViewPoint centroid = estimator.calculateCentroid(vid);
				UPoint uPoint = calculateUserPoint(centroid);
				model.getKeyLocation(vid.getKey()).setPosition(uPoint);
			}
			
			VertebraView vv;
			
			// For vertebrae that have a view, this loop overwrites the key locations set from the
			// estimator above.
			Iterator<VertebraView> i = mSpineView.getVertebraViews().iterator();
			
			while (i.hasNext())
			{
				vv = i.next();
				VertebraID vid = vv.getVertebra().getVertebraID();
				
				VertebraPosition vp = vv.getVertebraPosition();	
				BodyViewPoint centroid = vp.calculateCentroidPoint(mSpineView.getOrientation()); 
				
				UPoint uPoint = calculateUserPoint(centroid);
				model.getKeyLocation(vid.getKey()).setPosition(uPoint);
			}
		}	
	}
}
