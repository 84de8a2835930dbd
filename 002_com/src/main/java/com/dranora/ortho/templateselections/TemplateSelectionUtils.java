package com.dranora.ortho.templateselections;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Static helpers only; this class cannot be instantiated.
 */
public final class TemplateSelectionUtils {

  private TemplateSelectionUtils() {
  }

  /**
   * Gets the Body Axis that a selected Prosthesis is to be used on, based on the procedure side and
   * orientationToView.
   *
   * @param procSide          Procedure Side AP/LAT of the prosthesis.
   * @param prosOrientationToView Orientation of the prosthesis relative to the view.
   * @return the Body Axis that a selected Prosthesis is to be used on.
   */
  public static BodyAxis getBodyAxis(final ProcedureLaterality procSide,
                                     final Orientation prosOrientationToView) {
    // The axis depends only on the orientation. Left or right gives transverse, anterior or
    // posterior gives sagittal. Any other orientation, including null, throws.
    final BodyAxis result;
    if (prosOrientationToView == Orientation.RIGHT || prosOrientationToView == Orientation.LEFT) {
      result = BodyAxis.TRANSVERSE;
    } else if (prosOrientationToView == Orientation.ANTERIOR
        || prosOrientationToView == Orientation.POSTERIOR) {
      result = BodyAxis.SAGITTAL;
    } else {
      throw new UnsupportedOperationException("Unsupported Orientation: " + prosOrientationToView);
    }
    return result;
  }

  public static BodyAxis getBodyAxis(final Prosthesis prosthesis, final TemplatingView view) {
    // The prosthesis must not be null. Its orientation is taken relative to the given view.
    return getBodyAxis(prosthesis.getProcedureLaterality(),
                       prosthesis.getOrientationToView(view));
  }

}
