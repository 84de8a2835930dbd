/*
 * Callbacks a display item uses to reach its host: the main draw pad, wizard-measuring state,
 * measure visibility, life stage, current x-ray view, and a hit notification.
 */
package com.dranora.display.api;

import com.dranora.display.DrawPad;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.XrayView;

public interface DisplayCallbackHandler
{	    /**
     * Get the main drawing area associated with this item.
     */
    abstract DrawPad getImageDrawPad();
    
    abstract boolean isWizardMeasuringActive();
    
    abstract void gotHit();
    
    abstract boolean getMeasuresVisible();
    
    abstract LifeStage getLifeStage();
    
    abstract XrayView getCurrentXrayView();

}
