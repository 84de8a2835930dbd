/*
 * Common base for trauma procedures: it fixes the procedure type to trauma and makes activity
 * depend on the current series.
 */
package com.dranora.ortho.activity.fracture;

import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.Series;

public abstract class FractureProcedure extends Procedure {

   protected FractureProcedure(String name, String displayName, String toolTip, String leftIcon,
                                             String rightIcon) {
      super(name, displayName, toolTip, leftIcon, rightIcon);
   }

   @Override
   public ProcedureType[] getAppropriateProcedureTypes() {
      return ProcedureType.TRAUMA.getSingletonArray();
   }

   @Override
   public boolean isActive() {
      // Evaluated on each call, so the result follows whichever series is current at that moment.
      return Series.isTraumaEnabled(Series.getCurrentSeries());
   }

}
