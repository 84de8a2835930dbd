/*
 * Provides a cup position wizard whose geometry and behaviour come from
 * BasicCupWirePositionWizard, except for two overrides. It computes the dome radius with a fixed
 * 3.6 mm offset and stores itself under its own archive key.
 */
package com.dranora.ortho.postop;

import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.TemplatingView;

/**
 * Contemporary specific version of the CupWirePositionWizard, with different dimensions
 */
public class ContemporaryCupPositionWizard extends BasicCupWirePositionWizard {
    
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.postop.ResBundle");
    
    private static final String TOOL_NAME = "Contemporary_Cup_Position_Wizard";
        
    private static final String TOOL_I18N_NAME = mResBundle.getString(TOOL_NAME);
    
    
    public ContemporaryCupPositionWizard (final TemplatingView view, final int nID, MeasurementLaterality pLaterality) {
        super(TOOL_I18N_NAME, view, nID, pLaterality);
    }
    
    
    public ContemporaryCupPositionWizard () {
        super(TOOL_I18N_NAME);
    }
    
    
    @Override
    public String toString() {
        return TOOL_NAME;
    }
    
    
    /**
     * Takes the hypotenuse of the mouth radius and 3.6 mm converted to user units. Example: with a
     * mouth radius of 25 and an offset of 3.6 user units, the result is sqrt(625 + 12.96), about
     * 25.26.
     */
    @Override
    protected double calculateDomeRadius(double pMouthRadius) {
        
        double offset = getDrawingModel().getScaling().mmToUsr(3.6);
        return Math.sqrt(pMouthRadius * pMouthRadius + offset * offset);
    }
    
    
    @Override
    protected int getArchiveKey() {
        return POSTOP_CONTEMP_CUP_POS_ARC;
    }
}
