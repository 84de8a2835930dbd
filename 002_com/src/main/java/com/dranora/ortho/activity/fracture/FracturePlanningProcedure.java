/*
 * Provides trauma planning as a single shared fracture procedure. getInstance builds it lazily
 * through the private constructor, which reads the label, tooltip and images from the fracture
 * package's bundles and passes them with the NAME key to the fracture parent. That parent ties it
 * to the trauma procedure type and to trauma being enabled for the current series. Unlike the
 * templating sibling, it offers no prosthesis types. It applies to humans across all body areas
 * and life stages, with unset laterality, projection value 0 and the planning trauma archive key.
 */
package com.dranora.ortho.activity.fracture;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class FracturePlanningProcedure extends FractureProcedure {

   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.activity.fracture.ResBundle");
   private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
         "com.dranora.ortho.activity.fracture.ResImages");

   private static final String NAME = "PlanningFracture";

   private static Procedure SINGLETON_INSTANCE = null;

   private FracturePlanningProcedure() {
      super(NAME, mResBundle.getString("Planning"), mResBundle.getString("Planning_Tooltip"),
            mImgBundle.getString("PlanningLeft"), mImgBundle.getString("PlanningRight"));
   }

   public static synchronized Procedure getInstance() {
      if (SINGLETON_INSTANCE == null) {
         SINGLETON_INSTANCE = new FracturePlanningProcedure();
      }
      return SINGLETON_INSTANCE;
   }

   @Override
   public ProsthesisOption getProsthesisOption() {
      // Returns the shared empty option, so no prosthesis type is offered here.
      return ProsthesisOption.EMPTY_OPTIONS;
   }

   @Override
   public Species[] getAppropriateSpecies() {
      return Species.HUMAN.getSingletonArray();
   }

   @Override
   public BodyArea[] getAppropriateBodyAreas() {
      return BodyArea.ALL.getSingletonArray();
   }

   @Override
   public LifeStage[] getAppropriateLifeStages() {
      return LifeStage.ALL.getSingletonArray();
   }

   @Override
   public ProcedureLaterality getDefaultLaterality() {
      return ProcedureLaterality.NOT_SET;
   }

   @Override
   public int getDefaultXrayProjection() {
      return 0;
   }

   @Override
   public int getArchiveKey() {
      return DranoRaArchivable.PLANNING_TRAUMA_PROCEDURE_ARC;
   }
}
