package com.dranora.ortho.joint.wrist.total;

import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for total wrist templates.
 */
public abstract class WristTotJointTemplate extends JointTemplate {

    public WristTotJointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public WristTotJointTemplate() {
    }
}
