/*
 * Turns an archived tool key back into a new, empty tool, so that the archive can restore saved
 * state into it. Each case calls a tool's no-argument constructor. The key a tool returns from
 * getArchiveKey, such as QuickScaleMeasure returning TOOL_QUICK_SCALE_ARC, must match the case
 * that creates that tool. If it does not, saved tools of that kind cannot be reloaded.
 */
package com.dranora.ortho.overlay;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.spine.tool.MultiCobbAngle;

/**
 * This class provides the link between the tools and the deserialisation
 * capability in the archive.
 */
class ToolRestorer implements DisplayableRestorer {
    /**
     * Fixed key identifying this restorer, visible only within the package.
     */
    static final int RESTORER_KEY = 20100;

    /**
     * @see DisplayableRestorer#getDisplayableToRestoreInto(int)
     */
    public Displayable getDisplayableToRestoreInto(int displayableReferenceKey) {
        Displayable newDisplayable;
        // Every case returns a fresh, unconfigured instance. Restoring the archived values into it
        // happens after this method returns. MultiCobbAngle is the only tool here that comes from
        // the spine tool package rather than this one.
        switch (displayableReferenceKey) {
            case DranoRaArchivable.TOOL_ATOMIC_MARKER_ARC: newDisplayable = new AnatomicMarker(); break;
            case DranoRaArchivable.TOOL_ANNOTATION_DOT_ARC: newDisplayable = new AnnotationDot(); break;
            case DranoRaArchivable.TOOL_ANNOTATION_TEXT_ARC: newDisplayable = new AnnotationText(); break;
            case DranoRaArchivable.TOOL_AUTO_MARKER_ARC: newDisplayable = new AutoMarkerMeasure(); break;
            case DranoRaArchivable.TOOL_BISECTOR_ARC: newDisplayable = new Bisector(); break;
            case DranoRaArchivable.TOOL_CENTROID_ARC: newDisplayable = new Centroid(); break;
            case DranoRaArchivable.TOOL_CIRCLE_DIAMETER_ARC: newDisplayable = new CircleDiameter(); break;
            case DranoRaArchivable.TOOL_CIRCLE_DIAMETER_MM_ARC: newDisplayable = new CircleDiameterMeasure(); break;
            case DranoRaArchivable.TOOL_CIRCLE_ROTATION_MM_ARC: newDisplayable = new CircleRotationMeasure(); break;
            case DranoRaArchivable.TOOL_CLINICAL_MARKER_ARC: newDisplayable = new ClinicalUseMarker(); break;
            case DranoRaArchivable.TOOL_COBB_ANGLE_ARC: newDisplayable = new CobbAngleTool(); break;
            case DranoRaArchivable.TOOL_CONSTRUCTION_ANGLE_ARC: newDisplayable = new ConstructionAngle(); break;
            case DranoRaArchivable.TOOL_CONSTRUCTION_CIRCLE_ARC: newDisplayable = new ConstructionCircle(); break;
            case DranoRaArchivable.TOOL_CONSTRUCTION_LINE_ARC: newDisplayable = new ConstructionLine(); break;
            case DranoRaArchivable.TOOL_CURVED_ANNOTATION_ARC: newDisplayable = new CurvedPointerAnnotationTool(); break;
            case DranoRaArchivable.TOOL_MEASUREMENT_ANGLE_ARC: newDisplayable = new MeasurementAngle(); break;
            case DranoRaArchivable.TOOL_MEASUREMENT_LINE_ARC: newDisplayable = new MeasurementLine(); break;
            case DranoRaArchivable.TOOL_MEASUREMENT_VERNIER_ARC: newDisplayable = new MeasurementVernier(); break;
            case DranoRaArchivable.TOOL_VERTICAL_LINE_MM_ARC: newDisplayable = new MeasurementVertLine(); break;
            case DranoRaArchivable.TOOL_MEASUREMENT_CIRCLE_ARC: newDisplayable = new MeasurementCircle(); break;
            case DranoRaArchivable.TOOL_MULTI_ANGLE_ARC: newDisplayable = new MultiAngle(); break;
            case DranoRaArchivable.TOOL_QUICK_SCALE_ARC: newDisplayable = new QuickScaleMeasure(); break;
            case DranoRaArchivable.TOOL_TOTAL_LENGTH_ARC: newDisplayable = new TotalLength(); break;
            case DranoRaArchivable.TOOL_MULTI_COBB_ANGLE_ARC: newDisplayable = new MultiCobbAngle(); break;
            // An unknown key throws an UnsupportedOperationException that names the key, instead
            // of returning null, so callers restoring archives must expect that exception for any
            // tool not listed here.
            default:
                throw new UnsupportedOperationException(
                        "Unable to find a Tool to restore with the Key: "
                        + displayableReferenceKey);
        }
        return newDisplayable;
    }
}
