package com.dranora.ortho.activity.fracture.joint;

import com.dranora.ortho.activity.fracture.FractureProcedure;

/**
 * An abstract procedure in the Fracture/Joint category.
 */
public abstract class FractureJointProcedure extends FractureProcedure {

    /**
     * Protected constructor.
     * @param name internal procedure name
     * @param displayName name to be displayed on menu buttons.
     * @param toolTip text pop-up
     */
    protected FractureJointProcedure(String name, String displayName, String toolTip,
                                     String leftIcon, String rightIcon) {
        // Forwards all five values unchanged. Subclasses must pass the left icon before the right,
        // as the parameter order expects.
        super(name, displayName, toolTip, leftIcon, rightIcon);
    }
}
