/*
 * Maps an archive key to a new, empty animator of the matching type, so an archived animator can
 * be restored into it.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.orthovet.wizard.osteotomy.TploDeformityAnimatorVET;

public class DeformityAnimatorRestorer implements DisplayableRestorer
{
    /**
     * Public constant; nothing in this class reads it.
     */
    public static final int RESTORER_KEY = 24500;

    public DeformityAnimatorRestorer()
    {
        // do nothing
    }
    
    /**
     * Returns a fresh instance on each call; each key maps to one animator class, covering femur,
     * full-leg, general and tibia in both AP and ML variants, plus the veterinary TPLO animator.
     */
    public Displayable getDisplayableToRestoreInto(int archiveKey)
    {
        Displayable blank;
        switch (archiveKey)
        {
        case DranoRaArchivable.DEFORMITY_ANM_FEMUR_AP_ARC:
           blank = new FemurAPDeformityAnimator();
           break;
           
        case DranoRaArchivable.DEFORMITY_ANM_FEMUR_ML_ARC:
        	blank = new FemurMLDeformityAnimator();
        	break;
        	
        case DranoRaArchivable.DEFORMITY_ANM_FULL_LEG_AP_ARC:
        	blank = new FullLegAPDeformityAnimator();
        	break;
        	
        case DranoRaArchivable.DEFORMITY_ANM_FULL_LEG_ML_ARC:
        	blank = new FullLegMLDeformityAnimator();
        	break;
        	
        case DranoRaArchivable.DEFORMITY_ANM_GENERAL_AP_ARC:
        	blank = new GeneralAPDeformityAnimator();
        	break;
        	
        case DranoRaArchivable.DEFORMITY_ANM_GENERAL_ML_ARC:
        	blank = new GeneralMLDeformityAnimator();
        	break;
        
        case DranoRaArchivable.DEFORMITY_ANM_TIBIA_AP_ARC:
        	blank = new TibiaAPDeformityAnimator();
        	break;
        	
        case DranoRaArchivable.DEFORMITY_ANM_TIBIA_ML_ARC:
        	blank = new TibiaMLDeformityAnimator();
        	break;

        case DranoRaArchivable.VET_DEFORMITY_ANM_TPLO_ARC:
            blank = new TploDeformityAnimatorVET();
            break;
            
        default:
            // An unknown key throws an unchecked UnsupportedOperationException naming the key, so
            // callers never receive null.
            throw new UnsupportedOperationException("Unable to find a Deformity Animator to restore with the Key: " + archiveKey);
        }
        return blank;
    }
}
