package com.dranora.ortho.activity.fracture.nail;

import com.dranora.ortho.activity.fracture.FractureProcedure;

/**
 * An abstract procedure in the Fracture/Nail category.
 */
public abstract class FractureNailProcedure extends FractureProcedure {

    /**
     * Protected constructor.
     * @param name internal procedure name
     * @param displayName name to be displayed on menu buttons.
     * @param toolTip text pop-up
     */
    protected FractureNailProcedure(String name, String displayName, String toolTip,
                                    String leftIcon, String rightIcon) {
        // Forwards all five values unchanged. Subclasses must pass the left icon before the right,
        // as the parameter order expects.
        super(name, displayName, toolTip, leftIcon, rightIcon);
    }
}
