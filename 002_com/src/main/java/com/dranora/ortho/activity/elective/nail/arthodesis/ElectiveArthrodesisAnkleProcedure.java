/*
 * Models elective ankle arthrodesis as a single shared procedure object. The private constructor
 * passes the parent a fixed key plus a label, tooltip and left and right image resources read from
 * this package's text and image bundles, and getInstance lazily builds and hands out that one
 * object. The overrides state where the procedure applies (humans, the ankle, adults) and what it
 * offers: the ankle arthrodesis prosthesis type, no preset laterality, projection value 1 and its
 * own archive key.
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

public class ElectiveArthrodesisAnkleProcedure extends ElectiveArthrodesisProcedure {

   private static final String NAME = "Ankle Elective Arthrodesis";

   private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResBundle");
   private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
         "com.dranora.ortho.activity.elective.nail.arthodesis.ResImages");

   private static Procedure SINGLETON_INSTANCE = null;

   private ElectiveArthrodesisAnkleProcedure() {
      super(NAME, mResBundle.getString("AnkleArthrodesis"), mResBundle.getString("AnkleArthrodesis_Tooltip"),
            mImgBundle.getString("AnkleArthrodesisLeft"), mImgBundle.getString("AnkleArthrodesisRight"));
   }

   /**
    * Synchronized, so two threads making the first call together cannot each build an instance.
    */
   public static synchronized Procedure getInstance() {
      if (SINGLETON_INSTANCE == null) {
         SINGLETON_INSTANCE = new ElectiveArthrodesisAnkleProcedure();
      }
      return SINGLETON_INSTANCE;
   }

   @Override
   public ProsthesisOption getProsthesisOption() {
      // Builds a fresh option on every call, holding only the ankle arthrodesis type.
      return new SimpleProsthesisOption(ProsthesisType.ANKLE_ARTHRODESIS);
   }

   @Override
   public Species[] getAppropriateSpecies() {
      return Species.HUMAN.getSingletonArray();
   }

   @Override
   public BodyArea[] getAppropriateBodyAreas() {
      return BodyArea.ANKLE.getSingletonArray();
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
      return DranoRaArchivable.ANKLE_ARTHRODESIS_ELEC_ARC;
   }

}
