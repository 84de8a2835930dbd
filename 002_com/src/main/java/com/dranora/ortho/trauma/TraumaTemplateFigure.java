/*
 * Draws a trauma template on a vector pad and supplies its on-screen boundary, handing outline
 * geometry and drawing to a manufacturer outline that the constructor builds through the
 * overridable makeMfrOutline. draw places the warning label and any added record labels beside the
 * boundary, pales the current colour when a warning is set, then draws guides, the outline and the
 * three reference handles, and finally restores the caller's stroke and colour. draw reads its
 * scaling from the handle at the reference index set by setRefHandles, which is 0 until that call.
 * Transforms, invariant and movement handles and selection data all come from the controlling
 * template, which dispose drops along with the outline and labels.
 */
package com.dranora.ortho.trauma;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.env.typelists.Side;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.FigureLabel;
import com.dranora.ortho.figure.FigureLabelAlignment;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.manufacturer.TemplateFigure;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.templateselections.SelectorType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.templatedb.TextLabel;
import com.dranora.util.DebugUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.Vector;

/**
 * Subclasses supply the outline through makeMfrOutline and may override isDisplayable, drawGuides
 * and drawShape, which draw consults in that order.
 */
public abstract class TraumaTemplateFigure extends Figure implements TemplateFigure {

	/**
	 * gap between the display boundary and its labels
	 */
	private static final int LABEL_SPACER = 10;
	/**
	 * Built in the constructor by makeMfrOutline; it does the geometry, boundary and drawing work,
	 * and dispose sets it to null.
	 */
	private MfrTraumaTemplateOutline mMfrOutline;
	private final int mComponentID;
	protected TraumaTemplate mTemplate;
	/**
	 * Handle indices passed to drawHandles; rebuilt whenever setRefHandles changes the three
	 * indices, and all zero before that call.
	 */
	private int[] mMyHandles;
	private int mRefH, mEndH, mFirstScrewH;
	/**
	 * The warning label is the first entry of mLabels, so it is laid out and drawn together with
	 * the record labels added later.
	 */
	private transient FigureLabel mWarningLabel;
	private transient Vector<FigureLabel> mLabels;
	
	/**
	 * makeMfrOutline is called while this object is still under construction, so an override runs
	 * before any subclass field initialisers.
	 */
	public TraumaTemplateFigure(int componentID, TraumaTemplate template) {
		mComponentID = componentID;
		mTemplate = template;
		mMfrOutline = makeMfrOutline(this);
		mMyHandles = new int[]{mRefH, mEndH, mFirstScrewH};
		mLabels = new Vector<FigureLabel>();
		// Starts with empty text, so no warning shows and no paling happens until setWarning
		// supplies text; the bold red disclaimer font sets it apart from record labels.
		mWarningLabel = new FigureLabel("", OVFontFactory.DISCLAIMER_FONT.getFont().deriveFont(Font.BOLD), Color.RED);
		mLabels.add(mWarningLabel);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (mLabels != null) {
			mLabels.clear();
			mLabels = null;
		}
		mWarningLabel = null;
		mMfrOutline = null;
		mTemplate = null;
	}

	/**
	 * Appends one figure per record label after the warning label; calling it twice adds the
	 * labels twice, since nothing is deduplicated.
	 */
	public void addLabels(Vector<TextLabel> labels) {
		for (TextLabel label : labels) {
			mLabels.add(label.createTextLabelFigure());
		}
	}

	public void setWarning(String warning) {
		mWarningLabel.setText(warning);
	}
	
	public int getComponentID() {
		return mComponentID;
	}

	public boolean isAssemblyMaster() {
		return true;
	}

	protected MfrTraumaTemplateOutline makeMfrOutline(TraumaTemplateFigure fig) {
		return new MfrTraumaTemplateOutline(fig);
	}

	protected DPoint transformPoint(MPoint mm) {
		return mMfrOutline.transformPoint(mm);
	}

	public AffineTransform getTemplateToDisplayTransform() {
		return mTemplate.getTemplateToDisplayTransform();
	}
	
	/**
	 * The array is rebuilt here because the one made in the constructor holds copies of the old
	 * values, not references to the fields.
	 */
	public void setRefHandles(int refH, int endH, int firstScrewH) {
		mRefH = refH;
		mEndH = endH;
		mFirstScrewH = firstScrewH;
		mMyHandles = new int[]{mRefH, mEndH, mFirstScrewH};
	}

	@Override
	public String toString() {
		StringBuilder inspection = new StringBuilder();
		inspection.append('{');
		inspection.append(DebugUtils.getClassName(this));
		inspection.append(": ");
		inspection.append("componentID=");
		inspection.append(getComponentID());
		inspection.append(", outline={");
		inspection.append(mMfrOutline.toString());
		inspection.append('}');
		inspection.append('}');
		return inspection.toString();
	}

	@Override
	public String inspectData(String clauseStart) {
		StringBuilder inspect = new StringBuilder(clauseStart);
		inspect.append(DebugUtils.getClassName(this));
		inspect.append(", id=");
		inspect.append(getComponentID());
		return inspect.toString();
	}
		
	public void setParams(TraumaDBRecord rec){
		mMfrOutline.setDrawing(rec.getDrawing());
	}

	public MPoint[] getOutline() {
		return mMfrOutline.getOutline();
	}

	// Boundary methods
	public Shape getBoundary() {
		// Includes the axis lines; getBounds and getActiveDisplayBoundary pass false and leave
		// them out.
		return getBoundary(true);
	}

	@Override
	public Boundary getBounds(Handle[] handles) {
		return new Boundary(getBoundary(false));
	}

	public Shape getActiveDisplayBoundary() {
		return getBoundary(false);
	}

	/**
	 * Return the boundary of this template, optionally including the axis lines.
	 * While rotating, the line from the rotation centre to the rotation point is
	 * included as well.
	 * 
	 * @return a shape defining the boundary of this prosthesis in display coords
	 *         (for drawing onscreen or evaluating cursor impingement).
	 */
	private Shape getBoundary(boolean includeAxisLines) {
		// The outline gets a graphics context borrowed from the vector panel when there is one,
		// otherwise null, and the finally block disposes it even if getBounds throws.
		Graphics2D g = null;
		VectorPad vp = getVectorPanel();
		if (vp != null)
			g = (Graphics2D) vp.getGraphics();
		Shape template;
		try {
			template = mMfrOutline.getBounds(g, includeAxisLines);
		} finally {
			if (g != null)
				g.dispose();
		}

		// While rotating, the segment from rotation centre to rotation point comes first and the
		// template shape is appended unconnected, so both belong to one returned path.
		if (mRotatePoint != null) {
			GeneralPath fLine = new GeneralPath();
			fLine.moveTo((float) mRotateCenter.x, (float) mRotateCenter.y);
			fLine.lineTo((float) mRotatePoint.x, (float) mRotatePoint.y);
			fLine.append(template, false);
			return fLine;
		}
		return template;
	}

	public Handle getInvariantHandle() {
		return mTemplate.getInvariantHandle();
	}

	public Handle getMainHandle() {
		return mTemplate.getMovementHandle();
	}

	/**
	 * @return true
	 */
	public boolean isDisplayable() {
		return true;
	}

	@Override
	public void draw(VectorPad vp, Handle[] handles, Graphics g, boolean selected, boolean visible) {
		// Scaling comes from the reference handle, so handles must have an entry at mRefH; when
		// the calibrated status equals 1 nothing at all is drawn.
		Scaling s = handles[mRefH].getScaling();
		if (visible && isDisplayable() && s.getCalibratedStatus() != 1) {
			Graphics2D g2 = (Graphics2D) g;
			// Stroke and colour are saved here and restored at the end, so paling and drawing
			// calls leave the caller's graphics as they were.
			Stroke thickStroke = g2.getStroke();
			Color color = g2.getColor();

			Shape bounds = getActiveDisplayBoundary();
			Rectangle bShape = bounds.getBounds();

			FigureLabelAlignment preferredAlignment = FigureLabelAlignment.CENTER;
			DPoint labelPos;
			// An empty boundary has no side to place labels on, so the labels go centred below the
			// movement handle, lowered by the handle's height plus LABEL_SPACER.
			if (bShape.width == 0 && bShape.height == 0) {
				Handle movementHandle = mTemplate.getMovementHandle();
				labelPos = movementHandle.getDisplayPoint();
				labelPos.y += movementHandle.getBounds().getBounds().height + LABEL_SPACER;
			} else {
				// Labels sit level with the boundary's vertical middle: LABEL_SPACER past its
				// right edge and left-aligned on the right display side, otherwise that far left
				// of its left edge and right-aligned; e.g. bounds x=100, y=20, 50x40 on the right
				// side give (160, 40).
				labelPos = new DPoint(bShape.x + ((mTemplate.getDisplaySide() == Side.RIGHT) ? (bShape.width + LABEL_SPACER) : -LABEL_SPACER), bShape.y + bShape.height / 2);
				preferredAlignment = mTemplate.getDisplaySide() == Side.RIGHT ? FigureLabelAlignment.LEFT : FigureLabelAlignment.RIGHT;
			}
			drawLabels(mLabels, vp, g2, labelPos, preferredAlignment);
			
			// A non-empty warning pales whatever colour is current, so guides, outline and handles
			// below are drawn paler while the labels above were drawn at full colour.
			String warningText = mWarningLabel.getText();
			if (warningText != null && warningText.length() > 0) {
				Color currentColor = g2.getColor();
				g2.setColor(paler(currentColor));
			}
			drawGuides(s, handles, g);
			// Outline failures are logged rather than thrown, so the handles are still drawn and
			// the stroke and colour still restored.
			try {
				drawShape(s, handles, g);
			} catch (Exception e) {
				Log.reportException(e);
			}
			drawHandles(handles, g, selected, mMyHandles);

			g2.setColor(color);
			g2.setStroke(thickStroke);
		}
	}

	public void drawShape(Scaling s, Handle[] handles, Graphics g) {
		mMfrOutline.draw(g, handles);
	}

	/** Defaults to doing nothing, override if required */
	public void drawGuides(Scaling s, Handle[] handles, Graphics g) {
	}

	public boolean isControlledByTemplate(TraumaTemplate template) {
		assert (template != null && mTemplate != null);
		// Identity comparison: a distinct template instance never counts, even if it is equal.
		return mTemplate == template;
	}

	@Override
	protected Color paler(Color c) {
		return super.paler(c);
	}

	public boolean hasSelectionUsedDefaults() {
		// Looks up the record selection for this component's ID on the template's prosthesis and
		// reports whether the default criterion was among the criteria used.
		TemplateSelections selections = mTemplate.getProsthesis().getProcedureData().getTemplateSelections();
		TemplateSelection selection = selections.getRecordSelector().selectRecord(mTemplate.getProsthesis(), getComponentID());
		return selection.getSelectionCriteraUsed().contains(SelectorType.DEFAULT);
	}

	public boolean hasGeneratedDrawings() {
		return mTemplate.getProsthesis().getProduct().hasGeneratedDrawings();
	}

}
