/*
 * Adapts a TraumaTemplate to the plate-bending workflow. Points and angles are converted between
 * user space and template space through the template's templateToUserTransform, and the unbent
 * outline is supplied as a flexible body. findBendPoints orders the hole positions and the two end
 * handles along the plate, places bend points between them and rebuilds the control edge, which is
 * kept in template space. updateBentState turns lever angles into per-joint bend angles and hands
 * a RecordBender to the prosthesis. It keeps the last recorder so that an unchanged bend is not
 * installed again. The cached outline, last recorder and control edge are transient and are
 * released by dispose.
 */
package com.dranora.ortho.trauma.bending;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.BodyLaterality;
import com.dranora.env.typelists.Orientation;
import com.dranora.gui.propertiesdialog.ItemPropertiesList;
import com.dranora.mechanics.bendy.BasicControlSkeleton;
import com.dranora.mechanics.bendy.BasicFlexibleBody;
import com.dranora.mechanics.bendy.model.FlexibleShapeNode;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.geometry.GPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.OVTransform;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.trauma.MfrTraumaTemplateOutline;
import com.dranora.ortho.trauma.ParametricTemplateFigure;
import com.dranora.ortho.trauma.TraumaProsthesis;
import com.dranora.ortho.trauma.TraumaTemplate;
import com.dranora.ortho.trauma.TraumaTemplateFigure;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.ortho.trauma.screws.ScrewSpec;
import com.dranora.templatedb.TemplateDrawing;

import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class TraumaBendManager implements TemplateBendManager
{
	/**
	 * Template whose handles, holes, transform and prosthesis the manager's methods read; it is
	 * final, so one manager serves one template.
	 */
	private final TraumaTemplate mTemplate;
	/**
	 * Unbent outline in template space. getOutlineBody builds it lazily, and resetOutline and
	 * dispose clear it so the next call rebuilds it from the drawing or figure.
	 */
	private transient MPoint[] mOriginalOutlinePointsTU;
	/**
	 * Recorder most recently handed to the prosthesis. Each new recorder is compared against it,
	 * and it is disposed when replaced or on dispose.
	 */
	private transient RecordBender mLastRecordBender;
	/**
	 * Control edge from the latest findBendPoints, in template space. It is null until then, or
	 * when makeControlEdge could not build one.
	 */
	private transient BasicControlSkeleton mControlEdge;
	

	///////////
	// Public
	///////////
	
	protected TraumaBendManager(TraumaTemplate template)
		{ mTemplate = template; }
	

	@Override
	public ItemPropertiesList getProsthesisPropertiesList()
		{
		ItemPropertiesList list = null;
		if (mTemplate != null)
			{
			Prosthesis prosthesis = mTemplate.getProsthesis();
			if (prosthesis != null)
				{ list = prosthesis.getPropertiesList();	}
			}
		
		return list;
		}


	@Override
	public TraumaTemplate getTemplate() { return mTemplate; }


	@Override
	public void selectTemplate()
		{ mTemplate.getView().setCurrentDisplayListItem(mTemplate); }


	@Override
	public OVTransform toUserSpaceTransform()
		{ return mTemplate.templateToUserTransform(null); }


	/**
	 * Maps a user-space point into template space with the inverse of the template-to-user
	 * transform. If that transform cannot be inverted, the failure is logged and the point's
	 * coordinates are returned unchanged.
	 */
	@Override
	public UPoint toTemplateSpace(GPoint ptUU)
		{
		OVTransform t2u = null;
		t2u = mTemplate.templateToUserTransform(null);
		try					
			{ return t2u.inverseTransform(ptUU, new UPoint()); }
		catch (NoninvertibleTransformException ex) 
			{
			Log.reportException("Bad Transform", ex);
			return new UPoint(ptUU.x, ptUU.y);
			}
		}
	
	
	@Override
	public BasicFlexibleBody getOutlineBody()
		{
		// The outline is built once and reused; each call copies its points into new UPoints, so
		// the returned body never shares point objects with the cache.
		if (mOriginalOutlinePointsTU == null)
			{ mOriginalOutlinePointsTU = getOriginalTemplateOutline(); }
		
		UPoint[] uPoints = new UPoint[mOriginalOutlinePointsTU.length];
		
		for (int i = 0; i < mOriginalOutlinePointsTU.length; ++i)
			{ uPoints[i] = new UPoint(mOriginalOutlinePointsTU[i].x, mOriginalOutlinePointsTU[i].y); }
		
		return new BasicFlexibleBody(uPoints);
		}
	

	/**
	 * With no original drawing, a parametric figure's raw path is converted and any other figure
	 * yields an empty outline; otherwise the drawing's hot-zone path is used.
	 */
	private MPoint[] getOriginalTemplateOutline()
		{
		TemplateDrawing drawing = mTemplate.getOriginalDrawing();
		MPoint[] points = null;
		
		if (drawing == null)
			{
			TraumaTemplateFigure traumaFig = mTemplate.getTraumaFigureFromFigureList();
			if (traumaFig instanceof ParametricTemplateFigure)
				{ points = MfrTraumaTemplateOutline.convertOutline(((ParametricTemplateFigure)traumaFig).getRawPath()); }
			else
				{ points = new MPoint[0]; }
			}
		else
			{
			GeneralPath dwgPath = drawing.getHotZonePath();
			points = MfrTraumaTemplateOutline.buildDrawingOutline(dwgPath);
			}
			
		return points;
		}


	@Override
	public double getTemplateToBoneAngle()
		{
		double toBoneAngleU = getToBoneAngle();
		return userToTemplateAngleAbs(toBoneAngleU);
		}


	/**
	 * Converts a direction rather than a point: the origin and a unit point at angleU are both
	 * mapped back to template space and the angle between them is measured, which cancels the
	 * transform's translation. If the transform cannot be inverted, angleU is returned as is.
	 */
	@Override
	public double userToTemplateAngleAbs(double angleU)
		{
		double angleT = angleU;
		UPoint[] points = { new UPoint(), (new UPoint()).polarPoint(angleU, 1.0) };
		try
			{
			OVTransform m = mTemplate.templateToUserTransform(null);
			m.inverseTransform(points, points);
			angleT = points[0].angle(points[1]);
			}
		catch (NoninvertibleTransformException ex) 
			{ Log.reportException("Bad Transform", ex);		}
		
		return angleT;
		}


	/**
	 * Changes only the sign: the angle is negated for a LEFT or POSTERIOR orientation and negated
	 * again for a contralateral procedure, so both together cancel, e.g. 0.3 with LEFT and
	 * contralateral returns 0.3.
	 */
	@Override
	public double userToTemplateAngleRel(double angleU)
		{
		Orientation prosToXray = mTemplate.getOrientationToXRay();
		if ((prosToXray == Orientation.LEFT) || (prosToXray == Orientation.POSTERIOR))
			{ angleU = -angleU; }
		
		BodyLaterality bodyLat = mTemplate.getProsthesis().getProcedureData().getBodyLaterality();
		if (bodyLat == BodyLaterality.CONTRALATERAL)
			{ angleU = -angleU; }
		
		return angleU;
		}


	/**
	 * Uses handles 2 and 4 as plate start and end, and turns the line between them a quarter turn:
	 * plus for RIGHT, minus for LEFT. Any other orientation leaves NaN.
	 */
	@Override
	public double getToBoneAngle()
		{
		Handle[] handles = mTemplate.getHandles();
		UPoint start = handles[2].getUserPoint();
		UPoint end = handles[4].getUserPoint();
		Orientation orientation = mTemplate.getOrientationToXRay();
			
		double toBoneAng = Double.NaN;
		
		if (orientation == Orientation.RIGHT) 
			{ toBoneAng = Geometry.normaliseAngle(start.angle(end) + (Math.PI/2.0));	}
			
		else if (orientation == Orientation.LEFT)  
			{ toBoneAng = Geometry.normaliseAngle(start.angle(end) - (Math.PI/2.0));	}
			
		return toBoneAng;
		}


	public BasicControlSkeleton getControlEdge()
		{ return mControlEdge; }



	/**
	 * The to-bone angle only acts as a gate here. When it is NaN, or the transform cannot be
	 * inverted, null is returned; otherwise the user-space bend points are mapped into template
	 * space to form the skeleton.
	 */
	protected BasicControlSkeleton makeControlEdge(BendPoint[] bendPointsUU)
		{
		double toBoneAng = getTemplateToBoneAngle();
		BasicControlSkeleton edge = null;
		if (!Double.isNaN(toBoneAng))
			{
			OVTransform t2U = mTemplate.templateToUserTransform(null);
			OVTransform u2T = null;

			try
				{
				u2T = new OVTransform(t2U.createInverse());

				UPoint[] bendPointsTU = new UPoint[bendPointsUU.length];

				u2T.transform(bendPointsUU, bendPointsTU);

				edge = new BasicControlSkeleton(bendPointsTU);
				}
			catch (NoninvertibleTransformException ex)
				{ Log.reportException(ex); }
			}

		return edge;
		}
	
	
	public UPoint getRefPoint()
		{ return mTemplate.getHandles()[2].getUserPoint(); }
	
	
	public double getTemplateAngleU()
		{ return mTemplate.getRefAngle(); }
	
	
	public UPoint getEndPoint()
		{ return mTemplate.getHandles()[4].getUserPoint(); }


	/**
	 * Takes the hole location for the current orientation with no screw specification, which is in
	 * template space, and maps it to user space.
	 */
	public UPoint getHolePosition(TemplateHole hole)
		{
		MPoint pos = hole.getLocation(mTemplate.getOrientationToXRay(), (ScrewSpec)null);
		OVTransform toUser = mTemplate.templateToUserTransform(null);
		return toUser.transform(pos, new UPoint());
		}


	public double getHoleAngleTU(TemplateHole hole)
		{ return hole.getInPlaneAngle(mTemplate.getOrientationToXRay()); 	}


	public BendableTemplateDrawing makeBentTemplateDrawing(BasicFlexibleBody bentOutline) throws NoninvertibleTransformException
		{
		GeneralPath outline = bentOutline.makePath();
		TemplateDrawing originalDrawing = mTemplate.getOriginalDrawing();
		// With no original drawing, the base is made from the parametric figure's raw path or left
		// empty, matching how getOriginalTemplateOutline picks its source.
		if (originalDrawing == null)
			{
			GeneralPath path = null;
			TraumaTemplateFigure traumaFig = mTemplate.getTraumaFigureFromFigureList();		
			if (traumaFig instanceof ParametricTemplateFigure)
				{ 
				path = ((ParametricTemplateFigure)traumaFig).getRawPath();
				originalDrawing = new TemplateDrawing(path); 
				}
			else			
				{ originalDrawing = new TemplateDrawing(); }
			}
		
		BendableTemplateDrawing drawing = new BendableTemplateDrawing(originalDrawing);

		GeneralPath guide = null;
		GeneralPath decoration = null;
		GeneralPath extra = null;
		// Only the bent outline path is supplied, in two slots; the guide, decoration and extra
		// shapes are passed as null.
		drawing.replaceShapes(outline, guide, decoration, outline, extra);
		
		return drawing;
		}
	
	
	@Override
	public void positionTemplate(UPoint newP)
		{ mTemplate.setLocation(newP); }
		
	
	/**
	 * Keeps the template's reference point fixed and turns the figure about it to the given angle.
	 */
	@Override
	public void orientTemplate(double angle)
		{
		UPoint templateRef = mTemplate.getRefPoint();
		mTemplate.positionFigure(templateRef, angle);
		}
		
	
	public final boolean isContralateral()
		{ return (mTemplate.getProsthesis().getProcedureData().getBodyLaterality() == BodyLaterality.CONTRALATERAL); }
	
	
	/**
	 * True for a RIGHT or POSTERIOR orientation; in that case updateBentState negates every
	 * reported bend angle.
	 */
	protected boolean reverseReportAngles()
		{
		Orientation pros2Xray = mTemplate.getOrientationToXRay();
		boolean reverseAnglesReported = ((pros2Xray == Orientation.RIGHT) || (pros2Xray == Orientation.POSTERIOR));
		
		return reverseAnglesReported;
		}


	/**
	 * Needs at least one lever, since levers[0] seeds the previous angle; n levers give n-1
	 * reported angles, one per joint.
	 */
	@Override
	public void updateBentState(TemplateDrawing bentDrawing, UPoint root, WizLever[] levers)
		{
		OVTransform userToMeta = mTemplate.userToMeta();

		Orientation pros2Xray = mTemplate.getOrientationToXRay();
		boolean reverseAnglesReported = reverseReportAngles();

		List<Double> anglesToReport = new ArrayList<>();

		double prevAngle = levers[0].getAngle();
		
		for (int i = 1; i < levers.length; ++i)
			{
			double currentAngle = levers[i].getAngle();
			// Each bend is the change in direction from the previous lever, minus the bend the
			// joint had originally, so an untouched joint reports zero. For example, lever angles
			// 0.0 and 0.5 with an original bend of 0.2 give 0.3, or -0.3 when angles are reversed.
			double absBendAngle = Geometry.normaliseAngle(currentAngle - prevAngle);
			double bentAngle = Geometry.normaliseAngle(absBendAngle - levers[i].getOriginalBend());
			if (reverseAnglesReported)
				{ bentAngle = -bentAngle; }
			anglesToReport.add(new Double(bentAngle));
			prevAngle = currentAngle;
			}

		HoleBender holeBender = new PlateHoleBender(this, root, levers, pros2Xray, isContralateral(), userToMeta);
		RecordBender recordBender = new RecordBender(bentDrawing, holeBender, pros2Xray, anglesToReport);
		// A recorder equal to the last one leaves the prosthesis untouched. Otherwise the new one
		// is stored and installed first, and the old one is disposed only after the prosthesis has
		// been switched over.
		if (mLastRecordBender == null || !mLastRecordBender.equals(recordBender))
			{
			RecordBender lastLastRecordBender = mLastRecordBender;
		 	mLastRecordBender = recordBender;
			((TraumaProsthesis)mTemplate.getProsthesis()).setRecordBender(recordBender);
			DisposeUtils.dispose(new MTLDisposable[] { lastLastRecordBender });
			}
		}

	
	/**
	 * Compares with the recorder kept by updateBentState, so it is meaningful only after one has
	 * been stored.
	 */
	public boolean matchesLastBend(RecordBender recordBender)
		{ return mLastRecordBender.equals(recordBender);	}


	@Override
	public void removeBend()
		{
		if (mTemplate != null)
			{
			Prosthesis prosthesis = mTemplate.getProsthesis();
			if ((prosthesis != null) && (prosthesis instanceof TraumaProsthesis))
				{ ((TraumaProsthesis)prosthesis).setRecordBender(null); }
			}
		}


	@Override
	public void dispose()
		{
		mOriginalOutlinePointsTU = null;
		DisposeUtils.dispose(new MTLDisposable[] { mLastRecordBender, mControlEdge });
		mLastRecordBender = null;
		mControlEdge = null;
		}


	@Override
	public void resetOutline()
		{
		// force outline to be re-found fresh
		mOriginalOutlinePointsTU = null;
		FlexibleShapeNode.reset();
		}
	

	public BendPoint[] findBendPoints()
		{
		Set holes = mTemplate.getHoles();

		Handle[] handles = mTemplate.getHandles();

		UPoint start = handles[2].getUserPoint();
		UPoint end = handles[4].getUserPoint();

		OVTransform toUser = mTemplate.templateToUserTransform(null);

		// Hole positions come back in user space. The start and end handles are added with no hole
		// so that the list spans the whole plate.
		List<TraumaTemplate.HolePosition> holePositions = mTemplate.getHolePositions(toUser, true);
		holePositions.add(new TraumaTemplate.HolePosition(start, null));
		holePositions.add(new TraumaTemplate.HolePosition(end, null));

		// Sorting by distance from the start handle orders the nodes along the plate; the start
		// itself sorts first at distance zero.
		Collections.sort(holePositions, new NodeComparator(start));

		BendPoint[] points = null;

		int index = 0;
		// Sized for one bend point per consecutive pair of nodes plus start and end. If the list
		// holds one position per hole, n holes give n+2 nodes, n+1 midpoints and n+3 points; 2
		// holes give 5.
		points = new BendPoint[holes.size() + 3];

		points[index++] = new BendPoint(start);

		TraumaTemplate.HolePosition prev = null;

		for (TraumaTemplate.HolePosition curr : holePositions)
			{
			if (prev != null)
				{
				double bentHoleAngle = 0.0;
				UPoint bentHolePosition = prev.getBentPosition();
				if (bentHolePosition != null)
					{
					// A bent position away from the node gives its angle relative to the segment
					// towards the next node; a missing or coincident bent position leaves the
					// angle at zero.
					if (Geometry.distance(bentHolePosition, prev) > 0.0)
						{ bentHoleAngle = prev.angle(bentHolePosition) - prev.angle(curr); 	}
					}

				// The bend point sits midway between two nodes and carries the hole of the farther
				// one, so the segment that ends at the end handle carries no hole.
				BendPoint bend = new BendPoint(prev.midPoint(curr), curr.getHole(), bentHoleAngle);

				points[index++] = bend;
				}

			prev = curr;
			}

		points[index++] = new BendPoint(end);

		// The new edge is built before the old one is disposed and replaced; when makeControlEdge
		// returns null, the field becomes null.
		BasicControlSkeleton edge = makeControlEdge(points);
		DisposeUtils.dispose(new MTLDisposable[] { mControlEdge });
		mControlEdge = edge;

		return points;
		}


	/**
	 * Orders points by distance from a fixed reference. Equal distances compare as 0, and since
	 * Collections.sort is stable such points keep their insertion order.
	 */
	private static class NodeComparator implements Comparator<UPoint>, Serializable
		{
		private final UPoint mRef;


		///////////
		// Public
		///////////


		public NodeComparator(UPoint ref)
			{ mRef = ref;	}


		@Override
		public int compare(UPoint first, UPoint second)
			{
			double dist1 = first.distance(mRef);
			double dist2 = second.distance(mRef);

			if (dist1 < dist2)
				{ return -1; }
			else if (dist1 > dist2)
				{ return 1; }
			else
				{ return 0; }
			}
		}
	}
