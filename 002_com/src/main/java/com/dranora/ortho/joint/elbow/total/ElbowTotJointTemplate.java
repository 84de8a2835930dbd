package com.dranora.ortho.joint.elbow.total;

import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for total elbow templates.
 */
public abstract class ElbowTotJointTemplate extends JointTemplate {

    public ElbowTotJointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public ElbowTotJointTemplate() {
    }
}
