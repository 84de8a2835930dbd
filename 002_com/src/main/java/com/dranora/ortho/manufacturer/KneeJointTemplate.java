package com.dranora.ortho.manufacturer;

import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for knee templates.
 */
public abstract class KneeJointTemplate extends JointTemplate {

    public KneeJointTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public KneeJointTemplate() {
    }
}
