package com.dranora.ortho.joint.toe.total;

import com.dranora.ortho.manufacturer.JointTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.series.TemplatingView;

/**
 * Superclass for total toe templates.
 */
public abstract class ToeTotTemplate extends JointTemplate {

    public ToeTotTemplate(TemplatingView view, String assemblyName, Prosthesis prosthesis) {
        super(view, assemblyName, prosthesis);
    }

    /**
     * Constructor called when restoring from an archive.
     */
    public ToeTotTemplate() {
    }
}
