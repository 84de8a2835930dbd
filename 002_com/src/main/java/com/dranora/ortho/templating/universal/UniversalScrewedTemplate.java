package com.dranora.ortho.templating.universal;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplateFigure;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.ProsthesisSpecificRecordSelector;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.templating.screws.ScrewFixTemplate;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

/**
 * Screw-fixed template for universal prostheses; figure handling is delegated to UniversalTemplateWorker.
 */

public class UniversalScrewedTemplate extends ScrewFixTemplate
    {

    //-------------------------Construction-------------------------

    public UniversalScrewedTemplate (TemplatingView view, String assemblyName, Prosthesis prosthesis)
        {
        super(view, assemblyName, prosthesis);
        // The handles must exist before setUpRotationPoint reads mHandles.
        buildHandlesList();
        // Both constructors turn constrained drag off, so a restored template drags the same way
        // as a new one.
        super.setUsesConstrainedDrag(false);
        UniversalTemplateWorker.setUpRotationPoint(mHandles);

        // Position the figure along the initial template vector.
        ULine initVector = UniversalTemplateWorker.getInitialTemplateFigureVector(getDrawingModel());
        // The figure is placed at the start point of the initial vector and turned to its angle.
        positionFigure(initVector.getStartPoint(), initVector.getAngle());
        }

    /**
        Used by Restore only.
        */
    public UniversalScrewedTemplate()
        {
        // Builds no handles and does not position the figure; restore is left to supply that
        // state.
        super.setUsesConstrainedDrag(false);
        }


    //-------------------------Misc ---------------------------------

    /**
     Display name of this template's assembly, as given by the UniversalProduct.
     */
    public String getAssemblyNameDisplay()
        {
        UniversalProduct up = ((UniversalProduct) getProsthesis().getProduct());
        return UniversalTemplateWorker.getAssemblyNameDisplay(up, mAssemblyName);
        }

    public void restoreToAction(Object targetView)
        {
        super.restoreToAction(targetView);
        }

    public void positionFigureFromWizard()
        {
        }

    /**
      Sets the figure through UniversalTemplateWorker, using the record selector of this prosthesis.
      */
    protected void setFigure(TemplateDBRecord record, ProsthesisTemplateFigure figure, BodyAxis bodyAxis)
        {
        TemplateSelections selections = getProsthesis().getProcedureData().getTemplateSelections();
        ProsthesisSpecificRecordSelector prossRecordSelector = selections.getRecordSelector(getProsthesis());
        UniversalTemplateWorker.setFigure(record, figure, prossRecordSelector, bodyAxis, mFlipped, getProsthesis(), mFigureList, 0);
        }

    /**
     * The first step in rotating. We are about to rotate.  Set up the display on the view
     * @param hitX the starting X.
     * @param hitY the starting Y.
     */
    @Override
    protected void startRotate(int hitX, int hitY)
        {
        // show the rotation handle at the hit point
        mHandles[2].setDisplayPoint(hitX, hitY);
        // mHandles[2] is the handle shown only while rotating; it is placed at the hit point
        // before the superclass starts the rotation.
        mHandles[2].setVisible(true);

        super.startRotate(hitX, hitY);
        }

    @Override
    protected void endRotate()
        {
        // Hidden before the superclass ends the rotation, so the handle appears only during a
        // rotation.
        mHandles[2].setVisible(false);
        super.endRotate();
        }


    /**
     Delegates to UniversalTemplateWorker to decide whether the component is a master assembly.
     */
    protected boolean isMasterAssembly(int componentID)
        {
        return UniversalTemplateWorker.isMasterAssembly(componentID);
        }


    /**
     Placeholder to surpress superclass functionality.
     */
    protected void setTraumaFigure(TemplateDBRecord record, TraumaTemplateFigure figure, BodyAxis bodyAxis)
        {
        // Does Nothing.
        }

    /**
      Lets UniversalTemplateWorker decide whether to flip, given the superclass' answer.
      */
    @Override protected boolean needsFlip(TemplateDBRecord record)
        {
        // The superclass' answer is passed in for UniversalTemplateWorker to use in its own
        // decision.
        return UniversalTemplateWorker.needsFlip(getView(), getProsthesis(), super.needsFlip(record));
        }

    }
