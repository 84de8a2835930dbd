/*
 * Places and moves the tibial knee template on a templating view. A new template starts centred
 * horizontally and part way down the image. It can then be repositioned from a landmark wizard on
 * the same display side. On sagittal views that is the lower-leg AP or tibial AP wizard; on
 * transverse views it is the tibial lateral wizard. On transverse views, the drag and rotation
 * point is shifted by the anterior distance of the tibial record selected for component ID 4.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.SelectionResultType;
import com.dranora.ortho.templateselections.TemplateSelection;
import com.dranora.ortho.wizard.KneeLowLegAPWizard;
import com.dranora.ortho.wizard.KneeTibialAPWizard;
import com.dranora.ortho.wizard.KneeTibialLatWizard;
import com.dranora.ortho.wizard.Wizard;

import java.util.Iterator;

public class KneeTibialTemplate
	extends KneeJointTemplate	{

		public KneeTibialTemplate (TemplatingView enclosingView, Prosthesis prosthesis) {
			super(enclosingView, "Tibial", prosthesis);
			// Handles are built before the figure is first positioned, and mHandles[0] later
			// supplies the scaling for the drag vector.
			buildHandlesList();
			URectangle boundary = getDrawingModel().getDisplayImageArea();
			// For a 800 by 1000 image area the figure is placed at (400, 450), rotated 90 degrees.
			positionFigure(
				new UPoint(boundary.getWidth() / 2.0,
					boundary.getHeight() * 0.45),
					Math.toRadians(90));
			}

		public KneeTibialTemplate() {
		}

		//
		//	positionFigureFromWizard()
		//
		//	Finds the KneeLowLegAPWizard or KneeTibialAPWizard
		//	for this view and positions the current tibial
		//	template relative to it.  We use the KneeTibialAPWizard
		//	by preference if it exists, otherwise we use the KneeLowLegAPWizard
		//
		//	Knee lateral view uses a KneeTibialLatWizard
		//

		@Override
		public void positionFigureFromWizard() {
			TemplatingView view = getView();
			if (view.getCurrentXrayBodyAxis() == BodyAxis.SAGITTAL) {
				KneeLowLegAPWizard kneeLowLegAPWiz = null;
				KneeTibialAPWizard kneeTibialAPWiz = null;
				for (Iterator i = view.getWizardIterator(); i.hasNext();)	{
					Wizard wiz = (Wizard) i.next();
					if (wiz instanceof KneeLowLegAPWizard)	{
						if (getDisplaySide() == wiz.getDisplaySide())	{
							// Only the first matching wizard of each kind on this display side is
							// kept; later ones of the same kind are ignored.
							if (kneeLowLegAPWiz == null)	{
								kneeLowLegAPWiz = (KneeLowLegAPWizard) wiz;
								}
							}
						}
					else if	(wiz instanceof KneeTibialAPWizard)	{
						if	(getDisplaySide() == wiz.getDisplaySide())	{
							if (kneeTibialAPWiz == null) {
								kneeTibialAPWiz = (KneeTibialAPWizard)wiz;
							}
						}
					}
				}
				// The lower-leg AP wizard is applied first and the tibial AP wizard second, so
				// when both exist the tibial AP position overrides the other. The wizard angle is
				// negated to give the figure rotation.
				if (kneeLowLegAPWiz != null)	{
					UPoint ref = kneeLowLegAPWiz.getTibialRefPoint();
					positionFigure(ref, -kneeLowLegAPWiz.getTibialAxisAngle());
					}

				if (kneeTibialAPWiz != null && getDisplaySide() == kneeTibialAPWiz.getDisplaySide())	{
					UPoint ref = kneeTibialAPWiz.getTibialRefPoint();
					positionFigure(ref, -kneeTibialAPWiz.getTibialAxisAngle());
				}
			}
			else if (view.getCurrentXrayBodyAxis() == BodyAxis.TRANSVERSE)	{
				KneeTibialLatWizard kneeTibialLatWiz = null;
				for (Iterator i = view.getWizardIterator(); i.hasNext();)	{
					Wizard wiz = (Wizard) i.next();
					if (wiz instanceof KneeTibialLatWizard)	{
						// Keeps the lateral wizard on this template's display side with the
						// highest workflow stage ID.
						if	(getDisplaySide() == wiz.getDisplaySide() && (kneeTibialLatWiz == null
								|| wiz.getWorkflowStage().getID() >
									kneeTibialLatWiz.getWorkflowStage().getID()))	{
									kneeTibialLatWiz = (KneeTibialLatWizard) wiz;
									}
							}
					}
					if (kneeTibialLatWiz != null && getDisplaySide() == kneeTibialLatWiz.getDisplaySide())	{
						UPoint ref = kneeTibialLatWiz.getTibialRefPoint();
						positionFigure(ref, -kneeTibialLatWiz.getTibialAxisAngle());
					}
				}
			}

		///
		//	getDragPointVector()
		//
		//	On the lateral view we drag/rotate the tibial from a point
		//	towards the front of the knee that is determined by the anterior distance
		//	measurement of the currently-selected tibial stem
		//

		@Override
		protected UDimension getDragPointVector() {
			// Starts as a zero vector, which is returned unchanged whenever any condition below
			// fails: wrong assembly, a non-transverse view, no procedure data, an invalid
			// selection or no record.
			UDimension vec = new UDimension();
			BodyAxis axis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());
			if (getAssemblyName().equals("Tibial") && axis == BodyAxis.TRANSVERSE)	{
				ProcedureData pd = getProsthesis().getProcedureData();
				if (pd != null)	{
					TemplateSelection selection =
						pd.getTemplateSelections().getRecordSelector()
							.selectRecord(getProsthesis(), 4);
					if (selection.getResultType() == SelectionResultType.VALID)	{
						TemplateDBRecord rec = selection.getSelectedRecord(getView().getCurrentXrayBodyAxis());
						if (rec != null)	{
							KneeProsthesisSpec spec = (KneeProsthesisSpec) rec.getProsthesisSpec();
							// The stored measure is divided by 10 and then negated before
							// conversion from millimetres to user units. For example, 150 becomes
							// -15.0 mm, which moves the point against the positive width
							// direction.
							double anteriorDist = spec.getAnteriorDistanceMeasure() / 10.0;
							vec.width = mHandles[0].getScaling().mmToUsr(-anteriorDist);
						}
					}
				}
			}
			return vec;
		}

		@Override
		protected UDimension getRotationPointVector() {
			// Rotation pivots on the same offset point used for dragging.
			return getDragPointVector();
		}

}
