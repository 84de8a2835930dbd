/*
 * Defines the post-operative planning procedure as one shared instance. It takes a fixed internal
 * name plus a display name, tooltip and left and right icons, all read from the postop text and
 * image bundles. Its overrides tie it to the human species, all life stages and all body areas,
 * with no prosthesis options, unset laterality, X-ray projection 0 and the postop archive key.
 */
package com.dranora.ortho.activity.postop;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class PostOpPlanningProcedure extends PostOpProcedure {
  private static final String NAME = "Postop";
  private static final OVResourceBundle mResBundle = OVResourceBundle
      .getBundle("com.dranora.ortho.activity.postop.ResBundle");
  private static final OVResourceBundle mImgBundle = OVResourceBundle
      .getImageBundle("com.dranora.ortho.activity.postop.ResImages");

  /**
   * Stays null until the first getInstance call, then keeps that one object for the life of the
   * class.
   */
  private static Procedure SINGLETON_INSTANCE = null;

  /**
   * Private, so the only way to get an instance is through getInstance.
   */
  private PostOpPlanningProcedure() {
    super(NAME, mResBundle.getString("PostOp"), mResBundle
        .getString("PostOp_Tooltip"), mImgBundle.getString("PostOpLeft"),
        mImgBundle.getString("PostOpRight"));
  }

  /**
   * Synchronized so that two threads making the first call cannot each build their own instance;
   * every call returns the same object.
   */
  public synchronized static Procedure getInstance() {
    if (SINGLETON_INSTANCE == null) {
      SINGLETON_INSTANCE = new PostOpPlanningProcedure();
    }
    return SINGLETON_INSTANCE;
  }

  public ProsthesisOption getProsthesisOption() {
    return ProsthesisOption.EMPTY_OPTIONS;
  }

  public Species[] getAppropriateSpecies() {
    return Species.HUMAN.getSingletonArray();
  }

  public LifeStage[] getAppropriateLifeStages() {
    return LifeStage.ALL.getSingletonArray();
  }

  public BodyArea[] getAppropriateBodyAreas() {
    return BodyArea.ALL.getSingletonArray();
  }

  public ProcedureLaterality getDefaultLaterality() {
    return ProcedureLaterality.NOT_SET;
  }

  public int getDefaultXrayProjection() {
    return 0;
  }

  public int getArchiveKey() {
    return DranoRaArchivable.POSTOP_PROCEDURE_ARC;
  }
}
