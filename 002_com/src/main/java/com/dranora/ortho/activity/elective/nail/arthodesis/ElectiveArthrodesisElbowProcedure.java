/*
 * Models elective elbow arthrodesis as a single shared procedure object, built the same way as the
 * other joints in this package. The private constructor hands the parent the key in NAME along
 * with a localized label, tooltip and left and right image resources taken from the package
 * bundles. getInstance creates that object on first use and returns it afterwards. The overrides
 * restrict the procedure to humans, the elbow and adults, and supply the elbow arthrodesis
 * prosthesis type, no preset laterality, projection value 1 and the elbow elective archive key.
 */
package com.dranora.ortho.activity.elective.nail.arthodesis;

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

public class ElectiveArthrodesisElbowProcedure extends ElectiveArthrodesisProcedure {

   private static final String NAME = "Elbow Arthrodesis";

   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResBundle");
   private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResImages");

   /**
    * Null until the first getInstance call; every later call returns the object stored here.
    */
   private static Procedure SINGLETON_INSTANCE = null;

   /**
    * Private, so getInstance is the only way to obtain one.
    */
   private ElectiveArthrodesisElbowProcedure() {
      super(NAME, mResBundle.getString("ElbowArthrodesis"), mResBundle.getString("ElbowArthrodesis_Tooltip"),
            mImgBundle.getString("ElbowArthrodesisLeft"), mImgBundle.getString("ElbowArthrodesisRight"));
   }

   public static synchronized Procedure getInstance() {
      if (SINGLETON_INSTANCE == null) {
         SINGLETON_INSTANCE = new ElectiveArthrodesisElbowProcedure();
      }
      return SINGLETON_INSTANCE;
   }

   @Override
   public ProsthesisOption getProsthesisOption() {
      return new SimpleProsthesisOption(ProsthesisType.ELBOW_ARTHRODESIS);
   }

   @Override
   public Species[] getAppropriateSpecies() {
      return Species.HUMAN.getSingletonArray();
   }

   @Override
   public BodyArea[] getAppropriateBodyAreas() {
      return BodyArea.ELBOW.getSingletonArray();
   }

   @Override
   public LifeStage[] getAppropriateLifeStages() {
      return LifeStage.ADULT.getSingletonArray();
   }

   @Override
   public ProcedureLaterality getDefaultLaterality() {
      return ProcedureLaterality.NOT_SET;
   }

   @Override
   public int getDefaultXrayProjection() {
      return 1;
   }

   @Override
   public int getArchiveKey() {
      return DranoRaArchivable.ELBOW_ARTHRODESIS_ELEC_ARC;
   }
}
