package com.dranora.ortho.joint.elbow.resurface;

import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for elbow resurfacing templates.
 */
public abstract class ElbowRsfJointTemplate extends JointTemplate {

    public ElbowRsfJointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public ElbowRsfJointTemplate() {
    }
}
