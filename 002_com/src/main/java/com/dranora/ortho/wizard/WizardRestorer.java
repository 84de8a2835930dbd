package com.dranora.ortho.wizard;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;

/**
 * Maps a stored key to a fresh, empty wizard instance that the saved state is then restored into.
 */
public class WizardRestorer implements DisplayableRestorer {

    /**
     * Every case key below equals this value plus 1 to 35. Reusing or remapping a key changes
     * which class that key restores into.
     */
    public static final int RESTORER_KEY = 21000;

    public Displayable getDisplayableToRestoreInto(int key) {
        Displayable restorTarget;
        // Each call builds a new instance, and no instance is shared between calls. The order of
        // the case labels has no effect, so 21029 and 21030 can appear out of sequence.
        switch (key) {
            case 21001: {
                restorTarget = new AcetabularAngleWizard();
                break;
            }
            case 21002: {
                restorTarget = new AngleAndOffset();
                break;
            }
            case 21003: {
                restorTarget = new CenterEdgeAngleWizard();
                break;
            }
            case 21004: {
                restorTarget = new CharnleyNeckCutWizard();
                break;
            }
            case 21005: {
                restorTarget = new CollaredNeckCutWizard();
                break;
            }
            case 21006: {
                restorTarget = new DepuySilentHipWizard();
                break;
            }
            case 21007: {
                restorTarget = new ElbowMLWizard();
                break;
            }
            case 21008: {
                restorTarget = new FemHeadProsthesisWizard();
                break;
            }
            case 21009: {
                restorTarget = new HilgenreinersLineWizard();
                break;
            }
            case 21010: {
                restorTarget = new HipAutomaticWizard();
                break;
            }
            case 21011: {
                restorTarget = new HipJointMLWizard();
                break;
            }
            case 21012: {
                restorTarget = new HipJointWizard();
                break;
            }
            case 21013: {
                restorTarget = new HipResurfacingAPWizard();
                break;
            }
            case 21014: {
                restorTarget = new HipResurfacingLatWizard();
                break;
            }
            case 21015: {
                restorTarget = new HumeralHeadWizard();
                break;
            }
            case 21016: {
                restorTarget = new IliacAngleWizard();
                break;
            }
            case 21017: {
                restorTarget = new ImageAnalyserWizard();
                break;
            }
            case 21018: {
                restorTarget = new KneeFemoralAPWizard();
                break;
            }
            case 21019: {
                restorTarget = new KneeFemoralLatWizard();
                break;
            }
            case 21020: {
                restorTarget = new KneeLegAlignmentAPWizard();
                break;
            }
            case 21021: {
                restorTarget = new KneeLowLegAPWizard();
                break;
            }
            case 21022: {
                restorTarget = new KneeTibialAPWizard();
                break;
            }
            case 21023: {
                restorTarget = new KneeTibialLatWizard();
                break;
            }
            case 21024: {
                restorTarget = new NeckAngleWizard();
                break;
            }
            case 21025: {
                restorTarget = new NeckCutWizard();
                break;

            }
            case 21026: {
                restorTarget = new PerkinsLineWizard();
                break;

            }
            case 21027: {
                restorTarget = new ReimerMigrationWizard();
                break;
            }
            case 21028: {
                restorTarget = new RisserGradeWizard();
                break;
            }
            // 21030 maps to SharpsAngleWizard and 21029 to ShaftBreakAngleWizard. Check both
            // values before swapping or adding cases nearby.
            case 21030: {
                restorTarget = new SharpsAngleWizard();
                break;
            }
            case 21029: {
                restorTarget = new ShaftBreakAngleWizard();
                break;
            }
            case 21031: {
                restorTarget = new ShentonsLineWizard();
                break;
            }
            case 21032: {
                restorTarget = new ShoulderWizard();
                break;
            }
            case 21033: {
                restorTarget = new TransTeardropLineWizard();
                break;
            }
            case 21034: {
                restorTarget = new TransischialWizard();
                break;
            }
            case 21035: {
                restorTarget = new UniKneeFemoralLatWizard();
                break;
            }
            // Any key outside 21001 to 21035, including RESTORER_KEY itself, throws rather than
            // returning null. Callers therefore never receive a null target.
            default: {
                throw new UnsupportedOperationException("Unable to find a Wizard to restore with the Key: " + key);
            }
        }

        return restorTarget;
    }
}
