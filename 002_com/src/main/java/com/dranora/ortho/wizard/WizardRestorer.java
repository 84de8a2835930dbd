/*
 * Turns an archive key into a new wizard object of the matching class for the caller to restore
 * into. The single method switches on keys defined in DranoRaArchivable and creates one instance
 * per call with that class's no-argument constructor. It throws UnsupportedOperationException for
 * any key without a case, so an unknown key stops the restore instead of yielding null.
 */
package com.dranora.ortho.wizard;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;

public class WizardRestorer implements DisplayableRestorer {

    public static final int RESTORER_KEY = 21000;

    /**
     * A fresh object is created on every call, so two calls with the same key never share an
     * instance and the caller owns the result. At this point the object holds only the state its
     * no-argument constructor sets up.
     */
    public Displayable getDisplayableToRestoreInto(int key) {
        // Left without an initializer so that Java's definite-assignment check forces every case
        // that breaks to assign it; a new case that forgets the assignment fails to compile rather
        // than returning null.
        Displayable restorTarget;
        switch (key) {
            // Case labels must be distinct compile-time constants, so two archive keys with the
            // same value in DranoRaArchivable would stop this switch compiling. Supporting another
            // wizard in archives means adding a case here whose class has an accessible
            // no-argument constructor.
            case DranoRaArchivable.WIZARD_ACETAB_ANGLE_ARC: {
                restorTarget = new AcetabularAngleWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_ANGLE_AND_OFFSET_ARC: {
                restorTarget = new AngleAndOffset();
                break;
            }
            case DranoRaArchivable.WIZARD_CENTER_EDGE_ANGLE_ARC: {
                restorTarget = new CenterEdgeAngleWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_CHARNLEY_NECK_CUT_ARC: {
                restorTarget = new CharnleyNeckCutWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_COLLARED_NECK_CUT_ARC: {
                restorTarget = new CollaredNeckCutWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_DEPUY_SILENT_HIP_ARC: {
                restorTarget = new DepuySilentHipWizard();
                break;
            }
            // Key names and class names do not always match: this ML elbow key gives
            // ElbowMLWizard, the AP hip key gives HipJointWizard, and the total-shoulder key gives
            // ShoulderWizard. Look up a class by its key, not by its name.
            case DranoRaArchivable.WIZARD_ELBOW_ML_ARC: {
                restorTarget = new ElbowMLWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_FEMORAL_HEAD_ARC: {
                restorTarget = new FemHeadProsthesisWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HILGENREINERS_LINE_ARC: {
                restorTarget = new HilgenreinersLineWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HIP_AUTOMATIC_ARC: {
                restorTarget = new HipAutomaticWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HIP_JOINT_ML_ARC: {
                restorTarget = new HipJointMLWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HIP_JOINT_AP_ARC: {
                restorTarget = new HipJointWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HIP_RESURF_AP_ARC: {
                restorTarget = new HipResurfacingAPWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HIP_RESURF_LAT_ARC: {
                restorTarget = new HipResurfacingLatWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_HUMERAL_HEAD_ARC: {
                restorTarget = new HumeralHeadWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_ILIAC_ANGLE_ARC: {
                restorTarget = new IliacAngleWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_IMAGE_ANALYSER_ARC: {
                restorTarget = new ImageAnalyserWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_KNEE_FEMORAL_AP_ARC: {
                restorTarget = new KneeFemoralAPWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_KNEE_FEMORAL_LAT_ARC: {
                restorTarget = new KneeFemoralLatWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_KNEE_LEG_ALIGNMENT_ARC: {
                restorTarget = new KneeLegAlignmentAPWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_KNEE_LOW_LEG_AP_ARC: {
                restorTarget = new KneeLowLegAPWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_KNEE_TIBIAL_AP_ARC: {
                restorTarget = new KneeTibialAPWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_KNEE_TIBIAL_LAT_ARC: {
                restorTarget = new KneeTibialLatWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_NECK_ANGLE_ARC: {
                restorTarget = new NeckAngleWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_NECK_CUT_ARC: {
                restorTarget = new NeckCutWizard();
                break;

            }
            case DranoRaArchivable.WIZARD_PERKINS_LINE_ARC: {
                restorTarget = new PerkinsLineWizard();
                break;

            }
            case DranoRaArchivable.WIZARD_REIMER_MIGRATION_ARC: {
                restorTarget = new ReimerMigrationWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_RISSER_GRADE_ARC: {
                restorTarget = new RisserGradeWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_SHARPS_ANGLE_ARC: {
                restorTarget = new SharpsAngleWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_SHAFT_BREAK_ANGLE_ARC: {
                restorTarget = new ShaftBreakAngleWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_SHENTONS_LINE_ARC: {
                restorTarget = new ShentonsLineWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_TOTAL_SHOULDER_AP_ARC: {
                restorTarget = new ShoulderWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_TRANS_TEARDROP_LINE_ARC: {
                restorTarget = new TransTeardropLineWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_TRANSISCHIAL_ARC: {
                restorTarget = new TransischialWizard();
                break;
            }
            case DranoRaArchivable.WIZARD_UNI_KNEE_LAT_ARC: {
                restorTarget = new UniKneeFemoralLatWizard();
                break;
            }
            // The exception is unchecked, so nothing forces the caller to catch it. The key is
            // appended to the message so the failing archive entry can be identified.
            default: {
                throw new UnsupportedOperationException("Unable to find a Wizard to restore with the Key: " + key);
            }
        }

        // Only reached after a case has assigned restorTarget, so the result is never null.
        return restorTarget;
    }
}
