package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.Color;

/**
 * Abstract class, representing axis in the diaphysis area, at mid height.
 */

public abstract class MidDiaphysisAxis extends DiaphysisAxisDefiner {

  /**
   * Constructor.
   * 
   */
  public MidDiaphysisAxis(AbstractDeformityPlanner aParent, I18NString aName,
                          TemplatingView aView, int aNHandles, Integer aID,
                          MeasurementLaterality aLaterality) {
    // Pass parameters to superclass
    super(aParent, aName, aView, aNHandles, aID, aLaterality);

    mRefVect = new DPoint();

  }

  public MidDiaphysisAxis(I18NString aName) {
    super(aName);

  }// End Constructor

  /**
   * Return the position on the bone for this definer: mid.
   * 
   * 
   * @return Integer constant for 'mid'
   */

  @Override
  protected int getPositionOnBone() {
    // Position code for the mid diaphysis. TibDistDiaphysisAxis returns 12 for its own position.
    return 11;
  }// End getPositionOnBone

  /**
   * Add the figures for this Axis.
   */
  @Override
  protected void addFigures() {

    // A single pink line at half stroke transparency, added to whatever figures mFigureList
    // already holds.
    Figure lAxisMark = new LineFigure(7, 8, Figure.DASHED_STYLE);
    lAxisMark.setStrokeTransparency(0.5f);
    lAxisMark.setColor(Color.PINK);
    mFigureList.addFigure(lAxisMark);

  }// End addFigures

}// End class MidDiaphysisAxis
