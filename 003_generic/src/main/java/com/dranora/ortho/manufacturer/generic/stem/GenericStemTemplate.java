/*
 * Extends the hip stem template with alternate femoral stem positioning, switched on at first
 * construction by comparing the running build number with fixed thresholds through reflection. A
 * static tri-state flag chooses between the superclass behaviour and the overrides for drag and
 * rotation vectors, wizard positioning, figure updates, leg length updates and archiving. The
 * overrides derive a head offset from template database records and convert it to user units
 * through handle 0's scaling model. They then write the head location and stem axis angle into
 * prosthesis data by reflection, and run a leg length correction when either value changes.
 * Failures in the reflective helpers are caught and give a null, zero or fallback result.
 */
package com.dranora.ortho.manufacturer.generic.stem;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.MPoint;
import com.dranora.ortho.geometry.UDimension;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.manufacturer.HipProsthesisSpec;
import com.dranora.ortho.manufacturer.HipStemProsthesis;
import com.dranora.ortho.manufacturer.HipStemTemplate;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.overlay.DisplayListItem;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.HipJointWizard;
import com.dranora.ortho.wizard.ProsthesisWizard;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

public class GenericStemTemplate extends com.dranora.ortho.manufacturer.HipStemTemplate {

    /**
     * Class ID that tags the extra int written by saveObjectArchiveData and recognised by
     * restoreObjectArchiveData.
     */
    private static final int HIP_STEM_TEMPLATE_VERSION_ARC_BACKFIX = 5000301;

    /**
     * Tri-state: 0 means setupOverriddenPositioning has not run yet, -1 means the overrides are
     * off or setup failed, and 1 means the overrides and the reflective statics below are active.
     */
    private static int POSITION_CEMENTED_DIFFERENTLY = 0;
    /**
     * Set to 1 only when the build number is below "900.0", and then getRotationPointVector uses
     * its own computation. The catch in setup does not reset it, so it can stay 1 while the
     * positioning flag falls back to -1.
     */
    private static int OVERRIDE_ROTATION_POINT = 0;
    /**
     * Decides keepHeadPositionConstant for cementless stems on the sagittal axis: 0 keeps the head
     * fixed and any other value lets it move. The two-argument constructor leaves it at 1, and the
     * no-argument constructor sets it to 0.
     */
    private int mTemplateVersion_backfix = 1;

    /**
     * Lazily filled class caches, each loaded by loadClass on first use and reused afterwards.
     */
    static Class stringClass;
    static Class templatingViewClass;
    static Class uLineClass;
    static Class prosthesisClass;
    static Class uPointClass;

    public GenericStemTemplate(com.dranora.ortho.series.TemplatingView view, Prosthesis prosthesis) {

        super(view, prosthesis);

        // Setup runs only while the flag is still 0; it sets the flag to -1 before doing anything
        // else, so it runs once per class load.
        if (POSITION_CEMENTED_DIFFERENTLY == 0)
            setupOverriddenPositioning();
    }

    public GenericStemTemplate() {

        if (POSITION_CEMENTED_DIFFERENTLY == 0)
            setupOverriddenPositioning();

        // A template built this way reads 0 here unless restoreObjectArchiveData later finds the
        // tagged int in the stream.
        mTemplateVersion_backfix = 0;
    }

    private static void setupOverriddenPositioning() {

        // Both flags start disabled so that any failure below leaves the superclass behaviour in
        // place.
        POSITION_CEMENTED_DIFFERENTLY = -1;
        OVERRIDE_ROTATION_POINT = -1;

        try {

            Class[] paramClasses =
                    new Class[] { (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass) };

            // VersionTranslator is looked up by name and must offer a String constructor; its
            // instances are compared through Comparable.
            Constructor c =
                    Class.forName("com.dranora.util.VersionTranslator").getDeclaredConstructor(paramClasses);

            Object minDevVersion = c.newInstance("900.0");
            Object maxDevVersion = c.newInstance(BuildIdentification.getBuildNumber());

            if (maxDevVersion instanceof Comparable) {
                // Enabling needs a build below "900.0" for the rotation override, and also above
                // "700.0" for the positioning override. For example, build "800.0" sets both flags
                // to 1, while build "650.0" sets only the rotation flag.
                if (((Comparable) maxDevVersion).compareTo(minDevVersion) < 0) {

                    OVERRIDE_ROTATION_POINT = 1;

                    Object minPosVersion = c.newInstance("700.0");
                    if (((Comparable) maxDevVersion).compareTo(minPosVersion) > 0)
                        POSITION_CEMENTED_DIFFERENTLY = 1;
                }
            }

            // These statics are resolved only when positioning is enabled, so with the flag at -1
            // they stay null and are not used on the main paths.
            if (POSITION_CEMENTED_DIFFERENTLY == 1) {

                EMPTY_CLASS_ARRAY = new Class[0];
                EMPTY_OBJECT_ARRAY = new Object[0];
                BODYAXIS_CLASS = Class.forName("com.dranora.env.typelists.BodyAxis");
                Method method = BODYAXIS_CLASS.getDeclaredMethod("getBodyAxis", paramClasses);
                SAGITTAL_BODYAXIS = method.invoke(null, "sagittal_axis");
                method = Class.forName("com.dranora.env.typelists.Side").getDeclaredMethod("getSide", paramClasses);
                LEFT_SIDE_OBJECT = method.invoke(null, "LEFT");
                RIGHT_SIDE_OBJECT = method.invoke(null, "RIGHT");
                HIPPROSTHESISDATA_CLASS = Class.forName("com.dranora.ortho.manufacturer.HipJointProsthesisData");
                Object dataObj = HIPPROSTHESISDATA_CLASS.newInstance();
                STEMAXIS_DATA_TYPE = HIPPROSTHESISDATA_CLASS.getDeclaredField("STEM_AXIS_ANGLE").get(dataObj);
                HEADLOC_DATA_TYPE = HIPPROSTHESISDATA_CLASS.getDeclaredField("HEAD_TEMPLATE_LOC").get(dataObj);
                HIPJOINTTEMPLATE_CLASS = Class.forName("com.dranora.ortho.manufacturer.HipJointTemplate");
                XRAYVIEW_CLASS_ARRAY = new Class[] { Class.forName("com.dranora.env.typelists.XrayView") };
            }
        } catch (Exception e) {

            DebugUtils.println("Cememted/Cementless Init Error");
            e.printStackTrace();

            POSITION_CEMENTED_DIFFERENTLY = -1;
        }
    }

    public void restoreObjectArchiveData(ObjectRestoreStream strm)
            throws OptionalDataException, ClassNotFoundException, IOException {

        // The override reads only the tagged int; every other class ID in the stream goes to the
        // superclass restore.
        if (POSITION_CEMENTED_DIFFERENTLY == 1 && strm.getClassID() == HIP_STEM_TEMPLATE_VERSION_ARC_BACKFIX)
            mTemplateVersion_backfix = strm.readInt();
        else
            super.restoreObjectArchiveData(strm);
    }

    public void saveObjectArchiveData(ObjectArchiveStream strm) throws IOException, ClassNotFoundException {

        // The superclass data is written first and the tagged int after it, which matches the ID
        // dispatch in restoreObjectArchiveData.
        super.saveObjectArchiveData(strm);

        if (POSITION_CEMENTED_DIFFERENTLY == 1)
            strm.writeInt(mTemplateVersion_backfix, HIP_STEM_TEMPLATE_VERSION_ARC_BACKFIX);
    }

    public void positionFigureFromWizard() {

        // The override applies only to cementless stems on the sagittal axis; getBodyAxis_BACKFIX
        // returns a fresh object on failure, so a failed lookup never matches here.
        if (POSITION_CEMENTED_DIFFERENTLY == 1
                && getProsthesis().getTemplateDB().getFixingMethod() == CEMENTLESS
                && getBodyAxis_BACKFIX(getView()) == SAGITTAL_BODYAXIS)
            positionCementlessAPFigureFromWizard_BACKFIX();
        else
            super.positionFigureFromWizard();

        // The leg length values are refreshed after positioning on both branches.
        updateTemplatedLegLengthMeasurements();
    }

    public void updateFigures(boolean move) {

        // For cementless stems the leg length is updated before the figures are redrawn; otherwise
        // it is updated after.
        boolean cementless =
                (getProsthesis().getTemplateDB().getFixingMethod() == CEMENTLESS);

        if (POSITION_CEMENTED_DIFFERENTLY == 1 && cementless)
            updateTemplatedLegLengthMeasurements();

        // A NoSuchMethodError from the superclass is swallowed, so the leg length update after it
        // still runs.
        try {
            super.updateFigures(move);
        } catch (NoSuchMethodError nsme) {
        }

        if (POSITION_CEMENTED_DIFFERENTLY == 1 && !cementless)
            updateTemplatedLegLengthMeasurements();
    }

    /**
     * Gives the offset to the drag point. With the head held constant it is a vertical shift of
     * minus the head offset's y. For example, an offset y of 30 mm gives a height of mmToUsr(-30);
     * otherwise the vector is zero.
     */
    protected UDimension getDragPointVector() {

        // Setup is repeated here because this method can run on a path where the flag is still 0.
        if (POSITION_CEMENTED_DIFFERENTLY == 0)
            setupOverriddenPositioning();

        if (POSITION_CEMENTED_DIFFERENTLY == -1)
            return super.getDragPointVector();

        if (keepHeadPositionConstant()) {

            UDimension vector = new UDimension();

            MPoint currentOffset = getCurrentHeadOffset_BACKFIX(this, getProsthesis());
            if (currentOffset != null) {

                double stemVector = mHandles[0].getCurrentScale().getScalingModel().mmToUsr(-currentOffset.y);
                vector.height = stemVector;
            }

            return vector;

        } else
            return new UDimension();
    }

    /**
     * Only a "Femoral" assembly gets a non-zero height. The stem length measure of the single
     * record from selection 1 is divided by 10, and the measure from selection 103 is added when
     * it also yields a single record. Example: 1250 and 150 give 125 + 15 = 140. Without a
     * constant head the offset y is subtracted, so y = -20 gives 160, which becomes mmToUsr(-160).
     */
    protected UDimension getRotationPointVector() {

        if (OVERRIDE_ROTATION_POINT == -1)
            return super.getRotationPointVector();
        else {

            UDimension vector = new UDimension();

            if (getAssemblyName().equals("Femoral")) {

                double stemVector = 0;

                Prosthesis thisProsthesis = getProsthesis();
                if (thisProsthesis != null) {

                    ProsthesisSpec spec = thisProsthesis.makeUserSelectionSpec(getView());

                    Collection stems =
                            thisProsthesis.getTemplateDB().selectTemplate(spec, 1,
                                getView().getCurrentXrayProjection());

                    // Selections that return zero or several records leave stemVector at 0, so the
                    // vector stays zero.
                    if (stems.size() == 1) {

                        TemplateDBRecord dbRec = (TemplateDBRecord) stems.iterator().next();

                        HipProsthesisSpec stemSpec = (HipProsthesisSpec) dbRec.getProsthesisSpec();

                        stemVector = stemSpec.getStemLengthMeasure() / 10.0;

                        Collection cones =
                                thisProsthesis.getTemplateDB().selectTemplate(spec,
                                    103, getView().getCurrentXrayProjection());

                        if (cones.size() == 1) {

                            dbRec = (TemplateDBRecord) cones.iterator().next();

                            stemSpec = (HipProsthesisSpec) dbRec.getProsthesisSpec();

                            stemVector += stemSpec.getStemLengthMeasure() / 10.0;
                        }

                        if (!keepHeadPositionConstant()) {

                            MPoint currentOffset = getCurrentHeadOffset_BACKFIX(this, thisProsthesis);
                            if (currentOffset != null)
                                stemVector -= currentOffset.getY();
                        }
                    }

                }

                stemVector = mHandles[0].getCurrentScale().getScalingModel().mmToUsr(-stemVector);
                // A NaN or infinite conversion leaves the height at zero rather than corrupting
                // the figure position.
                if (!Double.isNaN(stemVector) && !Double.isInfinite(stemVector))
                    vector.height += stemVector;
            }

            return vector;
        }
    }

    /**
     * With the overrides on, this computes the head location and the stem axis angle, stores both
     * in prosthesis data, and calls updateLegLengthCorrection only when one of them actually
     * changed.
     */
    protected void updateTemplatedLegLengthMeasurements() {

        if (POSITION_CEMENTED_DIFFERENTLY == -1) {

            try {
                super.updateTemplatedLegLengthMeasurements();
            } catch (NoSuchMethodError nsme) {
            }

        } else {

            // Check to see if geometry has changed since last update
            boolean dataChanged = false;
            UPoint updatedHeadLocation = null;

            MPoint currentHeadOffset = getCurrentHeadOffset_BACKFIX(this, getProsthesis());

            // Without a head offset, the head location comes from
            // HipJointTemplate.getNaturalCenterOfRotation on this object; a non-UPoint result or a
            // failure leaves it null.
            if (currentHeadOffset == null)
                try {
                    Object currentProsSize =
                            HIPJOINTTEMPLATE_CLASS.getDeclaredMethod("getNaturalCenterOfRotation", EMPTY_CLASS_ARRAY)
                                    .invoke(this, EMPTY_OBJECT_ARRAY);
                    if (currentProsSize instanceof UPoint)
                        updatedHeadLocation = (UPoint) currentProsSize;
                } catch (Exception e) {
                }
            else {

                UPoint paracondralPoint = mHandles[0].getUserPoint();
                // The head distance is the length of the offset vector; an offset of (30, 40)
                // gives 50 mm, which is then converted to user units with a negated sign.
                double headDist = Geometry.distance(0, 0, currentHeadOffset.x, currentHeadOffset.y);
                double pangentDist = mHandles[0].getCurrentScale().getScalingModel().mmToUsr(-headDist);

                if (headDist > 0) {

                    double refAngle = 0d;

                    // getRefAngle is optional; if it is absent or does not return a Double, the
                    // reference angle stays 0.
                    try {
                        Object refAngleObj =
                                getClass().getMethod("getRefAngle", EMPTY_CLASS_ARRAY).invoke(this, EMPTY_OBJECT_ARRAY);
                        if (refAngleObj instanceof Double)
                            refAngle = ((Double) refAngleObj).doubleValue();
                    } catch (Exception e) {
                    }

                    double hpAngle =
                            Math.PI / 2
                                    - Geometry.angle(new UPoint(), new UPoint(currentHeadOffset.x, currentHeadOffset.y))
                                    - refAngle;

                    Geometry.getPolarPoint(paracondralPoint, hpAngle, pangentDist);

                    // The head is placed at the converted distance from handle 0, along the
                    // offset's direction measured from vertical minus the reference angle.
                    updatedHeadLocation = Geometry.getPolarPoint(paracondralPoint, hpAngle, pangentDist);
                }
            }

            if (updatedHeadLocation != null)
                dataChanged = addProsthesisData_BACKFIX(getProsthesis(), updatedHeadLocation, Double.NaN, HEADLOC_DATA_TYPE);

            // The stem axis angle runs from handle 2 to handle 0; when the two points coincide,
            // IdenticalPointsException skips the angle update.
            UPoint stemRef = mHandles[2].getUserPoint();
            UPoint sessionRef = mHandles[0].getUserPoint(); // paracondral

            try {
                double newStemAxisAngle = Geometry.angle(stemRef, sessionRef);
                // The stem axis angle is written whether or not the head location was written in
                // this call.
                dataChanged = addProsthesisData_BACKFIX(getProsthesis(), null, newStemAxisAngle, STEMAXIS_DATA_TYPE) || dataChanged;
            } catch (IdenticalPointsException e) {
            }

            try {
                if (dataChanged)
                    HIPJOINTTEMPLATE_CLASS.getDeclaredMethod("updateLegLengthCorrection", EMPTY_CLASS_ARRAY).invoke(this,
                        EMPTY_OBJECT_ARRAY);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true except for cementless stems on the sagittal axis, where the result depends on
     * mTemplateVersion_backfix.
     */
    protected boolean keepHeadPositionConstant() {

        boolean keepHeadPositionConstant = true;

        boolean cementless = getProsthesis().getTemplateDB().getFixingMethod() == CEMENTLESS;

        if (cementless && getBodyAxis_BACKFIX(getView()) == SAGITTAL_BODYAXIS) {

            if (mTemplateVersion_backfix == 0)
                return true;
            else
                keepHeadPositionConstant = false;
        }

        return keepHeadPositionConstant;
    }

    /**
     * Aligns the stem with the first hip joint wizard on the same display side. If no such wizard
     * exists, the default "Femoral" position is used. Nothing happens until the femoral head
     * offset measurement exists.
     */
    private void positionCementlessAPFigureFromWizard_BACKFIX() {

        TemplatingView thisView = getView();

        // Only position once the femoral head offset has been measured
        if (thisView.getMeasurements().isMeasured("FemoralHeadOffset")) {

            HipJointWizard joint = null;
            Iterator<DisplayListItem> iter = null;
            try {

                Object iterObj =
                        (templatingViewClass == null ? (templatingViewClass = loadClass("com.dranora.ortho.series.TemplatingView")) : templatingViewClass)
                                .getMethod("getWizardIterator", EMPTY_CLASS_ARRAY).invoke(thisView, EMPTY_OBJECT_ARRAY);
                if (iterObj instanceof Iterator<?>)
                    iter = (Iterator<DisplayListItem>) iterObj;
            } catch (Exception e) {
            }

            if (iter != null) {

                // Sides are compared by identity. If both reflective lookups fail they are both
                // null, and the first HipJointWizard matches.
                while (iter.hasNext() && joint == null) {
                    DisplayListItem item = iter.next();
                    if (item instanceof HipJointWizard
                            && getDisplaySide_BACKFIX(this) == getDisplaySide_BACKFIX((HipJointWizard) item))
                        joint = (HipJointWizard) item;
                }
            }

            if (joint == null)
                setDefaultPosition("Femoral");
            else {

                double angle = joint.getCanalAxisLineAngle();

                UPoint center = null;

                MPoint currentOffset = getCurrentHeadOffset_BACKFIX(this, getProsthesis());
                if (currentOffset != null) {

                    // The centre lies along the canal axis from the wizard's stem reference point,
                    // shifted by the head offset's y converted to user units. The negative
                    // distance at angle π + angle moves it the other way along that direction.
                    double pgvect = mHandles[0].getCurrentScale().getScalingModel().mmToUsr(currentOffset.y);

                    center =
                            Geometry.getPolarPoint(joint.getStemRefPoint(), Math.PI + angle, -pgvect);
                }

                if (center == null) // no head offset available, fall back to the neck angle reference
                    center = getHipStemNeckAngleRef_BACKFIX(this, getProsthesis(), joint);

                // The figure is rotated by the negated canal axis angle so that the stem follows
                // the canal.
                positionFigure(center, -angle);
            }
        }
    }

    /**
     * Intersects a line through the shell reference point at the median neck angle plus the joint
     * reference line's angle with that reference line. The angle is negated for a left display
     * side. Returns null when no neck angle is available.
     */
    private static UPoint getHipStemNeckAngleRef_BACKFIX(HipStemTemplate template, Prosthesis thisProsthesis,
            HipJointWizard joint) {

        double angle = getLeftHipStemNeckAngle_BACKFIX(thisProsthesis, template.getView());

        UPoint center = null;

        if (!Double.isNaN(angle)) {

            if (getDisplaySide_BACKFIX(template) == LEFT_SIDE_OBJECT)
                angle = -angle;

            ULine jointRefLine = new ULine(joint.getStemRefPoint(), joint.getCanalAxisLineAngle());

            // If the reflective getAngle call fails, the line angle counts as 0 and only the neck
            // angle sets the stem axis.
            double uLineAngle = 0;
            try {
                Object getAngleObj =
                        (uLineClass == null ? (uLineClass = loadClass("com.dranora.ortho.geometry.ULine")) : uLineClass)
                                .getMethod("getAngle", EMPTY_CLASS_ARRAY).invoke(jointRefLine, EMPTY_OBJECT_ARRAY);
                if (getAngleObj instanceof Double)
                    uLineAngle = ((Double) getAngleObj).doubleValue();
            } catch (Exception e) {
            }

            angle += uLineAngle;
            ULine stemAxis = new ULine(joint.getShellRefPoint(), angle);

            center = Geometry.crossingPoint(stemAxis, jointRefLine);
        }

        return center;
    }

    /**
     * Median neck angle of the selection-1 records, taken only for a HipStemProsthesis named
     * "Femoral stem" (case-insensitive). Angles of records drawn on the right side are negated.
     * Returns NaN when no angle is collected.
     */
    private static double getLeftHipStemNeckAngle_BACKFIX(Prosthesis prosthesis, TemplatingView view) {

        double leftHipStemNeckAngle = Double.NaN;

        TreeSet angles = new TreeSet();

        if (prosthesis instanceof HipStemProsthesis) {

            if (prosthesis.getProsthesisName().equalsIgnoreCase("Femoral stem")) {

                HipStemProsthesis stem = (HipStemProsthesis) prosthesis;

                ProsthesisSpec spec = stem.makeUserSelectionSpec(view);

                Collection possRecs =
                        stem.getTemplateDB().selectTemplate(spec, 1,
                            view.getCurrentXrayProjection());

                for (Iterator tpl = possRecs.iterator(); tpl.hasNext();) {
                    TemplateDBRecord record = (TemplateDBRecord) tpl.next();

                    ProsthesisSpec recordSpec = record.getProsthesisSpec();

                    // should be all stem records, but just to check
                    if (recordSpec instanceof HipProsthesisSpec) {

                        double thisAngle = ((HipProsthesisSpec) recordSpec).getNeckAngle();

                        // Records whose neck angle is close to this fixed value are left out of
                        // the median.
                        if (!Geometry.closeTo(-32159.0, thisAngle)) {

                            if (getDrawnSide_BACKFIX(record) == RIGHT_SIDE_OBJECT)
                                thisAngle = -thisAngle;

                            // The TreeSet sorts the angles and drops exact duplicates, so repeated
                            // angles count once in the median.
                            angles.add(new Double(thisAngle));
                        }
                    }
                }
            }
        }

        if (angles.size() > 0) {

            Object[] angleArray = angles.toArray();
            // The middle index picks the upper median for even counts: {0.2, 0.3, 0.5} gives 0.3,
            // and {0.2, 0.3, 0.5, 0.6} gives 0.5.
            leftHipStemNeckAngle = ((Double) angleArray[angleArray.length / 2]).doubleValue();
        }

        return leftHipStemNeckAngle;
    }

    /**
     * Polar head offset from the origin, using the neck length plus the head length measure
     * divided by 10 as radius. Example: neck length 35 and a measure of 40 give 39. Returns null
     * when the prosthesis is null or selection 1 finds no record.
     */
    private static MPoint getCurrentHeadOffset_BACKFIX(HipStemTemplate template, Prosthesis thisProsthesis) {

        MPoint offset = null;

        if (thisProsthesis != null) {

            TemplatingView thisView = template.getView();

            TemplateDBRecord record = null;

            ProsthesisSpec spec = thisProsthesis.makeUserSelectionSpec(thisView);

            Collection stems =
                    thisProsthesis.getTemplateDB().selectTemplate(spec, 1,
                        thisView.getCurrentXrayProjection());

            if (stems.size() > 0)
                record = (TemplateDBRecord) stems.iterator().next();

            if (record != null) {

                double headLength = 0;

                TemplateDBRecord headRecord = null;

                Collection heads =
                        thisProsthesis.getTemplateDB().selectTemplate(spec, 101,
                            thisView.getCurrentXrayProjection());

                // Only the first record of selection 101 is used; with no record the head adds no
                // length.
                if (heads.size() > 0)
                    headRecord = (TemplateDBRecord) heads.iterator().next();

                if (headRecord != null)
                    headLength = ((HipProsthesisSpec) headRecord.getProsthesisSpec()).getHeadLengthMeasure() / 10.0;

                HipProsthesisSpec stemHipSpec = (HipProsthesisSpec) (record.getProsthesisSpec());

                double rlength = stemHipSpec.getNeckLength() + headLength;

                double rangle = stemHipSpec.getNeckAngle() - Math.PI / 2;

                // When the record is drawn on a different side from the display, the neck angle is
                // mirrored before the quarter turn is subtracted.
                if (getDrawnSide_BACKFIX(record) != getDisplaySide_BACKFIX(template))
                    rangle = -stemHipSpec.getNeckAngle() - Math.PI / 2;

                UPoint point = Geometry.getPolarPoint(0.0, 0.0, rangle, rlength);

                offset = new MPoint(point.x, point.y);

            } // record != null
        }

        return offset;
    }

    /**
     * Writes one value into the prosthesis's data container through reflection and reports whether
     * the value differed from the stored one. For the stem axis type the angle is used; for the
     * head location type val is used. The container comes from getProsthesisSet, or from
     * getProcedureData when the first method does not exist.
     */
    private static boolean addProsthesisData_BACKFIX(Prosthesis prosthesis, UPoint val, double angle, Object dataType) {

        boolean changed = false;

        Object dataObject = null;
        Object existData = null;
        Object data = null;

        Method getMethod = null;
        try {
            getMethod = (prosthesisClass == null ? (prosthesisClass = loadClass("com.dranora.ortho.manufacturer.Prosthesis")) : prosthesisClass)
                    .getMethod("getProsthesisSet", EMPTY_CLASS_ARRAY);
        } catch (NoSuchMethodException nsme) {
        }

        if (getMethod == null)
            try {
                getMethod = (prosthesisClass == null ? (prosthesisClass = loadClass("com.dranora.ortho.manufacturer.Prosthesis")) : prosthesisClass)
                                .getMethod("getProcedureData", EMPTY_CLASS_ARRAY);
            } catch (NoSuchMethodException nsme) {
            }

        if (getMethod != null) {

            try {
                data = getMethod.invoke(prosthesis, EMPTY_OBJECT_ARRAY);
            } catch (Exception e) {
            }

            if (data != null) {

                Method dataMethod = null;

                try {
                    dataMethod =
                            data.getClass().getMethod("addProsthesisData",
                                    Class.forName("com.dranora.ortho.manufacturer.ProsthesisData"));
                } catch (Exception e) {
                }

                if (dataMethod != null) {

                    try {
                        dataObject =
                                HIPPROSTHESISDATA_CLASS.getDeclaredConstructor(new Class[] { dataType.getClass() })
                                        .newInstance(new Object[] { dataType });
                    } catch (Exception e) {
                    }

                    try {
                        existData = data.getClass().getMethod("getProsthesisData", new Class[] { dataType.getClass() })
                                .invoke(data, new Object[] { dataType });
                    } catch (Exception e) {
                    }

                    // A new data object is filled and added only when its value differs; existing
                    // data that cannot be read counts as absent, so it is always treated as
                    // changed.
                    if (dataObject != null) {

                        if (dataType == STEMAXIS_DATA_TYPE) {

                            try {

                                Object existAngle = null;
                                if (existData != null) {
                                    Object temp =
                                            HIPPROSTHESISDATA_CLASS.getMethod("isSet", EMPTY_CLASS_ARRAY).invoke(existData,
                                                EMPTY_OBJECT_ARRAY);
                                    if (temp != null && ((Boolean) temp).booleanValue())
                                        existAngle =
                                                HIPPROSTHESISDATA_CLASS.getMethod("getDoubleValue",
                                                    EMPTY_CLASS_ARRAY).invoke(existData, EMPTY_OBJECT_ARRAY);
                                }

                                Double newAngle = new Double(angle);

                                // Double.equals treats NaN as equal to NaN and tells 0.0 from
                                // -0.0, and an unset stored value always counts as a change.
                                if (existAngle == null || !newAngle.equals(existAngle)) {
                                    HIPPROSTHESISDATA_CLASS.getMethod("setDoubleValue", new Class[] { Double.TYPE })
                                            .invoke(dataObject, new Object[] { newAngle });
                                    changed = true;
                                }
                            } catch (Exception e) {
                            }

                        } else if (dataType == HEADLOC_DATA_TYPE) {

                            try {

                                Object existsUP = null;
                                if (existData != null)
                                    existsUP =
                                            HIPPROSTHESISDATA_CLASS.getMethod("getUPoint", EMPTY_CLASS_ARRAY).invoke(
                                                existData, EMPTY_OBJECT_ARRAY);

                                // A null head location is always treated as a change and is
                                // written as null.
                                if (existsUP == null || val == null || !existsUP.equals(val)) {
                                    HIPPROSTHESISDATA_CLASS
                                            .getMethod(
                                                "setUPoint",
                                                new Class[] { uPointClass == null ? (uPointClass = loadClass("com.dranora.ortho.geometry.UPoint"))
                                                        : uPointClass }).invoke(dataObject, new Object[] { val });
                                    changed = true;
                                }
                            } catch (Exception e) {
                            }
                        }

                        // The result reflects the comparison, so it stays true even if adding the
                        // data object then fails.
                        if (changed)
                            try {
                                dataMethod.invoke(data, new Object[] { dataObject });
                            } catch (Exception e) {
                            }
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Returns the body axis of the view's current x-ray view. On failure it returns a new object
     * that never equals SAGITTAL_BODYAXIS, so the sagittal-only branches are skipped.
     */
    private static Object getBodyAxis_BACKFIX(TemplatingView view) {

        Object obj = new Object();

        try {
            Object objTwo =
                    (templatingViewClass == null ? (templatingViewClass = loadClass("com.dranora.ortho.series.TemplatingView")) : templatingViewClass)
                            .getDeclaredMethod("getCurrentXrayView", EMPTY_CLASS_ARRAY).invoke(view, EMPTY_OBJECT_ARRAY);

            obj = BODYAXIS_CLASS.getDeclaredMethod("getBodyAxis", XRAYVIEW_CLASS_ARRAY).invoke(null, objTwo);

        } catch (Exception e) {
        }

        return obj;
    }

    /**
     * Both overloads return the object's getDisplaySide result, or null when the call fails;
     * callers compare the results by identity.
     */
    private static Object getDisplaySide_BACKFIX(HipStemTemplate template) {

        Object obj = null;

        try {
            obj =
                    template.getClass().getMethod("getDisplaySide", EMPTY_CLASS_ARRAY).invoke(template, EMPTY_OBJECT_ARRAY);
        } catch (Exception e) {
        }

        return obj;
    }

    private static Object getDisplaySide_BACKFIX(ProsthesisWizard wiz) {

        Object obj = null;

        try {
            obj = wiz.getClass().getMethod("getDisplaySide", EMPTY_CLASS_ARRAY).invoke(wiz, EMPTY_OBJECT_ARRAY);
        } catch (Exception e) {
        }

        return obj;
    }

    /**
     * Returns the record's getDrawnSide result, or null on failure, in which case it never matches
     * RIGHT_SIDE_OBJECT.
     */
    private static Object getDrawnSide_BACKFIX(TemplateDBRecord rec) {

        Object obj = null;

        try {
            obj = rec.getClass().getMethod("getDrawnSide", EMPTY_CLASS_ARRAY).invoke(rec, EMPTY_OBJECT_ARRAY);
        } catch (Exception e) {
        }

        return obj;
    }

    /**
     * Turns a checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so the caching expressions can use it inline.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /**
     * Reflective handles and type-list values resolved in setupOverriddenPositioning only when the
     * positioning flag becomes 1.
     */
    private static Class[] EMPTY_CLASS_ARRAY;
    private static Class[] XRAYVIEW_CLASS_ARRAY;
    private static Class BODYAXIS_CLASS;
    private static Class HIPJOINTTEMPLATE_CLASS;
    private static Class HIPPROSTHESISDATA_CLASS;

    private static Object[] EMPTY_OBJECT_ARRAY;
    private static Object SAGITTAL_BODYAXIS;
    private static Object STEMAXIS_DATA_TYPE;
    private static Object HEADLOC_DATA_TYPE;
    private static Object LEFT_SIDE_OBJECT;
    private static Object RIGHT_SIDE_OBJECT;
}
