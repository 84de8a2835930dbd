package com.dranora.ortho.trauma.bending;

import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ScrewType;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.holes.BentTemplateHole;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.templatedb.TemplateDrawing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * TemplateDBRecord for a bent TemplateDrawing.  Everything except the drawing and
 * the holes is delegated to the original record.
 */
public class BentTemplateDBRecord extends TraumaDBRecord {
	private TraumaDBRecord mTraumaDBRecordToBend;
	private TemplateDrawing mBentTemplateDrawing;
	/**
	 * One entry per original hole, in the order of the original record's getHoles.
	 */
	private List mBentHoles;
	
	public BentTemplateDBRecord (TraumaDBRecord recToBend, RecordBender bender) {
		mTraumaDBRecordToBend = recToBend;
		mBentTemplateDrawing = bender.getDrawing ();
		mBentHoles = new ArrayList ();

		// Every hole of the record should pass holeBender.canBend; RecordBender.canBend checks
		// exactly that before a bent record is built.
		HoleBender holeBender = bender.getHoleBender ();
		Iterator preBentHoleItt = mTraumaDBRecordToBend.getHoles().iterator();
		// replace each hole with a new, offset hole
		while(preBentHoleItt.hasNext()) {
			TemplateHole preBentHole = (TemplateHole)preBentHoleItt.next();
			BentTemplateHole bentHole = holeBender.getBentHole(preBentHole);
			// The bent hole replaces its original at the same position in the list.
			mBentHoles.add(bentHole);
		}
	}

	/**
	 * Leaves every field null, so each delegating method throws NullPointerException until fields
	 * are set.
	 */
	public BentTemplateDBRecord () {}

	/**
	 * Everything is done via our actual TemplateDBRecord
	 */
	public Vector getReport () { return mTraumaDBRecordToBend.getReport (); }
	/**
	 * Bent records never report sub-parts.
	 */
	protected Vector getSubPartsReport(String subPartNumbers, int reportType) { return null; }

	/**
	 * Return our replacement template drawing
	 */
	public TemplateDrawing getDrawing () { return mBentTemplateDrawing; }

	/**
	 * Return the list of bent, offset holes
	 */
	public List getHoles () { return mBentHoles; }

	// ===============================================================
	// debugging
	// ===============================================================

	/**
	 * printable version of our object
	 */
	public String toString () { return "<TemplateDBRecordBender: " + mTraumaDBRecordToBend.toString () + ">"; }

		/**
		 * Returns the unbent record this one wraps.
		 */
		public TemplateDBRecord getOriginalRecord()
		{
			return mTraumaDBRecordToBend;
		}

	public boolean matches(ProsthesisSpec spec) {
		// Matching and specification come from the original, so a bent record matches the same
		// specs as its unbent source.
		return mTraumaDBRecordToBend.matches(spec);
	}
	/**
	 * This is the Prosthesis that this record matches.
	 */
	public ProsthesisSpec getProsthesisSpec() {
		return mTraumaDBRecordToBend.getProsthesisSpec();
	}

	public ScrewType getScrewType() {
		return mTraumaDBRecordToBend.getScrewType();
	}
	
	/**
	 * Returns report label of given item to print on template report
	 * @return java.lang.String
	 */
	protected String getItemLabel(int itemID) {
		// Delegates to getItemReportLabel on the original, not to its getItemLabel.
		return mTraumaDBRecordToBend.getItemReportLabel(itemID);
	}

	public int getComponentID() {
		return mTraumaDBRecordToBend.getComponentID();
	}
	/**
	 * Anterior/Posterior, Medial/Lateral, Superior/Inferior
	 * Annoyingly enough there are implants which do not have an 
	 * orientation.
	 */
	public boolean hasOrientation() {
		return mTraumaDBRecordToBend.hasOrientation();
	}
	/**
	 * The current axis the implant is relevant to. 
	 */
	public BodyAxis getBodyAxis() {
		return mTraumaDBRecordToBend.getBodyAxis();
	}
	/**
	 * The Side the template is drawn for - Left, Right or Both.
	 */
	public Side getDrawnSide() {
		return mTraumaDBRecordToBend.getDrawnSide();
	}
	/**
	 * The plane for which the drawing is defined.
	 */
	public Orientation getDrawingOrientation() {
		return mTraumaDBRecordToBend.getDrawingOrientation();
	}
	/**
	 * Returns the laterality of the procedure (Left, Right, etc).
	 */
	public ProcedureLaterality getProcedureLaterality() {
		return mTraumaDBRecordToBend.getProcedureLaterality();
	}
	/**
	 * If true, the template is forced to flip L/R even if the bam drawing
	 * and the procedure sides match.
	 */
	public boolean getForceFlip() {
		return mTraumaDBRecordToBend.getForceFlip();
	}

	public Figure makeFigure(VectorPad panel, ProsthesisTemplate template, Prosthesis pros) {
		return mTraumaDBRecordToBend.makeFigure(panel,template,pros);
	}
	/**
	 * method to look up a field's distance value for a given template
	 */
	public int getFieldMeasure(int fieldID) {
		return mTraumaDBRecordToBend.getFieldMeasure(fieldID);
	}
	/**
	 * Looks up the db record for an abstract field value.  for checkbox, and
	 * for value of droplist elements.
	 */
	public int getField(int fieldID) {
		return mTraumaDBRecordToBend.getField(fieldID);
	}
	/**
	 * Looks up the db record for a droplist element
	 */
	public String getFieldDisplay(int fieldID) {
		return mTraumaDBRecordToBend.getFieldDisplay(fieldID);
	}
}
