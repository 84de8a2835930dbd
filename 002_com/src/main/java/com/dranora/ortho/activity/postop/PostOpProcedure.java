/*
 * Base for post-operative procedures that marks them as elective. It also makes them active only
 * while the series current at call time has post-op enabled, so isActive can change between calls.
 */
package com.dranora.ortho.activity.postop;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.Series;

public abstract class PostOpProcedure extends Procedure {
  protected PostOpProcedure(String name, String displayName, String toolTip,
      String leftIcon, String rightIcon) {
    super(name, displayName, toolTip, leftIcon, rightIcon);
  }

  public ProcedureType[] getAppropriateProcedureTypes() {
    return ProcedureType.ELECTIVE.getSingletonArray();
  }

  public boolean isActive() {
    return Series.isPostOpEnabled(Series.getCurrentSeries());
  }
}
