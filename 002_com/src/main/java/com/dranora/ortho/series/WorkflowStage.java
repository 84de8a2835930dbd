/*
 * Lists the workflow stages with fixed integer IDs used in archives, and maps an ID back to its
 * stage.
 */
package com.dranora.ortho.series;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum WorkflowStage {
    NOT_SET (-99),  // Condition when there's no workflow stage set.
    ALL (-1),
    NONE (0),
    SCALING (1), PLANNING (2), TEMPLATING (3), POSTOP (4), REDUCTION (5);

    private int mID = 0;

    WorkflowStage (int id) {
        mID = id;
        // Each constant keeps one single-element array of itself; callers share it, so writing
        // into it affects later callers.
        mSingletonWorkflowStage = new WorkflowStage[]{this};
    }

    private transient WorkflowStage[] mSingletonWorkflowStage;

    public WorkflowStage[] getSingletonArray() {
        return mSingletonWorkflowStage;
    }

    private static final List<WorkflowStage> mAllStages = Collections.unmodifiableList(Arrays.asList(new WorkflowStage[]{NOT_SET, ALL, NONE, SCALING, PLANNING, REDUCTION, TEMPLATING, POSTOP}));

    /**
     * Linear search by ID that falls back to NOT_SET: getStage(3) gives TEMPLATING, and
     * getStage(7) gives NOT_SET.
     */
    public static WorkflowStage getStage(int id) {
        WorkflowStage retVal = NOT_SET;
        for (WorkflowStage stage : mAllStages) {
            if (stage.getID() == id) {
                retVal = stage;
                break;
            }
        }
        return retVal;
    }

    public int getID() {
        return mID;
    }
}
