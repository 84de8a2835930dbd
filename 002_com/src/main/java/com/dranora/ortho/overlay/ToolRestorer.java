package com.dranora.ortho.overlay;

import com.dranora.display.api.Displayable;
import com.dranora.display.api.DisplayableRestorer;
import com.dranora.ortho.spine.tool.MultiCobbAngle;

/**
 * This class provides the link between the tools and the deserialisation
 * capability in the archive.
 */
class ToolRestorer implements DisplayableRestorer {
    /**
     * Tool keys 20101 to 20124 follow this base key. Each tool's getArchiveKey() must return the
     * key of its case below, as QuickScaleMeasure does with 20122.
     */
    static final int RESTORER_KEY = 20100;

    /**
     * @see DisplayableRestorer#getDisplayableToRestoreInto(int)
     */
    public Displayable getDisplayableToRestoreInto(int displayableReferenceKey) {
        // Each case builds a fresh instance with the no-argument constructor, which the archive
        // then restores state into.
        Displayable newDisplayable;
        // These numbers are read back from stored archives. Changing or reusing one makes existing
        // archives restore into the wrong tool or fail.
        switch (displayableReferenceKey) {
            case 20101: newDisplayable = new AnatomicMarker(); break;
            case 20102: newDisplayable = new AnnotationDot(); break;
            case 20103: newDisplayable = new AnnotationText(); break;
            case 20104: newDisplayable = new AutoMarkerMeasure(); break;
            case 20105: newDisplayable = new Bisector(); break;
            case 20106: newDisplayable = new Centroid(); break;
            case 20107: newDisplayable = new CircleDiameter(); break;
            case 20108: newDisplayable = new CircleDiameterMeasure(); break;
            case 20109: newDisplayable = new CircleRotationMeasure(); break;
            case 20110: newDisplayable = new ClinicalUseMarker(); break;
            case 20111: newDisplayable = new CobbAngleTool(); break;
            case 20112: newDisplayable = new ConstructionAngle(); break;
            case 20113: newDisplayable = new ConstructionCircle(); break;
            case 20114: newDisplayable = new ConstructionLine(); break;
            case 20115: newDisplayable = new CurvedPointerAnnotationTool(); break;
            case 20116: newDisplayable = new MeasurementAngle(); break;
            case 20117: newDisplayable = new MeasurementLine(); break;
            case 20118: newDisplayable = new MeasurementVernier(); break;
            case 20119: newDisplayable = new MeasurementVertLine(); break;
            case 20120: newDisplayable = new MeasurementCircle(); break;
            case 20121: newDisplayable = new MultiAngle(); break;
            case 20122: newDisplayable = new QuickScaleMeasure(); break;
            case 20123: newDisplayable = new TotalLength(); break;
            case 20124: newDisplayable = new MultiCobbAngle(); break;
            default:
                // An unknown key throws instead of returning null, so the archive never receives
                // an empty displayable.
                throw new UnsupportedOperationException(
                        "Unable to find a Tool to restore with the Key: "
                        + displayableReferenceKey);
        }
        return newDisplayable;
    }
}
