/*
 * Turns an archived VET wizard's key into a new, blank wizard of the matching class for the
 * archive to restore into. RESTORER_KEY is the factory type that ProsthesisWizardVET's metadata
 * reports, which routes these wizards here.
 */
package com.dranora.orthovet.wizard;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementAWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementBWizardVET;
import com.dranora.orthovet.wizard.osteotomy.TPLOMeasurementCWizardVET;

/**
 * A class for supplying the blank Displayable Wizards to restore archived Vet wizards into.
 */
public class VetDisplayableRestorer implements DisplayableRestorer
{
    
    public static final int RESTORER_KEY = 22500;
    
    @Override
    public Displayable getDisplayableToRestoreInto( final int wizardArchiveKey )
    {
        final Displayable retVal;
        // Each case must equal the getArchiveKey value of the class it creates. Any other key
        // throws instead of returning null.
        switch ( wizardArchiveKey )
        {
            case 22501:
                retVal = new TPLOMeasurementAWizardVET();
                break;
            case 22502:
                retVal = new TPLOMeasurementBWizardVET();
                break;
            case 22503:
                retVal = new TPLOMeasurementCWizardVET();
                break;
            case 22504:
                retVal = new LimbLengthDiffWizardVET();
                break;
            case 22505:
                retVal = new NorbergAngleVET();
                break;
            case 22506:
                retVal = new ShaftBreakAngleWizardVET();
                break;
            default:
                throw new UnsupportedOperationException(
                        "Unable to find a Vet DisplayListItem to restore with the Key: " + wizardArchiveKey );
        }
        return retVal;
    }
    
}
