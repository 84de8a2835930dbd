package com.dranora.ortho.trauma.nails;

import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.TraumaTemplate;

public class IMNailTemplate extends TraumaTemplate
{
	/**
		Creates the template and places it at the bottom centre of the image area.
	*/
	public IMNailTemplate(TemplatingView tView,
						  String computerName,
						  Prosthesis prosthesis
					  )
	{
		super(tView, computerName, prosthesis);
		mConstraintAxis = new DLine();
		// The handles must exist before positionFigure places the figure.
		buildHandlesList();
		URectangle imgArea = getDrawingModel().getDisplayImageArea();
		// The figure is centred horizontally, 0.05 above the bottom edge of the image area, and
		// rotated 270 degrees.
		positionFigure(new UPoint(
			imgArea.getX() + imgArea.getWidth() / 2.0,
			imgArea.getY() + imgArea.getHeight() - 0.05), Math.toRadians(270));
	}
	
	/**
		Make a blank template for externalization purposes.
	*/
	public IMNailTemplate() { mConstraintAxis = new DLine(); };

	public int getFieldOfInterest()
	{
		return 10005;
	}

	public void fillMeasurementsOfInterest(ProsthesisSpec pSpec)
	{
		// The length stored in field 10005 is the distance between the head and end handles in mm.
		MPoint headPoint = mHandles[MOVEMENT_POINT_HANDLE].getMmPoint();
		MPoint tailPoint = mHandles[PROSTHESIS_END_HANDLE].getMmPoint();
		float plateLength = (float)Geometry.distance(headPoint, tailPoint);
		pSpec.setFieldMeasure(plateLength, NAIL_LENGTH_ID);

		TraumaDBRecord dbRec = getDBRecord();
		// The diameter is copied from the database record, not measured from the handles.
		float hangerBoltDiam =
			dbRec.getFieldMeasureAsFloat(NAIL_DIAM_AP_ID);
		pSpec.setFieldMeasure(hangerBoltDiam, NAIL_DIAM_AP_ID);
	}

	protected void setHeadHandleProperties(Handle hHead)
	{
		hHead.setInteractive(true);
		hHead.setDisplayStyle(Handle.BULLSEYE_STYLE);
	}

	// Constrains the drag to the axis between the head and tail handles
	protected void startMoveRef(int x, int y)
	{
		// The axis is recomputed from the current handle positions at the start of each drag.
		// moveRef reuses it, so the whole drag stays on that line.
		mConstraintAxis.setLine(mHandles[MOVEMENT_POINT_HANDLE].getDisplayPoint(), mHandles[PROSTHESIS_END_HANDLE].getDisplayPoint());
		mTempPoint.setLocation(x, y);
		DPoint pt2 = mConstraintAxis.closestPoint(mTempPoint);
		super.startMoveRef(pt2.x, pt2.y);
	}
	
	protected void moveRef(int x, int y)
	{
		mTempPoint.setLocation(x, y);
		DPoint pt2 = mConstraintAxis.closestPoint(mTempPoint);
		super.moveRef(pt2.x, pt2.y);
	}

	private DLine mConstraintAxis;
	/**
	 * A single scratch point reused by every drag event.
	 */
	private DPoint mTempPoint = new DPoint();
}
