/*
 * A base class for joint prosthesis templates, whose sides are treated as mirrored. setFigure
 * configures a ProsthesisTemplateFigure with its record, the prosthesis's record selector, the
 * flip state, the body axis and the laterality. It then swaps the figure into mFigureList,
 * removing any earlier figure or warning text with the same component ID, and refreshes the
 * animation regions. The trauma figure hook does nothing at this level.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.WarningTextFigure;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.templateselections.ProsthesisSpecificRecordSelector;
import com.dranora.ortho.templateselections.TemplateSelections;
import com.dranora.ortho.trauma.TraumaTemplateFigure;

import java.util.Iterator;

public abstract class JointTemplate extends ProsthesisTemplate {

  public JointTemplate() {
  }

  /**
   * Convenience ctor that takes the core elements as parameters.
   *
   * @param view a TemplatingView
   * @param assemblyName the name of the assembly
   */
  public JointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
    super(view, assemblyName, prosthesis);
  }

  protected boolean diffSidesAreMirrored() {
    // Joint templates always report mirrored sides unless a subclass overrides this.
    return true;
  }

  protected void setFigure(TemplateDBRecord rec, ProsthesisTemplateFigure subFigure, BodyAxis axis) {
    TemplateSelections selections = getProsthesis().getProcedureData().getTemplateSelections();
    ProsthesisSpecificRecordSelector selector = selections.getRecordSelector(getProsthesis());
    // Tell the figure the mirror status of this template.
    subFigure.setParams(rec, selector, mFlipped, axis, getProsthesis().getProcedureLaterality());

    // The figure list is updated before the animation refresh, so the animation works from the new
    // figure.
    replaceTemplateFigure(subFigure);
    getAnimationRegionManager().updateAnimation();

  }

  /**
   * Trauma figures are ignored for joint templates.
   */
  protected void setTraumaFigure(TemplateDBRecord rec, TraumaTemplateFigure subFigure, BodyAxis axis) {}

  private void replaceTemplateFigure(ProsthesisTemplateFigure fig) {
    int componentID = fig.getComponentID();

    Iterator<Figure> i = mFigureList.iterator();

    // Removal goes through the iterator while walking the list, and each removed figure is
    // disposed. Both the old template figure and any warning text for the same component are
    // dropped.
    while (i.hasNext()) {
      Figure curr = i.next();

      if (curr instanceof WarningTextFigure) {
        if (((WarningTextFigure) curr).getComponentID() == componentID) {
          i.remove();
          curr.dispose();
        }
      } else if ((curr instanceof ProsthesisTemplateFigure) &&
                 ((ProsthesisTemplateFigure) curr).getComponentID() == componentID) {
        i.remove();
        curr.dispose();
      }
    }//end while

    // An assembly master figure is inserted at index 0; any other figure is appended after the
    // existing ones.
    if (fig.isAssemblyMaster()) {
      mFigureList.addFigure(0, fig);
    } else {
      mFigureList.addFigure(fig);
    }
  }//end replaceTemplateFigure
}
