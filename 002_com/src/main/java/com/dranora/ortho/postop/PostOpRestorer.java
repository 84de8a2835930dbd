/*
 * Turns an archive key into a new, empty post-op tool or wizard, so that saved data can be
 * restored into the right subclass. Each supported key yields a fresh instance built with its
 * no-argument constructor. An unknown key throws rather than returning null.
 */
package com.dranora.ortho.postop;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;

/**
 * 
 * Makes Objects restore into their subclass.
 */
public class PostOpRestorer implements DisplayableRestorer {

    public static final int RESTORER_KEY = 22000;

    /**
     * The keys match what each tool's getArchiveKey returns. For example,
     * POSTOP_PELVIC_ORIENTATION_ARC yields a PelvicOrientationTool, and its
     * restoreObjectArchiveData then reads fields such as the x-ray source height.
     */
    @Override
    public Displayable getDisplayableToRestoreInto(int archiveKey) {
        Displayable blank;
        // A new instance is built on every call, so two restores never share one object.
        switch (archiveKey) {
            case DranoRaArchivable.POSTOP_ACETAB_COVER_ARC:
                blank = new AcetabularCoverWizard();
                break;
            case DranoRaArchivable.POSTOP_BEAM_CENTER_ARC:
                blank = new BeamCenter();
                break;
            case DranoRaArchivable.POSTOP_COBB_ANGLE_ARC:
                blank = new CobbAngleWizard();
                break;
            case DranoRaArchivable.POSTOP_CONTEMP_CUP_POS_ARC:
                blank = new ContemporaryCupPositionWizard();
                break;
            case DranoRaArchivable.POSTOP_CUP_ANGLE_TOOL_ARC:
                blank = new CupAngleTool();
                break;
            case DranoRaArchivable.POSTOP_CUP_POSITION_ARC:
                blank = new CupPositionWizard();
                break;
            case DranoRaArchivable.POSTOP_CUP_WEAR_ARC:
                blank = new CupWearTool();
                break;
            case DranoRaArchivable.POSTOP_EXETER_CUP_WEAR_ARC:
                blank = new ExeterCupWearTool();
                break;
            case DranoRaArchivable.POSTOP_MORSCHER_CUP_WEAR_ARC:
                blank = new MorscherCupWearTool();
                break;
            case DranoRaArchivable.POSTOP_PELVIC_ORIENTATION_ARC:
                blank = new PelvicOrientationTool();
                break;
            case DranoRaArchivable.POSTOP_SHAFT_ANGLE_TOOL_ARC:
                blank = new ShaftAngleTool();
                break;
            case DranoRaArchivable.POSTOP_SOCKET_ELEVATION_ARC:
                blank = new SocketElevationWizard();
                break;
            case DranoRaArchivable.POSTOP_STEM_ANGLE_ARC:
                blank = new StemAngleTool();
                break;
            case DranoRaArchivable.POSTOP_STEM_SUBSUDENCE_ARC:
                blank = new StemSubsidenceTool();
                break;
            default:
                // Adding a tool type needs both a case here and a matching getArchiveKey value.
                // Without the case, loading a saved instance of that tool fails with this
                // exception.
                throw new UnsupportedOperationException(
                        "Unable to find a PostOp Item to restore with the Key: "
                        + archiveKey);
        }

        return blank;
    }
}
