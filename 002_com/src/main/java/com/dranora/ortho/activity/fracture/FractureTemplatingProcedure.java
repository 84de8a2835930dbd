/*
 * Provides trauma templating as a single shared fracture procedure. getInstance lazily builds it
 * through the private constructor, which takes the label, tooltip and images from the fracture
 * package's bundles and passes them with the NAME key to the fracture parent. That parent supplies
 * the trauma procedure type and activity tied to the current series. The overrides offer a fixed
 * set of plate, nail and screw set prosthesis types and apply to animals across all body areas and
 * life stages. They leave laterality unset, give projection value 0 and name the templating trauma
 * archive key.
 */
package com.dranora.ortho.activity.fracture;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class FractureTemplatingProcedure extends FractureProcedure {

   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.activity.fracture.ResBundle");
   private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
         "com.dranora.ortho.activity.fracture.ResImages");

   private static final String NAME = "TemplatingFracture";

   /**
    * Built once at class initialization and returned by every getProsthesisOption call, so all
    * callers share this one option holding seven types.
    */
   private static final ProsthesisOption FRACTURE_PROSTHESIS_OPTIONS = new SimpleProsthesisOption(new ProsthesisType[]{
         ProsthesisType.SMALL_PLATE,
         ProsthesisType.LARGE_PLATE,
         ProsthesisType.FEMORAL_NAIL,
         ProsthesisType.LOWER_LEG_NAIL,
         ProsthesisType.HUMERAL_NAIL,
         ProsthesisType.LOWER_ARM_NAIL,
         ProsthesisType.SCREWSET
   });

   private static Procedure SINGLETON_INSTANCE = null;

   private FractureTemplatingProcedure() {
      super(NAME, mResBundle.getString("Templating"), mResBundle.getString("Templating_Tooltip"),
            mImgBundle.getString("TemplatingLeft"), mImgBundle.getString("TemplatingRight"));
   }

   public static synchronized Procedure getInstance() {
      if (SINGLETON_INSTANCE == null) {
         SINGLETON_INSTANCE = new FractureTemplatingProcedure();
      }
      return SINGLETON_INSTANCE;
   }

   @Override
   public ProsthesisOption getProsthesisOption() {
      return FRACTURE_PROSTHESIS_OPTIONS;
   }

   @Override
   public Species[] getAppropriateSpecies() {
      return Species.ANIMAL.getSingletonArray();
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
      return DranoRaArchivable.TEMPLATING_TRAUMA_PROCEDURE_ARC;
   }

   /**
    * Answers false on every call without inspecting any state.
    */
   public boolean checkTemplates() {
      return false;
   }
}
