/*
 * Abstract grouping layer over ElectiveTemplatingProcedure that adds only a pass-through
 * constructor; the joint procedures in this package extend it.
 */
package com.dranora.ortho.activity.elective.joint;

import com.dranora.ortho.activity.elective.ElectiveTemplatingProcedure;

public abstract class ElectiveJointProcedure extends ElectiveTemplatingProcedure {

	protected ElectiveJointProcedure(String name, String displayName, String toolTip, String leftIcon,
			String rightIcon) {
		super(name, displayName, toolTip, leftIcon, rightIcon);
	}

}
