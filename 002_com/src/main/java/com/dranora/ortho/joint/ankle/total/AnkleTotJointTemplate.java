package com.dranora.ortho.joint.ankle.total;

import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for total ankle templates.
 */
public abstract class AnkleTotJointTemplate extends JointTemplate {

    public AnkleTotJointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public AnkleTotJointTemplate() {
    }
}
