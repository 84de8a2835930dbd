/*
 * Places and drives a prosthesis template from the universal manufacturer library on a templating
 * view, handing most lookups to UniversalTemplateWorker. The full constructor builds the handles,
 * switches off constrained dragging, sets up the rotation point and positions the figure along an
 * initial vector. The no-argument constructor only switches off constrained dragging and leaves
 * the rest to archive restore. Figure setup, flipping, assembly display names and master-assembly
 * checks pass the template's prosthesis, view or handles to the worker. Handle index 2 serves as
 * the visible marker during a rotation.
 */
package com.dranora.ortho.templating.universal;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisTemplate;
import com.dranora.ortho.manufacturer.ProsthesisTemplateFigure;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.ProsthesisSpecificRecordSelector;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

/// Template for prostheses of Universal Template Manufacturers.

public final class UniversalTemplate extends ProsthesisTemplate {

    public UniversalTemplate(TemplatingView tview, String assemblyName,
                             Prosthesis prosthesis) {
        super(tview, assemblyName, prosthesis);
        // The handle array must exist before the worker sets the rotation point on it below.
        buildHandlesList();
        super.setUsesConstrainedDrag(false);
        UniversalTemplateWorker.setUpRotationPoint(mHandles);
        ULine l = UniversalTemplateWorker.getInitialTemplateFigureVector(getDrawingModel());
        // The figure starts at the vector's start point, turned to the vector's angle.
        positionFigure(l.getStartPoint(), l.getAngle());
    }

    /// Constructor for template restore from archive.
    public UniversalTemplate() {
        super.setUsesConstrainedDrag(false);
    }

    @Override
    public String getAssemblyNameDisplay() {
        UniversalProduct up = (UniversalProduct) getProsthesis().getProduct();
        return UniversalTemplateWorker.getAssemblyNameDisplay(up, mAssemblyName);
    }

    @Override
    public void restoreToAction(Object context) {
        // Keep only the first five handles
        Handle[] tmp = mHandles;
        // System.arraycopy needs the restored array to hold at least five handles and throws
        // IndexOutOfBoundsException otherwise. Any handles past index 4 are dropped before the
        // base class restores the rest.
        mHandles = new Handle[5];
        System.arraycopy(tmp, 0, mHandles, 0, 5);
        super.restoreToAction(context);
    }

    @Override
    public void positionFigureFromWizard() {
    }

    @Override
    protected void setFigure(TemplateDBRecord db_record,
                             ProsthesisTemplateFigure fig,
                             BodyAxis laterality) {
        TemplateSelections selections = getProsthesis().getProcedureData().getTemplateSelections();
        ProsthesisSpecificRecordSelector record_selector = selections.getRecordSelector(getProsthesis());
        UniversalTemplateWorker.setFigure(db_record, fig,
                record_selector,
                laterality, mFlipped,
                getProsthesis(), mFigureList,
                0);
    }

    @Override
    protected void setTraumaFigure(TemplateDBRecord db_record,
                                   TraumaTemplateFigure fig,
                                   BodyAxis laterality) {
        // no trauma figures in this template
    }

    @Override
    protected void startRotate(int xh, int yh) {
        // Handle index 2 is shown at the point where the rotation begins and is hidden again in
        // endRotate.
        Handle r = mHandles[2];
        r.setDisplayPoint(xh, yh);
        r.setVisible(true);
        super.startRotate(xh, yh);
    }

    @Override
    protected void endRotate() {
        mHandles[2].setVisible(false);
        super.endRotate();
    }

    @Override
    protected boolean needsFlip(TemplateDBRecord db_record) {
        // The base class decision goes to the worker, which gives the final answer from the view
        // and the prosthesis.
        return UniversalTemplateWorker.needsFlip(getView(),getProsthesis(),super.needsFlip(db_record));
    }

    @Override
    protected boolean isMasterAssembly(int componentID) {
       return UniversalTemplateWorker.isMasterAssembly(componentID);
    }
}
