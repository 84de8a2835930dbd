package com.dranora.ortho.postop;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;

/**
 * 
 * Makes Objects restore into their subclass.
 */
public class PostOpRestorer implements DisplayableRestorer {

    /**
     * Post-op tool archive keys run from 22001 to 22014, just above this value.
     */
    public static final int RESTORER_KEY = 22000;

    /**
     * Returns a blank instance, built with the no-argument archive constructor, for the restore
     * stream to fill. Each case must match that class's getArchiveKey; PelvicOrientationTool
     * returns 22010.
     */
    @Override
    public Displayable getDisplayableToRestoreInto(int archiveKey) {
        Displayable blank;
        switch (archiveKey) {
            case 22001:
                blank = new AcetabularCoverWizard();
                break;
            case 22002:
                blank = new BeamCenter();
                break;
            case 22003:
                blank = new CobbAngleWizard();
                break;
            case 22004:
                blank = new ContemporaryCupPositionWizard();
                break;
            case 22005:
                blank = new CupAngleTool();
                break;
            case 22006:
                blank = new CupPositionWizard();
                break;
            case 22007:
                blank = new CupWearTool();
                break;
            case 22008:
                blank = new ExeterCupWearTool();
                break;
            case 22009:
                blank = new MorscherCupWearTool();
                break;
            case 22010:
                blank = new PelvicOrientationTool();
                break;
            case 22011:
                blank = new ShaftAngleTool();
                break;
            case 22012:
                blank = new SocketElevationWizard();
                break;
            case 22013:
                blank = new StemAngleTool();
                break;
            case 22014:
                blank = new StemSubsidenceTool();
                break;
            default:
                // An unknown key stops the restore instead of yielding null.
                throw new UnsupportedOperationException(
                        "Unable to find a PostOp Item to restore with the Key: "
                        + archiveKey);
        }

        return blank;
    }
}
