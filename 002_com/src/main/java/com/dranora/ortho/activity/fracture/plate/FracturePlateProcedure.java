package com.dranora.ortho.activity.fracture.plate;

import com.dranora.ortho.activity.fracture.FractureProcedure;

/**
 * Abstract class that represents all fracture plate procedures.
 */
public abstract class FracturePlateProcedure extends FractureProcedure {

    //#
    //#	Constructor(s).
    //#
    protected FracturePlateProcedure(String procName, String implantDispName, String toolTip,
                                     String leftIcon, String rightIcon) {

        // Passes every argument through unchanged. The class only groups plate procedures under
        // one type, and periarticular procedures do not extend it.
        super(procName, implantDispName, toolTip, leftIcon, rightIcon);
    }
}
