/*
 * Provides elective wrist arthrodesis as a single procedure object shared across callers. On the
 * first getInstance call, the private constructor looks up the display label, tooltip and left and
 * right image resources in this package's bundles. It passes them, with the NAME key, to the
 * arthrodesis parent, and later calls reuse the stored object. The overrides restrict the
 * procedure to humans, the wrist and adults and report the wrist arthrodesis prosthesis type,
 * unset laterality, projection value 1 and the wrist elective archive key.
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

public class ElectiveArthrodesisWristProcedure extends ElectiveArthrodesisProcedure {

   private static final String NAME = "Wrist Elective Arthrodesis";

   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResBundle");
   private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResImages");

   private static Procedure SINGLETON_INSTANCE = null;

   private ElectiveArthrodesisWristProcedure() {
      super(NAME, mResBundle.getString("WristArthrodesis"), mResBundle.getString("WristArthrodesis_Tooltip"),
            mImgBundle.getString("WristArthrodesisLeft"), mImgBundle.getString("WristArthrodesisRight"));
   }

   /**
    * Synchronized, so concurrent first calls still end up sharing one object.
    */
   public static synchronized Procedure getInstance() {
      if (SINGLETON_INSTANCE == null) {
         SINGLETON_INSTANCE = new ElectiveArthrodesisWristProcedure();
      }
      return SINGLETON_INSTANCE;
   }

   @Override
   public ProsthesisOption getProsthesisOption() {
      // A new option wrapping only the wrist arthrodesis type is created on each call.
      return new SimpleProsthesisOption(ProsthesisType.WRIST_ARTHRODESIS);
   }

   @Override
   public Species[] getAppropriateSpecies() {
      return Species.HUMAN.getSingletonArray();
   }

   @Override
   public BodyArea[] getAppropriateBodyAreas() {
      return BodyArea.WRIST.getSingletonArray();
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
      return DranoRaArchivable.WRIST_ARTHRODESIS_ELEC_ARC;
   }
}
