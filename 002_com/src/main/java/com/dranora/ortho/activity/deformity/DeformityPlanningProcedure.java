/*
 * Defines the limb-deformity planning procedure as a lazily created singleton that may be offered
 * for any species, any life stage and every body area except spine areas. The body-area list is
 * computed once, in a static block when the class loads, and every call shares it. Display text
 * and icons are read from the deformity resource and image bundles when the single instance is
 * built. The procedure type, the activity check and the ipsilateral rule come from
 * DeformityProcedure.
 */
package com.dranora.ortho.activity.deformity;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.WorkflowStage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class DeformityPlanningProcedure extends DeformityProcedure {

    // singleton constructs
    final private static String NAME = "PlanningDeformityLimb";
    final private static OVResourceBundle mResBundle = OVResourceBundle.getBundle(
            "com.dranora.ortho.activity.deformity.ResBundle");
    final private static OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle(
            "com.dranora.ortho.activity.deformity.ResImages");
    /**
     * Assigned only by the first getInstance call and never reset afterwards.
     */
    private static Procedure SINGLETON_INSTANCE = null;

    final private static BodyArea[] APPROPRIATE_BODY_AREAS;

    static {
        // Keeps each BodyArea from the iterator whose isSpine() is false; if every area were a
        // spine area the array would be empty. The array follows HashSet iteration order, not the
        // iterator's order.
        final Collection<BodyArea> bodyAreaList = new HashSet<>();
        final Iterator<BodyArea> iterator = BodyArea.getIterator();
        while (iterator.hasNext()) {
            final BodyArea bodyArea = iterator.next();
            if (!bodyArea.isSpine()) bodyAreaList.add(bodyArea);
        }
        APPROPRIATE_BODY_AREAS = bodyAreaList.toArray(new BodyArea[0]);
    }

    /**
     * Private, so getInstance is the only way to get an instance; the bundles read here are static
     * fields already set during class initialization.
     */
    private DeformityPlanningProcedure() {
        super(DeformityPlanningProcedure.NAME,
              mResBundle.getString("Planning"),
              mResBundle.getString("Planning_Tooltip"),
              mImgBundle.getString("PlanningLeft"),
              mImgBundle.getString("PlanningRight"));
    }

    /**
     * Synchronized, so the null check and the assignment run under the class lock and concurrent
     * first calls share one instance.
     */
    static public synchronized Procedure getInstance() {
        if (null == SINGLETON_INSTANCE) {
            SINGLETON_INSTANCE = new DeformityPlanningProcedure();
        }
        return SINGLETON_INSTANCE;
    }

    @Override
    public ProsthesisOption getProsthesisOption() {
        return ProsthesisOption.EMPTY_OPTIONS;
    }

    @Override
    public Species[] getAppropriateSpecies() {
        return Species.ALL.getSingletonArray();
    }

    @Override
    public BodyArea[] getAppropriateBodyAreas() {
        // Returns the same array object on every call, so a write into it would be seen by all
        // later callers.
        return APPROPRIATE_BODY_AREAS;
    }

    @Override
    public LifeStage[] getAppropriateLifeStages() {
        return LifeStage.ALL.getSingletonArray();
    }

    /**
     * Builds a fresh two-element array on each call, PLANNING first and REDUCTION second.
     */
    public WorkflowStage[] getAppropriateProcedureOVStages() {
        return new WorkflowStage[]{WorkflowStage.PLANNING, WorkflowStage.REDUCTION};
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
        return DranoRaArchivable.PLANNING_DEFORMITY_LIMB_PROCEDURE_ARC;
    }
}
