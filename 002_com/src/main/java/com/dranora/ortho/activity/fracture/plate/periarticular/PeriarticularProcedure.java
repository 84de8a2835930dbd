/*
 * Common parent of the periarticular plate procedures. It extends FractureProcedure directly, not
 * FracturePlateProcedure, so instanceof checks against FracturePlateProcedure do not match these
 * classes; its constructor only forwards its arguments.
 */
package com.dranora.ortho.activity.fracture.plate.periarticular;

import com.dranora.ortho.activity.fracture.FractureProcedure;

/**
 * Abstract class that represents all periarticular plate procedures.
 */
public abstract class PeriarticularProcedure extends FractureProcedure {
    protected PeriarticularProcedure(String procName, String implantDispName,
                                     String toolTip, String leftIcon, String rightIcon) {
        super(procName, implantDispName, toolTip, leftIcon, rightIcon);
    }
}
