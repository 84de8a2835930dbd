package com.dranora.ortho.joint.finger.total;

import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for total finger templates.
 */
public abstract class FingerTotTemplate extends JointTemplate {

    public FingerTotTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public FingerTotTemplate() {
    }
}
