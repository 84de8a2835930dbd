package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.orthovet.wizard.osteotomy.TploDeformityAnimatorVET;

/**
 * Creates an empty deformity animator for an archive key. The archived data is then restored into
 * that animator.
 */
public class DeformityAnimatorRestorer implements DisplayableRestorer
{
    public static final int RESTORER_KEY = 24500;

    public DeformityAnimatorRestorer()
    {
        // do nothing
    }
    
    public Displayable getDisplayableToRestoreInto(int archiveKey)
    {
        Displayable blank;
        switch (archiveKey)
        {
        // Keys 24501 to 24509 each map to exactly one animator class. They are stored in archives
        // and must not be reused or renumbered.
        case 24501:
           blank = new FemurAPDeformityAnimator();
           break;
           
        case 24502:
        	blank = new FemurMLDeformityAnimator();
        	break;
        	
        case 24503:
        	blank = new FullLegAPDeformityAnimator();
        	break;
        	
        case 24504:
        	blank = new FullLegMLDeformityAnimator();
        	break;
        	
        case 24505:
        	blank = new GeneralAPDeformityAnimator();
        	break;
        	
        case 24506:
        	blank = new GeneralMLDeformityAnimator();
        	break;
        
        case 24507:
        	blank = new TibiaAPDeformityAnimator();
        	break;
        	
        case 24508:
        	blank = new TibiaMLDeformityAnimator();
        	break;

        case 24509:
            blank = new TploDeformityAnimatorVET();
            break;
            
        default:
            // An unknown key throws an exception instead of returning null.
            throw new UnsupportedOperationException("Unable to find a Deformity Animator to restore with the Key: " + archiveKey);
        }
        return blank;
    }
}
