/*
 * Supplies elective knee arthrodesis as one lazily created procedure object. getInstance builds it
 * on the first call through the private constructor, which reads the localized label, tooltip and
 * left and right images from the package's text and image bundles and passes them with the NAME
 * key to the parent. Every later call gets that same object. Its overrides limit use to humans,
 * the knee and adults, offer only the knee arthrodesis prosthesis type, leave laterality unset,
 * give projection value 1 and name the knee elective archive key.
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

public class ElectiveArthrodesisKneeProcedure extends ElectiveArthrodesisProcedure {

   private static final String NAME = "Knee Elective Arthrodesis";

   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResBundle");
   private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResImages");

   private static Procedure SINGLETON_INSTANCE = null;

   /**
    * Only reached from getInstance, after class initialization has set both bundle fields, so the
    * lookups never see them null.
    */
   private ElectiveArthrodesisKneeProcedure() {
      super(NAME, mResBundle.getString("KneeArthrodesis"), mResBundle.getString("KneeArthrodesis_Tooltip"),
            mImgBundle.getString("KneeArthrodesisLeft"), mImgBundle.getString("KneeArthrodesisRight"));
   }

   public static synchronized Procedure getInstance() {
      if (SINGLETON_INSTANCE == null) {
         SINGLETON_INSTANCE = new ElectiveArthrodesisKneeProcedure();
      }
      return SINGLETON_INSTANCE;
   }

   @Override
   public ProsthesisOption getProsthesisOption() {
      return new SimpleProsthesisOption(ProsthesisType.KNEE_ARTHRODESIS);
   }

   @Override
   public Species[] getAppropriateSpecies() {
      return Species.HUMAN.getSingletonArray();
   }

   @Override
   public BodyArea[] getAppropriateBodyAreas() {
      return BodyArea.KNEE.getSingletonArray();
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
      return DranoRaArchivable.KNEE_ARTHRODESIS_ELEC_ARC;
   }
}
